package at.tuwien.hoppla.client.clientgui.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides capabilities to handle the Java Preferencestore.
 *
 */

public class PreferencesUtil
{

    private static final Logger LOG = LoggerFactory.getLogger(PreferencesUtil.class);
    /**
     * Both fields stay null until loadPreferences runs, so every getter and setter needs it called
     * first.
     */
    private static Preferences userPrefs = null;
    private static Properties defaultProps;

    /**
     * Loads the default properties file and the user node.
     *
     * @param aNodeName The class which calls the preferences.
     */
    public static void loadPreferences(Class<?> aNodeName)
    {
	// The user node is chosen by the package of the given class, so classes in the same package
	// share keys.
	userPrefs = Preferences.userNodeForPackage(aNodeName);
	defaultProps = new Properties();
	try
	{
	    // default.properties is read from the classpath root through the system class loader. A
	    // read failure is only logged, leaving the defaults empty.
	    InputStream in = ClassLoader.getSystemResourceAsStream("default.properties");
	    if (in == null)
	    {
		throw new FileNotFoundException("default.properties");
	    }
	    defaultProps.load(in);
	    in.close();
	}
	catch (FileNotFoundException e)
	{
	    LOG.error("File not found! " + e.getMessage());
	}
	catch (IOException e)
	{
	    LOG.error("Default properties could not be loaded! " + e.getMessage());
	}

    }

    /**
     * Sets the String with key aKey in the preferences store.
     *
     * @param aKey Key of String.
     * @param aValue Value of String.
     */
    public static void setPref(String aKey, String aValue)
    {
	userPrefs.put(aKey, aValue);
    }

    /**
     * Gives the String with key aKey from the preferences store.
     *
     * @param aKey Key of String.
     */
    public static String getPref(String aKey)
    {
	// A stored user value wins. Otherwise the default file value is returned, or null if neither
	// exists.
	return userPrefs.get(aKey, defaultProps.getProperty(aKey));
    }

    /**
     * Sets the Integer with key aKey in the preferences store.
     *
     * @param aKey Key of Integer.
     * @param aValue Value of Integer.
     */
    public static void setIntPref(String aKey, int aValue)
    {
	userPrefs.putInt(aKey, aValue);
    }

    /**
     * Gives the Integer with key aKey from the preferences store.
     *
     * @param aKey Key of Integer.
     * @returns Integer with key aKey.
     */
    public static int getIntPref(String aKey)
    {
	// The key must exist in default.properties and parse as an int. Otherwise parseInt throws,
	// even when a user value is stored.
	int defaultVal = Integer.parseInt(defaultProps.getProperty(aKey));
	return userPrefs.getInt(aKey, defaultVal);
    }

    /**
     * Sets the Boolean with key aKey in the preferences store.
     *
     * @param aKey Key of Boolean.
     * @param aValue Value of Boolean.
     */
    public static void setBooleanPref(String aKey, boolean aValue)
    {
	userPrefs.putBoolean(aKey, aValue);
    }

    /**
     * Gives the Boolean with key aKey from the preferences store.
     *
     * @param aKey Key of Boolean.
     * @returns Boolean with key aKey.
     */
    public static boolean getBooleanPref(String aKey)
    {
	// Boolean.valueOf(null) is false, so a missing default gives false rather than an exception.
	boolean defaultVal = Boolean.valueOf(defaultProps.getProperty(aKey));
	return userPrefs.getBoolean(aKey, defaultVal);
    }

    /**
     * Sets the Long with key aKey in the preferences store.
     *
     * @param aKey Key of Long.
     * @param aValue Value of Long.
     */
    public static void setLongPref(String aKey, long aValue)
    {
	userPrefs.putLong(aKey, aValue);
    }

    /**
     * Gives the long with key aKey from the preferences store.
     *
     * @param aKey Key of long.
     * @returns long with key aKey.
     */
    public static long getLongPref(String aKey)
    {
	// Like getIntPref, a missing or non-numeric default throws before the stored value is read.
	long defaultVal = Long.parseLong(defaultProps.getProperty(aKey));
	return userPrefs.getLong(aKey, defaultVal);
    }

    /**
     * Sets the Double with key aKey in the preferences store.
     *
     * @param aKey Key of Double.
     * @param aValue Value of Double.
     */
    public static void setDoublePref(String aKey, double aValue)
    {
	userPrefs.putDouble(aKey, aValue);
    }

    /**
     * Gives the double with key aKey from the preferences store.
     *
     * @param aKey Key of double.
     * @returns double with key aKey.
     */
    public static double getDoublePref(String aKey)
    {
	// Like getIntPref, a missing or non-numeric default throws before the stored value is read.
	double defaultVal = Double.parseDouble(defaultProps.getProperty(aKey));
	return userPrefs.getDouble(aKey, defaultVal);
    }

}
