package at.tuwien.hoppla.client.api.storage;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;

/**
 * Only the overloads taking a StorageCallback are current; the deprecated ones take no callback,
 * so callers can neither follow nor cancel storing through them.
 */
public interface StorageManager {
	public StorageMedium createNewStorage(StoragePlugin type, Property config, StorageCallback callback, String rootFolder);
	public StorageMedium createNewStorage(StoragePlugin type, Property config, StorageCallback callback);

	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, Property config);
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, Property config, String rootFolder);
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, String label, String rootFolder);
	@Deprecated
	public StorageMedium createNewStorage(StoragePlugin type, String rootFolder);
}
