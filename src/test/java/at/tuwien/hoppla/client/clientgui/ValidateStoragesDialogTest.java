package at.tuwien.hoppla.client.clientgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.administration.workflow.WorkFlowFactory;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.backup.UpdateWorker;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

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

    private static Project save(Project project, WorkFlow wf) throws Exception {
        UpdateWorker worker = new UpdateWorker(AdminManagerImp.getInstance(), project, wf);
        worker.execute();
        worker.get();
        return AdminManagerImp.getInstance().loadProject(project.getLabel()).get(0);
    }

    private static StorageMedium hardDisk(File root, String label) {
        root.mkdirs();
        return new DefaultStorageManager().createNewStorage(StoragePlugin.HD,
                new PropertyImpl("hdstorage", Arrays.<Value>asList(new ValueImpl("rootPath", root.getPath()))), label);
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
        ProjectImpl project = new ProjectImpl();
        project.setLabel("validate " + System.nanoTime());
        SourceImpl source = new SourceImpl("home", null, AcquisitionPlugin.HD);
        source.setRootPath(src.getPath());
        source.setRoot(new FolderImpl(src.getName(), src.getName(), null));
        source.setAcquisitionConstraint(new ConstraintImpl());
        source.setIngestConstraint(new ConstraintImpl());
        project.getSources().add(source);
        project.getStorageMedia().add(hardDisk(new File(dir, "diskA"), "diskA"));
        project.getStorageMedia().add(hardDisk(new File(dir, "diskB"), "diskB"));
        Project saved = save(project, null);
        WorkFlow wf = WorkFlowFactory.createStorageWorkFlow();
        wf.setStorageMedia(new ArrayList<StorageMedium>(saved.getStorageMedia()));
        wf.doWork(saved);
        final Project backedUp = save(saved, wf);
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
