/*
 * Exposes a number of files and the sum of their sizes, both as long values.
 */
package at.tuwien.hoppla.client.api.migration;

public interface GeneralInformation {

	public long getNumberOfFiles();

	public long getSizeSum();

}
