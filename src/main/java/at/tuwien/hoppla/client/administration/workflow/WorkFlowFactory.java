/*
 * Builds the three workflow kinds behind the WorkFlow interface. The storage workflow is returned
 * as constructed, while the complete and archive-preservation workflows each get a new web-service
 * client and a tool manager built over that same client and the "tools" folder, the folder name
 * that CompleteWorkFlow's discovery saves to and rescans.
 */
package at.tuwien.hoppla.client.administration.workflow;

import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.ifs.hoppla.preservation.GrailsWebServiceClient;
import at.tuwien.ifs.hoppla.preservation.ToolManagerImpl;

public final class WorkFlowFactory {

	// Utility classes which are simply a collection of static members are not
	// considered for abstraction
	@SuppressWarnings("PMD.UseUtilityClass")
	private WorkFlowFactory() {
		// empty
	}

	/**
	 * Factory method for creating and returning a storage {@link WorkFlow}.
	 * 
	 * @return an implementation of {@link WorkFlow}
	 */
	public static WorkFlow createStorageWorkFlow() {
		// Storage-only backup runs without a web service or tool manager, so neither is set.
		return new StorageWorkFlow();
	}

	public static WorkFlow createCompleteWorkFlow() {
		// Both setters must run before doWork, because CompleteWorkFlow's discovery and
		// preservation steps call the tool manager directly.
		CompleteWorkFlow flow = new CompleteWorkFlow();
		WebService webService = new GrailsWebServiceClient("http://preservation-server.example:8180/preservation-server");
		flow.setToolManager(new ToolManagerImpl("tools", webService));
		flow.setWebService(webService);
		return flow;
	}

	public static WorkFlow createCompleteWorkFlowWithExecutionCallback(ExecutionCallback callback) {
		// A null callback leaves the constructor's default callback in place.
		CompleteWorkFlow flow = new CompleteWorkFlow(callback);
		WebService webService = new GrailsWebServiceClient("http://preservation-server.example:8180/preservation-server");
		flow.setToolManager(new ToolManagerImpl("tools", webService));
		flow.setWebService(webService);
		return flow;
	}

	public static WorkFlow createArchivePreservationWorkflow(ExecutionCallback callback) {
		// Gets the same web-service and tool-manager wiring as the complete workflow.
		ArchivePreservationWorkFlow flow = new ArchivePreservationWorkFlow(callback);
		WebService webService = new GrailsWebServiceClient("http://preservation-server.example:8180/preservation-server");
		flow.setToolManager(new ToolManagerImpl("tools", webService));
		flow.setWebService(webService);
		return flow;
	}

}
