package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.common.XMLConstants;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Builds the metadata document with dom4j, taking tag and attribute names from XMLConstants. Each
 * add method returns the new child so callers can nest further elements under it.
 */
public class MetaDataGenerator {

    /**
     * Instantiates a new meta data generator.
     */
    public MetaDataGenerator() {
    }

    /**
     * Creates the directory info.
     * 
     * @return the document
     */
    public Document createDirectoryInfo() {
        // The document starts with only the SOURCE root. addFolder and addElement hang their
        // children under this root.
        Document document = DocumentHelper.createDocument();
        document.addElement(XMLConstants.SOURCE);

        return document;
    }

    /**
     * Adds the new element.
     * 
     * @param doc
     *            the doc
     * @param element
     *            the element
     */
    public void addNewElement(final Document doc, final String element) {
        // A dom4j document holds a single root, so this only succeeds on a document that has none
        // yet, and not on one from createDirectoryInfo.
        doc.addElement(element);
    }

    /**
     * Adds the attribute.
     * 
     * @param doc
     *            the doc
     * @param element
     *            the element
     * @param attr
     *            the attr
     * @param value
     *            the value
     */
    public void addAttribute(final Document doc, final Element element, final String attr, final String value) {
        // The document argument is not used. The attribute goes straight onto the given element.
        element.addAttribute(attr, value);
    }

    /**
     * add a new folder element to the root of the document.
     * 
     * @param doc
     *            the doc
     * @param name name
     * @param ingestDate ingestDate
     * @return the element
     */
    public Element addFolder(final Document doc, final String name, final String ingestDate) {

        // This needs a document that already has a root element, such as one from
        // createDirectoryInfo, because getRootElement returns null on an empty document. Folders
        // use the same ingest-date attribute name as versions.
        Element child = doc.getRootElement().addElement(XMLConstants.FOLDER)
                .addAttribute(XMLConstants.NAME, name)
                .addAttribute(XMLConstants.DATE_INGEST, ingestDate);

        return child;
    }

    /**
     * Adds a new element to the root of the document.
     * 
     * @param doc
     *            the dokument where the new element should be added
     * @param name
     *            the name
     * @param desc
     *            the desc
     * @param owner
     *            the owner
     * @return <code>child</code> the new child element of the root
     */
    public Element addElement(final Document doc, final String name, final String desc, final String owner) {
        // In dom4j a null value passed to addAttribute leaves the attribute out, so a null
        // description or owner produces no attribute.
        Element child = doc.getRootElement().addElement(XMLConstants.ELEMENT)
                .addAttribute(XMLConstants.NAME, name)
                .addAttribute(XMLConstants.DESCRIPTION, desc)
                .addAttribute(XMLConstants.OWNER, owner);
        return child;
    }

    /**
     * This method add a new version to an element.
     * 
     * @param elmnt
     *            the elmnt to which xmlElement should added
     * @param identifier
     *            the identifier
     * @param ingestDate
     *            the ingest date
     * @param fileName
     *            the file name
     * @return <code>child</code>
     * 
     */
    public Element addVersionToElement(final Element elmnt, final String identifier, final String ingestDate,
            final String fileName) {
        // ID_ATTR and FILENAME are shared with migration elements. The two kinds differ by tag
        // name and by their date and service attributes.
        Element child = elmnt.addElement(XMLConstants.VERSION)
                .addAttribute(XMLConstants.ID_ATTR, identifier)
                .addAttribute(XMLConstants.DATE_INGEST, ingestDate)
                .addAttribute(XMLConstants.FILENAME, fileName);
        return child;
    }

    /**
     * Adds the object properties.
     * 
     * @param elmnt
     *            the elmnt
     * @return the element
     */
    public Element addObjectProperties(final Element elmnt) {
        return elmnt.addElement(XMLConstants.ELEMENT_PROPERTIES);
    }

    /**
     * Adds the property.
     * 
     * @param objProp
     *            the obj prop
     * @param name
     *            the name
     * @param value
     *            the value
     * @return the element
     */
    public Element addProperty(final Element objProp, final String name, final String value) {
        Element child = objProp.addElement(XMLConstants.PROPERTY)
                .addAttribute(XMLConstants.PROPERTY_KEY, name)
                .addAttribute(XMLConstants.PROPERTY_VALUE, value);
        return child;
    }

    /**
     * Adds the property.
     * 
     * @param objProp
     *            the obj prop
     * @param name
     *            the name
     * @param value
     *            the value
     * @param info the info
     * @return the element
     */
    public Element addProperty(final Element objProp, final String name, final String value, final String info) {
        // The info text is wrapped in CDATA, so markup characters in it are kept as they are
        // rather than escaped.
        Element child = objProp.addElement(XMLConstants.PROPERTY)
                .addAttribute(XMLConstants.PROPERTY_KEY, name)
                .addAttribute(XMLConstants.PROPERTY_VALUE, value)
                .addCDATA(info);
        return child;
    }

    /**
     * Adds the manifestation.
     * 
     * @param element
     *            the object
     * @return the element
     */
    public Element addManifestation(final Element element) {
        return element.addElement(XMLConstants.MANIFESTATION);
    }

    /**
     * Adds the media.
     * 
     * @param manifestation
     *            the manifestation
     * @return the element
     */
    public Element addMedia(final Element manifestation) {
        return manifestation.addElement(XMLConstants.MEDIA);
    }

    /**
     * Adds the medium.
     * 
     * @param media
     *            the media
     * @return the element
     */
    public Element addMedium(final Element media) {
        return media.addElement(XMLConstants.MEDIUM);
    }

    /**
     * Adds the migration to element.
     * 
     * @param elmnt
     *            the elmnt
     * @param identifier
     *            the identifier
     * @param migrDate
     *            the migr date
     * @param fileName
     *            the file name
     * @param service
     *            the service
     * @return the element
     */
    public Element addMigrationToElement(final Element elmnt, final String identifier, final String migrDate,
            final String fileName, final String service) {
        Element child = elmnt.addElement(XMLConstants.MIGRATION)
                .addAttribute(XMLConstants.ID_ATTR, identifier)
                .addAttribute(XMLConstants.DATE_MIGRATION, migrDate)
                .addAttribute(XMLConstants.FILENAME, fileName)
                .addAttribute(XMLConstants.SERVICE, service);
        return child;
    }

    /**
     * Adds the migration log.
     * 
     * @param migration
     *            the migration
     * @param log
     *            the log
     * @return the element
     */
    public Element addMigrationLog(final Element migration, final String log) {
        // The log goes in as plain text, which is escaped on output, unlike the CDATA used in
        // addProperty.
        return migration.addElement(XMLConstants.MIGRATION_LOG).addText(log);
    }

    /**
     * Adds the object characteristics.
     * 
     * @param elmnt
     *            the elmnt
     * @param ruleId
     *            the rule id
     * @param output
     *            the output
     * @return the element
     */
    public Element addObjectCharacteristics(final Element elmnt, final String ruleId, final String output) {
        // The output becomes the element's text and the rule id becomes an attribute, so several
        // characteristics on one element are told apart by RULE_ID.
        Element child = elmnt.addElement(XMLConstants.ELEMENT_CHARACTERISTICS)
                .addAttribute(XMLConstants.RULE_ID, ruleId)
                .addText(output);
        return child;
    }
}
