/*
 * Runs in two phases. First, migrate walks every source of the project, and the walker callback
 * registered in the constructor turns each element's last version into at most one planned
 * execution. Then the planned list is offered to the execution callback and, if accepted, each
 * remaining execution is run by its tool. The plan, execution list, summary and progress are
 * fields reset at the start of each migrate call, so one instance serves one run at a time.
 * Listeners are notified after each execution.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.TreeWalker;
import at.tuwien.hoppla.client.TreeWalkerCallback;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.CollectionExecutor;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.datamodel.ExecutionInformationImpl;
import at.tuwien.hoppla.client.datamodel.MigrationImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.hoppla.client.utils.ChecksumCalculator;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the last versions of a collection by the rules of a plan. The executions are handed to
 * the callback first; those it removes are not run. Each migrated file is written into the
 * temporary folder as &lt;n&gt;-&lt;name&gt;, the form in which the storage media take it, and
 * recorded on its version.
 */
public class CollectionExecutorImpl implements CollectionExecutor {

	private static final Logger LOG = LoggerFactory.getLogger(CollectionExecutorImpl.class);

	private final TreeWalker walker;
	private final File tmpFolder;
	private final ToolManager toolManager;
	private final ExecutionCallback callback;
	private final Collection<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/** executions planned by the walk */
	private final List<Execution> executions = new ArrayList<Execution>();
	private List<PARule> plan;
	private SummaryImpl summary = new SummaryImpl();
	private int progress;

	public CollectionExecutorImpl(TreeWalker walker, File tmpFolder, ToolManager toolManager,
			ExecutionCallback callback) {
		this.walker = walker;
		this.tmpFolder = tmpFolder;
		this.toolManager = toolManager;
		this.callback = callback;
		// Registered once here, so every walk of this walker calls plan, not only the walks
		// started by migrate, and plan needs the plan field to be set.
		walker.addCallback(new TreeWalkerCallback() {
			public void callback(Folder folder, Element element) {
				plan(element.getLastVersion());
			}
		});
	}

	/**
	 * A version not migrated yet gets one execution, by the first rule of the plan that covers it.
	 */
	private void plan(Version version) {
		// A version that already has any migration is skipped, so calling migrate again does not
		// migrate it a second time.
		if (!version.getMigrations().isEmpty()) {
			return;
		}
		// Rules are tried in plan order and the first match wins; a version no rule covers gets no
		// execution and is not counted.
		for (PARule rule : plan) {
			if (rule.meetsConstraint(version)) {
				// Whether the tool is ready is fixed here, at planning time, and stored as the
				// execution's executable flag.
				executions.add(new ExecutionImpl(version, rule, toolManager.prepareTool(rule.getMigrationToolId())));
				summary.incrementVersionsToPreserveCount();
				return;
			}
		}
	}

	public Project migrate(Project p, List<PARule> migrationPlan) throws Exception {
		plan = migrationPlan;
		executions.clear();
		summary = new SummaryImpl();
		progress = 0;
		for (Source source : p.getSources()) {
			walker.walk(source.getRoot());
		}
		MigrationExecutionImpl migration = new MigrationExecutionImpl(executions);
		// The callback sees the live execution list. Returning false ends the run with the project
		// unchanged and the summary holding only the planned count.
		if (!callback.callback(migration)) {
			LOG.info("No migration is run");
			return p;
		}
		tmpFolder.mkdirs();
		// One start date shared by every migration of this run.
		Date now = new Date();
		int done = 0;
		for (Execution execution : migration.getExecutions()) {
			execute(execution, now);
			// Integer percentage of executions done, so with 3 executions it goes 33, 66, 100. An
			// empty list never enters the loop, so there is no division by zero.
			progress = ++done * 100 / migration.getExecutions().size();
			notifyUpdateListeners();
		}
		return p;
	}

	private void execute(Execution execution, Date now) throws Exception {
		Version version = execution.getVersion();
		PARule rule = execution.getRule();
		if (!execution.isExecutable()) {
			LOG.error("The tool {} of rule {} is not available", rule.getMigrationToolId(), rule.getName());
			summary.addFailedMigration(execution);
			return;
		}
		String name = version.getElement().getName();
		// Only an extension after the first character is cut. With extension pdf, "report.doc"
		// gives "report.pdf" and "a.b.c" gives "a.b.pdf", while ".bashrc" keeps its dot and
		// becomes ".bashrc.pdf".
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		name = name + '.' + rule.getMigrationExtension();
		File target;
		int n = 0;
		// Counts up from 1 until a free name is found, giving for example "2-report.pdf" when
		// "1-report.pdf" already exists.
		do {
			target = new File(tmpFolder, ++n + "-" + name);
		} while (target.exists());
		ExecutionInformation info = toolManager.loadTool(rule.getMigrationToolId()).execute(
				version.getFileRepresentation(), target, rule);
		if (info.isSuccessful()) {
			LOG.info("Migrated {} to {}", version.getElement().getName(), name);
			MigrationImpl migrated = new MigrationImpl(rule, ExecutionInformationImpl.copy(info), version, now, new Date(
					target.lastModified()), target, name);
			// the checksums and the DROID format, as the ingest gives a version
			Map<String, String> checksums = new HashMap<String, String>();
			for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
				// One checksum per ChecksumAlgorithm constant, keyed by its name. An exception
				// here propagates out of migrate and stops the remaining executions.
				checksums.put(alg.name(), new ChecksumCalculator().getChecksum(alg, target));
			}
			migrated.getProperties().setSystemProperties(checksums);
			migrated.getProperties().addFormat(new PropertyImpl("droid", new ValueImpl(Utilities.identify(target.getPath()))));
			version.addMigration(migrated);
			summary.incrementPreservedVersionsCount();
		} else {
			LOG.error("Migrating {} by rule {} failed: {}", version.getElement().getName(), rule.getName(),
					info.getErrorOutput());
			summary.addFailedMigration(execution);
		}
	}

	public Summary getSummary() {
		return summary;
	}

	public int getProgress() {
		return progress;
	}

	public void notifyUpdateListeners() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}

	public void addUpdateListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeUpdateListener(ChangeListener listener) {
		listeners.remove(listener);
	}
}
