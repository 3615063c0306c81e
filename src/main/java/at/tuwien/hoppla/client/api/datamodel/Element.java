package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;
import java.util.Date;

/**
 * Representation of a element in a collection.
 */
public interface Element extends Comparable<Element> {
  /**
   * return element name.
   * 
   */
  String getName();

  /**
   * return element label.
   * 
   */
  String getLabel();

  /**
   * set element label.
   * 
   */
  void setLabel(String label);

  /**
   * return parent folder.
   * 
   */
  Folder getParentFolder();

  /**
   * return element last modified date.
   * 
   */
  Date getLastModifiedDate();

  /**
   * return last version of the element.
   * 
   */
  Version getLastVersion();

  /**
   * returns all versions of the element, or an empty collection if there are no
   * versions
   * 
   */
  Collection<Version> getVersions();

  /**
   * returns all actions on the element.
   * 
   */
  Collection<AuditRecord> getAuditTrail();

  /**
   * add version info.
   * 
   */
  void addVersion(Version version);

  /**
   * sets parent folder.
   */
  void setParentFolder(Folder folder);
  /**
   * returns the source of the project that holds this element.
   */
  Source getSource(Project project);
}
