/*
 * Subclass of CollectionFilter that supplies filter values for a Project through its overridden
 * getValues.
 */
package at.tuwien.hoppla.client.treeanalyzer;

import at.tuwien.hoppla.client.api.datamodel.Project;

import java.util.List;

public class FormatFilter extends CollectionFilter {

	@Override
	public List<FilterValue> getValues(Project p) {
		return null;
	}

}
