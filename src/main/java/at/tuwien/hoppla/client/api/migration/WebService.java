/*
 * Sends collection, user and system profiles to get back a list of PARule entries, and fetches
 * tool information by id.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.io.File;
import java.util.List;

public interface WebService {
	public List<PARule> sendCollectionProfile(CollectionProfile collectionProfile,
			UserProfile userProfile, SystemProfile machineProfile);

	public MigrationToolInformation getTool(long id);

	/**
	 * The monitor argument supplies the start, progress and cancel-check hooks declared by
	 * DownloadMonitor.
	 */
	public void download(String source, File destination, DownloadMonitor monitor);
}
