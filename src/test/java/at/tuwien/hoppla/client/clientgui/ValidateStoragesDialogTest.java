/*
 * Helpers shared by GUI tests plus two tests of the Validate Storages dialog, built on projects
 * backed up through StorageWorkFlowTest's helpers. showing() and find() locate a shown window and
 * a component inside it. validate() and showResult() press the editor buttons of a row and then
 * poll the table, because validation finishes off the event thread and writes its result into the
 * table later. The dialog's table has the medium in column 0, Validate... in column 1, the result
 * text in column 2 and Show result... in column 3; column 3 becomes editable only while the row
 * has failures to show.
 */
package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.project;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > Validate Storages after a backup onto three hard disks, one damaged and one unplugged afterwards (needs a display). */
public class ValidateStoragesDialogTest {

    /**
     * Polls every open window up to 100 times, 100 ms apart (about 10 s), and returns the first
     * visible instance of the type; if none appears, it fails with the class's simple name.
     */
    public static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Depth-first search that also tests c itself, so find(window, JTable.class) returns the first
     * JTable in component order; it returns null when nothing matches.
     */
    public static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button that the cell's editor shows, as a click on the cell does. */
    static void press(JTable table, int row, int column) {
        // editCellAt installs the cell editor, whose component is the button, so this must run on
        // the event thread; callers wrap it in invokeAndWait.
        table.editCellAt(row, column);
        ((JButton) table.getEditorComponent()).doClick();
    }

    /** Validate... on a row; the validator's event writes the result after closing the progress dialog. */
    public static Object validate(JTable table, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> press(table, row, 1));
        // Waits up to 100 × 50 ms (about 5 s) while the row still shows the not-validated text;
        // after a timeout it returns that text, so the caller's assertion fails.
        for (int i = 0; i < 100 && table.getValueAt(row, 2).equals(LocaleUtil.getString("StorageValidation.NotValidated")); i++) {
            Thread.sleep(50);
        }
        return table.getValueAt(row, 2);
    }

    /** Show result... on a row, once the validator's event has written the damaged files (off the event thread). */
    public static InvalidElementsDialog showResult(JTable table, int row) throws Exception {
        // Show result... becomes editable only once the failures are written, so this waits up to
        // about 5 s for that before clicking.
        for (int i = 0; i < 100 && !table.isCellEditable(row, 3); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> press(table, row, 3));
        return showing(InvalidElementsDialog.class);
    }

    @Test
    public void reportsTheDamagedAndTheDeletedFileOfOneMediumAndTheOtherValid() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(ValidateStoragesDialogTest.class);
        File dir = new File("target/validate-" + System.nanoTime()).getCanonicalFile();
        File src = new File(dir, "pictures");
        new File(src, "letters").mkdirs();
        Files.write(new File(src, "notes.txt").toPath(), "shopping list\n".getBytes());
        Files.write(new File(src, "letters/aunt.txt").toPath(), "dear aunt\n".getBytes());
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null,
                hardDisk(new File(dir, "diskA"), "diskA"), hardDisk(new File(dir, "diskB"), "diskB"),
                hardDisk(new File(dir, "diskC"), "diskC"));
        backup(project);
        final Project backedUp = reload(project);
        // The backup stores each file under a name beginning with its original name and "_", e.g.
        // aunt.txt as aunt_…, which is how the copies on diskA are found.
        Path damaged = Files.walk(new File(dir, "diskA").toPath())
                .filter(p -> p.getFileName().toString().startsWith("aunt_")).findFirst().get();
        Files.write(damaged, "dear uncle\n".getBytes());
        Path deleted = Files.walk(new File(dir, "diskA").toPath())
                .filter(p -> p.getFileName().toString().startsWith("notes_")).findFirst().get();
        Files.delete(deleted);
        // diskC is not plugged in
        File unplugged = new File(dir, "diskC");
        // Renaming the folder away after the backup makes every file of diskC missing, while the
        // project still lists the medium.
        assertTrue(unplugged.renameTo(new File(dir, "diskC.away")));

        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, backedUp));
        final ValidateStoragesDialog dialog = showing(ValidateStoragesDialog.class);
        final JTable table = find(dialog, JTable.class);
        assertEquals("diskA", table.getValueAt(0, 0));
        assertEquals(LocaleUtil.getString("StorageValidation.NotValid"), validate(table, 0));
        InvalidElementsDialog result = showResult(table, 0);
        JTable invalid = find(result, JTable.class);
        assertEquals(2, invalid.getRowCount());
        // The order of the two failures is not fixed, so the row of aunt.txt is found by name and
        // the deleted file is taken as the other row.
        int row = invalid.getValueAt(0, 0).equals("aunt.txt") ? 0 : 1;
        assertEquals(damaged.toString(), invalid.getValueAt(row, 1));
        assertEquals("notes.txt", invalid.getValueAt(1 - row, 0));
        assertEquals(deleted.toString(), invalid.getValueAt(1 - row, 1));
        assertEquals("The file of notes.txt was not found", invalid.getValueAt(1 - row, 2));
        SwingUtilities.invokeAndWait(() -> result.dispose());
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), validate(table, 1));
        // A valid medium has no failures, so its Show result... cell stays disabled.
        assertFalse(table.isCellEditable(1, 3));

        // every file of the unplugged medium is not found, at the path where the medium keeps it
        assertEquals(LocaleUtil.getString("StorageValidation.NotValid"), validate(table, 2));
        InvalidElementsDialog missing = showResult(table, 2);
        JTable notFound = find(missing, JTable.class);
        assertEquals(2, notFound.getRowCount());
        for (int r = 0; r < 2; r++) {
            String name = (String) notFound.getValueAt(r, 0);
            String onDiskB = Files.walk(new File(dir, "diskB").toPath()).map(Path::toString)
                    .filter(p -> p.contains(File.separator + name.replace(".txt", "_"))).findFirst().get();
            assertEquals(onDiskB.replace("diskB", "diskC"), notFound.getValueAt(r, 1));
            assertEquals("The file of " + name + " was not found", notFound.getValueAt(r, 2));
        }
        SwingUtilities.invokeAndWait(() -> {
            missing.dispose();
            // The default button closes the Validate Storages dialog, so no window is left for the
            // next test.
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    @Test
    public void aMediumValidatedAgainAfterItsFileIsPutBackShowsValidAndNoOldResult() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(ValidateStoragesDialogTest.class);
        File dir = new File("target/revalidate-" + System.nanoTime()).getCanonicalFile();
        File src = new File(dir, "pictures");
        new File(src, "letters").mkdirs();
        Files.write(new File(src, "letters/aunt.txt").toPath(), "dear aunt\n".getBytes());
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(new File(dir, "disk"), "disk"));
        backup(project);
        final Project backedUp = reload(project);
        Path stored = Files.walk(new File(dir, "disk").toPath())
                .filter(p -> p.getFileName().toString().startsWith("aunt_")).findFirst().get();
        // The stored copy is moved out rather than deleted, so it can be moved back unchanged
        // before the second validation.
        Path away = Files.move(stored, new File(dir, "aunt.away").toPath());

        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, backedUp));
        final ValidateStoragesDialog dialog = showing(ValidateStoragesDialog.class);
        final JTable table = find(dialog, JTable.class);
        assertEquals(LocaleUtil.getString("StorageValidation.NotValid"), validate(table, 0));

        // the file is put back and the medium validated again
        Files.move(away, stored);
        // Validation is started directly instead of through validate(), because the row already
        // shows NotValid and validate() only waits while it shows the not-validated text.
        SwingUtilities.invokeAndWait(() -> press(table, 0, 1));
        // Waits up to about 5 s for Show result... to turn off, which is the sign that the second
        // validation has cleared the old failures.
        for (int i = 0; i < 100 && table.isCellEditable(0, 3); i++) {
            Thread.sleep(50);
        }
        Object result = table.getValueAt(0, 2);
        boolean showResultEnabled = table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3).isEnabled();
        // The result and the button state are read before closing, and the dialog is closed before
        // asserting, so a failing assertion does not leave the dialog open.
        SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getDefaultButton().doClick());
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), result);
        assertFalse("Show result still enabled with the old failures", showResultEnabled);
        assertFalse(table.isCellEditable(0, 3));
    }
}
