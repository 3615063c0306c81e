/*
 * Shared keys, file names and marker strings, plus the settings folder path, built once from
 * user.home when the class is initialised.
 */
package at.tuwien.hoppla.client.utils;

import java.io.File;

public final class HopplaConstants {

	//Hoppla keys
	public static final String WEBSERVICE_ADDRESS = "http://server.example:8180/hoppla-server";
	/**
	 * HopplaPreferences joins this name onto SETTINGS_FOLDER and reads a ".win" variant on
	 * Windows.
	 */
	public static final String PREFERENCES = "preferences.properties";
	/**
	 * OS is a system property key; WIN is the lowercase prefix used to detect Windows.
	 */
	public static final String OS = "os.name";
	public static final String WIN = "win";
	public static final String TMP_MAIL = "MAIL";
	public static final String EXTENSION = "extension";
	public static final String DROID = "droid";
	
	/**
	 * The settings folder of hoppla inside user.home folder.
	 */
	public static final String SETTINGS_FOLDER = System
			.getProperty("user.home") + File.separator + ".hoppla";

	/**
	 * The key for the system temporary folder.
	 */
	public static final String SYSTEM_TMP_FOLDER_KEY = "java.io.tmpdir";

	public static final String NO_HIT = "NO_HIT";
	public static final String UNSPECIFIED = "UNSPECIFIED";

	static final String NEWLINE = "\n";
	

	private HopplaConstants() {

	}
}
