package at.tuwien.hoppla.client.common;

/**
 * StorageMessages class holding storage related messages.
 * 
 */
public final class StorageMessages {

    /**
     * @param root
     *            the root path of the message
     * @return return the message
     */
    public static String createdParentDirectory(final String root) {
        // String concatenation turns a null root into the text "null" instead of failing. The
        // other messages here behave the same way.
        return "parent folder " + root + " created.";
    }

    /**
     * @param root
     *            the root path of the message
     * @return return the message
     */
    public static String couldNotCreateFolder(final String root) {
        return "Hoppla was unable to create the parent folder " + root;
    }

    /**
     * @param arg
     *            the arg of the message
     * @return return the message
     */
    public static String storedSuccessfully(final String arg) {
        return "Hoppla stored " + arg + " successfully";
    }

    /**
     * @param arg
     *            the arg of the message
     * @return return the message
     */
    public static String couldNotStore(final String arg) {
        // This only builds the text. Removing the file from the collection is up to the caller.
        return "Hoppla was unable to store " + arg + ". The file was removed from the collection";
    }

    /**
     * message storage constructor.
     */
    private StorageMessages() {
    }
}
