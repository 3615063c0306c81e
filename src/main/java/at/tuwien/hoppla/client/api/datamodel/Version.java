package at.tuwien.hoppla.client.api.datamodel;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Superclass for extra migrations.
 */
public interface Version extends Comparable<Version> {

  /**
   * returns element.
   * 
   */
  Element getElement();

  /**
   * sets element.
   * 
   */
  void setElement(Element element);

  /**
   * returns ingest date.
   */
  Date getIngestDate();

  /**
   * sets ingest date.
   * 
   */
  void setIngestDate(Date ingestDate);

  /**
   * returns version properties.
   */
  VersionProperties getProperties();

  /**
   * sets version properties.
   * 
   */
  void setProperties(VersionProperties properties);

  /**
   * returns version characteristics.
   */
  List<VersionCharacteristic> getCharacteristics();

  /**
   * returns version characteristics map.
   */
  Map<Long, Map<String, Property>> getCharacteristicsMap();

  /**
   * sets version characteristics.
   * 
   */
  void setCharacteristics(List<VersionCharacteristic> characteristics);

  /**
   * returns version manifestations.
   */
  List<Manifestation> getManifestations();

  /**
   * sets version manifestations.
   * 
   */
  void setManifestations(List<Manifestation> manifestations);

  /**
   * adds manifestation and set Element to manifestations.
   * 
   */
  boolean addManifestation(Manifestation manifestation);

  /**
   * returns version migrations.
   */
  List<Migration> getMigrations();

  /**
   * adds Migration to migrations.
   * 
   */
  void addMigration(Migration migration);

  /**
   * returns version ID.
   */
  long getId();

  /**
   * returns File representation.
   */
  File getFileRepresentation();

  /**
   * sets element connection.
   * 
   */
  void setElementConnection(String elementConnection);

  /**
   * returns version state.
   * 
   */
  VersionState getState();

}
