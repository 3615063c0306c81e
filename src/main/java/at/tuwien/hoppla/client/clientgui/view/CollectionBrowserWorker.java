/*
 * Builds a CollectionBrowser for a project on a SwingWorker background thread and relays build
 * progress and completion to property-change listeners.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Progressable;

import java.awt.Frame;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CollectionBrowserWorker extends SwingWorker<CollectionBrowser, Void> implements ChangeListener {
    private Frame parent = null;
    private boolean modal = false;
    private Project project = null;

    public CollectionBrowserWorker(Frame parent, boolean modal, Project project) {
        this.parent = parent;
        this.modal = modal;
        this.project = project;
    }

    @Override
    protected CollectionBrowser doInBackground() throws Exception {
        // Passes itself as a ChangeListener, so progress the browser reports while it is being
        // built arrives in stateChanged.
        return new CollectionBrowser(parent, modal, project, this);
    }

    @Override
    protected void done() {
        firePropertyChange("done", null, null); //$NON-NLS-1$
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object o = e.getSource();
        if(o instanceof Progressable) {
            // Only sources that implement Progressable are read. Because the old value is null,
            // each report fires, even when the progress value repeats.
            int progress = ((Progressable)o).getProgress();
            firePropertyChange("progress", null, progress); //$NON-NLS-1$
        }
    }

}
