package at.tuwien.hoppla.client.api.datamodel;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;

import java.util.Collection;

/**
 * Information on folders in the file system.
 */
public interface Source {

  /**
   * return label of Source.
   * 
   */
  String getLabel();

  /**
   * set label of Source.
   * 
   */
  void setLabel(String label);

  /**
   * return Source root.
   * 
   */
  Folder getRoot();

  /**
   * set Source root.
   * 
   */
  void setRoot(Folder root);

  /**
   * return access.
   * 
   */
  AcquisitionPlugin getAccess();

  /**
   * set plugin.
   * 
   */
  void setAccess(AcquisitionPlugin access);

  /**
   * return access parameter as property.
   * 
   */
  Property getSourceAccessParameter();

  /**
   * set access parameter.
   * 
   */
  void setSourceAccessParameter(Property access);

  /**
   * return root path of the source.
   * 
   */
  String getRootPath();

  /**
   * set root path of the source.
   * 
   */
  void setRootPath(String rootPath);

  /**
   * set ingest constraint.
   * 
   */
  void setIngestConstraint(Constraint cIngest);

  /**
   * return ingest constraint.
   * 
   */
  Constraint getIngestConstraint();

  /**
   * set acquisition constraint.
   * 
   */
  void setAcquisitionConstraint(Constraint cAcquisition);

  /**
   * return acquisition constraint
   * 
   */
  Constraint getAcquisitionConstraint();

  /**
   * returns the subfolders of the souce to be excluded.
   * 
   */
  Collection<String> getExcludedSubFolders();

  /**
   * sets the subfolders of the source to be excluded.
   * 
   */
  void setExcludedSubFolders(Collection<String> folders);
}
