package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;

import java.util.List;

/**
 * The executions of one migration. The list is the executor's own, so an execution a callback
 * removes from it is not run.
 */
public class MigrationExecutionImpl implements MigrationExecution {

	private final List<Execution> executions;

	public MigrationExecutionImpl(List<Execution> executions) {
		this.executions = executions;
	}

	public List<Execution> getExecutions() {
		return executions;
	}
}
