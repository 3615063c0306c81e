package at.tuwien.hoppla.client.api.datamodel;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * alternative Migration Service for provenance/outcome.
 */
public interface PARule extends ConstraintCheck {

  /**
   * returns character ruleId.
   */
  long getId();

  /**
   * returns id of the system.
   */
  long getMigrationToolId();

  /**
   * returns name of ma service.
   */
  String getName();

  /**
   * returns description of ma service.
   */
  String getDescription();

  /**
   * returns configuration of ma service.
   */
  Map<String, String> getConfiguration();

  /**
   * returns documentation of ma service.
   */
  Map<String, String> getDocumentation();

  /**
  * returns valid until date of ma service.
  */
  Date getValidUntil();

  /**
  * returns substituted rules of ma service.
  */
  List<LongValue> getSubsitutedRules();

  /**
   * returns constraint of ma service.
   */
  Constraint getConstraint();

  /**
   * returns estimated duration per Mb of ma service.
   */
  double getEstDurationPerMb();

  /**
   * returns estimated change in size of ma service.
   */
  double getEstChangeInSize();

  /**
  * returns preservation level of ma service.
  */
  double getPreservationLevel();

  /**
   * returns mime-type.
   */
  String getContentType();

  /**
   * returns migration extension for migration.
   */
  String getMigrationExtension();

  /**
   * returns RuleId.
   */
  long getRuleId();
}
