/*
 * Walks a folder tree depth-first over collection elements and collection subfolders only. Each
 * element is passed with its containing folder to every callback, in registration order. A
 * folder's elements are visited before its subfolders are walked.
 */
package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link TreeWalker} that walks through the Collection level
 * only.
 * 
 */
public class TreeWalkerCollectionImpl implements TreeWalker {
	private final List<TreeWalkerCallback> callbacks = new ArrayList<TreeWalkerCallback>();

	@Override
	public void addCallback(TreeWalkerCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void walk(Folder aFolder) {
		for (Element elem : aFolder.getCollectionElements()) {
			for (TreeWalkerCallback callback : callbacks) {
				callback.callback(aFolder, elem);
			}
		}
		for (Folder subFolder : aFolder.getCollectionFolders()) {
			walk(subFolder);
		}
	}
}
