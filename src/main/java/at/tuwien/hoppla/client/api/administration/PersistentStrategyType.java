package at.tuwien.hoppla.client.api.administration;

/**
 * persistence type.
 */
public enum PersistentStrategyType {

  /**
   * perisistance in memory.
   */
  memory,

  /**
   * persisistance in database.
   */
  database
}
