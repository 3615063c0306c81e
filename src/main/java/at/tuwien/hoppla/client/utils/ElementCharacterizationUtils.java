package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.datamodel.AuditRecordImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.exif.ExifInfo;
import at.tuwien.hoppla.client.jhove.JHoveInfo;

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
 * Utility-class which runs the characterisation process of hoppla on new versions and checks if the given version has to
 * pass this process based on its size and format
 * 
 */
public class ElementCharacterizationUtils {

	private static final Logger LOG = LoggerFactory.getLogger(ElementCharacterizationUtils.class);

	private static final String CONSTRAINT_FILE = "_pctools_constraints.properties";
	private static final String SUPPORTED_TOOLS = "hoppla.pctools";
	private static final String PCTOOL = "hoppla.pctool";
	private static final String FORMAT = ".format";
	private static final String SERVICE = ".service";
	private static final String SIZE = ".size";
	private static final String ALIAS = ".alias";
	private static final String NONE = "NONE";

	private PropertiesConfiguration constraints;
	private String projectName;

	/**
	 * Initializes the CharacterizationUtils by trying to load an existing constraint file. If there is no constraints's
	 * file for the selected project, it creates it.
	 * 
	 * @param projectName
	 *            the name of the project
	 */
	public ElementCharacterizationUtils(String projectName) {

		this.projectName = projectName;
		try {
			constraints = loadConstraints();
		} catch (ConfigurationException e) {

			LOG.warn("No characterization constraints file found for this project.");
			createConstraintsFile();
		}
	}

	/**
	 * Restores the default constraints file
	 */
	public void restoreDefaultConstraints(String project) {

		if (project != null) {

			projectName = project;
		} else {

			projectName = "default";
		}
		createConstraintsFile();
	}

	/**
	 * method which checks if some characterization tools have to be run the given version.
	 * 
	 * @param inputVersion
	 *            the given version which should be checked
	 */
	public void extractMetaData(Version inputVersion) {

		// The droid format has to be attached before the constraint checks, because a format whose
		// service is "droid" reads it back through getDroidFormat.
		addDroidFormat(inputVersion);
		boolean hasConstraints = false;
		if (constraints != null) {

			// A missing key gives an empty list, so the version then falls through to the branch
			// that runs all tools.
			List<String> list = constraints.getList(SUPPORTED_TOOLS);

			// Each listed tool is checked on its own. Listing ALL next to JHOVE or EXIFME can run
			// a tool more than once.
			for (SupportedTools tool : SupportedTools.values()) {

				// The names must match the enum names exactly, since contains is case-sensitive.
				if (list.contains(tool.name())) {

					hasConstraints = true;
					if (meetsConstraint(inputVersion, tool)) {
						addMetaData(inputVersion, tool);
					}
				}
			}
			if (!hasConstraints) {
				// Characterisation is skipped only when NONE is the sole entry. NONE mixed with
				// unknown names still runs all tools.
				if (list.contains(NONE) && list.size() == 1) {
					LOG.debug("Hoppla will skip the characterization process on user demand");
				} else {
					LOG.info("No Constraints set for this element. Loading all tools...");
					addMetaData(inputVersion, SupportedTools.ALL);
				}
			}
		} else {

			LOG.warn("Could not find tool constraints file. Loading all tools...");
			addMetaData(inputVersion, SupportedTools.ALL);
		}
	}

	/**
	 * looks in the configuration file if a specific format has a special size constraint and returns whether the given
	 * version has the same format and meets the size constraint if there is one.
	 * 
	 * @param version
	 *            the given version, which will be checked
	 * @param tool
	 *            a tool which is used for the characterization of the version
	 * @return whether the version matches a configured format and meets its size constraint
	 */
	private boolean meetsConstraint(Version version, SupportedTools tool) {

		boolean meetsAliasConstraint = false;
		boolean meetsSizeConstraint = true;

		boolean foundFormat = false;
		// For JHOVE this gives "hoppla.pctool.jhove.format". A listed format "PDF" then reads
		// "hoppla.pctool.jhove.format.pdf.alias", ".size" and ".service".
		String fmt = PCTOOL + "." + tool.name().toLowerCase() + FORMAT;

		List<String> formats = constraints.getList(fmt);
		for (String format : formats) {

			// The format is lowercased before the keys are built, so the per-format keys must be
			// written in lowercase.
			format = format.toLowerCase();

			// ALIAS
			final List<String> aliases = constraints.getList(fmt + "." + format + ALIAS);
			// SIZE
			float size = constraints.getFloat(fmt + "." + format + SIZE, -1);
			// SERVICE
			final String service = constraints.getString(fmt + "." + format + SERVICE, NONE);

			// A missing service defaults to NONE, which matches neither branch, so such a format
			// can never match.
			if (service.equalsIgnoreCase("extension")) {

				for (String alias : aliases) {

					if (alias.equalsIgnoreCase(getExtension(version))) {

						meetsAliasConstraint = true;
						meetsSizeConstraint = meetsSizeConstraint(version, size);
						foundFormat = true;
						break;
					}
				}
				// Only the first format with a matching alias counts. Later formats are not
				// checked, even if their size limit would differ.
				if (foundFormat) {

					break;
				}
			} else if (service.equalsIgnoreCase("droid")) {

				for (String alias : aliases) {

					if (alias.equalsIgnoreCase(getDroidFormat(version))) {

						meetsAliasConstraint = true;
						meetsSizeConstraint = meetsSizeConstraint(version, size);
						foundFormat = true;
						break;
					}
				}
				if (foundFormat) {

					break;
				}
			}
		}

		// This is false whenever no alias matched, whatever the size limit says.
		return meetsAliasConstraint && meetsSizeConstraint;
	}

	/**
	 * checks if the size of the given version is bigger than the size constraint
	 * 
	 * @param version
	 *            the given version, which will be checked
	 * @param size
	 *            the size constraint
	 * @return false if the version is bigger than the constraint, true otherwise
	 */
	private boolean meetsSizeConstraint(Version version, float size) {

		// -1 is the default from meetsConstraint and means no size limit.
		if (size != -1) {

			// convert the constraint size into Byte, currently it's in Megabyte
			size = size * 1048576;
			// The limit is in megabytes and 1048576 is 1024 * 1024. With a limit of 2 the cap is
			// 2097152 bytes: a file of exactly that size passes, one byte more fails.
			if (size < getVersionSize(version)) {

				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the constraints file of this project;
	 * 
	 * @return the loaded constraints
	 * @throws ConfigurationException
	 */
	private PropertiesConfiguration loadConstraints() throws ConfigurationException {

		// The path is SETTINGS_FOLDER/<projectName>_pctools_constraints.properties. The
		// constructor throws ConfigurationException when the file cannot be loaded, which sends
		// the caller into createConstraintsFile.
		PropertiesConfiguration constraints = new PropertiesConfiguration(HopplaConstants.SETTINGS_FOLDER
		        + File.separator + projectName + CONSTRAINT_FILE);
		// Edits to the file on disk are picked up on later reads without recreating this object.
		constraints.setReloadingStrategy(new FileChangedReloadingStrategy());
		return constraints;
	}

	/**
	 * Creates a new constraints file for the selected project and loads it. If there is an existing one, it will be
	 * renamed.
	 */
	private void createConstraintsFile() {

		// Both restoreDefaultConstraints and the constructor can reach this with a null name, so
		// the default file is used then.
		if (projectName == null) {

			LOG.warn("No project name was set, Hoppla will use the default constraints.");
			projectName = "default";
		}
		LOG.info("Hoppla wil create the constraints file for this project");
		final File constraints = new File(HopplaConstants.SETTINGS_FOLDER + File.separator + projectName
		        + CONSTRAINT_FILE);
		// The name always ends in CONSTRAINT_FILE, so only the file of the project named "default" is
		// overwritten without a backup.
		if (constraints.exists() && !constraints.getName().equals("default" + CONSTRAINT_FILE)) {

			if (!constraints.renameTo(new File(constraints.getPath() + "_" + new Date().getTime() + "_bak"))) {

				LOG.error("Hoppla was unable to back up the existing constraints file!");
				return;
			}
		}
		try {

			// The template is loaded from "pc_tools_constraints.properties". setFile then points
			// saving at the project file. If this throws, this.constraints keeps its previous
			// value, which is null when called from the constructor.
			this.constraints = new PropertiesConfiguration("pc_tools_constraints.properties");
			this.constraints.setFile(constraints);
			this.constraints.save();
		} catch (ConfigurationException e) {

			LOG.error("An error occurred while creating the constraints file! Reason: " + e.getMessage());
		}
		try {

			this.constraints = loadConstraints();
		} catch (ConfigurationException e) {

			LOG.error("Hoppla was unable to load the constraints file!");
		}
	}

	// HELPER
	/**
	 * returns the extension of the given version
	 * 
	 * @param version
	 *            given version
	 * @return the extention-string
	 */
	private String getExtension(final Version version) {

		// The name match on "extension" is case-sensitive, unlike the alias comparison. Only the
		// first value is used, and a property with no values throws NoSuchElementException.
		Collection<Property> formats = version.getProperties().getFormats();
		for (Property p : formats) {

			if (p.getName().equals("extension")) {

				return p.getValues().iterator().next().getValue();
			}
		}
		return "NO_EXT";
	}

	/**
	 * returns the droid format of the given version
	 * 
	 * @param version
	 *            given version
	 * @return the droid format as a string
	 */
	private String getDroidFormat(final Version version) {

		Collection<Property> formats = version.getProperties().getFormats();
		for (Property p : formats) {

			if (p.getName().equals("droid")) {

				return p.getValues().iterator().next().getValue();
			}
		}
		return "UNSPECIFIED";
	}

	/**
	 * returns the size of the version in bytes
	 * 
	 * @param version
	 *            the version whose size is wanted
	 * @return the size
	 */
	private long getVersionSize(Version version) {

		return version.getProperties().getSize();
	}

	/**
	 * method which calls some characterization tools, based on the given SupportedTool. Currently Supported tools are:
	 * JHOVE, EXIF and ALL
	 * 
	 * @param version
	 *            the version which has to be characterized
	 * @param tool
	 *            the tool, based on its name the characterisation process will be launched
	 */
	private void addMetaData(final Version version, SupportedTools tool) {

		// ALL runs jhove first, then exif. The default branch is not reached by the current
		// constants.
		switch (tool) {

			case JHOVE:
				addJHoveInfo(version);
				break;
			case EXIFME:
				addExifInfo(version);
				break;
			case ALL:
				addJHoveInfo(version);
				addExifInfo(version);
				break;
			default:
				break;
		}
	}

	/**
	 * method which initializes the droid identification of the file
	 * 
	 * @param version
	 *            the version which has to be identified
	 */
	private void addDroidFormat(final Version version) {

		final String format = Utilities.identify(version.getFileRepresentation().getPath());
		final Property prop = new PropertyImpl("droid", new ValueImpl(format));
		version.getProperties().addFormat(prop);
	}
	
	/**
	 * runs jhove on the file of the version and, if it succeeds, adds the resulting characteristic to the version and
	 * an audit record to its element
	 */
	private void addJHoveInfo(Version version) {

		final JHoveInfo jhoveCharacterizator = new JHoveInfo();
		final List<VersionCharacteristic> characteristics = version.getCharacteristics();
		VersionCharacteristic characteristic = jhoveCharacterizator.getJHoveVersionCharacteristic(version
		        .getFileRepresentation());
		// A failed jhove run adds no audit record, unlike addExifInfo, which records both
		// outcomes.
		if (characteristic != null) {

			characteristics.add(characteristic);
			final AuditRecordImpl impl = new AuditRecordImpl("Successful jhove characterisation",
			        version.getIngestDate(), "characterisation", "characterisation", "success");
			version.getElement().getAuditTrail().add(impl);
		}

	}

	/**
	 * runs the exif extraction on the file of the version, adds the resulting characteristic to the version if there
	 * is one and records the outcome in the audit trail of its element
	 */
	private void addExifInfo(Version version) {

		ExifInfo exifCharacterizator = new ExifInfo();
		VersionCharacteristic characteristic = exifCharacterizator.getExifInfo(version.getFileRepresentation());
		if (characteristic != null) {

			version.getCharacteristics().add(characteristic);
			final AuditRecordImpl impl = new AuditRecordImpl("Successful exif characterisation",
			        version.getIngestDate(), "characterisation", "characterisation", exifCharacterizator.getLogMessage());
			version.getElement().getAuditTrail().add(impl);
		} else {

			final AuditRecordImpl impl = new AuditRecordImpl("Exif characterisation failed", version.getIngestDate(),
			        "characterisation", "characterisation", exifCharacterizator.getLogMessage());
			version.getElement().getAuditTrail().add(impl);
		}

	}

	/**
	 * This only affects later createConstraintsFile or restoreDefaultConstraints calls.
	 * Constraints that are already loaded stay as they are.
	 */
	public void setProjectName(String projectName) {

		this.projectName = projectName;
	}
}
