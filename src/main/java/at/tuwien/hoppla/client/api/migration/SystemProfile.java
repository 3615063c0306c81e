/*
 * Exposes a list of tool ids as Long values.
 */
package at.tuwien.hoppla.client.api.migration;

import java.util.List;

public interface SystemProfile {
	public List<Long> getTools();
}
