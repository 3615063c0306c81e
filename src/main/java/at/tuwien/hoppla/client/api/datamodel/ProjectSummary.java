package at.tuwien.hoppla.client.api.datamodel;

import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.util.Map;

/**
 * Unlike the Date fields elsewhere in the data model, lastIngest is a plain long. Both maps are
 * keyed by Long. Setters exist only for the scalar values, not for the maps.
 */
public interface ProjectSummary {

  /**
   * returns last ingest
   */
  long getLastIngest();

  /**
  * returns elements count
  */
  long getElementsCount();

  /**
  * returns elements size
  */
  long getElementsSize();

  /**
  * returns smallest elements size
  */
  long getSmallestElementSize();

  /**
  * returns largest elements size
  */
  long getLargestElementSize();

  /**
  * returns action history
  */
  Map<Long, Summary> getActionHistory();

  /**
   * returns collection profiles
   */
  Map<Long, CollectionProfile> getProfiles();

  /**
   * sets last ingest
   * 
   */
  void setLastIngest(long lastIngest);

  /**
   * set elements count
   * 
   */
  void setElementsCount(long elementsCount);

  /**
  * set elements size
  * 
  */
  void setElementsSize(long elementsSize);

  /**
   * set smallest elements size
   * 
   */
  void setSmallestElementSize(long s);

  /**
   * set largest elements size
   * 
   */
  void setLargestElementSize(long largestElementSize);
}
