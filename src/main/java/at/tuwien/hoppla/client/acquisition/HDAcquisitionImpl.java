package at.tuwien.hoppla.client.acquisition;

import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.filter.ElementFilter;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acquisition using HD.
 */
public class HDAcquisitionImpl implements Acquisition {

    private static final Logger LOG = LoggerFactory.getLogger(HDAcquisitionImpl.class);

    /** Remember the filter to "instruct" the acquisition in what data we are interested. */
    private final ElementFilter filter;

    private final boolean scanHiddenFolders;

    private final boolean scanHiddenFiles;

    private Date ingestDate;

    @Transient
    private transient int progress;

    @Transient
    private transient long nrOfElements;

    @Transient
    private transient long done;

    @Transient
    private transient ProgressCounter progressCounter;    

    @Transient
    private transient Collection<String> excludedFolders;
    
    @Transient
    private transient final Collection<ChangeListener> listeners;

    /**
     * Convenience constructor, scanning of folders and files is disabled if the folder or file is hidden.
     *
     * @param filter the filter for this acquisition
     */
    public HDAcquisitionImpl(final ElementFilter filter) {
        this(filter, false, false);
    }

    /**
     * Convenience constructor, includes a filter.
     *
     * @param filter the filter for this acquisition
     * @param hiddenFolders scan hidden folders or not
     * @param hiddenFiles scan hidden files or not
     */
    public HDAcquisitionImpl(final ElementFilter filter, final boolean hiddenFolders, final boolean hiddenFiles) {
        // check if a filter has been set up
        if (filter == null) {
            LOG.error("No filter specified, throwing exception");
            throw new IllegalArgumentException("Cannot acquire without a filter");
        }

        this.filter = filter;
        scanHiddenFolders = hiddenFolders;
        scanHiddenFiles = hiddenFiles;
        ingestDate = new Date();
        listeners = new ArrayList<>();
        progressCounter = new ProgressCounter();
        excludedFolders = new ArrayList<>();
    }

    /**
     * Perform the acquisition of a single file or directory.
     *
     * @param fileToScan file or directory to scan
     *
     * @return the corresponding folder
     */
    public Folder acquire(final File fileToScan) {
    	// The total is counted before the walk so that every file step has a denominator. Both
    	// counters are reset afterwards so the next run starts at zero.
    	nrOfElements = progressCounter.getNumberOfFiles(fileToScan);
        // create an empty root folder named after the file
    	final FolderImpl rootFolder = new FolderImpl(fileToScan.getName(), null);
        // This throws IllegalArgumentException unless fileToScan is an existing directory, so a
        // single plain file cannot be acquired this way.
        recursiveAcquiring(fileToScan, rootFolder, ingestDate);
        resetCounter();
        return rootFolder;
    }

    /**
     * Acquire the Folder as defined in the Source Model Object.
     *
     * @param source source for this acquisition
     * @return the corresponding representation Folder
     */
    @Override
    public Folder acquire(final Source source) {
        LOG.info("Hoppla acquires source [{}] on {}.", source.getLabel(), ingestDate);
        // The exclusion list is replaced for each source and never cleared, so a later call to
        // acquire(File) still applies the exclusions of the last source.
        excludedFolders = source.getExcludedSubFolders();
        return acquire(new File(source.getRootPath()));
    }

    @Override
    public String getAcquisitionIdentifier() {
        return "HD";
    }

    @Override
    public File getFileRepresentation(final String element) {
        final File elementFile = new File(element);
        if (elementFile.exists() && elementFile.isFile()) {
            return elementFile;
        } else {
            return null;
        }
    }

    @Override
    public void close() {
        // we have nothing to close here
    }

    /**
     * Checks whether a file is reached through a link, i.e. its absolute path differs from its canonical path.
     *
     * @param file File to test
     * @return true if the file is a link, always false on Windows
     */
    private boolean isSymLink(final File file) {

        // Symlinks are not checked on Windows
        if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
            return false;
        }

        // failed file access while canonicalization
        try {
            // A file counts as a link when its absolute path differs from its canonical path. The
            // whole path is compared, so a link anywhere above the file also makes them differ.
            return !file.getAbsolutePath().equals(file.getCanonicalPath());
        } catch (final IOException e) {
            // If canonicalization fails, the whole acquisition stops with an
            // IllegalArgumentException instead of skipping the file.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Method that really reads the disk, filling the given folder with sub folders and elements.
     * Hidden Folders and files are skipped when scanHiddenFolders or scanHiddenFiles is false.
     * @param file the current file
     * @param folder the current folder
     * @param ingestDate the ingest date
     */
    private void recursiveAcquiring(final File file, final FolderImpl folder, final Date ingestDate) {
        if (file.exists() && file.isDirectory()) {
            final File[] subFiles = file.listFiles();
            if (subFiles == null) {
                LOG.warn("Cannot list directory {}", file.getName());
                return;
            }
            for (final File subFile : subFiles) {
                if (!skip(subFile)) {
                    if (subFile.isDirectory()) {
                        final FolderImpl subFolder = new FolderImpl(subFile.getName(), folder);

                        // acquire everything within this subfolder
                        recursiveAcquiring(subFile, subFolder, ingestDate);
                        // A subfolder is attached only when isEmpty() is false after its own walk,
                        // so folders whose files were all filtered out disappear.
                        if (!subFolder.isEmpty()) {
                            folder.addFolder(subFolder);
                            LOG.debug("acquired folder " + subFolder.getName());
                        }

                    } else if (subFile.isFile()) {

                        final ElementImpl newElement = new ElementImpl(subFile.getName(), subFile.getName(), folder);
                        final long lastModified = subFile.lastModified();
                        final long size = subFile.length();

                        // Each file gets exactly one version, stamped with the ingest date shared
                        // by the whole run. It stores the absolute path, which
                        // getFileRepresentation resolves later.
                        final Version version = new VersionImpl(newElement, ingestDate, new Date(lastModified), size, this, subFile.getAbsolutePath());
                        newElement.addVersion(version);

                        // determine possible formats by extension
                        Utilities.addExtensionFormat(newElement);

                        LOG.debug("acquired element " + subFile.getName());
                        if (!filter.isFilteredOut(newElement)) {
                            folder.addElement(newElement);
                        }
                        // Filtered-out files are counted too, so done can reach the total counted
                        // in advance.
                        done++;
                        progress = progressCounter.getProgress(done, nrOfElements);
                        notifyUpdateListeners();
                    }
                }
            }
        } else {
            LOG.error("File {} not found", file.getName());
            throw new IllegalArgumentException("File not found");
        }
    }

    /**
     * Check if this file has to be taken into account or not.
     * {@link #isSymLink(File)} for more details
     * @param file the file
     * @return true if the file has to be skipped
     */
    private boolean skip(final File file) {
        boolean skip = false;
        // Links are tested first, so a linked directory is never entered, which avoids walking
        // into cycles.
        if (isSymLink(file)) {
            skip = true;
        } else if (file.isDirectory() && !scanHiddenFolders && file.isHidden()) {
            skip = true;
        } else if (file.isFile() && !scanHiddenFiles && file.isHidden()) {
            skip = true;
        } else if (file.isDirectory() && isExcluded(file.getPath())) {
            skip = true;
        }

        return skip;
    }
    
    /**
     * Check if the directory is excluded from ingestion.
     * @param path the directory path
     * @return true if the directory is excluded
     */
    private boolean isExcluded(final String path) {
    	boolean exclude = false;
    	for (final String folder : excludedFolders) {
    		if (folder.equals(path)) {
    			exclude = true;
    			break;
    		}
    	}
    	return exclude;
    }
    
    @Override
    public void addUpdateListener(final ChangeListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            final ChangeEvent evt = new ChangeEvent(this);
            // Listeners are called synchronously on the scanning thread, once for every file.
            for (final ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    @Override
    public void removeUpdateListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getProgress() {
        return progress;
    }
    
    private void resetCounter() {
    	progressCounter.resetCounter();
    	done = 0L;
        nrOfElements = 0L;
    }

    @Override
    public void setDate(final Date acqDate) {
        // This only affects versions created by later acquire calls.
        ingestDate = acqDate;

    }
}
