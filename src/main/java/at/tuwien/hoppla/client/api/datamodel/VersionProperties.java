package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
* Properties of migration version file.
*/
public interface VersionProperties {

  /**
   * returns formats.
   * 
   */
  Collection<Property> getFormats();

  /**
   * sets formats.
   * 
   */
  void setFormats(Collection<Property> formats);

  /**
  * adds format to format collection.
  * 
  */
  boolean addFormat(Property format);

  /**
   * returns last modified date.
   */
  Date getSourceLastModified();

  /**
   * sets last modified date.
   * 
   */
  void setSourceLastModified(Date sourceLastModified);

  /**
   * returns readable.
   */
  boolean isSourceReadable();

  /**
   * sets readable.
   */
  void setSourceReadable(boolean sourceReadable);

  /**
   * returns writable.
   */
  boolean isSourceWritable();

  /**
   * sets writable.
   * 
   */
  void setSourceWritable(boolean sourceWritable);

  /**
   * returns owner.
   */
  String getSourceOwner();

  /**
   * sets owner.
   * 
   */
  void setSourceOwner(String sourceOwner);

  /**
   * returns system pasrameters.
   */
  Map<String, String> getSystemProperties();

  /**
   * sets system parameters.
   * 
   */
  void setSystemProperties(Map<String, String> systemProperties);

  /**
   * returns file size.
   */
  long getSize();

  /**
   * sets file size.
   * 
   */
  void setSize(long size);

  /**
   * returns when the file was last seen.
   */
  long getLastSeen();

  /**
   * sets when the file was last seen.
   * 
   */
  void setLastSeen(long lastSeen);
}
