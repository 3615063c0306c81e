/*
 * Reports whether a run succeeded, its standard and error output, and its duration.
 */
package at.tuwien.hoppla.client.api.migration;

public interface ExecutionInformation {
	public boolean isSuccessful();
	public String getOutput();
	public String getErrorOutput();
	public long getDuration();
}
