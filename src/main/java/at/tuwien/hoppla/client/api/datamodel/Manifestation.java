package at.tuwien.hoppla.client.api.datamodel;

import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.util.Date;
import java.util.Map;

/**
 * Manifestation of version.
 */
public interface Manifestation {

  /**
   * returns version of the manifestation.
   */
  Version getVersion();

  /**
   * sets version of the manifestation.
   * 
   */
  void setVersion(Version version);

  /**
   * returns date of the manifestation.
   */
  Date getDate();

  /**
   * sets date of the manifestation.
   * 
   */
  void setDate(Date date);

  /**
   * returns size of the manifestation.
   */
  long getSize();

  /**
   * sets size of the manifestation.
   * 
   */
  void setSize(long size);

  /**
   * returns storage medium of the manifestation.
   */
  StorageMedium getStorageMedium();

  /**
   * sets storage medium of the manifestation.
   * 
   */
  void setStorageMedium(StorageMedium storageMedium);

  /**
   * returns name of the manifestation, unique on medium.
   */
  String getStorageSystemName();

  /**
   * sets name of the manifestation, unique on medium.
   * 
   */
  void setStorageSystemName(String name);

  /**
   * returns checksum of the manifestation.
   */
  Map<String, String> getChecksum();

  /**
   * sets the checksum of the manifestation.
   * 
   */
  void setChecksum(Map<String, String> map);

  /**
   * returns the source of the project that holds the manifested element.
   */
  Source getSource(Project project);

}
