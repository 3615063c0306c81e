/*
 * Walks a folder tree depth-first over getElements and getFolders. Each element is passed with its
 * folder to every registered callback in order. A folder's own elements come before any subfolder.
 */
package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link TreeWalker} that walks through the Storage level
 * only.
 * 
 */
public class TreeWalkerImpl implements TreeWalker {
	private final List<TreeWalkerCallback> callbacks = new ArrayList<TreeWalkerCallback>();

	@Override
	public void walk(Folder aFolder) {
		for (Element elem : aFolder.getElements()) {
			for (TreeWalkerCallback callback : callbacks) {
				callback.callback(aFolder, elem);
			}
		}
		for (Folder subFolder : aFolder.getFolders()) {
			walk(subFolder);
		}
	}

	@Override
	public void addCallback(TreeWalkerCallback callback) {
		callbacks.add(callback);
	}
}
