package at.tuwien.hoppla.client.api.utils;

import at.tuwien.hoppla.client.api.migration.Execution;

import java.util.Collection;
import java.util.Map;

/**
 * Element and version totals are long, while format counters are Integer, so a single format count
 * cannot go past Integer.MAX_VALUE. mergeSummaries changes this summary rather than returning a
 * new one.
 */
public interface Summary {

	/**
	 * Returns the number of Elements
	 * @return the elements count
	 */
	public long getElementsCount();
	/**
	 * Returns the new number of Elements that needed to be preserved (TODO: correct?)
	 * @return the new elements count
	 */
	public long getNewElementsCount();

	/**
	 * Returns the number of Versions ...
	 * @return new versions count
	 */
	public long getNewVersionsCount();

	/**
	 * Returns the sum of Versions that are of the policies to be preserved de-facto
	 * @return versions to preserve count
	 */
	public long getVersionsToPreserveCount();

	/**
	 * Returns the sum of Versions that are preserved de-facto
	 * @return preserved versions count
	 */
	public long getPreservedVersionsCount();

	/**
	 * Returns the size of the preserved information
	 * @return size in Bytes
	 */
	public long getSize();

	/**
	 * Returns the size of the largest Element
	 * @return size in Bytes
	 */
	public long getLargestElementSize();

	/**
	 * Returns the size of the smallest Element
	 * @return size in Bytes
	 */
	public long getSmallestElementSize();

	/**
	 *
	 * @return a map with counters for each encountered format
	 */
	public Map<String, Integer> getVersionFormats();

	/**
	 *
	 * @return a map with counters for each encountered format
	 */
	public Map<String, Integer> getElementFormats();

	/**
	 * Method to get all failed migrations
	 * @return collection of failed migrations
	 */
	public Collection<Execution> getFailedMigrations();

	/**
	 * Method to merge another Summary into this summary. E.g.: sum up each SmallestElement.
	 * @param summary to merge
	 */
	public void mergeSummaries(Summary summary);
}
