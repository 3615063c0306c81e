package at.tuwien.hoppla.client.api.datamodel;

/**
 * Interface for export and import restriction checks.
 */
public interface ConstraintCheck {
  /**
   * return true if versions meet constraints.
   */
  boolean meetsConstraint(Version version);
}
