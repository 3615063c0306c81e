package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.find;
import static org.junit.Assert.assertEquals;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The main window as HopplaClient.main opens it, over the stored projects (needs a display). */
public class HopplaClientTest {

    private final Preferences prefs = Preferences.userNodeForPackage(HopplaClient.class);

    private static ProjectImpl store(String description) {
        ProjectImpl project = new ProjectImpl();
        project.setLabel("main window " + System.nanoTime());
        project.setDescription(description);
        AdminManagerImp.getInstance().updateProject(project);
        AdminManagerImp.getInstance().closeSession();
        return project;
    }

    /** Starts the program as its main does and waits for the main panel of its window. */
    private static MainPanel open() throws InterruptedException {
        HopplaClient.main(new String[0]);
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                MainPanel panel = w.isShowing() ? find(w, MainPanel.class) : null;
                if (panel != null) {
                    return panel;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the main window is not shown");
    }

    @After
    public void close() {
        for (Window w : Window.getWindows()) {
            if (find(w, MainPanel.class) != null) {
                w.dispose();
            }
        }
    }

    @Test
    public void listsTheStoredProjectsAndShowsTheSummaryOfTheOneChosen() throws Exception {
        ProjectImpl project = store("holiday pictures");
        MainPanel panel = open();
        JComboBox<?> combo = find(panel, JComboBox.class);
        assertEquals(AdminManagerImp.getInstance().getAllProjects().size(), combo.getItemCount());
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(project.getLabel()));
        assertEquals(project.getLabel(), panel.getSelectedProject().getLabel());
        assertEquals("holiday pictures", find(panel, JTextArea.class).getText());
    }

    /** -1 is stored when the program last ended with no project, and stays when it ends unasked after one is made. */
    @Test
    public void opensOnTheFirstProjectWhenTheStoredSelectionIsNoProject() throws Exception {
        store("first start");
        prefs.putInt("Main.LastSelectedProject", -1);
        try {
            assertEquals(0, open().getSelectedProjectIndex());
        } finally {
            prefs.remove("Main.LastSelectedProject");
        }
    }
}
