package at.tuwien.hoppla.client.api.ingest;

import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.Summarizable;

/**
 * Besides merging, callers get change listeners, a progress percent and a Summary from the
 * extended interfaces.
 */
public interface Ingest extends Observable, Progressable, Summarizable {
	/**
	 * Merges with Folder tree
	 * @param target folder where all information shall be merged too
	 * @param source folder to merge
	 */
	public void merge(Folder target, Folder source);

}
