package at.tuwien.hoppla.client.api.acquisition;

import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;

import java.io.File;
import java.util.Date;

/**
 * Acquire resources from source.
 */
public interface Acquisition extends Observable, Progressable {

  /**
   * Return folder tree or list containing all elements of the source
   */
  public Folder acquire(Source source);

  /**
   * Return unique identifier in the acquisition process for the element.
   */
  public String getAcquisitionIdentifier();

  /**
   * Return File representation of given identifier.
   * @param identifier
   */
  public File getFileRepresentation(String identifier);

  /**
   * set date.
   * @param date
   */
  public void setDate(Date date);

  /**
   * close acquisition.
   */
  public void close();
}
