package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * SwingWorker thread for recovering a collection. 
 *
 */
public class RecoveryWorker extends SwingWorker<Collection<String>, Void> implements ChangeListener {
	/**
	 * A worker restores the selected nodes to path in the background. It returns the files that
	 * failed and forwards node progress as property changes.
	 */
	private Collection<CollectionNode> selectedNodes = null;
	private String path = null;
	private Project project = null;
	
	public RecoveryWorker(Collection<CollectionNode> selectedNodes,
			String path, Project project) {
		super();
		this.selectedNodes = selectedNodes;
		this.path = path;
		this.project = project;
	}

	/**
	 * Override method from SwingWorker that does the exactly job of the thread, i.e. recovering a collection. 
	 * @return List of not properly recovered files.
	 */
	@Override
	protected Collection<String> doInBackground()  {
		Collection<String> retVal = new Vector<String>();
		long counter = 0;
		// Collect the storage media of all selected nodes, which are opened during recovery
		HashSet<StorageMedium> media = new HashSet<StorageMedium>();
		// Counting also registers this worker as a listener on every node. Both happen before
		// resetProgress so the total is known first.
		for(CollectionNode node: selectedNodes) {
			counter += calculateFilesToRecover(node);
			// The set collapses storage media shared by several nodes, so each medium is opened
			// and closed once.
			media.addAll(node.getStorageMedia());
		}
		try {
			MiscUtils.openAccessToStorageMedia(media);
			CollectionNode.resetProgress(counter);
			for(CollectionNode node: selectedNodes) {
				String source = CollectionNode.getSourceName(node);
				node.restore(project, source, path);
			}
		} finally {
			MiscUtils.closeAccessToStorageMedia(media);
		}
		// The failure list is static state of CollectionNode.
		if(!CollectionNode.getFailedRecoveryList().isEmpty()) {
			retVal.addAll(CollectionNode.getFailedRecoveryList());
		}
		return retVal;
	}
	
	/**
	 * Recursive method that traverses the whole tree to count the number of files.
	 * It also adds listeners to nodes as feedback about progress.
	 * @param n Tree node of a collection. 
	 * @return Number of files of children, versions and migrations.
	 */
	private long calculateFilesToRecover(CollectionNode n) {
		long retVal = 0;
		for(CollectionNode child: n.getChildren()) {
			retVal += calculateFilesToRecover(child);
		}
		retVal += n.getNrVersions()+n.getNrMigrations();
		n.addUpdateListener(this);
		return retVal;
	}
	
	
	@Override
	protected void done() {
		// This signals completion to property listeners. The result is left to get().
		firePropertyChange("done", null, null);
	}

	/**
	 * Receive current progress and forward to user interface
	 * @param e ChangeEvent whose source reports the progress.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		if(o instanceof Progressable) {
			int progress = ((Progressable)o).getProgress();
			// The old value is null, so every report is fired even if the progress is unchanged.
			firePropertyChange("progress", null, progress);
		}
	}

}
