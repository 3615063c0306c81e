package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.io.File;

/**
 * Class that is used as a wrapper to get some data about the relative progress.
 * This class uses the {@link ProgressCounter} to calculate the progress.
 * 
 * 
 */
public class ProgressMeter {

	private long total;

	private long progress;

	private ProgressCounter counter;

	public ProgressMeter() {
		// Each meter owns a fresh counter, so its total starts from zero.
		this.counter = new ProgressCounter();
	}

	/**
	 * Calculates how many steps we need to complete the task, by getting the
	 * total amount of files or elements (in case of a Folder)
	 * 
	 * @param root
	 */
	public ProgressMeter(final Folder root) {
		this();
		// Counts elements only, not folders.
		this.total = this.counter.getNumberOfElements(root);
	}

	/**
	 * Calculates how many steps we need to complete the task, by getting the
	 * total amount of files under the given folder.
	 * 
	 * @param root
	 */
	public ProgressMeter(final File root) {
		this();
		this.total = this.counter.getNumberOfFiles(root);
	}

	public void processedOneElement() {
		this.progress++;
	}

	/**
	 * With the no-argument constructor the total stays 0, so this throws once one element is
	 * processed; processing more than the total also throws.
	 */
	public int getProgress() {
		return this.counter.getProgress(this.progress, this.total);
	}
}
