package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

/**
 * Callback to be called after a walk step by {@link TreeWalker}
 * implementations.
 * 
 */
public interface TreeWalkerCallback {
	/**
	 * Callback to be executed by TreeWalker. Used to control the data flow
	 * during walking.
	 * 
	 * @param folder
	 *            folder passed to walking callback
	 * @param element
	 *            the element to continue the walk with
	 */
	void callback(Folder folder, Element element);
}
