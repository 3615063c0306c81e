package at.tuwien.hoppla.client.api.datamodel;

/**
 * Identified by a characterisation rule id and a metadata id, and compared through its
 * ComparisonMode.
 */
public interface MetadataConstraint extends ConstraintCheck {

  /**
   * returns characterisation rule id
   * 
   */
  long getCharacterisationRuleId();

  /**
   * returns metadata id
   * 
   */
  String getMetadataId();

  /**
   * returns constraint value
   * 
   */
  String getConstraintValue();

  /**
   * returns comparison mode
   * 
   */
  ComparisonMode getComparisonMode();

}
