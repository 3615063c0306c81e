package at.tuwien.hoppla.client.api.administration;

import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

/**
 * manages metadata about the project.
 */
public interface DataManager {

  /**
   * name of the metadget file.
   */
  public static final String META_DATA = "hoppla_directory.xml";

  /**
   * will generate a file with all additional space properties.
   *
   * @param source
   *          the sourceroot
   * @param sm
   *          the source
   * @return generated source
   */
  public Source generateMetaData(Folder source, Source sm);

  /**
   * saves information about the added diff to a file within the metadata
   * collection.
   *
   * @param addedDiff
   *          inserted source
   * @param originalSource
   *          the original project
   */
  public void addDiffToCollection(Source addedDiff, Project originalSource);

  /**
   * saves information about the used storage medium
   *
   * @param oldStorageMedia
   *          collection to which the info should be written
   * @param newStorageMedia
   *          storage medium that was used
   */
  public void saveStorageMediumInfo(Source oldStorageMedia, StorageMedium newStorageMedia);
}
