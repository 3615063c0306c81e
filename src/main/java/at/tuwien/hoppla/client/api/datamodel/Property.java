package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
 * Interface for values with cardinality.
 */
public interface Property {

  /**
   * returns Name.
   */
  String getName();

  /**
   * returns collection of type Value.
   */
  Collection<Value> getValues();
}
