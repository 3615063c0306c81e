/*
 * Pairs a Version with the PARule that belongs to it and states whether it is executable.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;

public interface Execution {
	public Version getVersion();
	public PARule getRule();
	public boolean isExecutable();
}
