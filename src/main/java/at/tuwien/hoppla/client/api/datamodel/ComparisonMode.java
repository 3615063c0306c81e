package at.tuwien.hoppla.client.api.datamodel;

/**
 * comparison of two values.
 */
public enum ComparisonMode {
  /**
   * MetadataConstraint uses this mode to compare against its constraint value.
   */
  EQUALS,
  NOT;
}
