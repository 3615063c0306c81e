/*
 * Loads a tool by id, lists tools and their ids, takes a folder path to search, and reports
 * whether a tool was prepared.
 */
package at.tuwien.hoppla.client.api.migration;

import java.util.List;

public interface ToolManager {

	public MigrationToolInformation loadTool(long tool);

	public List<MigrationToolInformation> getTools();

	public List<Long> getToolIds();

	public void searchFolder(String workingDir);

	public boolean prepareTool(long toolId);

}
