package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
* characteristics of a migration version.
*/
public interface VersionCharacteristic {

  /**
   * returns Character RuleId.
   */
  long getCharacterisationRuleId();

  /**
   * returns collection of characteristics.
   */
  Collection<Property> getCharacteristics();
}
