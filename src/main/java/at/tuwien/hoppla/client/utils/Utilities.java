/*
 * Static helpers for a client that identifies file formats with DROID, manages a working folder,
 * computes checksums and sums sizes over element versions and their migrations. Loading the class
 * parses the signature file from the classpath into three maps keyed by PUID: extensions, display
 * names and coarse media types. The DROID engine is built later, on the first call to identify,
 * from the same resource, so its PUIDs line up with the map keys. Checksums are computed in one
 * pass over the file, feeding each buffer to several generators behind a shared interface.
 */
package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.utils.exceptions.MissingMigrationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.gov.nationalarchives.droid.Droid;
import uk.gov.nationalarchives.droid.IdentificationFile;
import uk.gov.nationalarchives.droid.signatureFile.FileFormat;

public final class Utilities {

    private final static Logger LOG = LoggerFactory
            .getLogger(at.tuwien.hoppla.client.utils.Utilities.class);

    /**
     * Classpath resource read by both getDroid and populateFormatsMap.
     */
    private static final String SIG_FILE = "DROID_SignatureFile.xml";

    /**
     * Cached engine; stays null while construction keeps failing, and because the null check is
     * repeated, each later call retries.
     */
    private static Droid privateDroid;

    // key: puid, values: extension list
    private static Map<String, Collection<String>> formats;

    // key: puid, values: format name
    private static Map<String, String> formatNames;

    // key: puid, values: mime type
    private static Map<String, String> mimeTypes;

    /**
     * Synchronized so concurrent first callers build only one engine; the field is set only after
     * readSignatureFile succeeds, so a half-loaded engine is never cached, and on failure the
     * error is logged and null is returned.
     */
    private static synchronized Droid getDroid() {
        if (privateDroid == null) {
            try {
                Droid droid = new Droid();
                droid.readSignatureFile(ClassLoader
                        .getSystemResource(SIG_FILE));
                privateDroid = droid;
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }
        return privateDroid;
    }

    static {
        // The maps are assigned before the XML is read, so if parsing fails they exist but are
        // empty or partly filled, and the class still loads because the exception is only logged.
        try {
            populateFormatsMap();
        } catch (Exception e) {
            LOG.error("Probably signature file not found", e);
        }
    }

    private Utilities() {
    }

    /**
     * Creates the configured folder with its parents when missing; if mkdirs fails it falls back
     * to java.io.tmpdir rather than returning null.
     */
    public static File getTemporaryFolder() {
        File tmpFolder = new File(HopplaPreferences.getTmpFolderPath());
        boolean tmpExists = false;
        if (!tmpFolder.exists()) {
            tmpExists = tmpFolder.mkdirs();
            if (!tmpExists) {
                LOG.warn("Hoppla could not obtain the tmp folder located at "
                        + HopplaPreferences.getTmpFolderPath());
                LOG.info("Hoppla will fetch the system's default tmp folder");
                return getSystemTempFolder(); // we could return null or throw
                                              // exception here
            }

        }
        return tmpFolder;
    }

    /**
     * Deletes the configured folder itself, not only its content, and returns true when it is
     * already absent; the system fallback folder is never touched here.
     */
    public static boolean cleanUpTmpFolder() {
        File tmpFolder = new File(HopplaPreferences.getTmpFolderPath());
        LOG.info("Hoppla is cleaning up.");
        if (tmpFolder.exists()) {
            return deleteFolder(tmpFolder);
        }
        return true;
    }

    public static boolean cleanupFolder(File f) {
        return deleteFolder(f);
    }

    /**
     * Returns a PUID, or the markers NO_HIT or UNSPECIFIED; throws NullPointerException when the
     * engine could not be built.
     */
    public static String identify(String file) {
        // Identify the file with DROID
        Droid droid = getDroid();

        if (droid == null) {
            throw new NullPointerException("Droid is not initialized");
        }

        IdentificationFile id = droid.identify(file);

        if (id.getNumHits() == 0) {
            LOG.debug("DROID produced no hit for " + file);
            return "NO_HIT";
        } else {
            FileFormat format = null;
            // If there is more than one hit for the file
            // take the first specific one
            // In case of ambiguity, return UNSPECIFIED
            // (classification 3 is skipped entirely)
            if (id.getClassification() != 3) {
                // With several hits the first specific one in hit order wins; a single hit is
                // taken whether or not it is specific.
                if (id.getNumHits() != 1) {
                    for (int i = 0; i < id.getNumHits(); i++) {
                        if (id.getHit(i).isSpecific()) {
                            format = id.getHit(i).getFileFormat();
                            break;
                        }
                    }
                } else {
                    format = id.getHit(0).getFileFormat();
                }
            }

            // Also reached when the classification is 3, since format then stays null even though
            // there were hits.
            if (format == null) {
                LOG.debug("DROID produced more than one hit for "
                        + file
                        + " and none of them was specific.");
                return "UNSPECIFIED";
            }

            LOG.debug("DROID identified " + file + " as "
                    + format.getPUID() + " " + format.getName());

            return format.getPUID();
        }
    }

    /**
     * Extensions keep signature-file order, so this is the first listed one; an unknown code makes
     * get return null and the call throws, and a format with no Extension elements makes next
     * throw NoSuchElementException.
     */
    public static String getFirstFormatExtension(String fmtCode) {
        return formats.get(fmtCode).iterator().next();
    }

    public static Collection<String> getFormatExtensions(String fmtCode) {
        return formats.get(fmtCode);
    }

    /**
     * Returns the shared map itself, so changes by a caller affect every later lookup.
     */
    public static Map<String, Collection<String>> getFormats() {
        return formats;
    }

    public static Map<String, String> getFormatNames() {
        return formatNames;
    }

    public static String getFormatName(String fmtCode) {
        return formatNames.get(fmtCode);
    }

    public static Map<String, String> getMimeTypes() {
        return mimeTypes;
    }

    /**
     * Known codes map to text, image, audio, video or others; UNSPECIFIED in any case maps to
     * others, while NO_HIT and unknown codes give null.
     */
    public static String getMimeType(String fmtCode) {
        if (fmtCode.equalsIgnoreCase("UNSPECIFIED")) {
            return "others";
        }
        return mimeTypes.get(fmtCode);
    }

    public static String getTimestampedFileName(String fileName, Date ingestDate) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Only the platform separator is recognised; splitting off the directory first keeps a dot
        // in a directory name from being taken as the extension.
        int lastSeparator = fileName.lastIndexOf(java.io.File.separator);
        String path = "";
        String name = "";
        String extension = "";

        int ext = -1;
        String timestampedName;
        if (lastSeparator != -1) {
            path = fileName.substring(0, lastSeparator + 1);
            name = fileName.substring(lastSeparator + 1);
            ext = name.lastIndexOf('.');
            if (ext != -1) {
                timestampedName = name.substring(0, ext);
                extension = name.substring(ext);
            } else {
                timestampedName = name;
            }
        } else {
            ext = fileName.lastIndexOf('.');
            if (ext != -1) {
                timestampedName = fileName.substring(0, ext);
                extension = fileName.substring(ext);
            } else {
                timestampedName = fileName;
            }
        }

        // Only the last dot splits, so "dir/a.tar.gz" becomes "dir/a.tar_" plus the
        // yyyyMMdd_HHmmss stamp plus ".gz"; a name without a dot just gets the stamp appended.
        return path + timestampedName + "_"
                + formatter.format(ingestDate) + extension;

    }

    /**
     * Example: 3723004 gives 4 ms, 3723 s of which 3 remain, 62 minutes of which 2 remain and 1
     * hour, so "1h:2m:3s:4ms"; hours are not wrapped.
     */
    public static String formatTime(long millis) {
        final long thousand = 1000;
        final long sixty = 60;

        long milliseconds = millis % thousand;
        long seconds = ((millis - milliseconds) / thousand) % sixty;
        long minutes = (((millis - milliseconds) / thousand) / sixty) % sixty;
        long hours = (((millis - milliseconds) / thousand) / sixty) / sixty;

        return "" + hours + "h:" + minutes + "m:" + seconds + "s:"
                + milliseconds + "ms";
    }

    /**
     * Adds the lower-cased text after the last dot as the "extension" format property of the last
     * version only; "Report.PDF" gives "pdf", while "file." and a leading-dot name such as ".cfg"
     * give an empty value because the dot must sit past index 0.
     */
    public static void addExtensionFormat(Element element) {
        final String dot = ".";

        Property prop;
        if (element.getName().lastIndexOf(dot) > 0) {
            prop = new PropertyImpl("extension",
                    new ValueImpl(element.getName().toLowerCase()
                            .substring(
                                    element.getName().lastIndexOf(".") + 1,
                                    element.getName().length())));
        } else {
            prop = new PropertyImpl("extension",
                    new ValueImpl(""));
        }
        element.getLastVersion().getProperties().addFormat(prop);
    }

    /**
     * Sums the size of every version plus the sizes of each version's migrations.
     */
    public static long getElementSize(Element element) {
        long size = 0;
        for (Version v : element.getVersions()) {
            size += v.getProperties().getSize();
            for (Migration m : v.getMigrations()) {
                size += m.getProperties().getSize();
            }
        }
        return size;
    }

    /**
     * Uses the first migration whose service id equals ruleID; -1 marks that none was found.
     * Example: version 1000 bytes, migration 400 bytes gives 600.
     */
    public static long getSizeChange(Version version, long ruleID)
            throws MissingMigrationException {
        long migSize = -1;

        long verSize = version.getProperties().getSize();
        for (Migration mig : version.getMigrations()) {
            if (mig.getService().getId() == ruleID) {
                migSize = mig.getProperties().getSize();
                break;
            }
        }
        if (migSize > -1) {
            long result = verSize - migSize;
            return result; // positive if the migrated version is smaller than
                           // the original
            // negative if the version size has grown
        } else {
            throw new MissingMigrationException(
                    "No migration found for this rule id: " + ruleID);
        }
    }

    /**
     * Keys are Adler32 and CRC32, plus SHA-1 and MD5 when available; both digests share one try,
     * so if SHA-1 is not found MD5 is not added either.
     */
    public static Map<String, String> getChecksums(File file) throws IOException {
        Map<String, ChecksumGenerater> map = new HashMap<String, ChecksumGenerater>();
        map.put("Adler32", new SimpleChecksum(new Adler32()));
        map.put("CRC32", new SimpleChecksum(new CRC32()));
        try {
            map.put("SHA-1", new MDChecksum(MessageDigest.getInstance("SHA-1")));
            map.put("MD5", new MDChecksum(MessageDigest.getInstance("MD5")));
        } catch (Exception e) {
            LOG.warn("Hash algorithm not found", e);
        }
        Collection<ChecksumGenerater> set = map.values();

        // Opening the file can throw before the try, so only an opened stream reaches the finally
        // block, which closes it even when a read fails.
        InputStream is = new BufferedInputStream(new FileInputStream(file));

        try {
            byte[] buffer = new byte[HopplaPreferences.BUFFER];
            int i = 0;
            while ((i = is.read(buffer)) != -1) {
                for (ChecksumGenerater cg : set) {
                    // Only the first i bytes are valid, since the last read is usually shorter
                    // than the buffer.
                    cg.update(buffer, 0, i);
                }
            }
        } finally {
            is.close();
        }

        Map<String, String> result = new HashMap<String, String>();

        for (String key : map.keySet()) {
            // Checksum values are decimal strings; digest values are lower-case hex.
            result.put(key, map.get(key).getChecksum());
        }
        return result;
    }

    /**
     * Depth-first: a folder's name, then its direct elements, then each subfolder in turn.
     */
    public static void printElements(Folder root) {
        System.out.println("Folder: " + root.getName());
        for (Element e : root.getElements()) {
            System.out.println(e.getName());
        }
        for (Folder f : root.getFolders()) {
            printElements(f);
        }
    }

    /*
     * Private methods
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Lets getChecksums drive checksums and message digests through one loop.
     */
    private interface ChecksumGenerater {
        void update(byte[] b, int off, int len);

        String getChecksum();
    }

    /**
     * digest() resets the MessageDigest, so getChecksum gives the file's hash only once, after all
     * updates.
     */
    private static class MDChecksum implements ChecksumGenerater {

        private MessageDigest md;

        private MDChecksum(MessageDigest md) {
            this.md = md;
        }

        @Override
        public String getChecksum() {
            return Utilities.convertToHex(md.digest());
        }

        @Override
        public void update(byte[] b, int off, int len) {
            md.update(b, off, len);
        }
    }

    /**
     * getValue does not reset, and the 32-bit result is printed as a non-negative decimal long.
     */
    private static class SimpleChecksum implements ChecksumGenerater {
        private Checksum checksum;

        private SimpleChecksum(Checksum checksum) {
            this.checksum = checksum;
        }

        @Override
        public String getChecksum() {
            return Long.toString(checksum.getValue());
        }

        @Override
        public void update(byte[] b, int off, int len) {
            checksum.update(b, off, len);
        }
    }

    /**
     * Empties a directory depth-first before deleting it, because File.delete removes only empty
     * directories; results of the inner deletes are ignored, so the returned value reflects only
     * the final delete of path.
     */
    private static boolean deleteFolder(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Reads each FileFormat under FileFormatCollection; a repeated PUID overwrites the earlier
     * entry in all three maps.
     */
    private static void populateFormatsMap() throws Exception {
        LOG.debug("Populating list with droid formats from the signature file");
        formats = new HashMap<String, Collection<String>>();
        formatNames = new HashMap<String, String>();
        mimeTypes = new HashMap<String, String>();
        SAXReader reader = new SAXReader();
        Document document = reader.read(ClassLoader
                .getSystemResource(SIG_FILE));
        org.dom4j.Element root = document.getRootElement();
        org.dom4j.Element ffc = root.element("FileFormatCollection");
        List fileformats = ffc.elements("FileFormat");
        for (Object o : fileformats) {
            org.dom4j.Element ff = (org.dom4j.Element) o;
            Attribute puid = ff.attribute("PUID");
            Attribute name = ff.attribute("Name");
            Attribute version = ff.attribute("Version");
            Attribute mime = ff.attribute("MIMEType");
            Collection<String> extensions = new ArrayList<String>();
            for (Object e : ff.elements("Extension")) {
                org.dom4j.Element ext = (org.dom4j.Element) e;
                extensions.add(ext.getText());
            }
            formats.put(puid.getText(), extensions);

            // Example: Name "Portable Document Format" with Version "1.4" gives "Portable Document
            // Format v.1.4"; without a Version only the name is stored.
            String value = name.getText();
            if (version != null) {
                value += " v." + version.getText();
            }
            formatNames.put(puid.getText(), value);

            // only the main media types are kept, anything else is "others"
            String mt = "others";
            if (mime != null && mime.getText() != null
                    && !mime.getText().isEmpty()) {
                // Keeps the part before the first slash, so "image/png" gives "image" and
                // "application/pdf" falls back to others.
                String m = mime.getText().split("/")[0];
                if (m.equalsIgnoreCase("text") || m.equalsIgnoreCase("image")
                        || m.equalsIgnoreCase("audio")
                        || m.equalsIgnoreCase("video")) {
                    mt = m;
                }
            }
            mimeTypes.put(puid.getText(), mt);
        }
    }

    /**
     * The folder is neither created nor checked for existence.
     */
    private static File getSystemTempFolder() {
        String tmp = System.getProperty("java.io.tmpdir");
        LOG.debug("System's tmp folder located at {}", tmp);
        return new File(tmp);
    }

}
