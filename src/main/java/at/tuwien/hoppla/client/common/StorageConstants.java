package at.tuwien.hoppla.client.common;

import java.util.Locale;

/**
 * StorageConstants class to contain constants shared throughout all packages.
 */
public final class StorageConstants {

    /** Configuration parameter (US) to set the application country/language. */
    public static final String COUNTRY_US = "US";

    /** Configuration parameter (en) to set the application country/language. */
    public static final String LANGUAGE_EN = "en";

    /** The Constant LOCALE_EN_US. */
    public static final Locale LOCALE_EN_US = new Locale(LANGUAGE_EN, COUNTRY_US);

    /** File to store meta info about the directory being stored. */
    public static final String HOPPLA_INFO = "hoppla_directoryInfo.xml";

    /** Os name system property. */
    public static final String OS_NAME_PROPERTY = "os.name";

    /** Windows OS. */
    public static final String WIN = "win";

    /** id-file name default value. */
    public static final String ID_FILE = ".storage_medium.xml";

    /** medium-tag name. */
    public static final String MEDIUM = "medium";

    /** label-tag name. */
    public static final String LABEL = "id";

    /** root-tag name. */
    public static final String ROOT = "root";

    /** type-tag name. */
    public static final String TYPE = "type";

    /** root-path is the path to root folder on the medium. */
    public static final String ROOT_PATH = "rootPath";

    /** capacity is the max. capacity of the medium. */
    public static final String CAPACITY = "capacity";

    /** storage label. */
    public static final String STORAGE_LABEL = "label";

    /**
     * No operation constructor.
     */
    private StorageConstants() {
        // do nothing
    }
}
