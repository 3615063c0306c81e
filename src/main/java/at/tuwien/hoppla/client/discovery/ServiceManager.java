/*
 * Reads service definitions from an XML document into a ServiceCollection and writes found
 * services out as one tool.xml per service. getServices turns each direct "service" child of the
 * root into a Service through serviceFromXML. saveServices renders each service with serviceToXML,
 * writes it to <directory>/<id>/tool.xml and records the service's directory in preferences under
 * "hoppla.patool.<id>", the key both searchers read back as an extra search path. Output XML is
 * built by string concatenation, with text values passed through escapeXml.
 */
package at.tuwien.hoppla.client.discovery;

import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AccessApi for xml service informations.
 * 
 */
public class ServiceManager {

	// ELEMENTS
	public static final String ELEMENT_TOOL = "tool";
	public static final String ELEMENT_OS = "os";
	public static final String ELEMENT_SERVICE = "service";
	public static final String ELEMENT_PATH = "path";
	public static final String ELEMENT_PARSESTRING = "parseString";
	public static final String ELEMENT_ID = "id";

	// ATTRIBUTES
	public static final String ATTRIBUTE_DESC = "description";
	/**
	 * The service's display name is read from the "label" attribute, not from one called "name".
	 */
	public static final String ATTRIBUTE_NAME = "label";
	public static final String ATTRIBUTE_OPTION = "option";
	public static final String ATTRIBUTE_COMMAND = "command";
	public static final String ATTRIBUTE_VERSION = "version";
	public static final String ATTRIBUTE_FILE = "file";
	public static final String ATTRIBUTE_KEY = "key";
	public static final String ATTRIBUTE_DIRECTORY = "directory";

	// OTHER
	public static final char QUOTE = '\"';
	public static final char NEWLINE = '\n';
	public static final char TAG_START = '<';
	public static final char TAG_END = '>';
	public static final String EMPTY_TAG_END = "/>";
	public static final String END_TAG_START = "</";
	public static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final String FOUND_SERVICES_DOCTYPE = "<!DOCTYPE os SYSTEM \"found_services.dtd\">";
	public static final String DOCTYPE = "";

	/**
	 * Creates an Collection of the service informations out of an xml file.
	 * 
	 * @param xmlConfigFile
	 *            file with service information in xml format
	 * @return ServiceCollection Collection of the informations about the Services
	 */
	public static ServiceCollection getServices(InputStream xmlConfigFile) {

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Turns off external general and parameter entities, so the parser does not load
			// content the document refers to outside itself.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			builder.setErrorHandler(new SMErrorHandler());
			Document xmlDoc = builder.parse(xmlConfigFile);
			// Only direct children of the root element are scanned; text nodes and elements with
			// other names are skipped, so nested service elements are not read.
			NodeList nodes = xmlDoc.getDocumentElement().getChildNodes();

			ServiceCollection services = new ServiceCollection();

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals(ELEMENT_SERVICE)) {
					services.add(serviceFromXML(node));
				}
			}
			return services;
		} catch (Exception e) {
			// Any parser or attribute error, including a service element with no id or label
			// attribute, reaches the caller as an unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates an Collection of the service informations out of an xml file.
	 * 
	 * @param xmlConfigFile
	 *            file with service information in xml format
	 * @return ServiceCollection Collection of the informations about the Services
	 */
	public static ServiceCollection getServices(File xmlConfigFile) throws FileNotFoundException {

		// The stream is opened before the try, so a missing file throws FileNotFoundException to
		// the caller; once opened it is closed whatever getServices does.
		FileInputStream in = new FileInputStream(xmlConfigFile);
		try {
			return getServices(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates an xml file with informations about found services for the API.
	 * 
	 * @param services
	 *            collection of services.
	 * @param directory
	 *            target directory
	 * @return boolean If the save was successful
	 */
	public static boolean saveServices(ServiceCollection services, String directory) {

		// Becomes true only after every service is written; an error midway returns false but
		// leaves the files and preference entries already written in place.
		boolean saved = false;

		// make Folder
		if (!new File(directory).exists()) {
			// mkdirs also creates missing parent folders; its result is not checked, so a failure
			// shows up when the output file is opened.
			new File(directory).mkdirs();
		}

		FileChannel outChannel;
		try {
			// For all found tools create folders and tool.xml
			for (int i = 0; i < services.size(); i++) {
				// mkdir
				new File(directory + "/" + services.get(i).getId()).mkdir();

				// Each service gets a folder named by its id, so two services with the same id
				// write the same tool.xml and the later one wins.
				FileOutputStream outputFile = new FileOutputStream(directory + "/" + services.get(i).getId() + "/tool.xml");
				try {
				outChannel = outputFile.getChannel();

				StringBuffer xmlStringBuffer = new StringBuffer();
				xmlStringBuffer.append(XML_VERSION).append(NEWLINE).append(NEWLINE);
				xmlStringBuffer.append(serviceToXML(services.get(i)));

				// Encoded as UTF-8 to match the encoding named in XML_VERSION.
				outChannel.write(ByteBuffer.wrap(xmlStringBuffer.toString().getBytes("UTF-8")));
				// Written only after the service's file has been written; this is the preference
				// entry the searchers check to add a stored path.
				HopplaPreferences.setProperty("hoppla.patool." + services.get(i).getId(), services.get(i).getDirectory(),
						"adding found tools");
				} finally {
					// Closing the stream also closes the channel taken from it.
					outputFile.close();
				}
			}
			saved = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return saved;
	}

	/**
	 * Creates the Service from an xml-node.
	 * 
	 * @param node
	 *            xml-node
	 * @return Service
	 */
	private static Service serviceFromXML(Node node) {

		// id and label are required: if either attribute is missing getNamedItem returns null, the
		// call throws and getServices fails; the other attributes are optional and are set only
		// when present.
		Service service = new Service(node.getAttributes().getNamedItem(ELEMENT_ID).getNodeValue(),
				node.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue());

		if (node.getAttributes().getNamedItem(ATTRIBUTE_DESC) != null) {
			service.setDescription(node.getAttributes().getNamedItem(ATTRIBUTE_DESC).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_OPTION) != null) {
			service.setOption(node.getAttributes().getNamedItem(ATTRIBUTE_OPTION).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_COMMAND) != null) {
			service.setCommand(node.getAttributes().getNamedItem(ATTRIBUTE_COMMAND).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_VERSION) != null) {
			service.setVersion(node.getAttributes().getNamedItem(ATTRIBUTE_VERSION).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_KEY) != null) {
			service.setKey(node.getAttributes().getNamedItem(ATTRIBUTE_KEY).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_FILE) != null) {
			service.setFile(node.getAttributes().getNamedItem(ATTRIBUTE_FILE).getNodeValue());
		}
		if (node.getAttributes().getNamedItem(ATTRIBUTE_DIRECTORY) != null) {
			service.setDirectory(node.getAttributes().getNamedItem(ATTRIBUTE_DIRECTORY).getNodeValue());
		}
		if (node.hasChildNodes()) {
			NodeList nodes = node.getChildNodes();
			Vector<String> paths = new Vector<String>();
			Vector<String> versions = new Vector<String>();
			for (int i = 0; i < nodes.getLength(); i++) {
				// Only element children count; their text is trimmed and blank ones are skipped,
				// e.g. "<path> /usr/bin/ </path>" yields "/usr/bin/".
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {

					String s = nodes.item(i).getTextContent().trim();
					if (!s.isEmpty()) {
						if (nodes.item(i).getNodeName().equals(ELEMENT_PATH)) {
							paths.add(s);
						} else if (nodes.item(i).getNodeName().equals(ELEMENT_PARSESTRING)) {
							versions.add(s);

						}
					}
				}
			}
			// Empty lists are not set, leaving paths and parse strings as the Service has them;
			// the searchers test both against null.
			if (!paths.isEmpty()) {
				service.setPaths(paths);
			}
			if (!versions.isEmpty()) {
				service.setParseStrings(versions);
			}
		}
		return service;

	}

	/**
	 * Creates xml-content of a service.
	 * 
	 * @param service
	 *            an information block about a service
	 * 
	 * @return String content of an xml-file for a service
	 */
	private static String serviceToXML(Service service) {

		StringBuffer nodeStr = new StringBuffer();

		// Produces a tool element holding id, label, description, type, an optional OS element and
		// a parameters list whose first entry maps "command" to the full program path.
		nodeStr.append(TAG_START).append(ELEMENT_TOOL).append(TAG_END).append(NEWLINE);
		nodeStr.append(TAG_START).append(ELEMENT_ID).append(TAG_END).append(service.getId()).append(END_TAG_START).append(ELEMENT_ID)
				.append(TAG_END).append(NEWLINE);
		nodeStr.append(TAG_START).append("label").append(TAG_END).append(escapeXml(service.getName())).append(END_TAG_START).append("label")
				.append(TAG_END).append(NEWLINE);
		if (service.getDescription() != null) {
			nodeStr.append(TAG_START).append("description").append(TAG_END);
			nodeStr.append(escapeXml(service.getDescription()));
			nodeStr.append(END_TAG_START).append("description").append(TAG_END).append(NEWLINE);
		} else {
			nodeStr.append(TAG_START).append("description").append(EMPTY_TAG_END).append(NEWLINE);
		}

		nodeStr.append(TAG_START).append("type").append(TAG_END).append(service.getType().toString()).append(END_TAG_START)
				.append("type").append(TAG_END).append(NEWLINE);

		// The OS element is written only when os.name contains windows or linux; on other systems
		// it is left out.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			nodeStr.append(TAG_START).append("OS").append(TAG_END).append("WIN")
					.append(END_TAG_START).append("OS").append(TAG_END).append(NEWLINE);
		} else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			nodeStr.append(TAG_START).append("OS").append(TAG_END).append("LINUX")
					.append(END_TAG_START).append("OS").append(TAG_END).append(NEWLINE);
		}

		nodeStr.append(TAG_START).append("parameters").append(TAG_END).append(NEWLINE);

		nodeStr.append("  ").append(TAG_START).append("entry").append(TAG_END).append(NEWLINE);
		nodeStr.append("  ").append(TAG_START).append("key").append(TAG_END).append(ATTRIBUTE_COMMAND)
				.append(END_TAG_START).append("key").append(TAG_END).append(NEWLINE);
		nodeStr.append("  ").append(TAG_START).append("value").append(TAG_END);

		// On Windows a backslash is added between directory and command, e.g. "C:\Tools" + "\" +
		// "tool.exe"; on Linux the directory is used as it is, relying on its trailing separator;
		// elsewhere only the command is written.
		if (service.getDirectory() != null && System.getProperty("os.name").toLowerCase().contains("windows")) {
			nodeStr.append(escapeXml(service.getDirectory() + "\\"));
		}
		if (service.getDirectory() != null && System.getProperty("os.name").toLowerCase().contains("linux")) {
			nodeStr.append(escapeXml(service.getDirectory()));
		}
		nodeStr.append(escapeXml(service.getCommand())).append(END_TAG_START).append("value").append(TAG_END)
				.append(NEWLINE);
		nodeStr.append("  ").append(END_TAG_START).append("entry").append(TAG_END).append(NEWLINE);

		// Each further parameter becomes another key/value entry after the command entry, in the
		// map's iteration order.
		if (service.getParamter().size() > 0) {
			Set set = service.getParamter().entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Map.Entry cont = (Map.Entry) i.next();
				nodeStr.append("  ").append(TAG_START).append("entry").append(TAG_END).append(NEWLINE);
				nodeStr.append("  ").append(TAG_START).append("key").append(TAG_END).append(cont.getKey())
						.append(END_TAG_START).append("key").append(TAG_END).append(NEWLINE);
				nodeStr.append("  ").append(TAG_START).append("value").append(TAG_END);
				nodeStr.append(escapeXml(cont.getValue())).append(END_TAG_START).append("value").append(TAG_END);
				nodeStr.append("  ").append(END_TAG_START).append("entry").append(TAG_END).append(NEWLINE);
			}
		}

		nodeStr.append(END_TAG_START).append("parameters").append(TAG_END).append(NEWLINE);

		nodeStr.append(END_TAG_START).append(ELEMENT_TOOL).append(TAG_END).append(NEWLINE);

		// Rückgabe Node String
		return nodeStr.toString();
	}

	private static String attributeToXML(String attrName, String value) {

		return new StringBuilder().append(' ').append(attrName).append('=').append(QUOTE).append(value).append(QUOTE).toString();
	}

	/**
	 * Escapes the XML special characters of a text value.
	 */
	private static String escapeXml(Object value) {

		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c"; a null value becomes the text
		// "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
