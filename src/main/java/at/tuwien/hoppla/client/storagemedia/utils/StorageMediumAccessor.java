/*
 * Resolves manifestations to files on their storage medium, hands files or addresses to the
 * desktop's default opener, copies stored files into plain directories and builds the relative
 * path a manifestation has on a medium. The opening methods share one command array that init
 * fills once from the OS name and desktop environment variables; each call writes its target into
 * the array's last slot before starting the process. All medium lookups except getFile wrap
 * openManifestation in openAccess and closeAccess. buildPath joins the source label, the root path
 * without colons and the folder chain from buildPathToElement, so copies and fallback paths follow
 * the medium's layout.
 */
package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.common.CharacterizationToolIDs;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to open a storage medium element
 */
public final class StorageMediumAccessor {

    private static final Logger LOG = LoggerFactory.getLogger(StorageMediumAccessor.class);
    /**
     * Prefix for error messages; callers append the element name or log it with the exception.
     */
    private static final String FAILED = "Failed to open the file ";

    /**
     * Opener command whose last element is a null slot that each opening call overwrites with its
     * file path or address; stays null when init recognises no platform or desktop.
     */
    private static String[] openFileCmd;

    // true if we know on which OS we are running
    private static boolean isInitialized = false;

    /**
     * Calls openManifestation without the openAccess/closeAccess pair the other lookups here use,
     * and returns whatever the medium gives back, including null.
     */
    public static File getFile(Manifestation m, Project p) {
        Source s = m.getSource(p);
        StorageMedium medium = m.getStorageMedium();
        return medium.openManifestation(m, p, s.getLabel());
    }

    /**
     * Same lookup as getFile, but returns the absolute path; for a file missing on the medium, the
     * path where the medium stores it.
     */
    public static String getFilePath(Manifestation m, Project p) {
        Source s = m.getSource(p);
        StorageMedium medium = m.getStorageMedium();
        medium.openAccess();
        File file = medium.openManifestation(m, p, s.getLabel());
        medium.closeAccess();
        if (file == null) {
            file = new File(medium.getRootFolder(), buildPath(p, s.getLabel(), m).getPath());
        }
        return file.getAbsolutePath();
    }

    /**
     * Resolves the file inside an openAccess/closeAccess pair and passes its path to the platform
     * opener. The process is started without waiting for it, and failures are only logged, never
     * thrown.
     *
     * @return false if the file could not be handed on, as when it is missing on the medium
     */
    public static boolean openFile(Manifestation m, Project p, String sourceName) {
        // Detection runs only on the first call, and a failed detection is also final: later calls
        // find openFileCmd still null and only log.
        init();

        if (openFileCmd == null) {
            LOG.error(FAILED + m.getVersion().getElement().getName());
        } else {
            m.getVersion();
            StorageMedium medium = m.getStorageMedium();
            medium.openAccess();
            File file = medium.openManifestation(m, p, sourceName);
            medium.closeAccess();
            if (file == null) {
                LOG.error(FAILED + m.getVersion().getElement().getName() + " on " + medium.getLabel());
                return false;
            }
            // The last slot is the null placeholder from init; filling it reuses the shared array,
            // so the previous target is replaced.
            openFileCmd[openFileCmd.length - 1] = file.getPath();
            try {
                Runtime.getRuntime().exec(openFileCmd);
                return true;
            } catch (IOException e) {
                LOG.error(FAILED, e);
            }
        }
        return false;
    }

    /**
     * Same opener path as the manifestation variant, but for an already resolved file: nothing is
     * returned and an exec failure is only logged.
     */
    public static void openFile(File file) {
        init();

        if (openFileCmd == null) {
            LOG.error("Failed to open " + file.getPath());
        } else {
            openFileCmd[openFileCmd.length - 1] = file.getPath();
            try {
                Runtime.getRuntime().exec(openFileCmd);
            } catch (IOException e) {
                LOG.error(FAILED, e);
            }
        }
    }

    /**
     * Creates the directory and its missing parents, then delegates; if the path exists but is a
     * plain file, the IllegalArgumentException is thrown instead.
     */
    public static void copyTo(Project p, String sourceName, Manifestation m, String to) throws IOException {
        File dir = new File(to);
        if (!dir.exists())
            dir.mkdirs();

        if (dir.isDirectory()) {
            copyTo(p, sourceName, m, dir);
        } else {
            throw new IllegalArgumentException("arg 'to' cannot be null and has to denote the path to a directory");
        }
    }

    public static void copyTo(Project p, String sourceName, Manifestation m, File to) throws IOException {
        if (to == null || !to.isDirectory())
            throw new IllegalArgumentException("arg 'to' cannot be null and has to be a " + "directory");

        if (!to.exists())
            to.mkdirs();

        m.getStorageMedium().openAccess();
        File file = m.getStorageMedium().openManifestation(m, p, sourceName);
        m.getStorageMedium().closeAccess();

        // Relative layout of label, root path and folder chain, so the copy below 'to' mirrors the
        // arrangement on the medium.
        File targetPath = buildPath(p, sourceName, m);

        if (file != null && file.exists() && file.isFile()) {
            // Example: 'to' = /backup and targetPath = cam/C/img/a/x_stamp give
            // /backup/cam/C/img/a/x_stamp; missing parent folders are created first.
            File target = new File(to.getPath() + File.separator + targetPath);
            if (!target.getParentFile().exists())
                target.getParentFile().mkdirs();
            copyFile(file, target);
        } else {
            throw new FileNotFoundException("The file denoted by this manifestation was not found");
        }
    }

    /**
     * Copies the whole file, replacing any content of the target; a copy that stops short throws.
     */
    public static void copyFile(File file, File target) throws IOException {
        try (FileChannel inpChnl = new FileInputStream(file).getChannel();
                FileChannel outChnl = new FileOutputStream(target).getChannel()) {
            // transferTo may move fewer bytes than asked, so the loop continues from pos until
            // size is reached; an empty source skips the loop and leaves an empty target.
            long size = inpChnl.size();
            long pos = 0;
            while (pos < size) {
                long n = inpChnl.transferTo(pos, size - pos, outChnl);
                // A transfer of zero bytes before the end would otherwise loop forever; the
                // exception reports how far the copy got.
                if (n <= 0)
                    throw new IOException("Copy of " + file + " stopped at " + pos + " of " + size + " bytes");
                pos += n;
            }
        }
    }

    public static void openMap(Version version) {
        boolean location = false;
        String latRef = "";
        String lonRef = "";
        String latitude = "";
        String longitude = "";
        // Only characteristics from the EXIF rule are searched, and within each one only the first
        // property whose name contains "GPS"; a later EXIF characteristic can overwrite values
        // already found.
        Collection<VersionCharacteristic> charCol = version.getCharacteristics();
        for (VersionCharacteristic characteristic : charCol) {
            if (characteristic.getCharacterisationRuleId() == CharacterizationToolIDs.EXIF_ID.longValue()) {
                Collection<Property> props = characteristic.getCharacteristics();
                for (Property prop : props) {
                    if (prop.getName().indexOf("GPS") != -1) {
                        // Set as soon as a GPS property is found, even if none of the four
                        // expected value names appear, in which case the query is built from empty
                        // strings.
                        location = true;
                        Collection<Value> gps = prop.getValues();
                        for (Value v : gps) {
                            if (v.getName().equals("GPS Latitude Ref")) {
                                latRef = v.getValue();
                            } else if (v.getName().equals("GPS Latitude")) {
                                latitude = v.getValue();
                            } else if (v.getName().equals("GPS Longitude Ref")) {
                                lonRef = v.getValue();
                            } else if (v.getName().equals("GPS Longitude")) {
                                longitude = v.getValue();
                            }
                        }
                        // Leaves only the property loop, so the outer loop still visits any
                        // remaining characteristics.
                        break;
                    }
                }
            }
        }
        if (location) {
            // Apostrophes and double quotes become spaces, e.g. latRef "N" and latitude 48°12'30"
            // give N48°12 30 followed directly by the longitude part.
            String map = "http://maps.google.com/?q=" + latRef
                    + latitude.replaceAll("'", " ").replaceAll("\"", " ") + lonRef
                    + longitude.replaceAll("'", " ").replaceAll("\"", " ");
            openBrowser(map);
        } else {
            LOG.warn("No GPS data provided for {}", version.getElement().getName());
        }
    }

    /**
     * Reuses the file opener, so the desktop's default handler for the address decides which
     * program starts.
     */
    private static void openBrowser(String addr) {
        init();

        if (openFileCmd == null) {
            LOG.error("Failed to open " + addr);
        } else {
            openFileCmd[openFileCmd.length - 1] = addr;
            try {
                Runtime.getRuntime().exec(openFileCmd);
            } catch (IOException e) {
                LOG.error(FAILED, e);
            }
        }
    }

    private static void init() {
        if (!isInitialized) {
            String os = System.getProperty("os.name");
            // Windows and mac are matched by prefix, Linux only by the exact name ignoring case;
            // on Linux the desktop comes from environment variables, and KDE is checked before
            // GNOME.
            if (os.startsWith("Windows")) {
                openFileCmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", null };
            } else if (os.toLowerCase().startsWith("mac")) {
                openFileCmd = new String[] {"open", null };
            } else if (os.equalsIgnoreCase("Linux")) {
                if (System.getenv("KDE_FULL_SESSION") != null) {
                    // KDE Desktop
                    openFileCmd = new String[] {"kfmclient", "exec", null };
                } else if (System.getenv("GNOME_DESKTOP_SESSION_ID") != null) {
                    // Gnome Desktop
                    openFileCmd = new String[] {"gnome-open", null };
                } else {
                    LOG.warn("Failed to determine GUI of this Linux system");
                }
            } else {
                LOG.warn("Failed to determine operation system type");
            }
            // Set even when no command was found, so detection is never retried.
            isInitialized = true;
        }
    }

    /**
     * Builds a path from an element and its parent folders.
     * 
     * @param element
     *            the element that the path should be built to
     * @param version
     *            the current version of the element that the path should be built to
     * @param pathSoFar
     *            a name
     * @return a path to the given element
     */
    public static String buildPathToElement(Element element, Version version, String pathSoFar) {
        String path = "";
        // The top-level folder, the one without a parent, never appears in the path. Example:
        // element in B, B in A, A in the top folder R: "B/" + pathSoFar, then
        // buildFolderPathToFile adds A and stops before R, giving A/B/pathSoFar.
        if (element.getParentFolder() != null && element.getParentFolder().getParentFolder() != null) {
            path = element.getParentFolder().getName().concat(File.separator).concat(pathSoFar);
            path = buildFolderPathToFile(element.getParentFolder(), path);
        }
        if (version instanceof Migration) {
            Migration mig = (Migration) version;
            // With an empty path, that is an element in the top folder or with no folder,
            // pathSoFar is not used; the migration name or the element name is timestamped
            // directly.
            return path.equals("") ? Utilities.getTimestampedFileName(mig.getMigrationName(), mig.getIngestDate())
                    : Utilities.getTimestampedFileName(path, mig.getIngestDate());
        } else {
            return path.equals("") ? Utilities.getTimestampedFileName(element.getName(), version.getIngestDate())
                    : Utilities.getTimestampedFileName(path, version.getIngestDate());
        }
    }

    /**
     * Internal method to recursively build the path to the given <tt>folder</tt>.
     * 
     * @param folder
     * @param pathSoFar
     * @return a file path to the given folder
     */
    private static String buildFolderPathToFile(final Folder folder, String pathSoFar) {
        // Each step puts the parent's name in front, but returns the path before that prefix once
        // the parent is the top folder; the caller has already added this folder's own name.
        String path = "";
        if (folder.getParentFolder() != null) {
            path = folder.getParentFolder().getName().concat(File.separator).concat(pathSoFar);
            if (folder.getParentFolder().getParentFolder() != null) {
                return buildFolderPathToFile(folder.getParentFolder(), path);
            } else
                return pathSoFar;
        } else
            return pathSoFar;
    }

    /**
     * The manifestation's path as stored below a medium's root (and restored below a folder).
     */
    public static File buildPath(Project p, String sourceName, Manifestation m) {
        Version version = m.getVersion();
        String path;
        if (version instanceof Migration) {
            Migration mig = (Migration) version;
            // A migration is named by its migration name and the other versions by the element
            // name; either becomes the last path part.
            path = buildPathToElement(mig.getElement(), mig, mig.getMigrationName());
        } else {
            path = buildPathToElement(version.getElement(), version, version.getElement().getName());
        }
        // Looks up the source by the given name in the project to get its root path, while the
        // name itself becomes the first path part.
        return buildPath(sourceName, p.getSource(sourceName).getRootPath(), path);
    }

    /**
     * Builds a path to the root folder by concatenating the source label, the root path and the given path.
     * 
     * @param sourceLabel
     * @param sourceRootPath
     * @param path
     * @return a file path to the given path
     */
    public static File buildPath(String sourceLabel, String sourceRootPath, String path) {
        String dots = ":";
        // Colons are removed from the root path so a drive prefix becomes a plain folder, e.g.
        // label "cam", root "C:/img", path "a/x" give cam/C/img/a/x.
        File file = new File(sourceLabel + File.separator + sourceRootPath.replaceAll(dots, "") + File.separator + path);
        return file;
    }

    private static final String getPath(String rootFolder, String path, Project project) {
        File root = new File(rootFolder);
        String dots = ":";
        for (File f : root.listFiles()) {
            if (f.isDirectory()) {
                for (Source s : project.getSources()) {
                    if (s.getLabel().equals(f.getName())) {
                        File file = new File(rootFolder + File.separator + f.getName() + File.separator
                                + s.getRootPath().replaceAll(dots, "") + File.separator + path);
                        return file.getPath();
                    }
                }
            }
        }
        return rootFolder;
    }

    /**
     * Private constructor
     */
    private StorageMediumAccessor() {
    }

}
