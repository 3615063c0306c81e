/*
 * Drives the Tool Admin dialog over the discovery searcher's services and compares each row with
 * whether the tool's command is actually executable on this machine. setUp loads the GUI's locale
 * strings and gets the searcher; open() shows the dialog asynchronously and then polls until its
 * table exists, and press() clicks Search... or OK through the root pane's default button. The
 * first test ticks the removal checkbox of row 0 and checks that this survives into the
 * preferences and the tool manager. The second test points an uninstalled tool at a script written
 * by hand. Each test records the preference keys it sets in keys and clears them in a finally
 * block.
 */
package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.find;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.ifs.hoppla.preservation.ToolManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** File > Tool Admin on the tools of discovery/linux.xml (needs a display). */
public class ToolAdminDialogTest {

    private Searcher searcher;
    /**
     * Preference keys written during a test, so that its finally block can remove them again;
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> keys = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        searcher = SearchFactory.getSearcher();
    }

    /** Whether the tool's command is a program in one of its listed folders or on the PATH. */
    private static boolean installed(Service s) {
        // The service's own folders are joined to the command as they are, while each PATH entry
        // gets a "/" added, so a command "tar" and a PATH entry "/bin" give "/bin/tar".
        List<String> dirs = new ArrayList<String>(s.getPaths());
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            dirs.add(dir + "/");
        }
        for (String dir : dirs) {
            if (new File(dir + s.getCommand()).canExecute()) {
                return true;
            }
        }
        return false;
    }

    private Service service(Object id) {
        // get() throws when no service has this id, which fails the test rather than returning
        // null.
        return searcher.getServices().stream().filter(s -> s.getId().equals(id)).findFirst().get();
    }

    private JTable open() throws Exception {
        // The dialog is shown with invokeLater rather than invokeAndWait, since showDialog may
        // block while the dialog is open; showing() then polls for the window.
        SwingUtilities.invokeLater(() -> ToolAdminDialog.showDialog(null));
        return find(showing(ToolAdminDialog.class), JTable.class);
    }

    /** Presses Search... (the default button) or OK beside it. */
    private static void press(JTable table, boolean search) throws Exception {
        JButton searchButton = SwingUtilities.getRootPane(table).getDefaultButton();
        // OK is taken as the second child of the panel that holds Search..., so this depends on
        // the order of the buttons in that panel.
        JButton button = search ? searchButton : (JButton) searchButton.getParent().getComponent(1);
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    private static String found(boolean yes) {
        return LocaleUtil.getString(yes ? "Tools.FoundYes" : "Tools.FoundNo");
    }

    @Test
    public void findsTheInstalledToolsAndKeepsTheRemovedOneOutOfTheToolManager() throws Exception {
        JTable table = open();
        assertEquals(searcher.getServices().size(), table.getRowCount());
        Set<String> kept = new TreeSet<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            Service s = service(table.getValueAt(row, 0));
            assertEquals(s.getName(), found(installed(s)), table.getValueAt(row, 4));
            // Row 0 is the tool that gets removed below, so it is left out of the expected tool
            // manager ids even when it is installed.
            if (installed(s) && row > 0) {
                kept.add(s.getId());
            }
        }
        String removed = (String) table.getValueAt(0, 0);
        keys.add(HopplaPreferences.PATOOL_DESLECT_KEY + removed);
        try {
            SwingUtilities.invokeAndWait(() -> {
                table.editCellAt(0, 5);
                ((JCheckBox) table.getEditorComponent()).doClick();
            });
            // OK straight after the tick, with the checkbox still being edited
            press(table, false);
            assertEquals("true", HopplaPreferences.getProperty(HopplaPreferences.PATOOL_DESLECT_KEY + removed));

            // the workflows' discovery saves what is found, and the tool manager leaves out the removed tool
            String folder = "target/tools-" + System.nanoTime();
            // A fresh folder name, made unique with nanoTime, keeps earlier saved tools out of the
            // ToolManagerImpl read below.
            assertTrue(SearchFactory.save(searcher.search(searcher.getServices()), folder));
            Set<String> known = new TreeSet<String>();
            for (Long id : new ToolManagerImpl(folder, null).getToolIds()) {
                known.add(String.valueOf(id));
            }
            assertEquals(kept, known);
        } finally {
            keys.forEach(k -> HopplaPreferences.getPreferences().clearProperty(k));
        }
    }

    @Test
    public void searchFindsAToolAtThePathTypedInItsRow() throws Exception {
        JTable table = open();
        int missing = 0;
        // Walks down to the first row whose tool is not installed; the test needs at least one
        // such tool in the list.
        while (installed(service(table.getValueAt(missing, 0)))) {
            missing++;
        }
        final int row = missing;
        Service tool = service(table.getValueAt(row, 0));
        File dir = new File("target/by-hand-" + System.nanoTime()).getCanonicalFile();
        dir.mkdirs();
        File program = new File(dir, tool.getCommand());
        Files.write(program.toPath(), ("#!/bin/sh\necho '" + tool.getParseStrings().get(0) + "'\n").getBytes());
        program.setExecutable(true);
        keys.add(HopplaPreferences.PATOOL_KEY + tool.getId());
        try {
            // Search... straight after typing, with the Path cell still being edited
            SwingUtilities.invokeAndWait(() -> {
                table.editCellAt(row, 3);
                ((JTextField) table.getEditorComponent()).setText(dir.getPath());
            });
            press(table, true);
            assertEquals(found(true), table.getValueAt(row, 4));
            // stored as typed, without a trailing separator
            assertEquals(dir + File.separator, searcher.search(searcher.getServices(), tool.getId()).getDirectory());
        } finally {
            keys.forEach(k -> HopplaPreferences.getPreferences().clearProperty(k));
            // The dialog is only disposed here, after the preference has been cleared.
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(table).dispose());
        }
    }
}
