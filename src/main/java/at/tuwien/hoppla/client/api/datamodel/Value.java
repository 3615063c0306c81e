package at.tuwien.hoppla.client.api.datamodel;

/**
 * String Value extension.
 */
public interface Value extends Property {

  /**
   * returns Value.
   */
  String getValue();
}
