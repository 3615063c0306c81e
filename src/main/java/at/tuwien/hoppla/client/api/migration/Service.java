/*
 * Creates and updates migration plans from collection and user profiles, and returns a tool by id.
 */
package at.tuwien.hoppla.client.api.migration;

public interface Service {

	MigrationPlan createMigrationPlan(CollectionProfile collection, UserProfile user);

	void updateMigrationPlan(MigrationPlan plan);

	MigrationTool getTool(long id);
}
