package at.tuwien.hoppla.client.api.datamodel;

import at.tuwien.hoppla.client.api.migration.ExecutionInformation;

/**
 * Migration of version.
 */
public interface Migration extends Version {

  /**
   * returns migration service.
   */
  PARule getService();

  /**
   * sets migration service.
   * 
   */
  void setService(PARule service);

  /**
   * returns execution information.
   */
  ExecutionInformation getExecutionInformation();

  /**
   * returns name of migration.
   */
  String getMigrationName();

  /**
   * returns final version of migration.
   */
  Version getVersion();

  /**
   * sets final version of migration.
   * 
   */
  void setVersion(Version version);
}
