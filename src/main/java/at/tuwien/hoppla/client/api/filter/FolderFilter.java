/*
 * Declares a single test deciding whether a given Folder is filtered out.
 */
package at.tuwien.hoppla.client.api.filter;

import at.tuwien.hoppla.client.api.datamodel.Folder;

public interface FolderFilter {
	public boolean isFilteredOut(Folder folder);
}
