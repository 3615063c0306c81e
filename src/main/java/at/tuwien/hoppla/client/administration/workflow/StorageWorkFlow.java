package at.tuwien.hoppla.client.administration.workflow;

import at.tuwien.hoppla.client.administration.DataManagerImpl;
import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.administration.DataManager;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.ingest.Ingest;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.ingest.Ingester;
import at.tuwien.hoppla.client.ingest.filters.ConstraintFilter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.event.ChangeEvent;

import org.slf4j.LoggerFactory;

/**
 * Backup-only workflow: acquire, ingest, generate metadata and store, without the preservation
 * step of CompleteWorkFlow.
 */
public class StorageWorkFlow extends AbstractWorkFlow {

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

	/**
	 * Protected, so instances come from this package (WorkFlowFactory) or from subclasses. The
	 * listener list starts empty and the status starts as IDLE.
	 */
	protected StorageWorkFlow() {
		LOGGER = LoggerFactory.getLogger(StorageWorkFlow.class);
		dataManager = new DataManagerImpl();
		listeners = new ArrayList<>();
		setStatus(WorkflowStatus.IDLE);

	}

	/**
	 * Acquires each {@link Source} of a {@link Project}, ingest changes and meta-data. This data is then transferred to
	 * the assigned storage mediums. In case of a distribution the method acquires or and ingests only once. After these
	 * tasks an additional evaluation of all storage mediums is executed and medium may be affected.
	 * 
	 * @param project the project which sources should be acquired
	 * @throws WorkflowException in case of errors during process
	 */
	public void doWork(Project project) throws WorkflowException {
		CompleteWorkFlow.LOGGER.info("Hoppla starts 'backup' workflow.");
		// check storages when process starts
		// if a resource is not available, a workflow exception will be thrown
		acquisitionExists(checkAcquisition(project.getSources()));
		sourceExists(checkSourceAvailability(project.getSources()));
		storageExists(checkStorageAvailability(storageMedia));
		Folder root = null;
		summary = new SummaryImpl();
		// source has been stored, need a mapping between source and replication
		// database
		Collection<StorageMedium> oldMedia = null;
		Collection<StorageMedium> newMedia = null;
		// Date before acquisition start
		ingestDate = new Date();

		try {
		for (Source source : project.getSources()) {
			if (source.getAcquisitionConstraint() == null) {
				source.setAcquisitionConstraint(new ConstraintImpl());
			}

			// acquisition phase
			Acquisition acquisition = getAcquisition(source);
			// pass date before acquisition start
			acquisition.setDate(ingestDate);
			acquisition.addUpdateListener(this);
			try {
			setStatus(WorkflowStatus.ACQUIRING);
			LOGGER.debug("----- acquiring source -----");
			root = null;
			// An acquisition failure is not caught here. It leaves doWork, and the remaining
			// sources are not processed.
			root = acquisition.acquire(source);
			acquisition.removeUpdateListener(this);

			// ingest phase
			if (source.getIngestConstraint() == null) {
				ConstraintImpl constraint = new ConstraintImpl();
				// The default is written back into the project's source, so it stays set after
				// this run.
				source.setIngestConstraint(constraint);
			}
			LOGGER.debug("----- ingesting source -----");
			setStatus(WorkflowStatus.INGESTING);
			Ingest ingest = new Ingester(getIngestComparator(),
					new ConstraintFilter(source.getIngestConstraint()),
					project.getLabel());
			ingest.addUpdateListener(this);
			LOGGER.info("Hoppla ingests folder [{}].", root.getLabel());
			ingest.merge(root, source.getRoot());
			summary.mergeSummaries(ingest.getSummary());
			ingest.removeUpdateListener(this);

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
			CompleteWorkFlow.LOGGER.info("Hoppla stores the backup collection on the storage media");
			for (StorageMedium medium : storageMedia) {
				setStatus(WorkflowStatus.STORING);
				medium.addUpdateListener(this);
				try {
				LOGGER.debug("----- storing on " + medium.getRootFolder() + " -----");
				Source storedCollection = medium.store(diff);
				setStatus(WorkflowStatus.DATAMANAGING);
				// Without distributions, the medium records its own stored collection. Otherwise
				// it goes to oldMedia, and each distribution's stored copy is recorded and added
				// to newMedia.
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

			manageNewStorageMedia(project, oldMedia, newMedia);
			} finally {
				acquisition.removeUpdateListener(this);
				// Closed once this source has been stored or has failed, before the next source is acquired.
				acquisition.close();
			}
		}

		} finally {
		LOGGER.debug("----- cleaning up -----");
		Utilities.cleanUpTmpFolder();
		}
		LOGGER.info("Hoppla finished the process successfully!");
		setStatus(WorkflowStatus.COMPLETE);
	}

	/**
	 * Setter for storageMedia
	 * 
	 * @param storage
	 *            the target storage medium of this workflow instance
	 */
	public void setStorageMedia(Collection<StorageMedium> storage) {
		storageMedia = storage;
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
	 * Getter for log message. Provides additional human readable data about the current process state.
	 * 
	 * @return the log message
	 */
	public String getLogMessage() {
		return log;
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
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		// Only Progressable sources update the progress and notify listeners.
		if (o instanceof Progressable) {
			progress = ((Progressable) o).getProgress();
			notifyUpdateListeners();
		}
	}

}
