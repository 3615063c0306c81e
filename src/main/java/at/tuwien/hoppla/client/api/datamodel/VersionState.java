package at.tuwien.hoppla.client.api.datamodel;

/**
 * States of a version.
 */
public enum VersionState {
  /**
   * active version state.
   */
  ACTIVE,
  /**
   * inactive version state.
   */
  INACTIVE,
  /**
   * deleted version state.
   */
  DELETED
}
