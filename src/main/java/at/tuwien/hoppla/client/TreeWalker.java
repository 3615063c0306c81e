package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Folder;

/**
 * TreeWalker traverses the Folder structure of a collection. Returns all
 * collection folders and elements.
 * 
 */
public interface TreeWalker {
	/**
	 * Perform the actual traversing with the given callbacks.
	 * 
	 * @param folder
	 *            the source folder
	 */
	void walk(Folder folder);

	/**
	 * Add a callback to handle the tree walker's results.
	 * 
	 * @param callback
	 *            result callback
	 */
	void addCallback(TreeWalkerCallback callback);

}
