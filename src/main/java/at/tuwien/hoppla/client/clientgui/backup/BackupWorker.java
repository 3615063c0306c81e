package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.administration.workflow.WorkFlowFactory;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.clientgui.HopplaClient;
import at.tuwien.hoppla.client.clientgui.MainPanel;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SwingWorker class which starts the Backup WorkFlow.
 * 
 */
public class BackupWorker extends SwingWorker<Project, Void> implements ChangeListener {

    /**
     * The project is returned unchanged from doInBackground, even when the workflow fails or no
     * workflow is selected.
     */
    private final Project project;
    private final Collection<StorageMedium> storages;
    /**
     * Elapsed time is built up from signed timestamps: a negative start time plus a later end
     * time. For example, a start at 1000 ms gives -1000, and adding an end at 5000 ms gives 4000
     * ms.
     */
    private Long time = 0L;
    private final int workflow;
    /**
     * Selector values for the constructor's workflow argument. Any other value leaves wf null, so
     * nothing runs and no property change is fired.
     */
    public static final int COMPLETE = 0;
    public static final int BACKUP = 1;
    public static final int MIGRATE = 2;

    private WorkflowStatus wfState = null;
    private MainPanel mainPanel = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(HopplaClient.class);

    /**
     * Creates a new BackupWorker with the given parameters.
     * 
     * @param mainPanel
     *            The MainPanel of the HOPPLA-Client
     * @param project
     *            The project to backup
     * @param storages
     *            All selected StorageMedia for this project
     * @param workflow
     *            The currently selected Workflow
     */
    public BackupWorker(final MainPanel mainPanel, final Project project, final Collection<StorageMedium> storages,
            final int workflow) {
        this.storages = storages;
        this.project = project;
        this.workflow = workflow;
        this.mainPanel = mainPanel;
    }

    /**
     * Creates the WorkFlow object and sets the needed WorkFlowMonitors. Based on the selected Workflow the correct
     * Workflow will be created.
     */
    @Override
    protected Project doInBackground() {
        WorkFlow wf = null;
        switch (workflow) {
            case BackupWorker.COMPLETE:
                // Starts the clock with a negative timestamp; the COMPLETE branch of stateChanged
                // adds the end time.
                time = -System.currentTimeMillis();
                wf = WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(new ExecutionCallback() {
                    @Override
                    public boolean callback(final MigrationExecution exec) {
                        return startMigrationDialog(exec, BackupWorker.COMPLETE);
                    }
                });
                break;
            case BackupWorker.BACKUP:
                time = -System.currentTimeMillis();
                wf = WorkFlowFactory.createStorageWorkFlow();
                break;
            case BackupWorker.MIGRATE:
                time = -System.currentTimeMillis();
                wf = WorkFlowFactory.createArchivePreservationWorkflow(new ExecutionCallback() {
                    @Override
                    public boolean callback(final MigrationExecution exec) {
                        return startMigrationDialog(exec, BackupWorker.MIGRATE);
                    }
                });
                break;
            default:
                break;
        }

        if (wf != null) {
            // The listener must be registered before doWork so that status and progress changes
            // during the run reach stateChanged.
            wf.addUpdateListener(this);
            wf.setStorageMedia(storages);

            try {
                // doWork runs on the worker thread. A WorkflowException is not rethrown but
                // reported as an "exception" property change with a localized title and the
                // exception message.
                wf.doWork(project);
            } catch (final WorkflowException e) {
                // notify listeners about the error
                firePropertyChange("exception", LocaleUtil.getString("Backup.BackupError") + " " //$NON-NLS-1$ //$NON-NLS-2$
                        + project.getLabel(), e.getMessage());
            }
        }

        return project;
    }

    /**
     * Starts the MigrationDialog.
     * 
     * @param exec
     *            The current MigrationExecution
     * @param workflow
     *            The currently running WorkFlow
     * 
     * @return true if the process should continue, false if it should stop
     */
    private boolean startMigrationDialog(final MigrationExecution exec, final int workflow) {
        boolean retVal = false;

        if (workflow == BackupWorker.MIGRATE) {
            // remove all files which have no associated manifestation
            for (final Iterator<Execution> iter = exec.getExecutions().iterator(); iter.hasNext();) {
                final Execution ex = iter.next();
                boolean manifestationFound = false;
                // open access to all storageMedia
                final Set<StorageMedium> storageSet = new HashSet<StorageMedium>(storages);
                MiscUtils.openAccessToStorageMedia(storageSet);
                // check continueously for a manifestation of the file
                for (final Manifestation man : ex.getVersion().getManifestations()) {
                    // only the chosen media are opened
                    if (!storages.contains(man.getStorageMedium())) {
                        continue;
                    }
                    // obtain the file of the manifestation
                    final File file = StorageMediumAccessor.getFile(man, project);
                    // a manifestation was found??
                    if (file != null && file.exists() && file.isFile()) {
                        manifestationFound = true;
                        // set the connection to the file
                        ex.getVersion().setElementConnection(file.getPath());
                        break;
                    }
                }
                // closes access to all storageMedia again
                MiscUtils.closeAccessToStorageMedia(storageSet);
                if (!manifestationFound) {
                    BackupWorker.LOGGER.error("No file for: {}, removing migration execution!", ex.getVersion()
                            .getElement().getName());
                    // Removing through the iterator keeps the loop valid while executions are
                    // dropped.
                    iter.remove();
                }
            }
        }
        // Stops the clock while the dialog is open, so user think-time is excluded; asking the media
        // above counts, and its exceptions leave the clock running. For example, time -1000 plus a
        // call at 1500 gives 500 ms elapsed so far.
        time += System.currentTimeMillis();

        // the dialog is only shown if there are migration executions left
        if (exec.getExecutions().size() > 0) {
            retVal = MigrationRulesDialog.showDialog(this.mainPanel, exec);
        }

        // Restarts the clock. Continuing the example, a dialog closing at 4500 takes 500 to -4000,
        // so a finish at 5000 yields 1000 ms.
        time -= System.currentTimeMillis();

        return retVal;
    }

    /**
     * Results are not read through get(); listeners receive everything through the property
     * changes fired in stateChanged and doInBackground.
     */
    @Override
    protected void done() {

    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final Object o = e.getSource();
        if (o instanceof Progressable) {
            // Only Progressable sources are handled. Every one of them ends with a "progress"
            // event, including non-workflow sources.
            final int progress = ((Progressable) o).getProgress();
            if (o instanceof WorkFlow) {
                // new WorkflowStatus -> send to listener!
                firePropertyChange("state", wfState, ((WorkFlow) o).getStatus()); //$NON-NLS-1$
                wfState = ((WorkFlow) o).getStatus();

                if (wfState == WorkflowStatus.COMPLETE) {
                    // Final clock stop, turning the running negative value into the elapsed
                    // milliseconds without dialog time.
                    time += System.currentTimeMillis();

                    // send message with summary to GUI
                    final WorkflowSummaryPanel wp = new WorkflowSummaryPanel();
                    wp.setDuration(BackupWorker.this.time);
                    wp.setProject(BackupWorker.this.project);
                    wp.setStorages(BackupWorker.this.storages);
                    wp.setWorkflow((WorkFlow) o);
                    // The summary is sent before the error or success message, so listeners
                    // receive it first.
                    firePropertyChange("summary", null, wp);

                    // Check for successfully process
                    // All elements of the project must be on the storages
                    if (!allElementsStored()) {
                        // error message is shown
                        firePropertyChange("error", LocaleUtil.getString("Backup.BackupError") + " " + project.getLabel(), LocaleUtil.getString("Backup.NotAllObjectsStored"));
                    // all elements must be migrated if the elements need to be migrated
                    } else if (!allElementsMigrated((WorkFlow) o)) {
                    	// error message is shown
                        firePropertyChange("error", LocaleUtil.getString("Backup.BackupError") + " " + project.getLabel(), LocaleUtil.getString("Backup.NotAllObjectsMigrated"));
                    } else { // success message is shown
                        firePropertyChange(
                                "message", //$NON-NLS-1$
                                null,
                                LocaleUtil.getString("Backup.BackupOfProject") + " " + BackupWorker.this.project.getLabel() + " " + LocaleUtil.getString("Backup.Completed")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
            // The old value is null, so this event is never suppressed as a duplicate.
            firePropertyChange("progress", null, progress); //$NON-NLS-1$
        }
    }

    /**
     * Check if all elements of the project are stored
     */
    private boolean allElementsStored() {
        for (final StorageMedium s : this.storages) {
            // A null list counts as fully stored. With no storages at all, the result is true.
            if (s.getNotStoredElements() != null && s.getNotStoredElements().size() > 0) {
                return false;
            }
        }
        return true;
    }
    /**
     * Checks if all elements have been migrated.
     */
    private boolean allElementsMigrated(final WorkFlow w) {
    	// A null or empty list of failed migrations counts as success.
    	if(w.getSummary().getFailedMigrations() != null && !w.getSummary().getFailedMigrations().isEmpty())
    		return false;
    	return true;
    }
}
