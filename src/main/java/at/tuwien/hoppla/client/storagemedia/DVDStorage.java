package at.tuwien.hoppla.client.storagemedia;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.common.DVDStorageConstants;
import at.tuwien.hoppla.client.common.StorageConstants;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.event.Call;
import at.tuwien.hoppla.client.event.Event;
import at.tuwien.hoppla.client.event.EventDispatcher;
import at.tuwien.hoppla.client.storagemedia.utils.OpticalDriveEjector;
import at.tuwien.hoppla.client.storagemedia.utils.StorageCall;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.storagemedia.utils.StorageToolExecutor;
import at.tuwien.hoppla.client.utils.DurationMeter;
import at.tuwien.hoppla.client.utils.PropertyMap;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DVD Storage class.
 * 
 */
@Entity
@DiscriminatorValue("DVD")
public class DVDStorage extends StorageMediumImpl {

    private static final long serialVersionUID = 9077251992787397645L;

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DVDStorage.class);

    /** Counter used for the default labels. */
    private static int storageId;

    /**
     * DVDStorage listeners list.
     */
    @Transient
    private final transient Collection<ChangeListener> listeners;

    /**
     * Collection of not stored elements.
     */
    @Transient
    private transient Collection<Element> notStored;

    /** dvd config. */
    @OneToOne(cascade = { CascadeType.ALL }, targetEntity = PropertyImpl.class)
    private Property config;

    /**
     * configs.
     */
    @Transient
    private PropertyMap configs;

    /**
     * storage creation duration.
     */
    @Transient
    private long duration;

    /** current size of the distribution during the chopping process. */
    @Transient
    private long currentDistrSize;

    /**
     * default constructor.
     */
    public DVDStorage() {
        // No-argument constructor, as JPA requires for entities. config and configs stay null
        // until setConfig is called, and no type or label is set.
        listeners = new ArrayList<ChangeListener>();
        notStored = new ArrayList<Element>();
        setDistributions(new ArrayList<>());

    }

    /**
     * DVD storage constructor.
     * 
     * @param conf
     *            the DVD configurations.
     */
    public DVDStorage(final Property conf) {
        // Both the persisted Property and the PropertyMap built from it are kept. setConfig and
        // burn rebuild the map from config.
        this.config = conf;
        this.configs = new PropertyMap(conf);

        setType(StoragePlugin.DVD);
        setRootFolder(configs.get(StorageConstants.ROOT_PATH));
        // CAPACITY is required: a missing or non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        setCapacity(Long.valueOf(configs.get(StorageConstants.CAPACITY)));
        setFirstUse(new Date());

        // Pre-increment, so the first medium is labelled DVD1. Every instance built here advances
        // the shared counter, including distributions whose label is replaced right after.
        setLabel("DVD" + ++storageId);
        setDistributions(new ArrayList<>());
        listeners = new ArrayList<ChangeListener>();
        notStored = new ArrayList<Element>();

    }

    /**
     * DVD storage constructor with custom id.
     * 
     * @param conf
     *            the DVD configurations.
     * @param label
     *            the DVD label.
     */
    public DVDStorage(final Property conf, final String label) {
        this(conf);
        setLabel(label);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeAccess() {

    }


    /**
     * {@inheritDoc}
     */
    public boolean checkIntegrity() {

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<Element> getNotStoredElements() {
        // This is the live field, so callers also see elements added by later store calls.
        return notStored;
    }

    /**
     * {@inheritDoc}
     */
    public int getProgress() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openAccess() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File openManifestation(final Manifestation manifestation, final Project project, final String source) {
        // Read from the disc in the drive that the device scan found; a file not on it is missing.
        return ISOStorage.readFromImage(getRootFolder(), StorageMediumAccessor.buildPath(project, source, manifestation));
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * config getter.
     * 
     * @return the DVD configurations.
     */
    public Property getConfig() {
        return config;
    }

    /**
     * config setter.
     * 
     * @param prop
     *            the configurations to be set.
     */
    public void setConfig(final Property prop) {
        this.config = prop;
        this.configs = new PropertyMap(prop);
    }

    /**
     * {@inheritDoc}
     */
    public void addUpdateListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            ChangeEvent evt = new ChangeEvent(this);
            for (ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeUpdateListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public Source store(final Source source) {
        // Flow: estimate the size, let the dispatched StorageCall decide whether to proceed, then
        // burn once or split into partitions. Whatever cannot be written ends up in notStored.
        DurationMeter meter = new DurationMeter();
        long size = calculateSize(source.getRoot());
        // Adds a 10% margin. The compound assignment narrows back to long, so 1005 becomes 1105.
        size *= 1.1;
        StorageCall call = new StorageCall(size, getCapacity());
        Event<Call> callEvent = new Event<Call>(call);
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.dispatchEvent("at.tuwien.hoppla.client.storage", 1, callEvent);
        // When this is false, nothing is burned and every element of the source moves to
        // notStored.
        boolean proceed = call.execute();

        if (proceed) {
            LOG.debug("Size + 10% = {}B, capacity= {}B", size, getCapacity());
            // This check uses the padded size, while chopSource fills partitions by
            // Utilities.getElementSize without the margin.
            if (size > getCapacity()) {
                // The quotient rounded up, plus one. Size 10000 with capacity 4700 gives 3 + 1 = 4
                // partitions. Surplus partitions stay empty, and burn skips them.
                int media = (int) (Math.ceil((double) size / getCapacity()) + 1);
                LOG.debug("Preparing {} empty sources", media);
                Source[] sources = new Source[media];
                for (int i = 0; i < media; i++) {
                    sources[i] = copySource(source);
                }
                LOG.info("Dividing source in partitions");
                // Each pass moves elements out of the original source, so the next pass continues
                // where the previous one stopped. Afterwards the returned source no longer holds
                // the moved elements.
                for (int i = 0; i < media; i++) {
                    currentDistrSize = 0;
                    chopSource(sources[i].getRoot(), source.getRoot());
                }
                int i = 1;
                for (Source tmp : sources) {
                    LOG.debug("Starting burning process");
                    // i advances only after a successful burn. Distribution labels stay
                    // consecutive (e.g. DVD1.1, DVD1.2), and a failed partition's image index is
                    // reused by the next one.
                    if (burn(tmp, i)) {
                        LOG.info("Burn process was successful");
                        DVDStorage dist = new DVDStorage(this.config, this.getLabel() + "." + i++);
                        // Pruning happens after the burn, so only the tree recorded for the
                        // distribution loses its empty folders.
                        removeEmptyFolders(tmp.getRoot());
                        dist.setStored(tmp);
                        getDistributions().add(dist);
                    } else {
                        // Empty partitions also land here. They hold no elements, so only their
                        // folders are dropped.
                        notStored(tmp.getRoot());
                    }
                }
                notStored(source.getRoot());
            } else {
                if (burn(source, 1)) {
                    LOG.info("Burn process was successful");
                } else {
                    notStored(source.getRoot());
                }
            }
        } else {
            notStored(source.getRoot());
        }
        meter.finished();
        duration = meter.getTime();
        return source;
    }

    /**
     * Removes all empty folders from the source that was divided.
     * 
     * @param root
     *            the root folder of the source.
     */
    private void removeEmptyFolders(final Folder root) {
        // Children are pruned first, so a folder whose subfolders were all empty is removed in the
        // same pass. The folder passed in is never removed itself.
        for (Iterator<Folder> iterator = root.getFolders().iterator(); iterator.hasNext();) {
            Folder f = iterator.next();
            removeEmptyFolders(f);
            if (isFolderEmpty(f)) {
                iterator.remove();
            }
        }
    }

    /**
     * Checks if the folder is empty. (Note: if the <code>hoppla_directoryInfo.xml</code> file exists in the folder, but
     * nothing else, the folder will still be considered empty).
     * 
     * @param f
     *            the folder to be checked.
     * @return if {@code true} the folder is empty, {@code false} otherwise.
     */
    private boolean isFolderEmpty(final Folder f) {
        if (f.getFolders().isEmpty()) {
            if (f.getElements().isEmpty()) {
                return true;
            } else if (f.getElements().size() == 1
                && f.getElements().iterator().next().getName().equals(StorageConstants.HOPPLA_INFO)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the input source structure including all its folders, but none of its elements.
     * 
     * @param source
     *            the input source.
     * @return the new empty source.
     */
    private Source copySource(final Source source) {
        final SourceImpl s = new SourceImpl();
        s.setAccess(source.getAccess());
        s.setAcquisitionConstraint(source.getAcquisitionConstraint());
        s.setExcludedSubFolders(source.getExcludedSubFolders());
        s.setIngestConstraint(source.getIngestConstraint());
        s.setLabel(source.getLabel());
        s.setRootPath(source.getRootPath());
        s.setSourceAccessParameter(source.getSourceAccessParameter());
        // A fresh folder tree is built, so partitions share no Folder objects with the original
        // source or with each other.
        s.setRoot(copyEmptyFolderStructure(source.getRoot()));
        return s;
    }

    /**
     * Recursively copies the input folder structure.
     * 
     * @param root
     *            the folder to be copied.
     * @return the new folder structure.
     */
    private Folder copyEmptyFolderStructure(final Folder root) {
        // Only names are copied. chopSource pairs folders by name, so the names must match the
        // original.
        final Folder folder = new FolderImpl(root.getName(), null);
        for (Folder f : root.getFolders()) {
            Folder sf = copyEmptyFolderStructure(f);

            folder.addFolder(sf);
        }
        return folder;
    }

    /**
     * Recursively moves elements from the input source into the copy up to the medium capacity.
     * 
     * @param emptyRoot
     *            the root of the copy, which will eventually contain the partition.
     * @param root
     *            the original root.
     * @return false if the medium capacity was reached, true otherwise.
     */
    private boolean chopSource(final Folder emptyRoot, final Folder root) {
        // Elements are taken in iteration order: a folder's files before its subfolders, depth
        // first. The first element that does not fit stops the whole walk, and it and everything
        // after it stay in the original for the next partition. An element larger than the
        // capacity is moved to notStored instead.
        for (Iterator<Element> iter = root.getElements().iterator(); iter.hasNext();) {
            Element e = iter.next();
            final long size = Utilities.getElementSize(e);
            if (size > getCapacity()) {
                iter.remove();
                notStored.add(e);
            } else if (currentDistrSize + size <= getCapacity()) {
                iter.remove();
                emptyRoot.getElements().add(e);
                currentDistrSize += size;
            } else {
                LOG.debug("capacity of medium reached at {}B", currentDistrSize);
                return false;
            }
        }
        // Only reached when every element was moved, so the list is already empty here.
        root.getElements().clear();

        for (Folder f : root.getFolders()) {
            // Subfolders are matched by name; siblings sharing a name would both receive elements.
            for (Folder ef : emptyRoot.getFolders()) {
                if (ef.getName().equals(f.getName())) {
                    // Passes the stop upward so no later folder is filled past capacity.
                    if (!chopSource(ef, f)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Burns the source to a DVD.
     * 
     * @param src
     *            the source to be stored.
     * @param i
     *            used to identify the distribution, if the source is more than a DVD media
     * @return true if the storage was successful.
     */
    private boolean burn(final Source src, final int i) {

        // An empty partition counts as a failure without touching the tmp folder or the drive.
        if (isEmpty(src.getRoot())) {
            LOG.debug("Distribution source is empty, skipping!");
            return false;
        }

        // Settings are read from a map rebuilt from the current config.
        this.configs = new PropertyMap(this.config);

        File src1 = new File(DVDStorageConstants.DVD_TMP_SRC);
        File working_dir = new File(DVDStorageConstants.DVD_WORKING_DIR);

        // Boolean.valueOf on a missing value gives false, so the disc is blanked only when the key
        // is explicitly true.
        boolean blankDisc = Boolean.valueOf(configs.get(DVDStorageConstants.BLANK));
        String deviceCode = configs.get(DVDStorageConstants.DEVICE_CODE);
        String dvdPath = configs.get(StorageConstants.ROOT_PATH);

        // The returned source is ignored; success is judged by whether the tmp folder exists.
        // Elements the copy could not store are added to notStored.
        storeSourceToTmp(src);

        if (!src1.exists()) {
            LOG.error("Hoppla was unable to find the tmp collection");
            return false;
        }

        if (!working_dir.exists()) {
            working_dir.mkdirs();
        }

        boolean burned = burnImage(src1, working_dir, dvdPath, deviceCode, blankDisc, i);
        // The tmp copy is cleared after each image, before the next partition is copied there.
        Utilities.cleanupFolder(src1);
        return burned;

    }

    /**
     * Checks if the folder is empty, i.e. contains no files.
     * 
     * @param root
     *            the root folder to check.
     * 
     * @return if {@code true} the folder is empty, {@code false} otherwise.
     */
    private boolean isEmpty(final Folder root) {

        boolean isEmpty = true;
        if (root.getElements().size() > 0) {
            return false;
        }
        for (Folder f : root.getFolders()) {
            isEmpty = isEmpty && isEmpty(f);
        }
        return isEmpty;
    }

    /**
     * Burn an image to a medium.
     * 
     * @param src1
     *            the source to be stored.
     * @param working_dir
     *            the dvd working directory.
     * @param dvdPath
     *            the path of the dvd on the system i.e <code>/mnt/dvd</code>
     * @param deviceCode
     *            the code of the physical driver i.e <code>0,1,0</code>
     * @param blankDisc
     *            the administrator preference for blanking the DVD before burning.
     * @param j
     *            the iteration variable used for images that cannot be stored on one medium.
     * @return true if the storage was successful.
     */
    private boolean burnImage(final File src1, final File working_dir, final String dvdPath, final String deviceCode,
        final boolean blankDisc, final int j) {
        // Relative name, e.g. tmpsrc2.iso for j = 2. Every tool call also receives working_dir,
        // and the burn and dvdisaster steps reuse the same name.
        String iso = src1.getName() + j + ".iso";
        boolean success = true;
        boolean util = true;
        LOG.info("Burning single image [{}]", iso);
        try {
            LOG.debug("Hoppla will create an ISO image from the source collection.");
            // -J and -R add Joliet and Rock Ridge names, -l allows long ISO 9660 names, and -D
            // disables deep directory relocation.
            success =
                StorageToolExecutor.sysExec(new String[] { configs.get(DVDStorageConstants.MKISOFS), "-D", "-J", "-R", "-l",
                    "-o", iso, src1.getCanonicalPath() }, working_dir);

            if (!success) {
                String err = "An Error occurred while creating the ISO image";
                LOG.error("{}, skipping the burning process! Please check the logs for further details", err);
                sendErrorEvent(err);
                return false;
            }

            OpticalDriveEjector ejector =
                new OpticalDriveEjector(configs.get(DVDStorageConstants.CDRECORD), configs
                    .get(DVDStorageConstants.DEVICE_CODE));
            // Failing here stops before any blanking or writing, so the medium is left untouched.
            boolean inserted = ejector.insertDisk(10000L);
            if (!inserted) {
                String err = "No disk was inserted, Hoppla will skip the burning process!";
                LOG.warn(err);
                sendErrorEvent(err);
                return false;
            }

            // blank=fast is the quick erase of cdrecord. It runs only when BLANK is true.
            if (blankDisc) {
                LOG.debug("Hoppla will try to erase the medium");

                success =
                    StorageToolExecutor.sysExec(new String[] { configs.get(DVDStorageConstants.CDRECORD), "-v",
                        "dev=" + deviceCode, "blank=fast" }, working_dir);

                if (!success) {
                    String err = "An Error occurred while erasing the medium";
                    LOG.error(err);
                    sendErrorEvent(err);
                    return false;
                }
            }

            LOG.debug("Hoppla will burn the image to the medium.");
            success =
                StorageToolExecutor
                    .sysExec(new String[] { configs.get(DVDStorageConstants.CDRECORD), "-v", "dev=" + deviceCode, iso }, working_dir);

            if (!success) {
                String err = "An Error occurred while burning the medium! Please inspect the logs for further details";
                LOG.error(err);
                sendErrorEvent(err);
                return false;
            }

            // From here on the result no longer changes. dvdisaster failures are only logged, and
            // the method returns the burn result.
            boolean verify = true;
            // A missing tool path skips verification without counting as a failure.
            if (configs.get(DVDStorageConstants.DVDISASTER) == null) {
                LOG.warn("DVDisaster was not found on the system. Hoppla will skip the verification process");
            } else {
                LOG.debug("Hoppla will create the dvdisaster correction file from the source.");
                util =
                    StorageToolExecutor.sysExec(new String[] { configs.get(DVDStorageConstants.DVDISASTER), "--create",
                        "--image", iso, "--ecc", src1.getCanonicalPath() + ".ecc", "--unlink" }, working_dir);

                if (!util) {
                    LOG.error("An Error occured while creating the Dvdisaster correction file, verification will be skipped");
                    verify = false;
                }

                if (verify) {
                    // Verification also needs VERIFY set to true; a missing key reads as false.
                    verify = Boolean.valueOf(configs.get(DVDStorageConstants.VERIFY));
                }

                if (verify) {
                    LOG.debug("Hoppla will read the medium to verify the data");
                    util =
                        StorageToolExecutor
                            .sysExec(new String[] { configs.get(DVDStorageConstants.DVDISASTER), "--read", "--image",
                                iso, "--device", dvdPath }, working_dir);

                    // A failed read does not stop the test step.
                    if (!util) {
                        LOG.error("An Error occurred while reading from the medium");
                    }

                    LOG.debug("Hoppla will verify the medium with source data");
                    util =
                        StorageToolExecutor.sysExec(new String[] { configs.get(DVDStorageConstants.DVDISASTER), "--test",
                            "--image", iso, "--ecc", src1.getCanonicalPath() + ".ecc" }, working_dir);

                    if (!util) {
                        LOG.error("An Error occurred during the verification process");
                    }
                }
            }
            return success;
        } catch (Exception e) {
            LOG.error(e.getMessage());
            sendErrorEvent(e.getMessage());
            return false;
        }
    }

    /**
     * sends an error event.
     * 
     * @param err
     *            the error message.
     */
    private void sendErrorEvent(final String err) {
        Event<String> error = new Event<String>(err);
        EventDispatcher.getInstance().dispatchEvent("at.tuwien.hoppla.client.storage", 3, error);
    }

    /**
     * Stores the source to the temporary collection, before building the image.
     * 
     * @param src
     *            the source to be stored.
     * @return the source stored to the temporary collection.
     */
    private Source storeSourceToTmp(final Source src) {
        File tmpsrc = new File(DVDStorageConstants.DVD_TMP_SRC);
        // HDStorage lays the source out in the tmp folder, typed as DVD.
        tmpsrc.mkdirs();
        HDStorage tmp = new HDStorage(tmpsrc.getPath());
        tmp.setType(StoragePlugin.DVD);
        Source result = tmp.store(src);
        notStored.addAll(tmp.getNotStoredElements());
        return result;
    }

    /**
     * Removes elements from the source, adding them to not stored.
     * 
     * @param root
     *            the root from where to start.
     */
    private void notStored(final Folder root) {
        // Empties the whole tree: every element moves to notStored, recursively, and each folder
        // is removed after its contents.
        Iterator<Element> eIter = root.getElements().iterator();
        Iterator<Folder> fIter = root.getFolders().iterator();
        while (eIter.hasNext()) {
            Element e = eIter.next();
            notStored.add(e);
            eIter.remove();
        }

        while (fIter.hasNext()) {
            Folder f = fIter.next();
            notStored(f);
            fIter.remove();
        }

    }

    /**
     * Recursively calculates the source size.
     * 
     * @param root
     *            the root of the folder
     * @return the size of the source
     */
    private long calculateSize(final Folder root) {

        if (root == null) {
            throw new IllegalArgumentException("Root cannot be null");
        }

        // Counts only the last version of each element plus its migrations; earlier versions add
        // nothing.
        long size = 0;

        for (Element e : root.getElements()) {
            Version v = e.getLastVersion();
            size += v.getProperties().getSize();

            for (Migration m : v.getMigrations()) {
                size += m.getProperties().getSize();
            }
        }

        for (Folder f : root.getFolders()) {
            size += calculateSize(f);
        }

        return size;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hash rest on config alone. Distributions built from this.config equal this
        // medium and each other, despite different labels.
        result = prime * result + ((config == null) ? 0 : config.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DVDStorage other = (DVDStorage) obj;
        if (config == null) {
            if (other.config != null) {
                return false;
            }
        } else if (!config.equals(other.config)) {
            return false;
        }
        return true;
    }

}
