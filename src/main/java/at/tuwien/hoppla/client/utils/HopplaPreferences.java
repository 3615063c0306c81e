package at.tuwien.hoppla.client.utils;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple static class that loads and saves the system preferences from and to
 * a properties file.
 * 
 * 
 * @see HopplaConstants
 * 
 */
public final class HopplaPreferences {

	private static final Logger LOG = LoggerFactory
			.getLogger(HopplaPreferences.class);

	private static String preferencesPath;
	private static PropertiesConfiguration prefs;

	static {
		// preferencesPath must be set before init(), because the fallback createPreferencesFile
		// also reads it.
		try {
			preferencesPath = HopplaConstants.SETTINGS_FOLDER + File.separator
					+ HopplaConstants.PREFERENCES;
			init();
		} catch (ConfigurationException e) {
			LOG.error(e.getMessage());
			// A file that cannot be loaded is replaced by a fresh default copy.
			createPreferencesFile();
		}
	}

	/*
	 * first delete all files under previous path and store the path again.
	 */
	public static void changeTmpFolderPathTo(final String newPath) {
		Utilities.cleanUpTmpFolder();

		// Order matters: the property still holds the old path while the clean-up runs.
		prefs.setProperty(TMP_FOLDER_KEY, newPath);
		saveProperties();
	}

	public static String getTmpFolderPath() {
		return alterPath(prefs.getString(TMP_FOLDER_KEY));
	}

	public static void setProperty(final String key, final Object value,
			final String cmnt) {
		// The header changes only when a comment is given; with autoSave on, every setProperty is
		// written to disk at once.
		if (cmnt != null) {
			prefs.setHeader("last change at " + (new Date()).toString()
					+ ":\n" + cmnt);
		}
		prefs.setProperty(key, value);
	}

	public static Object getProperty(final String key) {
		return prefs.getProperty(key);
	}

	public static PropertiesConfiguration getPreferences() {
		return prefs;
	}

	/**
	 * Tries to create a new default preferences file
	 */
	public static void restoreDefaults() {
		createPreferencesFile();

	}

	/**
	 * under different operating system we have different types of paths.
	 */
	private static String alterPath(final String path) {
		// if not windows replace all separators with the system one
		String newPath = path;

		// On Windows the path is returned unchanged. Elsewhere both backslashes and slashes become
		// File.separator, so "tmp\hoppla" becomes "tmp/hoppla". quoteReplacement("\\") yields a
		// regex matching one backslash.
		if (!System.getProperty(HopplaConstants.OS).toLowerCase()
				.startsWith(HopplaConstants.WIN)) {
			newPath = newPath.replaceAll(
					Matcher.quoteReplacement("\\"), File.separator);
			newPath = newPath.replaceAll("/", File.separator);
		}
		return newPath;
	}

	private static void init() throws ConfigurationException {
		LOG.debug("loading user settings from hard drive");
		prefs = new PropertiesConfiguration(preferencesPath);
		prefs.setAutoSave(true);
		// External edits to the file are picked up the next time the configuration is read.
		prefs.setReloadingStrategy(new FileChangedReloadingStrategy());
	}

	private static void saveProperties() {
		try {
			prefs.save();
		} catch (ConfigurationException e) {
			LOG.error("An exception while saving the properties\n"
					+ e.getStackTrace());
		}
	}

	private static void createPreferencesFile() {
		LOG.info("Hoppla will create the preferences file!");
		File prefsFile = new File(preferencesPath);

		// An existing file is kept as a backup with a millisecond timestamp suffix before it is
		// replaced.
		if (prefsFile.exists()) {
			// rename the current preferences file
			prefsFile.renameTo(new File(preferencesPath + "_"
					+ (new Date()).getTime() + ".bak"));
		}

		try {
			if (System.getProperty(HopplaConstants.OS).toLowerCase()
					.startsWith(HopplaConstants.WIN)) {
				// The template is chosen by OS, then pointed at preferencesPath and saved there.
				prefs = new PropertiesConfiguration(HopplaConstants.PREFERENCES
						+ ".win");
			} else {
				prefs = new PropertiesConfiguration(HopplaConstants.PREFERENCES);
			}

			prefs.setFile(new File(preferencesPath));
			prefs.save();
		} catch (ConfigurationException e) {
			LOG.error("An error occurred while creating "
					+ "the preferences file! Reason: " + e.getMessage());
		}

		try {
			// Reloads from disk so that autoSave and reloading apply to the new file; this runs
			// even when creating the file failed.
			init();
		} catch (ConfigurationException e) {
			LOG.error("Hoppla was unable to load the restored preferences file!");
		}
	}

	private HopplaPreferences() {
	}

	private static final String TMP_FOLDER_KEY = "hoppla.tmp_folder";
	public static final String PATOOL_KEY = "hoppla.patool.";
	public static final String PATOOL_DESLECT_KEY = "hoppla.patool.deslect.";
	public static final String INGEST_COMPARATOR_IMPL = "hoppla.ingest.comparator";
	public static final String VERBOSE_KEY = "hoppla.verbose";
	public static final int BUFFER = 4096;

}
