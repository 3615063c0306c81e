package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows the migration tools that tool discovery saved in a folder (&lt;folder&gt;/&lt;id&gt;/tool.xml),
 * leaving out those deselected in Tool Admin.
 */
public class ToolManagerImpl implements ToolManager {

	private static final Logger LOG = LoggerFactory.getLogger(ToolManagerImpl.class);

	/** tools by id */
	private final Map<Long, MigrationToolInformation> tools = new TreeMap<Long, MigrationToolInformation>();

	/**
	 * The web service is not asked for tools: the rules it gives name only tools sent to it in the
	 * system profile, that is tools of this machine.
	 */
	public ToolManagerImpl(String folder, WebService webService) {
		searchFolder(folder);
	}

	public MigrationToolInformation loadTool(long tool) {
		return tools.get(tool);
	}

	public List<MigrationToolInformation> getTools() {
		return new ArrayList<MigrationToolInformation>(tools.values());
	}

	public List<Long> getToolIds() {
		return new ArrayList<Long>(tools.keySet());
	}

	/**
	 * Replaces the known tools with those saved in the given folder.
	 */
	public void searchFolder(String workingDir) {
		tools.clear();
		File[] folders = new File(workingDir).listFiles();
		if (folders == null) {
			return;
		}
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(MigrationToolInformationImpl.class).createUnmarshaller();
			for (File folder : folders) {
				File xml = new File(folder, "tool.xml");
				if (xml.isFile()) {
					MigrationToolInformation tool = (MigrationToolInformation) unmarshaller.unmarshal(xml);
					if ("true".equals(HopplaPreferences.getPreferences().getString(
							HopplaPreferences.PATOOL_DESLECT_KEY + tool.getId()))) {
						LOG.info("Migration tool {} is deselected", tool.getLabel());
					} else {
						tools.put(tool.getId(), tool);
					}
				}
			}
		} catch (JAXBException e) {
			LOG.error("Could not read the migration tools in {}: {}", workingDir, e.toString());
		}
	}

	/**
	 * @return true if the tool is known, that is found on this machine and not deselected
	 */
	public boolean prepareTool(long toolId) {
		return tools.containsKey(toolId);
	}
}
