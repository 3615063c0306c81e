package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.api.utils.Summarizable;

import java.util.List;

/**
 * migrate returns a Project rather than nothing, and progress and summary can be polled through
 * the extended interfaces while it runs.
 */
public interface CollectionExecutor extends Summarizable, Observable, Progressable {

	/**
	 * Method to migrate a whole collection to a new persistent structure.
	 * @return new Project
	 * @throws Exception
	 */
	public Project migrate(Project p, List<PARule> migrationPlan) throws Exception;
}
