/*
 * Checks a local file against the hashes stored for a Version. For each algorithm, the shared
 * ChecksumCalculator computes the file's hash, which is compared with the system property keyed by
 * the algorithm's enum name, such as "MD5". compare tests a single algorithm and throws
 * MissingChecksumException when no expected hash is stored. compareAll tries every
 * ChecksumAlgorithm value, skips those without a stored hash and stops at the first mismatch.
 */
package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.utils.exceptions.MissingChecksumException;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumValidator {

	private static final Logger LOG = LoggerFactory
			.getLogger(ChecksumValidator.class);

	/**
	 * One calculator instance serves every static call.
	 */
	private static ChecksumCalculator calc = new ChecksumCalculator();

	public static boolean compare(final Version version, final File manifestation,
			final ChecksumAlgorithm alg) throws NoSuchAlgorithmException,
			FileNotFoundException, MissingChecksumException {

		LOG.debug("Validating file '"+version.getElement().getName()+
				"' with "+alg.name());
		final String hash = calc.getChecksum(alg, manifestation);

		boolean equal = false;
		final String expected = version.getProperties().getSystemProperties()
				.get(alg.name());

		if (expected != null) {
			if (expected.equals(hash)) {
				equal = true;
			} else {
				LOG.warn("No match for {}", manifestation
						.getName());
			}
		} else { //we do not have the checksum and cannot validate the file
			// A missing expected hash is an error here, while compareAll merely skips it.
			throw new MissingChecksumException("No checksum for the specified algorithm: "
					+alg.name() +"for this version");
		}

		return equal;
	}
	
	public static boolean compareAll(final Version version, final File manifestation)
			throws NoSuchAlgorithmException, FileNotFoundException,
			MissingChecksumException {

		boolean equal = true;

		//check if there is at least one value, else throw an exception
		if(version.getProperties().getSystemProperties().isEmpty()){
			// Only an empty property map fails outright; a map that holds neither "MD5" nor "SHA1"
			// skips both algorithms and returns true.
			throw new MissingChecksumException("version has no hash values at all: "+
					version.getElement().getName());
		}
		
		for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
			LOG.debug("Validating file '"+version.getElement().getName()+
					"' with "+alg.name());
			final String hash = calc.getChecksum(alg, manifestation);
	
			final String expected = version.getProperties().getSystemProperties()
					.get(alg.name());
	
			if (expected != null) {
				if (!expected.equals(hash)) {
					equal = false;
					
					LOG.debug("No match for: "+ alg.name());
					// The first mismatch ends the loop, so later algorithms are not hashed.
					break;
				}
			} else { //we do not have the checksum and cannot validate
				LOG.debug("version does not have hash for the algorithm "+alg.name()+", skipping");
			}
		}
		return equal;
	}
}
