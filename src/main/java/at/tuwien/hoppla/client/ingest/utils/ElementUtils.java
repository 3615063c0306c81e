package at.tuwien.hoppla.client.ingest.utils;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.datamodel.AuditRecordImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.exif.ExifInfo;
import at.tuwien.hoppla.client.jhove.JHoveInfo;
import at.tuwien.hoppla.client.utils.HopplaConstants;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extracts meta data from an element
 * and adds format information (droid etc.)
 * to elements that are ingested into the repository
 */
public class ElementUtils {

    /**
     * Logging
     */
    private static final Logger LOG = LoggerFactory.getLogger(ElementUtils.class);
    /** The name of the constraint file */
    private static final String CONSTRAINT_FILE = "_pctools_constraints.properties";
    /** Identifies the supported tools */
    private static final String SUPPORTED_TOOLS = "hoppla.pctools";
    /** Root for all properties concerning a pc tool */
    private static final String PCTOOL = "hoppla.pctool";
    /** Identifies a format */
    private static final String FORMAT = ".format";
    /** Identifies if the alias of a format applies to the droid format or the file extension */
    private static final String SERVICE = ".service";
    /** Identifies the size constraint of a format */
    private static final String SIZE = ".size";
    /** Identifies the aliases of a format */
    private static final String ALIAS = ".alias";
    /** Default service label and marker for skipping all tools */
    private static final String NONE = "NONE";
    /** Contains the tool constraints*/
    private PropertiesConfiguration constraints;
    /** The name of the project (needed for the config file name)*/
    private String projectName;

    /**
     * Constructor, automatically loads the constraints 
     * from the constraint file
     * 
     * @param projectname the name of the current project (so that several files can be created for the same UseCase on the same machine)
     */
    public ElementUtils(String projectname) {
        this.projectName = projectname;
        try {
            // Loads the file for this project. If it cannot be loaded, a default file is written
            // instead.
            constraints = loadConstraints();
        } catch (ConfigurationException e) {
            LOG.warn("No characterization constraints file found for this project.");
            createConstraintsFile();
        }
    }
    
    /**
     * Method to reset the constraints to their default values if they already existed
     * (call the after {@link #setProjectName(java.lang.String)} was called if you don't use
     * a different constructor)
     * 
     * @param project if filled, changes the projectname
     */
    public void restoreDefaultConstraints(String project) {
        if(project!=null)
            this.projectName = project;
        // Any existing file for the project is renamed to a backup before the defaults are
        // written.
        createConstraintsFile();
    }

    /**
     * Extracts meta data and tech data
     * from an element
     * 
     * @param element 
     *          to extract the metadata from
     */
    public void extractMetaData(Element element) {
        // first add droid format information
        addDroidFormat(element);

        boolean hasConstraints = false;

        //now check if the constraints where loaded
        if (constraints != null) {
            //all supported tools are loaded into a list
            List<String> list = constraints.getList(SUPPORTED_TOOLS);
            //iterate over the list
            for (SupportedTools tool : SupportedTools.values()) {
                //and check for their constraints
                if (list.contains(tool.name())) {
                    hasConstraints = true;
                    if (meetsConstraint(element, tool))
                        addMetaData(element, tool);
                }                
            }
            //no constraints met 
            if (!hasConstraints) {
                // Characterisation is skipped only when NONE is the sole entry. With any other
                // unknown entries, all tools are loaded.
                if (list.contains(NONE) && list.size()==1) {
                    /*
                    in this case, Hoppla will not load any tools, 
                    and the Audit trail won't contain any entry from
                    the characterization process.
                    */
                    LOG.debug("Hoppla will skip the characterization process on user demand");
                    return;
                }
                LOG.info("No Constraints set for this element. Loading all tools...");
                addMetaData(element, SupportedTools.ALL);
            }

        } else {
            /*
             If there is no constraint file, hoppla defaults
             to load all tools
             */
            LOG.warn("Could not find tool constraints file. Loading all tools...");
            // A null constraints object also results when no project name is set, because
            // createConstraintsFile returns early.
            addMetaData(element, SupportedTools.ALL);
        }
    }

    /**
     * Checks if an element meets the constraints for a tool
     * 
     * @param element
     *          to be checked
     * @param tool
     *          to be matched
     * @return 
     *          true if the element meets the constraints, otherwise false
     */
    private boolean meetsConstraint(Element element, SupportedTools tool) {
        //check for aliases first and size 
        boolean meetsAliasConstraint = false;
        boolean meetsSizeConstraint = true;
        boolean foundFormat = false;
        //get the formats
        String fmt = PCTOOL + "." + tool.name().toLowerCase() + FORMAT;
        List<String> formats = constraints.getList(fmt);
        for (String format : formats) {
            // Lower-casing makes the key lookup independent of the case used in the format list.
            format = format.toLowerCase();
            //get aliases
            List<String> aliases = constraints.getList(fmt +
                    "." + format + ALIAS);
            //get size constraint
            float size = constraints.getFloat(fmt +
                    "." + format + SIZE, -1);
            //get service information 
         String service = constraints.getString(fmt +
                    "." + format + SERVICE, NONE);
            //case: file extension parameter
            if (service.equalsIgnoreCase("extension")) {
                for (String alias : aliases) {
                    if (alias.equalsIgnoreCase(getExtension(element))) {
                        meetsAliasConstraint = true;
                        meetsSizeConstraint = meetsSizeConstraint(element, size);
                        foundFormat = true;
                    }
                    if (foundFormat) {
                        break;
                    }
                }
            } else if(service.equalsIgnoreCase("droid")) {
                //case: droid parameter
                for (String alias : aliases) {
                    if (alias.equalsIgnoreCase(getDroidFormat(element))) {
                        meetsAliasConstraint = true;
                        meetsSizeConstraint = meetsSizeConstraint(element, size);
                        foundFormat = true;
                    }
                    if (foundFormat) {
                        break;
                    }
                }
            }
            // The first alias that matches in any format decides the result. With no match at all,
            // the result is false.
            if (foundFormat) {
                break;
            }
        }
        return meetsAliasConstraint && meetsSizeConstraint;
    }

    /**
     * Checks the size constraints and returns true if the sizes match
     * @param element 
     *          to check the size for
     * @param size
     *          the size in megabytes recorded in the constraints file
     * @return 
     *          true if the file size does not exceed the size constraint, 
     *          otherwise false
     */
    private boolean meetsSizeConstraint(Element element, float size) {
        // -1 is the default used when no size is configured, and it means no limit.
        if (size == -1) {
            return true;
        }
        // Megabytes become bytes. For example, 2.5 gives 2621440, and an element of exactly that
        // size still passes.
        size *= 1048576;
        if (size < getElementsSize(element)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * loads the contraints if the file exists, thorws an exeption if not
     * @return 
     *          the contraints properties
     * @throws ConfigurationException 
     *          thrown if the constraints file does not exist
     */
    private PropertiesConfiguration loadConstraints() throws ConfigurationException {
        // Example: project "demo" gives SETTINGS_FOLDER/demo_pctools_constraints.properties. A
        // null project name is concatenated as "null".
        PropertiesConfiguration constraints = new PropertiesConfiguration(HopplaConstants.SETTINGS_FOLDER
                + File.separator + projectName + CONSTRAINT_FILE);
        // The configuration is reloaded whenever the file changes on disk, so edits take effect
        // without a restart.
        constraints.setReloadingStrategy(new FileChangedReloadingStrategy());
        return constraints;
    }

    /**
     * Creates a default constraints file
     */
    private void createConstraintsFile() {
        if(projectName==null) {
            LOG.warn("No project name was set, Hoppla will skip the restoring procedure.");
            return;
        }
        LOG.info("Hoppla wil create the constraints file for this project");
        File constraints = new File(HopplaConstants.SETTINGS_FOLDER
                        + File.separator + projectName
                        + CONSTRAINT_FILE);
        if(constraints.exists()) {
            // The old file is kept as a backup whose name carries the current time in milliseconds.
            if (!constraints.renameTo(new File(constraints.getPath() + "_" +
                    new Date().getTime() + "_bak"))) {
                LOG.error("Hoppla was unable to back up the existing constraints file, it is left unchanged.");
                return;
            }
        }
        
        try {
            // Defaults are read from pc_tools_constraints.properties, then saved under the
            // project's own file name.
            this.constraints = 
                    new PropertiesConfiguration("pc_tools_constraints.properties");
            
            this.constraints.setFile(constraints);
            
            this.constraints.save();
        } catch (ConfigurationException e) {
            LOG.error("An error occurred while creating " +
                    "the constraints file! Reason: " + e.getMessage());
        }
        //try again to load constraints
        try{
            // The returned configuration replaces the instance saved above.
            this.constraints = loadConstraints();
        } catch(ConfigurationException e) {
            LOG.error("Hoppla was unable to load the constraints file!");
        }
        
    }

    /**
     * Loads the extension from the properties of the element
     * @param element
     *          to load the extension for
     * @return 
     *          the extension
     */
    private String getExtension(Element element) {
         Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
          for(Property p: formats){
              if(p.getName().equals("extension")){
                  return p.getValues().iterator().next().getValue();
              }
          }
          // "NO_EXT" is returned when the element has no extension property. An alias with that
          // exact text would match it.
          return "NO_EXT";
    }

    /**
     * Loads the droid property from the properties of an element
     * @param element
     *          to load the droid property from
     * @return 
     *          the droid property
     */
    private String getDroidFormat(Element element) {
        Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
          for(Property p: formats){
              if(p.getName().equals("droid")){
                  return p.getValues().iterator().next().getValue();
              }
          }
          // "UNSPECIFIED" is returned when the element has no droid property.
          return "UNSPECIFIED";
    }

    /**
     * Returns the size of an element
     * @param element
     *          to load the size from
     * @return
     *          the size of the element
     */
    private long getElementsSize(Element element) {
        return element.getLastVersion().getProperties().getSize();
    }

    /**
     * Adds meta data to an element using a specific tool
     * @param element
     *          the element to add the meta data to
     * @param tool
     *          the tool to use for gathering meta data
     */
    private void addMetaData(Element element, SupportedTools tool) {
         // ALL runs JHove and then Exif. Any other value adds nothing.
         switch (tool) {
             case JHOVE:
                 addJHoveInfo(element);
                 break;
             case EXIFME: 
                 addExifInfo(element);
                 break;
             case ALL: 
                 addJHoveInfo(element);
                 addExifInfo(element);
                 break;
         }
    }

    /**
     * Adds droid format information to an element
     * @param element 
     *          the element to add the property to
     */
    private void addDroidFormat(Element element) {
        Version lastVersion = element.getLastVersion();

        String format = Utilities.identify(lastVersion.getFileRepresentation().getPath());
        Property prop = new PropertyImpl("droid", new ValueImpl(format));
        lastVersion.getProperties().addFormat(prop);
    }

    /**
     * Adds jhove information to an element after characterizing it
     * @param element
     *          the element to add the properties to
     */
    private void addJHoveInfo(Element element) {
        Version lastVersion = element.getLastVersion();
        // characterize document with JHOVE...
        JHoveInfo jhoveCharacterizator = new JHoveInfo();

        List<VersionCharacteristic> characteristics = lastVersion
                .getCharacteristics();

        VersionCharacteristic characteristic = jhoveCharacterizator
                .getJHoveVersionCharacteristic(lastVersion.getFileRepresentation());

        // An audit entry is written only when JHove succeeds. Exif, by contrast, records both
        // success and failure.
        if (characteristic != null) {
            characteristics.add(characteristic);
            AuditRecordImpl impl = new AuditRecordImpl("Successful jhove characterisation", element.getLastVersion().getIngestDate(), "characterisation", "characterisation", "success");
            element.getAuditTrail().add(impl);
        }
    }

    /**
     * Adds exif information to an element after characterizing it
     * @param element 
     *          the element to add the meta data to
     */
    private void addExifInfo(Element element) {
        ExifInfo exifCharacterizator = new ExifInfo();

        VersionCharacteristic characteristic = exifCharacterizator.getExifInfo(element.getLastVersion().getFileRepresentation());

        AuditRecordImpl impl;
        if (characteristic != null) {
            element.getLastVersion().getCharacteristics().add(characteristic);
            impl = new AuditRecordImpl("Successful exif characterisation", element.getLastVersion().getIngestDate(), "characterisation", "characterisation", exifCharacterizator.getLogMessage());
        } else {
            impl = new AuditRecordImpl("Exif characterisation failed", element.getLastVersion().getIngestDate(), "characterisation", "characterisation", exifCharacterizator.getLogMessage());
        }
        element.getAuditTrail().add(impl);
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    
}
