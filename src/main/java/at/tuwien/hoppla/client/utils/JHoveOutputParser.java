package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * class which validates and parses the output of jhove
 * 
 */
public class JHoveOutputParser {

	private static final Logger LOG = LoggerFactory.getLogger(JHoveOutputParser.class);

	private static final String INFO = "repInfo";
	private static final String PROPERTIES = "properties";
	private static final String PROPERTY = "property";
	private static final String NAME = "name";
	private static final String VALUES = "values";
	private static final String VALUE = "value";
	private static final String PROFILES = "profiles";
	private static final String PROFILE = "profile";
	private static final String DATE = "date";
	private static final String URI = "uri";
	private static final String SIG_MATCH = "sigMatch";
	private static final String MODULE = "module";

	/**
	 * validates the output file of jhove with the xsd schema
	 * 
	 * @param path
	 *            the path of the jhove output file
	 * @return whether the file is valid or not
	 */
	public boolean validateJhoveOutput(final String path) {

		// This returns true only if both parsing and schema validation finish. All errors are
		// logged and turned into false, not thrown.
		LOG.debug("validating the file " + path);
		boolean valid = false;
		// parse an XML document into a DOM tree
		try {

			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			docBuildFactory.setNamespaceAware(true);
			// do not resolve external entities of the parsed file
			docBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuildFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuildFactory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable parse errors, so only fatal errors
			// abort the parse.
			docBuilder.setErrorHandler(new DefaultHandler());

			Document doc = docBuilder.parse(path);

			// create a SchemaFactory capable of understanding WXS schemas
			SchemaFactory factory = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);

			// load a WXS schema, represented by a Schema instance
			Schema schema = factory.newSchema(new URL("http://hul.harvard.edu/ois/xml/xsd/jhove/jhove.xsd"));

			// create a Validator instance, which can be used to validate an
			// instance document
			Validator validator = schema.newValidator();

			// validate the DOM tree
			validator.validate(new DOMSource(doc));

			valid = true;
			LOG.debug("Jhove Output validates");
		} catch (IOException e) {

			LOG.error("Error during parsing.", e);
		} catch (SAXException e) {

			LOG.error("Error during validation.", e);
		} catch (ParserConfigurationException e) {

			LOG.error("Error during parser configuration.", e);
		}

		return valid;
	}

	/**
	 * reads all Properties of a parsed JHove-Output file
	 * 
	 * @param root
	 *            the main object
	 * @return Collection with all extracted properties of the version
	 */
	@SuppressWarnings("unchecked")
	public Collection<Property> getProperties(Element root) {

		Collection<Property> props = new ArrayList<Property>();

		// Only the path root/repInfo/properties/property is read. Deeper nesting is handled by
		// recursiveExtraction. The result is empty if that path is absent.
		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element repInfo = i.next();
			if (repInfo.getName().equals(INFO)) {

				for (Iterator<Element> e = repInfo.elementIterator(); e.hasNext();) {

					Element properties = e.next();
					if (properties.getName().equals(PROPERTIES)) {

						Iterator<Element> j = properties.elementIterator();
						while (j.hasNext()) {

							Element property = j.next();
							if (property.getName().equals(PROPERTY)) {

								Property prop = recursiveExtraction(property);
								props.add(prop);
							}

						}
					}
				}
			}
		}
		return props;
	}

	/**
	 * extracts all properties and their possible subproperties from a parsed jhove-xml-output object
	 * 
	 * @param property
	 *            the Element which is the property
	 * @return the property object from the data
	 */
	@SuppressWarnings("unchecked")
	public Property recursiveExtraction(Element property) {

		PropertyImpl prop = new PropertyImpl();
		Collection<Value> values = new ArrayList<Value>();
		Iterator<Element> n = property.elementIterator();
		while (n.hasNext()) {

			Element tag = n.next();
			// If there are several name tags the last one wins. Without one the name stays unset.
			if (tag.getName().equals(NAME)) {

				prop.setName(tag.getText());
			} else if (tag.getName().equals(VALUES)) {

				// Several values tags add to the same collection.
				Iterator<Element> iter = tag.elementIterator();
				while (iter.hasNext()) {

					Element choice = iter.next();
					ValueImpl value = new ValueImpl("");
					if (choice.getName().equals(VALUE)) {

						// Mixed content is kept as serialized XML, including the value tag itself,
						// so markup inside it is not lost.
						if (choice.hasMixedContent()) {

							value.setValue(choice.asXML());
						} else {

							value.setValue(choice.getText());
						}
						values.add(value);
					} else if (choice.getName().equals(PROPERTY)) {

						Property propObj = recursiveExtraction(choice);
						value.setName(propObj.getName());
						value.setValues(propObj.getValues());
						values.add(value);
					}
				}
			}
		}
		prop.setValues(values);
		return prop;
	}

	/**
	 * method which adds all profiles which are found in a parsed jhove object into a collection
	 * 
	 * @param root
	 *            the main object
	 * @return the collection with all Profile-Strings
	 */
	@SuppressWarnings("unchecked")
	public Collection<String> getProfiles(Element root) {

		Collection<String> profiles = new ArrayList<String>();

		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element element = i.next();
			if (element.getName().equals(INFO)) {

				Iterator<Element> e = element.elementIterator();
				while (e.hasNext()) {

					Element profilesTag = e.next();
					if (profilesTag.getName().equals(PROFILES)) {

						Iterator<Element> j = profilesTag.elementIterator();
						while (j.hasNext()) {

							Element profile = j.next();
							if (profile.getName().equals(PROFILE)) {

								profiles.add(profile.getText());
							}
						}
					}
				}
			}
		}
		return profiles;
	}

	/**
	 * method which extracts the extraction date from a parsed jhove object
	 * 
	 * @param root
	 *            the object which would contain the extraction date which we want
	 * @return the extraction date
	 */
	@SuppressWarnings("unchecked")
	public String getExtractionDate(Element root) {

		String date = null;
		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element element = i.next();
			// Only direct children of root are searched, not repInfo. The last date found wins,
			// and null means there is none.
			if (element.getName().equals(DATE)) {

				date = element.getText();
			}
		}
		return date;
	}

	/**
	 * method which returns the URI of the fileresource, as it was named or addressed in the elements-struct
	 * 
	 * @param root
	 *            the object which will be scanned
	 * @return the name
	 */
	@SuppressWarnings("unchecked")
	public String getFileUri(Element root) {

		String uri = null;
		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element element = i.next();
			// If there are several repInfo elements, the uri of the last one wins.
			if (element.getName().equals(INFO)) {

				Iterator<Attribute> a = element.attributeIterator();
				while (a.hasNext()) {

					Attribute attr = a.next();
					if (attr.getName().equals(URI)) {

						uri = attr.getText();
					}
				}
			}
		}
		return uri;
	}

	/**
	 * method which returns the name of the module that was used by jhove to identify the file
	 * 
	 * @param root
	 *            the object which will be scanned
	 * @return the named module
	 */
	@SuppressWarnings("unchecked")
	public String getModuleName(Element root) {

		String module = null;
		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element element = i.next();
			if (element.getName().equals(INFO)) {

				Iterator<Element> e = element.elementIterator();
				while (e.hasNext()) {

					Element sub = e.next();
					// This reads repInfo/sigMatch/module. The last module found wins, and null
					// means none.
					if (sub.getName().equals(SIG_MATCH)) {

						Iterator<Element> j = sub.elementIterator();
						while (j.hasNext()) {

							Element sub2 = j.next();
							if (sub2.getName().equals(MODULE)) {

								module = sub2.getText();
							}
						}
					}
				}
			}
		}
		return module;
	}

	/**
	 * method which returns the value of a specified tag based on the given tag name
	 * 
	 * @param root
	 *            the object which will be scanned
	 * @param tag
	 *            the name of the property whose value is wanted
	 * @return the value of the wanted property
	 */
	@SuppressWarnings("unchecked")
	public String getTag(Element root, String tag) {

		String value = null;
		Iterator<Element> i = root.elementIterator();
		while (i.hasNext()) {

			Element element = i.next();
			if (element.getName().equals(INFO)) {

				Iterator<Element> e = element.elementIterator();
				while (e.hasNext()) {

					Element sub = e.next();
					// Only direct children of repInfo are compared. The last match wins, and
					// getText returns just that element's text.
					if (sub.getName().equals(tag)) {

						value = sub.getText();
					}
				}
			}
		}
		return value;
	}
}
