/*
 * Base for filters that derive a list of FilterValue entries from a Project.
 */
package at.tuwien.hoppla.client.treeanalyzer;

import at.tuwien.hoppla.client.api.datamodel.Project;

import java.util.List;

public abstract class CollectionFilter {

	public abstract List<FilterValue> getValues(Project p);
}
