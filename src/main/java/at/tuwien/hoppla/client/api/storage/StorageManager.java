/*
 * Declares one factory contract whose four deprecated overloads build a StorageMedium for a
 * StoragePlugin from a Property configuration or a root folder string, with or without a label.
 */
package at.tuwien.hoppla.client.api.storage;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;

/**
 * Makes storage media of a type from a configuration.
 */
public interface StorageManager {

	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, Property config);
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, Property config, String label);
	/**
	 * Both trailing arguments are Strings, so label goes before rootFolder; swapping them still
	 * compiles.
	 */
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, String label, String rootFolder);
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, String rootFolder);
}
