package at.tuwien.hoppla.client.api.datamodel;

import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.util.Collection;
import java.util.Date;

/**
 * information of project represents the Data Model : Contains all values in
 * data model represents the Data Model.
 */
public interface Project {

  /**
   * returns Creation Date.
   *
   */
  Date getCreationDate();

  /**
   * sets description.
   *
   */
  void setDescription(String description);

  /**
   * returns description.
   *
   */
  String getDescription();

  /**
   * sets label.
   *
   */
  void setLabel(String label);

  /**
   * returns label.
   *
   */
  String getLabel();

  /**
   * sets owner.
   *
   */
  void setOwner(String owner);

  /**
   * returns owner.
   *
   */
  String getOwner();

  /**
   * sets sources.
   *
   */
  void setSources(Collection<Source> sources);

  /**
   * returns sources.
   *
   */
  Collection<Source> getSources();

  /**
   * sets medium.
   *
   */
  void setStorageMedia(Collection<StorageMedium> mediumAccess);

  /**
   * returns medium.
   *
   */
  Collection<StorageMedium> getStorageMedia();

  /**
   * sets rule.
   *
   */
  void setParules(Collection<PARule> rules);

  /**
   * returns rule.
   *
   */
  Collection<PARule> getPaRules();

  /**
   * returns summary
   *
   */
  ProjectSummary getProjectSummary();

  /**
   * returns profile.
   *
   */
  UserProfile getUserProfile();

  /**
   * returns ID.
   */
  long getId();

  /**
   * returns the source with the given name.
   */
  Source getSource(String name);
}
