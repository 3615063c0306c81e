package at.tuwien.hoppla.client.api.migration;

import java.util.Map;

/**
 * It is itself a MigrationTool and is Comparable, so it can be sorted; setTool and
 * setMigrationToolInformation link tool and information in both directions.
 */
public interface MigrationToolInformation extends MigrationTool, Comparable<MigrationToolInformation>{
	public long getId();

	public String getLabel();

	public String getVersionNr();

	public String getProducer();

	public ToolType getType();

	public String getOS();

	public String getDescription();

	/**
	 * Getting the parameters that can be used with the tool.
	 *
	 * @return a map of parameters with descriptions
	 */
	public Map<String, String> getParameters();

	public void setTool(MigrationTool tool);
}
