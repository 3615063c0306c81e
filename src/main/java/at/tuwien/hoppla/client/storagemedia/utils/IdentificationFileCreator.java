package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to write identification files for storage media.
 *
 */
public final class IdentificationFileCreator {

    /** Internal logging facility. */
	public static final Logger LOGGER = LoggerFactory.getLogger(IdentificationFileCreator.class);

	/**
	 * Writes an identification file for a storage medium into its base directory. Hoppla uses this file to
	 * detect if the medium in the drive is actually the expected one. If not it will prompt the user to
	 * switch the medium.
	 *
	 * @param medium The storage medium that the identification file should be created for
	 */
	public static void createFile(StorageMedium medium){
		try {
			// The file is always named ".storage_medium.xml" and sits directly in the medium's
			// root folder.
			createFile(medium, new FileWriter(new File(medium.getRootFolder()+File.separator+".storage_medium.xml")));
		}catch (IOException e) {
			// Write failures are only logged, so callers get no signal that the file is missing.
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Writes an identification file for a storage medium into its base directory. Hoppla uses this file to
	 * detect if the medium in the drive is actually the expected one. If not it will prompt the user to
	 * switch the medium.
	 *
	 * @param medium The storage medium that the identification file should be created for
	 * @param ioWriter A writer to print the identification file to
	 */
	public static void createFile(StorageMedium medium, Writer ioWriter){
		try {
			// The element names written here must match the ones MediumIntegrityChecker compares
			// against.
			XMLWriter writer = new XMLWriter(ioWriter);
			try {
				writer.write(createIdDocument(medium));
			} finally {
				// The writer is closed whether or not the write succeeds.
				writer.close();
			}
		}catch (IOException e) {
			// Failures are logged and not rethrown.
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Creates the dom4j Document for the identification file XML
	 *
	 * @param medium The storage medium to write
	 *
	 * @return The document containing storage medium information
	 */
	private static Document createIdDocument(StorageMedium medium){
		Document document = DocumentHelper.createDocument();
		// Layout is medium/id, medium/root and medium/type, holding the label, the root folder and
		// the enum name of the type.
		Element root = document.addElement("medium");
		root.addElement("id").addText(medium.getLabel());
		root.addElement("root").addText(medium.getRootFolder());
		root.addElement("type").addText(medium.getType().name());
		return document;
	}

	/**
	 * Constructs an IdentificationFileCreator.
	 */
	private IdentificationFileCreator(){}
}
