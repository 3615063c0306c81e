package at.tuwien.hoppla.client.administration.workflow;

import at.tuwien.hoppla.client.TreeWalkerCollectionImpl;
import at.tuwien.hoppla.client.administration.DataManagerImpl;
import at.tuwien.hoppla.client.api.administration.DataManager;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.ServiceCollection;
import at.tuwien.hoppla.client.utils.DefaultExecutionCallback;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.hoppla.client.utils.Utilities;
import at.tuwien.ifs.hoppla.preservation.CollectionExecutorImpl;
import at.tuwien.ifs.hoppla.preservation.PreservationImpl;
import at.tuwien.ifs.hoppla.profile.CollectionProfilerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.xml.bind.JAXBException;

import org.slf4j.LoggerFactory;

/**
 * Implements workflow management. This class is mostly for controlling and does very
 * few actual work.
 *
 */
public class ArchivePreservationWorkFlow extends AbstractWorkFlow {

    /** internal encapsulation of data management operations */
    private final transient DataManager dataManager;

    /** storage media for hoppla workflow */
    private transient Collection<StorageMedium> storageMedia;

    /** current progress status */
    private transient int progress;

    /** execution callback class */
    private transient ExecutionCallback callback;

    /** interface to webservice */
    private transient WebService webService;

    /** interface to toolmanager (discovery) */
    private transient ToolManager toolManager;

    /**
     * Class constructor.
     */
    public ArchivePreservationWorkFlow() {
        // LOGGER is static in the base class, so each construction replaces the logger for every
        // workflow instance.
        LOGGER = LoggerFactory.getLogger(ArchivePreservationWorkFlow.class);
        dataManager = new DataManagerImpl();
        // Must come before setStatus, which notifies listeners.
        listeners = new ArrayList<>();
        callback = new DefaultExecutionCallback();
        setStatus(WorkflowStatus.IDLE);
    }

    /**
     * Class constructor which allows setting of a callback.
     *
     * @param callback
     */
    public ArchivePreservationWorkFlow(final ExecutionCallback callback) {
        this();
        // A null callback keeps the DefaultExecutionCallback set by the other constructor.
        if (callback != null) {
            this.callback = callback;
        }
    }

    /**
     * @param webService
     *            the webService to set
     */
    public void setWebService(final WebService webService) {
        this.webService = webService;
    }

    /**
     * @param toolManager
     *            the toolManager to set
     */
    public void setToolManager(final ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    /**
     * Checks a collection of storage media for their type.
     *
     * @param media
     *            storage media collection
     * @return the first medium that is not an HD medium, null otherwise
     */
    @Override
    protected StorageMedium checkStorageAvailability(final Collection<StorageMedium> media) {
        // Here availability means only that the medium is HD. isAvailable is not consulted, and a
        // medium with a null type throws a NullPointerException.
        for (final StorageMedium m : media) {
            if (!m.getType().equals(StoragePlugin.HD)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Rejects storage media that are not supported by this workflow.
     *
     * @param medium
     *            unsupported medium, or null
     * @throws WorkflowException
     *             medium is not an HD medium
     */
    @Override
    protected void storageExists(final StorageMedium medium) throws WorkflowException {

        if (medium != null) {
            // Unlike the inherited check, this does not set log.
            throw new WorkflowException("This workflow supports only HD storage media");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void doWork(final Project project) throws WorkflowException {
        CompleteWorkFlow.LOGGER.info("Hoppla starts 'migration on archive' workflow.");

        // check all sources
        try {
        // check root path existence
        sourceExists(checkSourceAvailability(project.getSources()));
        // check storage medium existence
        storageExists(checkStorageAvailability(storageMedia));

        // A fresh summary for each run. It must exist before checkWebServiceAndPreserve merges
        // into it.
        summary = new SummaryImpl();
        ingestDate = new Date();

        for (final Source source : project.getSources()) {

            LOGGER.debug("----- preserving source -----");
            setStatus(WorkflowStatus.PRESERVING);
            // no folder locking is needed here, because the PA tmp folder
            // is specific to this workflow
            discoveryServices();
            final CollectionProfiler profiler = new CollectionProfilerImpl();
            // get the tmp folder
            String paTmpPath = HopplaPreferences.getTmpFolderPath() + File.separator + "PA";
            LOGGER.debug("Temporary Folder for preservation is " + paTmpPath);

            // A single-source project limits profiling and migration to this source, so the
            // callback is not asked again about the other sources' files.
            final ProjectImpl tmpProj = new ProjectImpl();
            tmpProj.setSources(Arrays.asList(new Source[] { source }));
            tmpProj.setParules(project.getPaRules());
            tmpProj.setUserProfile(project.getUserProfile());
            // A failed profiling or preservation throws a WorkflowException, so nothing is stored
            // below.
            checkWebServiceAndPreserve(tmpProj, paTmpPath, profiler);
            project.setParules(tmpProj.getPaRules());

            final Folder rebuild = rebuildSource(source);

            LOGGER.debug("----- generating meta data -----");
            setStatus(WorkflowStatus.METADATA_GENERATION);
            // Generate Diff
            final Source diff = dataManager.generateMetaData(rebuild, source);
            // The diff takes over the source's label, access parameters and access type.
            diff.setLabel(source.getLabel());
            diff.setSourceAccessParameter(source.getSourceAccessParameter());
            diff.setAccess(source.getAccess());

            final Collection<StorageMedium> newMedia = new ArrayList<StorageMedium>();
            final Collection<StorageMedium> oldMedia = new ArrayList<StorageMedium>();

            LOGGER.info("Hoppla stores the backup collection on the storage media");
            // store diff on storage media
            for (final StorageMedium medium : storageMedia) {

                setStatus(WorkflowStatus.STORING);
                // register itself at monitored classes
                medium.addUpdateListener(this);
                try {

                LOGGER.debug("----- storing on " + medium.getRootFolder() + " -----");
                // Store the diff on the media
                Source storedCollection = medium.store(diff);

                setStatus(WorkflowStatus.DATAMANAGING);

                // Without distributions, the stored diff belongs to this medium. Otherwise this
                // medium is replaced in the project by its distributions, each recorded with its
                // own stored part.
                if (medium.getDistributions().isEmpty()) {
                    LOGGER.debug("----- adding stored diff to collection -----");
                    // Add folder to collection table and reindex appropriately
                    // this is needed so the data manager knows where it must
                    // put the files when recreating the collection
                    dataManager.addDiffToCollection(storedCollection, project);
                    // save storage medium information
                    dataManager.saveStorageMediumInfo(storedCollection,
                            medium);
                } else {
                    oldMedia.add(medium);

                    for (final StorageMedium m : medium.getDistributions()) {
                        LOGGER.debug("----- adding stored distributions to collection -----");
                        // add distributions to collection
                        storedCollection = m.getStored();
                        dataManager.addDiffToCollection(storedCollection, project);
                        // save storage medium information
                        dataManager.saveStorageMediumInfo(storedCollection, m);

                        newMedia.add(m);
                    }
                }
                } finally {
                // unsubscribe itself from the media
                medium.removeUpdateListener(this);
                }
            }

            // manage new storage media (according distributions)
            manageNewStorageMedia(project, oldMedia, newMedia);

        }
        } finally {
        LOGGER.debug("----- cleaning up -----");
        // Runs also when the checks, storing or meta data generation throw.
        Utilities.cleanUpTmpFolder();
        }

        LOGGER.info("Hoppla finished the process successfully!");
        setStatus(WorkflowStatus.COMPLETE);
    }

    /**
     * Rebuilds a folder structure from a source.
     *
     * @param source
     *            The Source object
     * @return A Folder(Diff) The representation of the rebuilt source.
     */
    private Folder rebuildSource(final Source source) {

        return rebuildFolders(source.getRoot(), null);
    }

    /**
     * The recursive method that is used by rebuildSource.
     *
     * @param root
     *            The source folder
     * @param newParent
     *            The newly built parent
     * @return The newly built source folder
     */
    private Folder rebuildFolders(final Folder root, final Folder newParent) {

        final Iterator<Folder> folderIter = root.getCollectionFolders().iterator();
        final Iterator<Element> elmntIter = root.getCollectionElements().iterator();
        // The copy keeps the folder name; the top-level copy has a null parent.
        final Folder diff = new FolderImpl(root.getName(), newParent);

        // Check if folder contains elements
        while (elmntIter.hasNext()) {
            final Element e = elmntIter.next();

            versions: for (final Version v : e.getVersions()) {

                for (final Migration m : v.getMigrations()) {

                    // One copy holding the last version is added when a migration has a file
                    // representation. Further such migrations add no copy, and elements with none
                    // are left out.
                    if (m.getFileRepresentation() != null) {
                        final Element newElement = new ElementImpl(e.getLabel(), e.getName(), diff);
                        newElement.addVersion(e.getLastVersion());
                        diff.addElement(newElement);
                        break versions;
                    }
                }
            }
        }

        // Get all sub folders
        while (folderIter.hasNext()) {
            final Folder sub = folderIter.next();
            // Subfolders are always copied, even when empty. Recursion depth equals folder depth.
            diff.addFolder(rebuildFolders(sub, diff));
        }

        return diff;
    }

    /**
     * Returns the message the availability checks left.
     */
    public String getLogMessage() {
        return log;
    }

    public void setStorageMedia(final Collection<StorageMedium> media) {
        storageMedia = media;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final Object o = e.getSource();
        // Events from sources that are not Progressable are ignored.
        if (o instanceof Progressable) {
            progress = ((Progressable) o).getProgress();
            notifyUpdateListeners();
        }
    }

    public WorkflowStatus getStatus() {
        return getState();
    }

    private void discoveryServices() {
        LOGGER.info("Hoppla scans for migration tools");
        try {
            final Searcher searcher = SearchFactory.getSearcher();
            final ServiceCollection collection = searcher.search(searcher.getServices());
            // The save name and the searched folder name must match.
            SearchFactory.save(collection, "tools");
            // Only FileNotFoundException and SearchException are caught, so a null toolManager
            // throws out of doWork.
            toolManager.searchFolder("tools");

        } catch (final FileNotFoundException e) {
            LOGGER.error("Discovery config file not found ");
            e.printStackTrace();
        } catch (final SearchException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for web service and then commences preservation
     *
     * @param tmpProj
     *            temporary project holding info necessary for preservation
     * @param paTmpPath
     *            temporary path the collection will be processed and held temporarily
     * @param profiler
     *            profiler used to profile the collection
     * @throws WorkflowException
     *             profiling or preservation failed
     */
    private void checkWebServiceAndPreserve(final Project tmpProj, final String paTmpPath,
            final CollectionProfiler profiler) throws WorkflowException {

        LOGGER.info("Hoppla executes the migrations");
        try {

            // The project is profiled before any migration runs.
            final CollectionProfile profile = profiler.profileCollection(tmpProj, PersistentStrategyType.database);

            // The preserve method will generate and execute a plan based
            // on the profile and user input (if it exists)
            final CollectionExecutorImpl collExec = new CollectionExecutorImpl(new TreeWalkerCollectionImpl(), new File(
                    paTmpPath), toolManager, callback);

            collExec.addUpdateListener(this);
            final PreservationImpl presimp = new PreservationImpl(profiler, collExec, toolManager, webService);

            // The media type importance set in the project wizard.
            presimp.preserve(tmpProj, tmpProj.getUserProfile(), profile);
            summary.mergeSummaries(presimp.getSummary());
            // Skipped if preserve throws, leaving this workflow registered on the executor.
            collExec.removeUpdateListener(this);
        } catch (final JAXBException e) {
            // Must stay before the general Exception catch. Either way the failure ends the
            // workflow.
            e.printStackTrace();
            throw new WorkflowException(String.valueOf(e));

        } catch (final Exception e) {
            LOGGER.error(e.getMessage());
            e.printStackTrace();
            throw new WorkflowException(String.valueOf(e));
        }
    }

}
