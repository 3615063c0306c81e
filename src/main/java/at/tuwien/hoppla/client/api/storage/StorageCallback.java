package at.tuwien.hoppla.client.api.storage;

/**
 * This is the callback contract for following and cancelling the storing of a medium.
 */
public interface StorageCallback {
	/**
	 *
	 * @param progress
	 * @param total
	 * @return true if storing is supposed to continue (usually: if there is no user cancel; shall simply return true)
	 */
	public boolean callback(long progress, long total);
}
