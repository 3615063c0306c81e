package at.tuwien.hoppla.client.api.administration;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;

import java.util.List;

/**
 * Administration of the Project System.
 */
public interface AdminManager extends Observable, Progressable {

  /**
   * Update the given Project infos into the persisternt storage. Returns 0 if
   * no error occurs, else != 0.
   *
   */
  public int updateProject(Project project);

  /**
   * Get all projects
   */
  public List<Project> getAllProjects();
}
