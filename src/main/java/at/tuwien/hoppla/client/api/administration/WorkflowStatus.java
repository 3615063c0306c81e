package at.tuwien.hoppla.client.api.administration;

/**
 * workflow status.
 */
public enum WorkflowStatus {

  /**
   * system is idle.
   */
  IDLE,
  /**
   * acquisition is working.
   */
  ACQUIRING,
  /**
   * ingest is working
   */
  INGESTING,
  /**
   * preservation is working
   */
  PRESERVING,
  /**
   * storing is working
   */
  STORING,
  /**
   * metadata generation is working
   */
  METADATA_GENERATION,
  /**
   * data manager is working
   */
  DATAMANAGING,
  /**
   * complete.
   */
  COMPLETE;
}
