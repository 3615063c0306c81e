package at.tuwien.hoppla.client.common;

import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.File;

/**
 * DVD related constants.
 * 
 */
public final class DVDStorageConstants {

    /** mkisofs. */
    public static final String MKISOFS = "mkisofs";

    /** cdrecord. */
    public static final String CDRECORD = "cdrecord";

    /** dvdisaster. */
    public static final String DVDISASTER = "dvdisaster";

    /** dvd+rw-mediainfo. */
    public static final String DVD_RW_MEDIAINFO = "dvd+rw-mediainfo";

    /** DVD blank disk configuration key. */
    public static final String BLANK = "dvd.constant.blankdisk";

    /** DVD device code. */
    public static final String DEVICE_CODE = "dvd.constant.devcode";

    /** tmp source folder name to use for holding source. */
    public static final String DVD_TMP_SRC = HopplaPreferences.getTmpFolderPath() + File.separator + "tmpsrc";

    /** distributions folder name. */
    public static final String DVD_DISTR = HopplaPreferences.getTmpFolderPath() + File.separator + "distributions";

    /** dvd working directory. */
    public static final String DVD_WORKING_DIR = HopplaPreferences.getTmpFolderPath() + File.separator + "dvd";

    /** iso working directory. */
    public static final String ISO_WORKING_DIR = HopplaPreferences.getTmpFolderPath() + File.separator + "iso";

    /** dvd verify configuration key. */
    public static final String VERIFY = "dvd.constant.verify";

    /**
     * No operation constructor.
     */
    private DVDStorageConstants() {
    }

}
