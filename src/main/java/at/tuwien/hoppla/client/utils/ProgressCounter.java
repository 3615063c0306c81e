package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.io.File;

/**
 * This class lets one calculate the number of totals files
 * and folders given the root of the hierarchy.
 * 
 *
 */
public class ProgressCounter {

    /**
     * Accumulates across calls; call resetCounter before reusing an instance for another count.
     */
    private long counter;
    private static final int HUNDRED = 100;
    
    public ProgressCounter(){
	counter = 0;
    }

    /**
     * This method calculates the number of folders in a folder
     * hierarchy, from the given root.
     * @param root the root of the folder structure
     * @return the number of folders in the hierarchy, including the root.
     */
    public long getNumberOfFolders(final Folder root) {

	// Adds the direct subfolders here; the recursive calls add deeper ones, and their return
	// values are ignored. With two subfolders, one holding three more, the counter reaches 5 and 6
	// is returned, including the root.
	this.counter += root.getFolders().size();

	for (final Folder f : root.getFolders()) {
		this.getNumberOfFolders(f);
	}
	return this.counter+1;
    }

    /**
     * This method calculates the number of elements in a folder
     * hierarchy, from the given root.
     * @param root the root of the folder structure
     * @return the number of elements encapsulated in the root element.
     */
    public long getNumberOfElements(final Folder root) {

	this.counter+=root.getElements().size();

	for(final Folder folder : root.getFolders()) {
		this.getNumberOfElements(folder);
	}
		
	return this.counter;
    }

    
    /**
     * counts the number of files contained in the given folder.
     * @param root the root of the file structure
     * @return the number of files encapsulated in the root element.
     */
    public long getNumberOfFiles(final File root) {
	if (!root.exists() || !root.isDirectory()){
		throw new IllegalArgumentException(
			"File either does not exist or is not a folder.");
	}
	// calculate number of files contained in this folder (and subfolders)
	
	final File[] files = root.listFiles();
	if (files == null) {
		return this.counter;
	}
	for (final File file : files) {
		// Entries that are neither files nor directories are not counted.
		if (file.isFile()) {
			this.counter++;
		}

		// recursive call
		if (file.isDirectory()) {
			this.getNumberOfFiles(file);
		}
	}
	return this.counter;
    }
    
	public void resetCounter(){
		this.counter = 0;
	}

    /**
     * Calculate the percentage done.
     * @param done the number of elements done
     * @param all the number of all elements that will be done.
     * @return returns the percentage done
     */
    public int getProgress(final long done, final long all){
	
	if(done > all){
	    throw new IllegalArgumentException("It is impossible to do more than all elements");
	}
	// Truncates: 1 of 3 gives 33. With 0 of 0 the quotient is NaN, which casts to 0.
	return (int)(((double) done / all) * HUNDRED);
    }
}
