/*
 * Streams a file through a MessageDigest and renders the digest as two hex digits per byte.
 */
package at.tuwien.hoppla.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calculates the checksum of a file as a lower case hex string.
 */
public class ChecksumCalculator {

	public String getChecksum(final ChecksumAlgorithm alg, final File file) throws NoSuchAlgorithmException,
			FileNotFoundException {
		// SHA1 is mapped to the JDK name "SHA-1", while any other constant's name is passed
		// unchanged. A name the JDK lacks throws NoSuchAlgorithmException.
		final MessageDigest digest = MessageDigest.getInstance(alg == ChecksumAlgorithm.SHA1 ? "SHA-1" : alg.name());
		final InputStream in = new FileInputStream(file);
		try {
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			in.close();
		} catch (final IOException e) {
			try {
				in.close();
			} catch (final IOException closeException) {
				e.addSuppressed(closeException);
			}
			throw new UncheckedIOException(e);
		}
		final StringBuilder hex = new StringBuilder();
		for (final byte b : digest.digest()) {
			// %02x pads to two digits and treats the byte as unsigned, so 10 becomes "0a" and -1
			// becomes "ff".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
