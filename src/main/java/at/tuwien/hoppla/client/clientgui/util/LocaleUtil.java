/*
 * Looks up localized strings from a resource bundle for the default locale, loaded on first use
 * and cached until the base name changes. A missing bundle or key is reported on standard error,
 * and the key itself is returned.
 */
package at.tuwien.hoppla.client.clientgui.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleUtil
{
    private static ResourceBundle rb = null;
    private static String resFile;
    
    static
    {
	resFile = LocaleUtil.class.getPackage().getName()+".text";
    }

    public static void setLocaleFileName(String filename)
    {
	resFile = filename;
	// Clearing the cached bundle makes the next getString load the new base name.
	rb = null;
    }

    public static String getString(String aKey)
    {
	try
	{
	    if (rb == null)
	    {
		rb = ResourceBundle.getBundle(resFile, Locale.getDefault());
	    }
	    if( rb == null)
	    {
		System.err.println("No resource \"" + resFile + "\"");
		return aKey;
	    }
	    return rb.getString(aKey);
	}
	catch (MissingResourceException e)
	{
	    if( rb == null)
	    {
		System.err.println("No resource \"" + resFile + "\": " + e);
	    }
	    else
	    {
		System.err.println("No resource for key \"" + aKey + "\"");
		System.err.println(e.getMessage());
		System.err.println(e.getCause());
	    }
	    return aKey;
	}
    }

}
