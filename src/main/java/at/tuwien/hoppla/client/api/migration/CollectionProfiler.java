package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Project;

/**
 * Builds the profile from a whole Project for the given PersistentStrategyType.
 */
public interface CollectionProfiler {
	/**
	 * Method to create a Collection Profile of a whole project
	 * @return returns the Collection Profile object
	 */
	public CollectionProfile profileCollection(Project p, PersistentStrategyType type);
}
