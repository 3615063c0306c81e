/*
 * Saves a project in the background through the admin manager; if a workflow was given, it then
 * loads the project again by label, lets the workflow update its summary on the first copy found
 * and saves that copy. Progress from the manager arrives through stateChanged and is passed on as
 * "progress" property changes, and done fires "done" so listeners know the work has ended. The
 * result is always null.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Progressable;

import java.util.List;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* This class performs the Update in background
 * 
 */

 
public class UpdateWorker extends SwingWorker<Project, Void> implements ChangeListener{
	
	private AdminManagerImp adminMgr;
	private Project project;
	private WorkFlow workflow = null;
	
	public UpdateWorker(AdminManagerImp adminMgr, Project project, WorkFlow wf) {
		this.adminMgr = adminMgr;
		this.project = project;
		this.workflow = wf;
	}
	
	/**
	 * Overrides {@link SwingWorker#doInBackground()}
	 */
	@Override
	protected Project doInBackground() throws Exception {
		
		// Registers before the first save so progress events from that save reach stateChanged.
		adminMgr.addUpdateListener(this);
		adminMgr.updateProject(project);
		if (workflow != null) {
			List<Project> projects = adminMgr.loadProject(project.getLabel());
			if (projects != null && !projects.isEmpty()) {
				// Only the first project returned for the label is updated.
				Project db_p = projects.get(0);
				workflow.updateProjectSummary(db_p);
				adminMgr.updateProject(db_p);
			}
		}
		
		return null;
	}
	
	/**
	 * Overrides {@link SwingWorker#done()}
	 */
	@Override
    protected void done() {
		// Runs after doInBackground ends, even when it threw. With both values null the change is
		// still delivered, since listeners are only skipped for equal non-null values.
		firePropertyChange("done", null, null);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		if (o instanceof Progressable) {
			int progress = ((Progressable) o).getProgress();
			firePropertyChange("progress", null, Integer.valueOf(progress));
		}
	}
	
}
