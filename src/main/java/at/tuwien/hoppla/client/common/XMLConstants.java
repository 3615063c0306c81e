/*
 * Loads XML tag and attribute names once, when the class is first initialized, from a
 * metadata.properties resource found through the system class loader, and exposes them as
 * immutable static strings. The static block first reads the resource into a Properties object,
 * logging instead of throwing when the file is missing or unreadable, and only then copies each
 * key into its constant. Because the fields are final and assigned in that block, their values
 * stay fixed for the rest of the JVM's life. A key absent from the file, or a file that could not
 * be loaded, leaves the matching constant null.
 */
package at.tuwien.hoppla.client.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML tag and attribute names, read from <code>metadata.properties</code>.
 *
 */
public final class XMLConstants {

    // logger
    private static final Logger LOG = LoggerFactory.getLogger(XMLConstants.class);

    // properties
    private static Properties xmlProperties;

    /**
     * Element (tag) names, each filled from a property key ending in _tag; for example SOURCE
     * comes from source_tag.
     */
    public final static String SOURCE;
    public final static String FOLDER;
    public final static String ELEMENT;
    public final static String AUDIT_TRAIL;
    public final static String AUDIT_RECORD;
    public final static String ELEMENT_PROPERTIES;
    public final static String PROPERTY;
    public final static String MANIFESTATION;
    public final static String MEDIA;
    public final static String MEDIUM;
    public final static String MIGRATION;
    public final static String MIGRATION_LOG;
    public final static String ELEMENT_CHARACTERISTICS;
    public final static String VERSION;

    // tag attributes constants
    public final static String VERSION_ATTR;
    /**
     * Attribute names follow the same pattern with keys ending in _attr; for example DATE_INGEST
     * reads date_ingest_attr.
     */
    public final static String DATE_INGEST;
    public final static String DATE_LASTCHANGE;
    public final static String PLUGIN;
    public final static String SOURCE_ATTR;
    public final static String NAME;
    public final static String DESCRIPTION;
    public final static String OWNER;
    public final static String ID_ATTR;
    public final static String FILENAME;
    public final static String PROPERTY_KEY;
    public final static String PROPERTY_VALUE;
    public final static String DATE_MIGRATION;
    public final static String SERVICE;
    public final static String RULE_ID;
    public final static String DATE;

    // initialize fields from properties
    static{
        InputStream inStream = null;
        try {
            // getSystemResourceAsStream returns null rather than throwing when the resource is not
            // on the classpath, so the null check below routes that case into the
            // FileNotFoundException branch.
            inStream = ClassLoader.getSystemResourceAsStream("metadata.properties");
            // Created before the null check so that, even when the resource is missing, every
            // getProperty call below works on an empty object and yields null instead of failing
            // with a NullPointerException.
            xmlProperties = new Properties();
            if (inStream == null) {
                throw new FileNotFoundException("metadata.properties");
            }
            xmlProperties.load(inStream);
        }
        catch (FileNotFoundException e) {
            LOG.error("Can't find File! " + e.getMessage());
        }
        catch (IOException e) {
            LOG.error("IO problem! " + e.getMessage());
        }
        finally {
            // The stream is null when the resource was not found, so in that case there is nothing
            // to close.
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException e) {
                    LOG.error("IO problem! " + e.getMessage());
                }
            }
        }

        // init labels
        SOURCE = xmlProperties.getProperty("source_tag");
        FOLDER = xmlProperties.getProperty("folder_tag");
        ELEMENT = xmlProperties.getProperty("element_tag");
        AUDIT_TRAIL = xmlProperties.getProperty("audit_trail_tag");
        AUDIT_RECORD = xmlProperties.getProperty("audit_record_tag");
        ELEMENT_PROPERTIES = xmlProperties.getProperty("element_properties_tag");
        PROPERTY = xmlProperties.getProperty("property_tag");
        MANIFESTATION = xmlProperties.getProperty("manifestation_tag");
        MEDIA = xmlProperties.getProperty("media_tag");
        MEDIUM = xmlProperties.getProperty("medium_tag");
        MIGRATION = xmlProperties.getProperty("migration_tag");
        MIGRATION_LOG = xmlProperties.getProperty("migration_log_tag");
        ELEMENT_CHARACTERISTICS = xmlProperties.getProperty("element_characteristics_tag");
        VERSION = xmlProperties.getProperty("version_tag");

        // init attributes
        VERSION_ATTR = xmlProperties.getProperty("version_attr");
        DATE_INGEST = xmlProperties.getProperty("date_ingest_attr");
        DATE_LASTCHANGE = xmlProperties.getProperty("date_lastchange_attr");
        PLUGIN = xmlProperties.getProperty("plugin_attr");
        SOURCE_ATTR = xmlProperties.getProperty("source_attr");
        NAME = xmlProperties.getProperty("name_attr");
        DESCRIPTION = xmlProperties.getProperty("description_attr");
        OWNER = xmlProperties.getProperty("owner_attr");
        ID_ATTR = xmlProperties.getProperty("id_attr");
        FILENAME = xmlProperties.getProperty("filename_attr");
        PROPERTY_KEY = xmlProperties.getProperty("property_key_attr");
        PROPERTY_VALUE = xmlProperties.getProperty("property_value_attr");
        DATE_MIGRATION = xmlProperties.getProperty("date_migration_attr");
        SERVICE = xmlProperties.getProperty("service_attr");
        RULE_ID = xmlProperties.getProperty("rule_id_attr");
        DATE = xmlProperties.getProperty("date_attr");
    }

    /**
     * Instantiates a new XML constants.
     */
    private XMLConstants() {
    }
}
