package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Utility class to check the correct volume of a storage medium
 *
 */
public final class MediumIntegrityChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(MediumIntegrityChecker.class);

	/**
	 * Tests if the hard disk we are planning to write a new manifestation to is correctly mounted at
	 * the given location.
	 *
	 * @param idFile The file that contains identification information for the test.
	 * @param medium The medium to be tested.
	 *
	 * @return true, if the file exists and an id-file that containing information about the medium
	 * can be found on it.
	 */
	public static boolean checkHDIntegrity(String idFile, StorageMedium medium){
		// Convenience overload that treats the string as a file path.
		return checkHDIntegrity(new File(idFile), medium);
	}

	/**
	 * Tests if the hard disk we are planning to write a new manifestation to is correctly mounted at
	 * the given location.
	 *
	 * @param idFile The file that contains identification information for the test.
	 * @param medium The medium to be tested.
	 *
	 * @return true, if the file exists and an id-file that containing information about the medium
	 * 			can be found on it.
	 */
	public static boolean checkHDIntegrity(File idFile, StorageMedium medium){
		boolean result = false;
		// A missing file or a directory yields false without any parsing.
		if (idFile.exists() && idFile.isFile()){
			result = parseFile(idFile, medium);
		}
		return result;
	}

	/**
	 * Parses an identification XML document and compares its id, root and type entries
	 * with the given storage medium.
	 *
	 * @param medium The storage medium to be tested
	 * @param is The stream to be parsed for volume information
	 *
	 * @return true, if the file was parsed successfully and the volume information match the values
	 * 			set in the storage medium object.
	 */
	public static boolean parseFile(StorageMedium medium, InputStream is){
		// Starts out true and only a mismatch clears it, so an id, root or type element that is
		// absent is not checked at all.
		boolean result = true;
		try {
			SAXReader reader = new SAXReader();
			// do not resolve external entities or DTDs
			try {
				// If the parser does not support a feature, this is only logged and parsing
				// continues.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				LOGGER.warn(e.getMessage(), e);
			}
			Document document = reader.read(is);
			Element root = document.getRootElement();
			// Any root element other than "medium" fails the check.
			if (root.getName().equals("medium")){
				// Child elements other than id, root and type are ignored; their order does not
				// matter.
				for (Iterator iter = root.elementIterator(); iter.hasNext();) {
					Element element = (Element) iter.next();
					if(element.getName().equals("id")){
						if (!element.getText().equals(medium.getLabel())){
							result = false;
						}
					}else if (element.getName().equals("root")){
						if (!element.getText().equals(medium.getRootFolder())){
							result = false;
						}
					}else if (element.getName().equals("type")){
						// The type is compared against the enum constant name, as written by
						// IdentificationFileCreator.
						if (!element.getText().equals(medium.getType().name())){
							result = false;
						}
					}
				}
			}else{
				result = false;
			}
		} catch (DocumentException e) {
			// Malformed XML counts as a mismatch rather than an error for the caller.
			result = false;
			LOGGER.error(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * @param manifestation The manifestation the mediumIntegrityChecker is looking for
	 * @param medium The medium to search the manifestation on
	 *
	 * @return true: iff the given manifestation is on the given medium
	 */
	public static boolean isManifestationOnMedium(Manifestation manifestation, StorageMedium medium) {
		// Relies on the equals implementation of Manifestation.
		return medium.getManifestations().contains(manifestation);
	}

	/**
	 * @return true iff the version has a copy recorded on the given medium
	 */
	public static boolean isRecordedOn(Version version, StorageMedium medium) {
		for (Manifestation m : version.getManifestations()) {
			if (m.getStorageMedium().equals(medium)) {
				return true;
			}
		}
		return false;
	}

	private static boolean parseFile(File idFile, StorageMedium medium){
		try {
			// Any exception, for example a file that vanished after the existence check, is
			// rethrown unchecked.
			try (InputStream is = new FileInputStream(idFile)) {
				return parseFile(medium, is);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Constructs a MediumIntegrityChecker
	 */
	private MediumIntegrityChecker(){}
}
