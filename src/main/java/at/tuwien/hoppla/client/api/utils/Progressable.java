package at.tuwien.hoppla.client.api.utils;

/**
 * Callers must check for -1 before treating the value as a percentage.
 */
public interface Progressable {
	/**
	 * Get the current progress of the task in percent
	 * @return a value between 0 and 100 or -1 if progress is not available
	 */
	public int getProgress();
}
