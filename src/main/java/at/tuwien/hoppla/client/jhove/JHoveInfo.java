package at.tuwien.hoppla.client.jhove;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.common.CharacterizationToolIDs;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionCharacteristicImpl;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.hoppla.client.utils.JHoveOutputParser;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class executes JHove on a file and fetches its result. 
 */
public class JHoveInfo {

	private static final Logger LOG = LoggerFactory.getLogger(JHoveInfo.class);
	private transient String tmpPath;
	private final transient JHoveExecutor jhove;
	private final transient JHoveOutputParser parser;

	/**
	 * If the Utilities temporary folder cannot be resolved, the preferences temp path is used
	 * instead.
	 */
	public JHoveInfo() {
		try {
			tmpPath = Utilities.getTemporaryFolder().getPath();
		} catch (Exception e) {
			LOG.error(e.getMessage());
			tmpPath = HopplaPreferences.getTmpFolderPath();
		}
		jhove = new JHoveExecutor();
		parser = new JHoveOutputParser();
	}

	/**
	 * Executes JHove on the given input file and returns its output
	 *
	 * @param file
	 * @return the output of JHove on the given file [xml format]
	 */
	public String getJHoveInfo(File file) {
		return getJHoveInfo(file, false);
	}

	/**
	 * Executes JHove on the given input file and returns its output
	 *
	 * @param file
	 * @return the output of JHove on the given file [xml format]
	 */
	public String getJHoveInfo(File file, boolean validate) {

		// The temporary xml file where JHove will create its bitstream
		// informations
		String tmpFile = tmpPath + File.separator + (file == null ? "" : file.getName()) + ".xml";

		// For the output of JHove
		StringBuffer output = new StringBuffer("");

		String tmpLine;

		// This method never returns null. A missing input leaves the buffer empty, and read or
		// validation failures clear it, so callers get an empty string. The temp file is deleted
		// in the finally block on every path.
		try {
			if (file == null || !file.exists()) {
				throw new FileNotFoundException("File does not exist");
			}
			// Let JHove do it's own things
			jhove.execute(tmpFile, file.getPath());

			// Now write the previously created bitstream-info XML file from JHove
			// into the current output buffer.
			BufferedReader reader = new BufferedReader(new FileReader(tmpFile));
			try {
				for (tmpLine = reader.readLine(); tmpLine != null; tmpLine = reader.readLine()) {
					// Lines are rejoined with "\n", so the result always uses "\n" and ends with a
					// trailing newline.
					output.append(tmpLine + "\n");
				}
			} finally {
				reader.close();
			}

			if (validate) {
				// Validation must run before the finally block deletes the temp file it reads.
				boolean valid = validation(tmpFile);
				if (!valid) {
					throw new Exception("Output is not valid");
				}
			}
		} catch (FileNotFoundException e) {
			// This catch must precede the IOException one because FileNotFoundException is a
			// subclass of it. It leaves output untouched, and the buffer is empty at that point
			// anyway.
			LOG.error("Hoppla can't characterize the file. Reason is [{}].", e.getMessage());
		} catch (IOException e) {
			LOG.error("Hoppla can't read the created file [{}]. Reason is [{}].", tmpFile, e.getMessage());
			output.delete(0, output.length());
		} catch (Exception e) {
			LOG.error("Jhove did not produce valid output ", e);
			output.delete(0, output.length());
		} finally {
			// the temporary generated file can now be deleted
			new File(tmpFile).delete();
		}
		return output.toString();
	}

	/**
	 * Executes JHove on the given input file and returns its output as a xml Document
	 *
	 * @param file
	 * @return the output of JHove on the given file [xml format]
	 */
	public Document getJHoveInfoAsXML(File file) {
		return getJHoveInfoAsXML(file, false);
	}

	public Document getJHoveInfoAsXML(File file, boolean validate) {
		Document doc = null;
		try {
			// An empty string from getJHoveInfo cannot be parsed, so failed runs end here with a
			// null document.
			doc = DocumentHelper.parseText(getJHoveInfo(file, validate));
		} catch (DocumentException e) {
			LOG.error("An Error occurred while parsing " + e.getMessage());
		}
		return doc;
	}

	public JHoveFileProperty getJHoveFileProperty(File file) {
		return getJHoveFileProperty(file, false);
	}

	public JHoveFileProperty getJHoveFileProperty(File file, boolean validate) {
		Document doc = getJHoveInfoAsXML(file, validate);
		if (doc == null) {
			return null;
		}
		JHoveFileProperty property = new JHoveFileProperty();
		Element root = doc.getRootElement();

		property.setExtractionDate(parser.getExtractionDate(root));
		property.setFileURI(parser.getFileUri(root));
		property.setJhoveModuleName(parser.getModuleName(root));
		// If the size text is not a decimal number, Long.valueOf throws NumberFormatException,
		// which is not caught here.
		property.setFileSize(Long.valueOf(parser.getTag(root, "size")));
		property.setFormat(parser.getTag(root, "format"));
		property.setStatus(parser.getTag(root, "status"));
		property.setMimetype(parser.getTag(root, "mimeType"));
		property.setVersion(parser.getTag(root, "version"));
		property.setLastModified(parser.getTag(root, "lastModified"));

		return property;
	}

	public VersionCharacteristic getJHoveVersionCharacteristic(File file){
		return getJHoveVersionCharacteristic(file, false);
	}

	/**
	 * Returns null when no JHOVE document could be built. Otherwise the properties keep a fixed
	 * order: size, format, mime type, version, status, extraction date, last modified, module
	 * name.
	 */
	private VersionCharacteristic getJHoveVersionCharacteristic(File file, boolean validate){
		JHoveFileProperty prop = getJHoveFileProperty(file, validate);
		if (prop == null) {
			return null;
		}
		// build first property: fileSize
		List<Property> properties = new ArrayList<Property>();
		// The long is rendered in decimal, e.g. 2048 becomes "2048".
		Property size = new PropertyImpl("fileSize", new ValueImpl("" + prop.getFileSize()));
		Property format = new PropertyImpl("fileFormat", new ValueImpl(prop.getFormat()));
		Property mime = new PropertyImpl("mimeType", new ValueImpl(prop.getMimetype()));
		Property version = new PropertyImpl("version", new ValueImpl(prop.getVersion()));
		Property status = new PropertyImpl("status", new ValueImpl(prop.getStatus()));

		Property extractionDate = new PropertyImpl("extractionDate", new ValueImpl(prop.getExtractionDate().toString()));
		Property lastModified = new PropertyImpl("lastModified", new ValueImpl(prop.getLastModified().toString()));
		Property moduleName = new PropertyImpl("jhoveModuleName", new ValueImpl(prop.getJhoveModuleName()));

		properties.add(size);
		properties.add(format);
		properties.add(mime);
		properties.add(version);
		properties.add(status);
		properties.add(extractionDate);
		properties.add(lastModified);
		properties.add(moduleName);

		return new VersionCharacteristicImpl(CharacterizationToolIDs.JHOVE_ID, properties);
	}

	/**
	 * Copies the file in 4096-byte chunks. FileOutputStream truncates an existing target, so
	 * earlier content is replaced.
	 */
	private void writeData(final String fromPath, final String toPath) throws IOException {
		LOG.debug("Writing file " + fromPath + " to file " + toPath);

		// creates the target file if not exists
		checkExistingFile(toPath);

		FileInputStream fis;
		FileOutputStream fos;

		fis = new FileInputStream(fromPath);
		fos = new FileOutputStream(toPath);

		byte[] buffer = new byte[HopplaPreferences.BUFFER];

		int bytesRead = fis.read(buffer);

		while (bytesRead != -1) {

			fos.write(buffer, 0, bytesRead);
			bytesRead = fis.read(buffer);
		}
		fis.close();
		fos.close();
	}

	private void checkExistingFile(String path) throws IOException {
		File file = new File(path);

		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * Checks if the JHove reply is valid.
	 *
	 * @param file
	 * @return true if valid; false if not
	 */
	private boolean validation(String file) {
		return parser.validateJhoveOutput(file);

	}
}
