/*
 * Static helpers that format sizes, dates and durations for display with localized unit names, and
 * open or close access on a set of storage media.
 */
package at.tuwien.hoppla.client.clientgui.util;

import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class MiscUtils
{
    private static final long SIZEFACTOR = 1024L;

    public static String getSizeAsString(long size)
    {
	String[] units = {LocaleUtil.getString("View.B"), LocaleUtil.getString("View.KB"),
	    LocaleUtil.getString("View.MB"), LocaleUtil.getString("View.GB"), LocaleUtil.getString("View.TB") };
	Double newSize = Double.valueOf(size);
	int i = 0;
	// Divides by 1024 and rounds to two places at each step, until the value is below 1024 or the
	// last unit is reached, so the index never passes TB. For example, 1536 gives 1.5 with the KB
	// label.
	while (i < units.length - 1 && newSize >= SIZEFACTOR)
	{
	    newSize = newSize / SIZEFACTOR;
	    newSize = roundDouble(newSize, 2);
	    ++i;
	}
	return newSize + " " + units[i];
    }

    /**
     * Hands the scaled size and its unit back in the first cell of scaledSize and unit.
     */
    public static void getSizeAsLongAndUnit(long size, long[] scaledSize, String[] unit)
    {
	String[] units = {LocaleUtil.getString("View.B"), LocaleUtil.getString("View.KB"),
	    LocaleUtil.getString("View.MB"), LocaleUtil.getString("View.GB"), LocaleUtil.getString("View.TB") };
	long newSize = size;
	int i = 0;
	// Integer division truncates, so 1536 yields 1 with the KB label. Both arrays need at least
	// one cell.
	while ((i < units.length - 1) && (newSize >= SIZEFACTOR))
	{
	    newSize = newSize / SIZEFACTOR;
	    i++;
	}
	scaledSize[0] = newSize;
	unit[0] = units[i];
    }

    public static String getDateAsString(Date aDate)
    {
	if (aDate == null)
	{
	    return "";
	}

	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM,
	    Locale.getDefault());
	return df.format(aDate);
    }

    public static String getDurationAsString(long duration)
    {
	long thousand = 1000L;
	long sixty = 60L;

	// For 125042 ms this gives milliseconds 42, seconds 5 and minutes 2, so the result is "2:5:42"
	// with no zero padding. Minutes are taken modulo 60.
	long milliseconds = duration % 1000;
	long seconds = ((duration - milliseconds) / 1000) % 60;
	long minutes = (((duration - milliseconds) / 1000) / 60) % 60;
	long hours = (((duration - milliseconds) / 1000) / 60) / 60;
	return "" + minutes + ":" + seconds + ":" + milliseconds;
    }

    public static String getDurationAsStringHours(long duration)
    {
	long thousand = 1000L;
	long sixty = 60L;

	// For 3725000 ms this gives hours 1, minutes 2 and seconds 5, so the result is "1:2:5".
	// Milliseconds are dropped.
	long milliseconds = duration % 1000;
	long seconds = ((duration - milliseconds) / 1000) % 60;
	long minutes = (((duration - milliseconds) / 1000) / 60) % 60;
	long hours = (((duration - milliseconds) / 1000) / 60) / 60;
	return "" + hours + ":" + minutes + ":" + seconds;
    }

    public static Double roundDouble(double aValue, double aPlace)
    {
	Double retVal = new Double(aValue);
	// Scales up, rounds to the nearest integer with ties going to even, then scales back. For
	// example, 1.4648 with place 2 becomes 146.48, then 146, then 1.46.
	retVal = Double.valueOf(Math.rint(aValue * Math.pow(10, aPlace)) / Math.pow(10, aPlace));
	return retVal;
    }

    public static void openAccessToStorageMedia(Set<StorageMedium> aMedia)
    {
	// If one medium throws, the media after it are not reached.
	for (StorageMedium m : aMedia)
	{
	    m.openAccess();
	}
    }

    public static void closeAccessToStorageMedia(Set<StorageMedium> aMedia)
    {
	for (StorageMedium m : aMedia)
	{
	    m.closeAccess();
	}
    }

}
