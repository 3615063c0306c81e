/*
 * Declares one boolean-returning callback that receives a MigrationExecution.
 */
package at.tuwien.hoppla.client.api.migration;

public interface ExecutionCallback {


		public boolean callback(MigrationExecution migrationExecution);

}
