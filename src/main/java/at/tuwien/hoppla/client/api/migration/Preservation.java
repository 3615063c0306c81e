/*
 * Turns a Project plus a user and a collection profile into a Project, may throw, and offers a
 * Summary.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Summarizable;

public interface Preservation extends Summarizable {

	public Project preserve(Project project, UserProfile user,
			CollectionProfile collection) throws Exception;

}
