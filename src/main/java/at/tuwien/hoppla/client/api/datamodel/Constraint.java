package at.tuwien.hoppla.client.api.datamodel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Interface for export and import restrictions.
 */
public interface Constraint extends ConstraintCheck, Serializable {

  /**
   * returns minimum size.
   */
  long getMinSize();

  /**
  * returns maximum size.
  */
  long getMaxSize();

  /**
  * returns before date.
  */
  Date getBefore();

  /**
  * returns after date.
  */
  Date getAfter();

  /**
  * returns filetypes.
  */
  Collection<Property> getFileTypes();

  /**
   * returns list of metadata constraints
   */
  List<MetadataConstraint> getMetadataConstraints();
}
