package at.tuwien.hoppla.client.administration.workflow;

import at.tuwien.hoppla.client.acquisition.HDAcquisitionImpl;
import at.tuwien.hoppla.client.acquisition.MAILAcquisitionImpl;
import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.acquisition.SSHAcquisition;
import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.filter.Comparator;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.ingest.comparator.LastModifiedComparator;
import at.tuwien.hoppla.client.ingest.filters.ConstraintFilter;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.ifs.hoppla.profile.CollectionProfilerImpl;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

/**
 * Abstract super class for workflows implementing the WorkFlow interface.
 *
 */
public abstract class AbstractWorkFlow implements WorkFlow {

    /** current workflow status */
    private transient WorkflowStatus status;

    /** current workflow log message */
    protected transient String log;

    /** date of ingest */
    protected transient Date ingestDate;

    /** current workflow summary */
    protected transient Summary summary;

    /** collection of workflow specific update listeners */
    protected transient Collection<ChangeListener> listeners;

    /** The logger of the running workflow */
    protected static Logger LOGGER;

    /**
     * Sets the current worklflow status and calls all registered change
     * listeners.
     *
     * @param status
     *            the newly achieved workflow status
     */
    protected void setStatus(WorkflowStatus status) {
        // The status is stored before listeners are notified, so a listener that calls getState
        // sees the new value. Subclasses must create listeners before the first call, or notifying
        // throws a NullPointerException.
        this.status = status;
        notifyUpdateListeners();
    }

    /**
     * Returns the current status.
     *
     * @return current status
     */
    protected WorkflowStatus getState() {
        return status;
    }

    /**
     * Returns the summary of the current workflow.
     *
     */
    public Summary getSummary() {
        return summary;
    }

    /**
     * {@inheritDoc}
     */
    public void updateProjectSummary(final Project project) {
        // updating project summary
        project.getProjectSummary().setElementsCount(
                project.getProjectSummary().getElementsCount() + summary.getNewElementsCount());
        // Requires summary and ingestDate to be set. A null in either throws a
        // NullPointerException and leaves the counts already added in place.
        project.getProjectSummary().setElementsSize(project.getProjectSummary().getElementsSize() + summary.getSize());
        project.getProjectSummary().setLastIngest(ingestDate.getTime());
        // The largest size only ever grows across ingests.
        if (project.getProjectSummary().getLargestElementSize() < summary.getLargestElementSize()) {
            project.getProjectSummary().setLargestElementSize(summary.getLargestElementSize());
        }
        // A smallest size of 0 counts as unset, stored or in the summary. With 0 stored and 120 in the
        // summary, 120 is taken; a later summary with 80 lowers it to 80, one with 0 leaves it.
        if (summary.getSmallestElementSize() != 0
                && (project.getProjectSummary().getSmallestElementSize() > summary.getSmallestElementSize()
                || project.getProjectSummary().getSmallestElementSize() == 0)) {
            project.getProjectSummary().setSmallestElementSize(summary.getSmallestElementSize());
        }

        // adding the workflow summary to the project summary
        project.getProjectSummary().getActionHistory().put(ingestDate.getTime(), summary);

        // generating project profile and adding it to the project summary
        final CollectionProfiler profiler = new CollectionProfilerImpl();
        // The profile is built after the counts above are updated and is stored under the same
        // timestamp as the history entry.
        final CollectionProfile profile = profiler.profileCollection(project, PersistentStrategyType.database);
        project.getProjectSummary().getProfiles().put(ingestDate.getTime(), profile);
    }

    /**
     * Sets up an acquisition plugin corresponding to the given source.
     *
     * @param access
     *            source access information
     * @return acquisition plugin
     */
    protected Acquisition getAcquisition(final Source access) {
        // Any access type other than HD, MAIL or SSH yields null. Callers screen sources with
        // checkAcquisition first, and both switches must list the same cases.
        switch (access.getAccess()) {
        case HD:
            return new HDAcquisitionImpl(new ConstraintFilter(access.getAcquisitionConstraint()));
        case MAIL:
            return new MAILAcquisitionImpl(new ConstraintFilter(access.getAcquisitionConstraint()));
        case SSH:
            return new SSHAcquisition(new ConstraintFilter(access.getAcquisitionConstraint()));
        }
        return null;
    }

    /**
     * Creates the ingest comparator chosen in File > Properties.
     *
     * @return the comparator named by the preference hoppla.ingest.comparator
     * @throws WorkflowException
     *             if the named class cannot be instantiated
     */
    protected Comparator getIngestComparator() throws WorkflowException {
        final String name = HopplaPreferences.getPreferences().getString(HopplaPreferences.INGEST_COMPARATOR_IMPL,
                LastModifiedComparator.class.getName());
        try {
            return (Comparator) Class.forName(name).newInstance();
        } catch (final Exception e) {
            log = "The ingest comparator " + name + " cannot be used: " + e;
            throw new WorkflowException(log);
        }
    }

    /**
     * Checks a whole set of sources for the existence of corresponding
     * acquisition plugins.
     *
     * @param sources
     *            source collection
     * @return source if no corresponding plugin is found, null otherwise
     */
    protected Source checkAcquisition(final Collection<Source> sources) {
        // Returns the first source with an unsupported access type. An empty collection yields
        // null.
        for (final Source s : sources) {
            switch (s.getAccess()) {
            case HD:
                continue;
            case MAIL:
                continue;
            case SSH:
                continue;
            }
            // if no plugin corresponding to the given source is found
            return s;
        }
        return null;
    }

    /**
     * Checks a collection of storage media for their availability.
     *
     * @param media
     *            storage media collection
     * @return the first unavailable medium, null otherwise
     */
    protected StorageMedium checkStorageAvailability(final Collection<StorageMedium> media) {
        // An empty collection yields null, which storageExists treats as success.
        for (final StorageMedium m : media) {
            if (!m.isAvailable()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Checks given source for its acquisition plugin.
     *
     * @param acq
     *            source without acquisition plugin, or null
     * @throws WorkflowException
     *             no plugin found
     */
    protected void acquisitionExists(final Source acq) throws WorkflowException {
        // A null argument means every source passed checkAcquisition. The message is also left in
        // log.
        if (acq != null) {
            log = "There is no corresponding acquisition plugin for the source " + acq.getLabel()
                    + ". Please change the plug-in or remove the source and try again.";
            throw new WorkflowException(log);
        }
    }

    /**
     * Checks given storage medium for the existence of a corresponding storage
     * plugin.
     *
     * @param medium
     *            unavailable medium, or null
     * @throws WorkflowException
     *             no plugin found
     */
    protected void storageExists(final StorageMedium medium) throws WorkflowException {

        if (medium != null) {
            log = "The medium " + medium.getLabel() + " does not exist. Please connect it and try again";
            throw new WorkflowException(log);
        }
    }

    /**
     * Checks error message returned by check source availability an report it as
     * exception.
     *
     * @param err
     *            source error message
     * @throws WorkflowException
     *             on non null error message
     */
    protected void sourceExists(final String err) throws WorkflowException {
        // The detail text that checkSourceAvailability left in log goes only to the logger. The
        // thrown exception carries only err.
        if (err != null) {
            if (log != null) {
                LOGGER.error(log);
            }
            throw new WorkflowException(err);
        }
    }

    /**
     * Checks a collection of sources for their availability (root path and
     * server connection).
     *
     * @param sources
     *            sources to be checked
     * @return error message, if some source is not available, null otherwise
     */
    public String checkSourceAvailability(final Collection<Source> sources) {

        String errorMsg = null;
        // Clears the detail from an earlier check so sourceExists cannot log stale text.
        log = null;

        // Every source is checked even after a failure, and each failure overwrites errorMsg, so
        // only the last one is returned. Access types other than HD and MAIL are not checked.
        for (final Source source : sources) {

            switch (source.getAccess()) {

            case HD:
                final File f = new File(source.getRootPath());
                if (!f.exists()) {
                    errorMsg = "Root path " + source.getRootPath() + " for source " + source.getLabel()
                            + " does not exist.";
                } else {
                    // Execute permission on a directory is what allows entering it, so an existing
                    // but non-traversable root is reported here.
                    if (!f.isDirectory()) {
                        errorMsg = "Root path " + source.getRootPath() + " for source " + source.getLabel()
                                + " is not a directory.";
                    } else if (!f.canExecute()) {
                        errorMsg = "Root path " + source.getRootPath() + " for source " + source.getLabel()
                                + " cannot be opened.";
                    }
                }
                break;

            case MAIL:
                final MailParameters mp = new MailParameters(source.getSourceAccessParameter());
                // Stays null when connecting fails, and is then passed as null to
                // closeMailServerSession.
                Store s = null;
                try {
                    s = MAILAcquisitionImpl.connectToMailServer(mp);
                    // the check works on folder level. If there is no
                    // exception, the hierarchy to the folder exists
                    MAILAcquisitionImpl.checkMailRootFolder(mp.getRootFolder(), s);
                } catch (final FolderNotFoundException e) {
                    // This catch and the next two handle subclasses of MessagingException, so they
                    // must stay above the MessagingException catch.
                    errorMsg = "Source " + source.getLabel() + ": Root folder " + mp.getRootFolder()
                            + " does not exist on host " + mp.getHost() + ".";
                } catch (final NoSuchProviderException e) {
                    errorMsg = "Source " + source.getLabel() + ": Mail provider " + mp.getHost()
                            + " does not exist.";
                } catch (final AuthenticationFailedException e) {
                    errorMsg = "Source " + source.getLabel() + ": Authentication failed for mail server "
                            + mp.getHost() + ". User: " + mp.getUsername() + ".";
                } catch (final IllegalStateException e) {
                    errorMsg = "Source " + source.getLabel()
                            + ": Tried to connect to already connected mail host. Host: " + mp.getHost() + ".";
                } catch (final MessagingException e) {
                    // the user is not informed about all details, they are
                    // only written to the log
                    errorMsg = "Source " + source.getLabel()
                            + ": Exception during connection setup to host " + mp.getHost()
                            + ". See log for details.";

                    // Walks the nested exception chain. Each step appends a space and its text:
                    // "A" then "B" gives " A B".
                    String msgChain = "";
                    Exception chainedException = e.getNextException();
                    while (chainedException != null) {

                        // UnknownHostException is thrown if the mail provider
                        // doesn't exist
                        if (chainedException instanceof UnknownHostException) {
                            msgChain = msgChain + " " + "Unknown mail service provider.";
                        } else {
                            msgChain = msgChain + " " + chainedException.getMessage();
                        }

                        // follow the chain of nested exceptions
                        if (chainedException instanceof MessagingException) {
                            // Only a MessagingException carries a next exception, so the walk
                            // stops at the first other type.
                            chainedException = ((MessagingException) chainedException).getNextException();
                        } else {
                            chainedException = null;
                        }
                    }
                    log = new String(e.getMessage() + msgChain);
                } catch (final Exception e) {
                    errorMsg = "Source " + source.getLabel()
                            + ": Exception during connection setup to host " + mp.getHost()
                            + ". See log for details.";
                    log = new String(e.getMessage());
                }

                // Reached after success and after every caught exception, so each mail source's
                // session is closed before the next source.
                MAILAcquisitionImpl.closeMailServerSession(s);
                break;
            }
        }

        return errorMsg;
    }

    /**
     * Updates project's storage media repositories with new stored objects
     * considering possible distributions.
     *
     * @param project
     *            to update
     * @param old
     *            old storage medium bound to the project
     * @param media
     *            new storage media to add to the project repository
     */
    protected void manageNewStorageMedia(final Project project, final Collection<StorageMedium> old,
            final Collection<StorageMedium> media) {

        final Collection<StorageMedium> projectMedia = project.getStorageMedia();
        // Removing before adding keeps a medium that appears in both collections. Writing the
        // result back through the setter keeps the change whether or not the getter returned the
        // project's own collection.
        projectMedia.removeAll(old);
        projectMedia.addAll(media);

        project.setStorageMedia(projectMedia);
    }

    /**
     * Registers new listener for this workflow.
     *
     * @param listener
     *            registering listener
     */
    public void addUpdateListener(final ChangeListener listener) {
        // Throws a NullPointerException until a subclass has created listeners.
        listeners.add(listener);
    }

    /**
     * Notifies all registered change listeners.
     */
    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            // One event, whose source is this workflow, is shared by all listeners. It is skipped
            // when nobody is registered.
            final ChangeEvent evt = new ChangeEvent(this);
            for (final ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    /**
     * Removes registered listener.
     *
     * @param listener
     *            to remove
     */
    public void removeUpdateListener(final ChangeListener listener) {
        listeners.remove(listener);
    }
}
