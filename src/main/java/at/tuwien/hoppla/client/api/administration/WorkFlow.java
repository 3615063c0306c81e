package at.tuwien.hoppla.client.api.administration;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.Summarizable;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;

import java.util.Collection;

import javax.swing.event.ChangeListener;

/**
 * workflow of single project under management.
 */
public interface WorkFlow
    extends Observable, Progressable, Summarizable, ChangeListener {

  /**
   * sets the storage media.
   *
   */
  public void setStorageMedia(Collection<StorageMedium> storageMedia);

  /**
   * returns the status of the workflow.
   *
   */
  public WorkflowStatus getStatus();

  /**
   * returns information about the process run, to be written on a txt file
   * afterwards.
   *
   */
  public String getLogMessage();

  /**
   * execute workflow.
   */
  public void doWork(Project project) throws WorkflowException;

  /**
   * update the project summary after workflow complete.
   */
  public void updateProjectSummary(Project project);
}
