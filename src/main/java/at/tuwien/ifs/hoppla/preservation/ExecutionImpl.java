package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.Execution;

/**
 * A version and the rule that migrates it; executable when the rule's tool is ready on this
 * machine.
 */
public class ExecutionImpl implements Execution {

	private final Version version;
	private final PARule rule;
	private final boolean executable;

	public ExecutionImpl(Version version, PARule rule, boolean executable) {
		this.version = version;
		this.rule = rule;
		this.executable = executable;
	}

	public Version getVersion() {
		return version;
	}

	public PARule getRule() {
		return rule;
	}

	public boolean isExecutable() {
		return executable;
	}
}
