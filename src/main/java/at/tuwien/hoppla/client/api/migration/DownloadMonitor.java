/*
 * Receives a download's URL, target and maximum progress, then progress updates, and answers
 * whether the download was canceled.
 */
package at.tuwien.hoppla.client.api.migration;

public interface DownloadMonitor {
	public void start(String url, String target, long maxProgress);
	public void progress(long progress);
	public boolean isCanceled();
}
