/*
 * Declares one accessor that returns a Summary.
 */
package at.tuwien.hoppla.client.api.utils;

public interface Summarizable {
	Summary getSummary();
}
