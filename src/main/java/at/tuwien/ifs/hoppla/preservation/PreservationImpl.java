package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.migration.CollectionExecutor;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.Preservation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the web service for the rules that fit the collection, the user and the tools of this
 * machine, keeps them as the project's rules and migrates the collection by them.
 */
public class PreservationImpl implements Preservation {

	private final CollectionExecutor executor;
	private final ToolManager toolManager;
	private final WebService webService;

	/**
	 * The profile comes with {@link #preserve(Project, UserProfile, CollectionProfile)}, made by
	 * the given profiler.
	 */
	public PreservationImpl(CollectionProfiler profiler, CollectionExecutor executor, ToolManager toolManager,
			WebService webService) {
		this.executor = executor;
		this.toolManager = toolManager;
		this.webService = webService;
	}

	public Project preserve(Project project, UserProfile user, CollectionProfile collection) throws Exception {
		List<PARule> rules = webService.sendCollectionProfile(collection, user, new SystemProfileImpl(toolManager
				.getToolIds()));
		project.setParules(new ArrayList<PARule>(rules));
		return executor.migrate(project, rules);
	}

	public Summary getSummary() {
		return executor.getSummary();
	}
}
