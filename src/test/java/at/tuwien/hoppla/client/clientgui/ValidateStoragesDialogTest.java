package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.project;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** File > Validate Storages after a backup onto two hard disks, one damaged afterwards (needs a display). */
public class ValidateStoragesDialogTest {

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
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

    static <T extends Component> T find(Component c, Class<T> type) {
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
        table.editCellAt(row, column);
        ((JButton) table.getEditorComponent()).doClick();
    }

    /** Validate... on a row; the validator's event writes the result after closing the progress dialog. */
    static Object validate(JTable table, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> press(table, row, 1));
        for (int i = 0; i < 100 && table.getValueAt(row, 2).equals(LocaleUtil.getString("StorageValidation.NotValidated")); i++) {
            Thread.sleep(50);
        }
        return table.getValueAt(row, 2);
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
                hardDisk(new File(dir, "diskA"), "diskA"), hardDisk(new File(dir, "diskB"), "diskB"));
        backup(project);
        final Project backedUp = reload(project);
        Path damaged = Files.walk(new File(dir, "diskA").toPath())
                .filter(p -> p.getFileName().toString().startsWith("aunt_")).findFirst().get();
        Files.write(damaged, "dear uncle\n".getBytes());
        Path deleted = Files.walk(new File(dir, "diskA").toPath())
                .filter(p -> p.getFileName().toString().startsWith("notes_")).findFirst().get();
        Files.delete(deleted);

        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, backedUp));
        final ValidateStoragesDialog dialog = showing(ValidateStoragesDialog.class);
        final JTable table = find(dialog, JTable.class);
        assertEquals("diskA", table.getValueAt(0, 0));
        assertEquals(LocaleUtil.getString("StorageValidation.NotValid"), validate(table, 0));
        // the event writes the damaged files just after the result, off the event thread
        for (int i = 0; i < 100 && !table.isCellEditable(0, 3); i++) {
            Thread.sleep(50);
        }
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), validate(table, 1));
        assertFalse(table.isCellEditable(1, 3));
        SwingUtilities.invokeAndWait(() -> press(table, 0, 3));
        InvalidElementsDialog result = showing(InvalidElementsDialog.class);
        JTable invalid = find(result, JTable.class);
        assertEquals(2, invalid.getRowCount());
        int row = invalid.getValueAt(0, 0).equals("aunt.txt") ? 0 : 1;
        assertEquals(damaged.toString(), invalid.getValueAt(row, 1));
        assertEquals("notes.txt", invalid.getValueAt(1 - row, 0));
        assertEquals(deleted.toString(), invalid.getValueAt(1 - row, 1));
        assertEquals("The file of notes.txt was not found", invalid.getValueAt(1 - row, 2));
        SwingUtilities.invokeAndWait(() -> {
            result.dispose();
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }
}
