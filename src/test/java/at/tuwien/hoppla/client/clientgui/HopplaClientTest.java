/*
 * Drives the real application window over projects stored in the database. store saves projects
 * straight through AdminManagerImp, open starts HopplaClient.main and polls for a showing
 * MainPanel, and choose clicks menu items by their text. Swing access goes through the edt, find,
 * showing, await and click helpers shared with the other GUI tests. The window's remembered state
 * lives in a user preferences node, which the tests clear after use. close disposes every main
 * window after each test, so the next open finds only the new one.
 */
package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.await;
import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.button;
import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.click;
import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.edt;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.find;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.clientgui.backup.SelectStorageDialog;
import at.tuwien.hoppla.client.clientgui.util.GenericFrame;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionBrowser;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.utils.HopplaConstants;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/** The main window as HopplaClient.main opens it, over the stored projects (needs a display). */
public class HopplaClientTest {

    /**
     * The user preferences node of HopplaClient's package. The tests set, read and clear the keys
     * the client keeps between starts here.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(HopplaClient.class);

    private static ProjectImpl store(String description) {
        ProjectImpl project = new ProjectImpl();
        project.setLabel("main window " + System.nanoTime());
        project.setDescription(description);
        SourceImpl source = new SourceImpl("Pictures", null, AcquisitionPlugin.HD);
        source.setRootPath("/home/pictures");
        source.setRoot(new FolderImpl("pictures", "pictures", null));
        source.setAcquisitionConstraint(new ConstraintImpl());
        source.setIngestConstraint(new ConstraintImpl());
        project.getSources().add(source);
        // The session is closed after storing, as a save does, so the window's later load goes to
        // the database.
        AdminManagerImp.getInstance().updateProject(project);
        AdminManagerImp.getInstance().closeSession();
        return project;
    }

    /** Starts the program as its main does and waits for the main panel of its window. */
    private static MainPanel open() throws InterruptedException {
        // main may return before its window shows, so the panel is polled for up to 100 times 100
        // ms, about ten seconds.
        HopplaClient.main(new String[0]);
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows count, so windows already disposed by earlier tests are
                // skipped.
                MainPanel panel = w.isShowing() ? find(w, MainPanel.class) : null;
                if (panel != null) {
                    return panel;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the main window is not shown");
    }

    /** Chooses the item with the text in the menus of the panel's window, later, as it may open a modal dialog. */
    private static void choose(MainPanel panel, String text) throws Exception {
        // The menu bar is read on the event thread. Only the top-level items of each menu are
        // searched, not submenus.
        JMenuBar bar = edt(() -> ((JFrame) SwingUtilities.getWindowAncestor(panel)).getJMenuBar());
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component item : bar.getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    // invokeAndWait would block this thread while a modal dialog opened by the
                    // click is up, so the click is queued instead.
                    SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
                    return;
                }
            }
        }
        throw new AssertionError(text);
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
        // The combo box lists every stored project, including those left by other tests, so the
        // count is taken from the database.
        assertEquals(AdminManagerImp.getInstance().getAllProjects().size(), combo.getItemCount());
        // invokeAndWait makes sure the selection has been handled before the assertions read it.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(project.getLabel()));
        assertEquals(project.getLabel(), panel.getSelectedProject().getLabel());
        // The first text area of the panel shows the chosen project's description.
        assertEquals("holiday pictures", find(panel, JTextArea.class).getText());
    }

    /** -1 is stored when the program last ended with no project, and stays when it ends unasked after one is made. */
    @Test
    public void opensOnTheFirstProjectWhenTheStoredSelectionIsNoProject() throws Exception {
        store("first start");
        prefs.putInt("Main.LastSelectedProject", -1);
        try {
            // The stored -1 must fall back to index 0 rather than to no selection.
            assertEquals(0, open().getSelectedProjectIndex());
        } finally {
            prefs.remove("Main.LastSelectedProject");
        }
    }

    @Test
    public void propertiesStoresTheChosenComparatorAndTemporaryFolderAndShowsThemAgain() throws Exception {
        String checksum = LocaleUtil.getString("Properties.HashValueComparator");
        File tmp = new File("target/properties-" + System.nanoTime()).getCanonicalFile();
        // The current comparator and temporary folder are kept so the finally block can restore
        // them for other tests.
        Object comparator = HopplaPreferences.getProperty("hoppla.ingest.comparator");
        String tmpFolder = HopplaPreferences.getTmpFolderPath();
        MainPanel panel = open();
        try {
            choose(panel, LocaleUtil.getString("Main.Properties") + " ...");
            PropertiesDialog dialog = showing(PropertiesDialog.class);
            edt(() -> { find(dialog, JTextField.class).setText(tmp.getPath()); return null; });
            click(dialog, checksum);
            click(dialog, LocaleUtil.getString("General.OK"));
            // The dialog is given up to five seconds to close, so its saving is done before the
            // file is read.
            for (int i = 0; i < 100 && edt(dialog::isShowing); i++) {
                Thread.sleep(50);
            }
            Properties stored = new Properties();
            // The file is read directly, to check that OK wrote it and not only the values in
            // memory.
            try (InputStream in = new FileInputStream(new File(HopplaConstants.SETTINGS_FOLDER, HopplaConstants.PREFERENCES))) {
                stored.load(in);
            }
            assertEquals("at.tuwien.hoppla.client.ingest.comparator.HashValueComparator",
                    stored.getProperty("hoppla.ingest.comparator"));
            assertEquals(tmp.getPath(), stored.getProperty("hoppla.tmp_folder"));

            choose(panel, LocaleUtil.getString("Main.Properties") + " ...");
            PropertiesDialog again = showing(PropertiesDialog.class);
            assertEquals(tmp.getPath(), edt(() -> find(again, JTextField.class).getText()));
            // The search is limited to the second dialog, because the first one's radio button has
            // the same text.
            JRadioButton shown = await(JRadioButton.class,
                    b -> checksum.equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == again);
            assertTrue(edt(shown::isSelected));
            click(again, LocaleUtil.getString("General.Cancel"));
        } finally {
            HopplaPreferences.setProperty("hoppla.ingest.comparator", comparator, null);
            HopplaPreferences.changeTmpFolderPathTo(tmpFolder);
        }
    }

    /** View > Display log shows what is logged, Help > About the version; Exit keeps the window for the next start. */
    @Test
    public void displayLogAboutAndExitKeepTheWindowForTheNextStart() throws Exception {
        ProjectImpl chosen = store("chosen before exit");
        store("listed after it");
        String message = "written to the log panel " + System.nanoTime();
        Rectangle bounds = new Rectangle(40, 50, 900, 700);
        // started as main starts it, on the client kept here for its Exit
        HopplaClient client = edt(HopplaClient::new);
        Method getJFrame = HopplaClient.class.getDeclaredMethod("getJFrame");
        getJFrame.setAccessible(true);
        GenericFrame frame = edt(() -> (GenericFrame) getJFrame.invoke(client));
        edt(() -> { frame.setVisible(true); return null; });
        MainPanel panel = find(frame, MainPanel.class);
        try {
            choose(panel, LocaleUtil.getString("Main.DisplayLog"));
            // This waits for the log panel to be shown before anything is logged.
            await(LogPanel.class, p -> true);
            LoggerFactory.getLogger(HopplaClientTest.class).info(message);
            // The message must appear in a text area inside the log panel, not in any other text
            // area.
            await(JTextArea.class, t -> t.getText().contains(message) && SwingUtilities.getAncestorOfClass(LogPanel.class, t) != null);

            choose(panel, LocaleUtil.getString("Main.HelpAbout"));
            // The About label is the version caption and the version joined by one space.
            JLabel version = await(JLabel.class, l -> (LocaleUtil.getString("Main.HelpVersion") + " "
                    + LocaleUtil.getString("General.Version")).equals(l.getText()));
            click(SwingUtilities.getWindowAncestor(version), LocaleUtil.getString("General.OK"));

            edt(() -> {
                frame.setBounds(bounds);
                find(panel, JComboBox.class).setSelectedItem(chosen.getLabel());
                return null;
            });
            // Window managers may apply the new bounds late, so this polls up to five seconds
            // before preferences are stored.
            for (int i = 0; i < 100 && !edt(() -> frame.getNormalBounds().equals(bounds)); i++) {
                Thread.sleep(50);
            }
            // File > Exit stores the preferences, then ends the program (System.exit): the storing is run here
            Method store = HopplaClient.class.getDeclaredMethod("storeUserPreferences");
            store.setAccessible(true);
            edt(() -> store.invoke(client));
            edt(() -> { frame.dispose(); return null; });

            MainPanel next = open();
            Window window = SwingUtilities.getWindowAncestor(next);
            // The reopened window must take the bounds stored at exit, keep the log panel and
            // select the chosen project.
            assertEquals(bounds, edt(window::getBounds));
            assertNotNull(find(window, LogPanel.class));
            assertEquals(chosen.getLabel(), edt(() -> next.getSelectedProject().getLabel()));
        } finally {
            // Every key the client stored is removed, so later starts do not open with this
            // window's state.
            for (String key : prefs.keys()) {
                prefs.remove(key);
            }
        }
    }

    /** Every save clears the database session; the other projects of the list still serve their jobs after it. */
    @Test
    public void editViewAndBackupWorkOnAnotherProjectAfterASaveOfTheFirst() throws Exception {
        ProjectImpl first = store("saved");
        ProjectImpl second = store("used after the save");
        MainPanel panel = open();
        JComboBox<?> combo = find(panel, JComboBox.class);
        edt(() -> {
            combo.setSelectedItem(first.getLabel());
            // Saving the first project with no workflow clears the session before the second
            // project is used.
            panel.updateSelectedProject(null);
            combo.setSelectedItem(second.getLabel());
            return null;
        });
        // View, Backup and Edit each open a dialog on the second project, which checks that it
        // still loads after the session was cleared.
        SwingUtilities.invokeLater(button(panel, "btnView")::doClick);
        CollectionBrowser browser = showing(CollectionBrowser.class);
        edt(() -> { browser.dispose(); return null; });
        SwingUtilities.invokeLater(button(panel, "btnBackup")::doClick);
        click(showing(SelectStorageDialog.class), LocaleUtil.getString("General.Cancel"));
        choose(panel, LocaleUtil.getString("Main.EditProject"));
        JTextField name = await(JTextField.class, f -> second.getLabel().equals(f.getText()));
        // The wizard's cancel button has the literal text Cancel, and the confirmation it raises
        // is then answered with OK.
        click(SwingUtilities.getWindowAncestor(name), "Cancel");
        JOptionPane ask = await(JOptionPane.class, p -> true);
        edt(() -> { ask.setValue(JOptionPane.OK_OPTION); return null; });
    }
}
