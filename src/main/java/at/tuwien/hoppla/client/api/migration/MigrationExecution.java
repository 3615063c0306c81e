/*
 * Exposes a migration run as a list of Execution entries, each pairing a Version with a PARule.
 */
package at.tuwien.hoppla.client.api.migration;

import java.util.List;

public interface MigrationExecution {
	public List<Execution> getExecutions();
}
