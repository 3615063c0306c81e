/*
 * Exposes a migration plan as its list of PARule entries.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.util.List;

public interface MigrationPlan {
	public List<PARule> getRules();
}
