/*
 * Declares a tool that is given its MigrationToolInformation, started and stopped, and run on a
 * source and target File under a PARule.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.io.File;

public interface MigrationTool {

	public void setMigrationToolInformation(MigrationToolInformation info);

	public void start();

	public void stop();

	public ExecutionInformation execute(File source, File target, PARule rule);
}
