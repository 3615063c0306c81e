/*
 * Accepts only entries for which File.isFile() is true, so directories are rejected.
 */
package at.tuwien.hoppla.client.storagemedia.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * A utility implementation of a FileFilter
 *
 */
public class FileFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		boolean accept = false;
		if (file.isFile()){
			accept = true;
		}
		return accept;
	}
}
