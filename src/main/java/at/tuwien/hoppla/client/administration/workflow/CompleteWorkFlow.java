package at.tuwien.hoppla.client.administration.workflow;

import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.administration.DataManagerImpl;
import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.administration.DataManager;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.ingest.Ingest;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.ServiceCollection;
import at.tuwien.hoppla.client.ingest.Ingester;
import at.tuwien.hoppla.client.ingest.filters.ConstraintFilter;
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

import javax.swing.event.ChangeEvent;
import javax.xml.bind.JAXBException;

import org.slf4j.LoggerFactory;

/**
 * Backup-and-migration workflow. For each source it acquires, ingests, runs preservation on the
 * acquired tree, generates metadata and stores the diff on every configured medium.
 */
public class CompleteWorkFlow extends AbstractWorkFlow {

	/**
	 * data manager
	 */
	private final transient DataManager dataManager;

	/**
	 * storageMedia to store the diff
	 */
	private transient Collection<StorageMedium> storageMedia;

	/**
	 * progress information
	 */
	private transient int progress;
	/** the callback for preservation logging */
	private transient ExecutionCallback callback;
	/** webservice */
	private transient WebService webService;
	/** tool manager */
	private transient ToolManager toolManager;

	/**
	 * Constructor initializes all members.
	 * 
	 */
	public CompleteWorkFlow() {
		LOGGER = LoggerFactory.getLogger(CompleteWorkFlow.class);
		dataManager = new DataManagerImpl();
		listeners = new ArrayList<>();
		callback = new DefaultExecutionCallback();
		setStatus(WorkflowStatus.IDLE);
	}

	/**
	 * A null callback keeps the DefaultExecutionCallback set by the no-argument constructor.
	 */
	public CompleteWorkFlow(ExecutionCallback callback) {
		this();

		if (callback != null)
			this.callback = callback;

	}

	public void setWebService(WebService webService) {
		this.webService = webService;
	}

	public void setToolManager(ToolManager toolManager) {
		this.toolManager = toolManager;
	}

	/**
	 * Acquires each {@link Source} of a {@link Project}, ingest changes and meta-data. This data is then transferred to
	 * the assigned storage mediums. In case of a distribution the method acquires or and ingests only once. After these
	 * tasks an additional evaluation of all storage mediums is executed and medium may be affected.
	 * 
	 * @param project
	 *            the project which sources should be acquired
	 * @throws WorkflowException
	 *             in case of errors during process
	 */
	public void doWork(Project project) throws WorkflowException {
		StorageWorkFlow.LOGGER.info("Hoppla starts 'backup and migration' workflow.");
		// check storages when process starts
		// if a resource is not available, a workflow exception will be thrown
		acquisitionExists(checkAcquisition(project.getSources()));
		sourceExists(checkSourceAvailability(project.getSources()));
		storageExists(checkStorageAvailability(storageMedia));
		Folder root = null;
		// The summary is recreated for every run and collects the ingest and preservation
		// summaries of all sources.
		summary = new SummaryImpl();
		// source has been stored, need a mapping between source and replication
		// database
		Collection<StorageMedium> oldMedia = null;
		Collection<StorageMedium> newMedia = null;
		Source tmpSource;
		Project tmpProj;
		String paTmpPath;
		File pwd;

		// Date before acquisition start
		ingestDate = new Date();
		// for all sources of the project
		try {
		for (Source source : project.getSources()) {
			// if the acquisition constraint is null, we replace it with a default one
			if (source.getAcquisitionConstraint() == null) {
				// The default is written back into the project's source, so it stays set after
				// this run.
				source.setAcquisitionConstraint(new ConstraintImpl());
			}
			// acquisition phase
			LOGGER.debug("----- acquiring source -----");
			setStatus(WorkflowStatus.ACQUIRING);
			Acquisition acquisition = getAcquisition(source);
			// pass date before acquisition start
			acquisition.setDate(ingestDate);
			acquisition.addUpdateListener(this);
			try {
				root = acquisition.acquire(source);
				acquisition.removeUpdateListener(this);
			}
			catch (Exception e) {
				// A failed acquisition only skips this source. The remaining sources are still
				// processed, and the run still ends as COMPLETE.
				LOGGER.error("An error occurred during acquisition of source [{}]: {}", source.getLabel(),
								e.getLocalizedMessage());
				continue;
			}
			try {
			// ingest phase
			// if the ingest constraint is null, we replace it with default constraint
			if (source.getIngestConstraint() == null) {
				source.setIngestConstraint(new ConstraintImpl());
			}
			LOGGER.debug("----- ingesting source -----");
			setStatus(WorkflowStatus.INGESTING);
			Ingest ingest = new Ingester(
					getIngestComparator(),
					new ConstraintFilter(source.getIngestConstraint()),
					project.getLabel());
			ingest.addUpdateListener(this);
			LOGGER.info("Hoppla ingests folder [{}].", root.getLabel());
			// Merges the freshly acquired tree into the source's stored root. The ingest summary
			// is read only after the merge.
			ingest.merge(root, source.getRoot());
			summary.mergeSummaries(ingest.getSummary());
			ingest.removeUpdateListener(this);

			// temporary source holding the acquired root
			tmpSource = new SourceImpl();
			// Copy of the source whose root is the acquired tree, so preservation works on what
			// was just acquired rather than on the stored root.
			tmpSource.setRoot(root);
			tmpSource.setRootPath(source.getRootPath());
			tmpSource.setAccess(source.getAccess());
			tmpSource.setIngestConstraint(source.getIngestConstraint());
			tmpSource.setLabel(source.getLabel());
			tmpSource.setSourceAccessParameter(source.getSourceAccessParameter());

			// path analyzing and execution
			tmpProj = new ProjectImpl();
			// A single-source project limits profiling and migration to this source. Its PA rules
			// are copied back into the real project afterwards, so a rule list set during
			// preservation carries over to the next source.
			tmpProj.setSources(Arrays.asList(new Source[] { tmpSource }));
			tmpProj.setParules(project.getPaRules());
			((ProjectImpl) tmpProj).setUserProfile(project.getUserProfile());
			// preservation
			LOGGER.debug("----- preserving source -----");
			setStatus(WorkflowStatus.PRESERVING);
			// Tool discovery runs again for every source. Its errors are only printed, and
			// preservation goes ahead regardless.
			discoveryServices();
			CollectionProfiler profiler = new CollectionProfilerImpl();
			paTmpPath = HopplaPreferences.getTmpFolderPath() + File.separator + "PA";
			LOGGER.debug("Temporary Folder for preservation is " + paTmpPath);
			pwd = new File(".");
			LOGGER.debug("Current path is " + pwd.getAbsolutePath());
			// Any exception inside preservation is caught there, so metadata generation and
			// storing still happen for this source.
			checkWebServiceAndPreserve(tmpProj, paTmpPath, profiler);

			project.setParules(tmpProj.getPaRules());

			// metadata generation phase
			LOGGER.debug("----- generating meta data -----");
			setStatus(WorkflowStatus.METADATA_GENERATION);
			Source diff = dataManager.generateMetaData(root, source);
			diff.setLabel(source.getLabel());
			diff.setSourceAccessParameter(source.getSourceAccessParameter());
			diff.setAccess(source.getAccess());

			// Fresh lists for each source, so manageNewStorageMedia only sees the media touched
			// while storing this source.
			newMedia = new ArrayList<StorageMedium>();
			oldMedia = new ArrayList<StorageMedium>();
			// storage phase
			LOGGER.info("Hoppla stores the backup collection on the storage media");
			for (StorageMedium medium : storageMedia) {
				setStatus(WorkflowStatus.STORING);
				medium.addUpdateListener(this);
				try {
				LOGGER.debug("----- storing on " + medium.getRootFolder() + " -----");
				Source storedCollection = medium.store(diff);
				setStatus(WorkflowStatus.DATAMANAGING);
				// A medium without distributions records its own stored collection. Otherwise the
				// medium goes to oldMedia, and each distribution's stored copy is recorded and
				// listed in newMedia instead.
				if (medium.getDistributions().isEmpty()) {
					LOGGER.debug("----- adding stored diff to collection -----");
					dataManager.addDiffToCollection(storedCollection, project);
					dataManager.saveStorageMediumInfo(storedCollection, medium);
				}
				else {
					oldMedia.add(medium);
					for (StorageMedium m : medium.getDistributions()) {
						LOGGER.debug("----- adding stored distributions to collection -----");
						storedCollection = m.getStored();
						dataManager.addDiffToCollection(storedCollection, project);
						dataManager.saveStorageMediumInfo(storedCollection, m);
						newMedia.add(m);
					}
				}
				} finally {
				medium.removeUpdateListener(this);
				}
			}

			// Runs once per source, after every medium has stored this source's diff.
			manageNewStorageMedia(project, oldMedia, newMedia);
			} finally {
				// Closed once this source has been stored or has failed, as in StorageWorkFlow.
				acquisition.close();
			}

		}

		} finally {
		LOGGER.debug("----- cleaning up -----");
		// Temporary files are cleared only once, after all sources are done or one has failed.
		Utilities.cleanUpTmpFolder();
		}
		LOGGER.info("Hoppla finished the process successfully!");
		setStatus(WorkflowStatus.COMPLETE);
	}

	/**
	 * Search results are saved under "tools", and the tool manager then scans that same folder, so
	 * both names must stay equal. toolManager must be set before doWork runs.
	 */
	private void discoveryServices() {
		LOGGER.info("Hoppla scans for migration tools");
		try {
			Searcher searcher = SearchFactory.getSearcher();
			ServiceCollection collection = searcher.search(searcher.getServices());
			SearchFactory.save(collection, "tools");
			toolManager.searchFolder("tools");
		}
		catch (FileNotFoundException e) {
			LOGGER.error("Discovery config file not found ");
			e.printStackTrace();
		}
		catch (SearchException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Profiles the given project and executes the preservation of its collection.
	 * 
	 * @param tmpProj
	 *            the project to preserve
	 * @param paTmpPath
	 *            the temporary folder used for the preservation
	 * @param profiler
	 *            the collection profiler
	 */
	private void checkWebServiceAndPreserve(Project tmpProj, String paTmpPath, CollectionProfiler profiler) {
		LOGGER.info("Hoppla executes the migrations");
		try {
			// The collection profile is kept in memory only.
			CollectionProfile profile = profiler.profileCollection(tmpProj, PersistentStrategyType.memory);
			CollectionExecutorImpl collExec = new CollectionExecutorImpl(new TreeWalkerImpl(), new File(paTmpPath), toolManager, callback);
			collExec.addUpdateListener(this);
			PreservationImpl presimp = new PreservationImpl(profiler, collExec, toolManager, this.webService);
			// The media type importance set in the project wizard.
			presimp.preserve(tmpProj, tmpProj.getUserProfile(), profile);
			summary.mergeSummaries(presimp.getSummary());
			collExec.removeUpdateListener(this);
		}
		catch (JAXBException e) {
			// A JAXBException is only printed to stderr, not logged.
			e.printStackTrace();
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Setter for {@link Collection} of {@link StorageMedium}
	 * 
	 * @param media
	 *            the target storage medium of this workflow instance
	 */
	public void setStorageMedia(Collection<StorageMedium> media) {
		storageMedia = media;
	}

	/**
	 * Getter for {@link WorkflowStatus}. Provides the current process state.
	 * 
	 * @return the current status
	 */
	public WorkflowStatus getStatus() {
		return getState();
	}

	/**
	 * Getter for progress information.
	 * 
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Getter for log message. Provides additional human readable data about the current process state.
	 * 
	 * @return the log message
	 */
	public String getLogMessage() {
		return log;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Only Progressable sources update the progress. Other events are ignored and do not
		// notify listeners.
		Object o = e.getSource();
		if (o instanceof Progressable) {
			progress = ((Progressable) o).getProgress();
			notifyUpdateListeners();
		}
	}

}
