/*
 * Shared Swing helpers that the other GUI tests import (edt, search, showing, await, click,
 * button), plus two tests of the main panel's workflow buttons. startServers runs once per class:
 * it starts the preservation web service from a rules file on a free port and an IMAP server
 * holding one mail for anna, and puts both ports into system properties. stopServers stops both
 * servers and clears the properties. The tests put a MainPanel in a new JFrame and go through the
 * dialog chain of SelectStorageDialog, the mail password prompt and WorkflowDialog, adding
 * MigrationRulesDialog and MigrationDialog for migrations. They then check the files on the media
 * and the project summary.
 */
package at.tuwien.hoppla.client.clientgui;

import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.clientgui.backup.MigrationDialog;
import at.tuwien.hoppla.client.clientgui.backup.MigrationRulesDialog;
import at.tuwien.hoppla.client.clientgui.backup.SelectStorageDialog;
import at.tuwien.hoppla.client.clientgui.backup.UpdateWorker;
import at.tuwien.hoppla.client.clientgui.backup.WFSummaryDialog;
import at.tuwien.hoppla.client.clientgui.backup.WorkflowDialog;
import at.tuwien.hoppla.client.clientgui.projectwizard.PnlMailAccount;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionBrowser;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;
import at.tuwien.hoppla.stubs.PreservationServer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Backup..., Migrate... and Backup and migrate... of the main window on a project with a picture folder and a
 * mailbox, against a mail server and the preservation web service stand-in on loopback (needs a display).
 */
public class MainPanelBackupMigrateTest {

    private static PreservationServer webService;
    private static GreenMail mail;

    @BeforeClass
    public static void startServers() throws Exception {
        webService = new PreservationServer(new File("stubs/preservation-rules.txt"));
        // start(0) picks a free port and returns it, so the URL is built from the port actually
        // bound.
        System.setProperty("hoppla.preservation.url", "http://127.0.0.1:" + webService.start(0) + "/preservation-server");
        mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.IMAP }));
        mail.start();
        System.setProperty("mail.imap.port", String.valueOf(mail.getImap().getPort()));
        // The password "secret" set here is the one start later types into the prompt.
        mail.setUser("anna@localhost", "anna", "secret").deliver(GreenMailUtil.createTextEmail("anna@localhost",
                "bob@localhost", "holiday", "see you", mail.getImap().getServerSetup()));
    }

    @AfterClass
    public static void stopServers() {
        webService.stop();
        mail.stop();
        System.clearProperty("hoppla.preservation.url");
        System.clearProperty("mail.imap.port");
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        // The callable runs on the event thread while this thread waits. get rethrows a failure of
        // it wrapped in an ExecutionException. This must not be called from the event thread,
        // because invokeAndWait refuses that.
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> test) {
        // Only showing components match. The search is depth-first, so the first match in
        // component order wins.
        if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) {
            return type.cast(c);
        }
        // Owned windows are not children of a container, which is why showing walks
        // Window.getWindows itself.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                T t = search(w, type, test);
                if (t != null) {
                    return t;
                }
            }
            // With no match this returns null, which lets callers assert that something is not
            // shown.
            return null;
        });
    }

    /** Waits (the workflows take a while) for a showing component of the type that passes the test. */
    static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
        // 1200 tries of 100 ms give about two minutes, enough for a workflow run.
        for (int i = 0; i < 1200; i++) {
            T found = showing(type, test);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends Window> T await(Class<T> type) throws Exception {
        return await(type, w -> true);
    }

    static JButton button(MainPanel panel, String name) {
        // This matches the component name, such as "btnBackup", not the label. It returns null
        // when no such button is showing.
        return search(panel, JButton.class, b -> name.equals(b.getName()));
    }

    /** Clicks the enabled button with the text in the window, later, as it may open a modal dialog. */
    static void click(Window window, String text) throws Exception {
        AbstractButton b = await(AbstractButton.class,
                x -> x.isEnabled() && text.equals(x.getText()) && SwingUtilities.getWindowAncestor(x) == window);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Sets the checkbox of the table row whose text in the column holds the part. */
    private static void check(JTable table, int column, String part, boolean checked) throws Exception {
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (String.valueOf(table.getValueAt(row, column)).contains(part)) {
                    // Column 0 holds the checkbox, and only the first row whose text contains the
                    // part is set. A missing part surfaces from edt wrapped in an
                    // ExecutionException.
                    table.setValueAt(checked, row, 0);
                    return null;
                }
            }
            throw new AssertionError(part);
        });
    }

    /** Starts a workflow with the button, on the named media of the two, giving the mailbox's password. */
    private static WorkflowDialog start(JButton button, String... media) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        SelectStorageDialog storages = await(SelectStorageDialog.class);
        JTable table = find(storages, JTable.class);
        // Both media are set either way, so a check left over from an earlier run cannot add a
        // medium.
        check(table, 1, "diskA", Arrays.asList(media).contains("diskA"));
        check(table, 1, "diskB", Arrays.asList(media).contains("diskB"));
        click(storages, LocaleUtil.getString("General.OK"));
        PnlMailAccount account = await(PnlMailAccount.class, p -> true);
        JOptionPane prompt = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, account);
        // The username comes from the stored access parameters, and only the password has to be
        // entered.
        assertEquals("anna", edt(account::getUsername));
        edt(() -> {
            account.setPassword("secret");
            // Not saving the password keeps the next workflow asking for it again.
            account.setSavePwd(false);
            // Setting the value on the option pane closes the prompt as if OK were pressed.
            prompt.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        return await(WorkflowDialog.class);
    }

    /**
     * Waits for the workflow's end with its message and presses OK, which saves the project and shows it
     * again; the dialog is disposed when that is done.
     */
    private static void finish(WorkflowDialog dialog) throws Exception {
        await(JLabel.class, l -> SwingUtilities.getWindowAncestor(l) == dialog
                && l.getText().contains(LocaleUtil.getString("Backup.Completed")));
        click(dialog, LocaleUtil.getString("General.OK"));
        // This waits up to a minute for the dialog to be disposed, which happens only after the
        // save is done.
        for (int i = 0; i < 600 && edt(dialog::isDisplayable); i++) {
            Thread.sleep(100);
        }
    }

    /** The number of files of the format in the summary's format table. */
    private static String files(MainPanel panel, String format) throws Exception {
        JTable formats = find(find(panel, ProjectSummary.class), JTable.class);
        return edt(() -> {
            for (int row = 0; row < formats.getRowCount(); row++) {
                // Column 0 holds the format and column 1 its count. A format not listed gives
                // null.
                if (format.equals(formats.getValueAt(row, 0))) {
                    return String.valueOf(formats.getValueAt(row, 1));
                }
            }
            return null;
        });
    }

    /** Which of the files are on the medium (stored under their name with a time stamp). */
    private static List<String> stored(File disk, String... names) throws Exception {
        // Removing "_digits_digits" turns a stored name such as a_<n>_<n>.bmp back into a.bmp. A
        // name stored twice stays in the list twice, so the list comparisons also catch duplicate
        // copies.
        return Files.walk(disk.toPath()).map(p -> p.getFileName().toString().replaceAll("_\\d+_\\d+", ""))
                .filter(n -> Arrays.asList(names).contains(n)).sorted().collect(Collectors.toList());
    }

    @Test
    public void backupMigrateAndBackupAndMigrateStoreOnTheChosenMediumWhatTheUserLeftChecked() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(MainPanelBackupMigrateTest.class);
        File dir = new File("target/mainpanel-" + System.nanoTime()).getCanonicalFile();
        File pictures = new File(dir, "pictures");
        pictures.mkdirs();
        for (String name : new String[] { "a.bmp", "b.bmp", "c.gif" }) {
            // substring(2) of "a.bmp" gives "bmp", so each picture is written in the format its
            // extension names.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), name.substring(2), new File(pictures, name));
        }
        // the project as the wizard makes it: a picture folder, a mailbox whose password is not saved, two hard disks
        ProjectImpl project = new ProjectImpl();
        project.setLabel("main panel " + System.nanoTime());
        SourceImpl folder = new SourceImpl("Pictures", null, AcquisitionPlugin.HD);
        folder.setRootPath(pictures.getPath());
        folder.setRoot(new FolderImpl(pictures.getName(), pictures.getName(), null));
        MailParameters access = new MailParameters(null);
        access.setRootFolder("INBOX");
        access.setHost("127.0.0.1");
        access.setUsername("anna");
        // An empty password that is not saved makes every workflow ask for it.
        access.setPassword("");
        access.setSavePassword(false);
        SourceImpl mailbox = new SourceImpl("Mail", access.getParameters(), AcquisitionPlugin.MAIL);
        mailbox.setRootPath("INBOX");
        mailbox.setRoot(new FolderImpl("INBOX", "INBOX", null));
        for (SourceImpl source : new SourceImpl[] { folder, mailbox }) {
            source.setAcquisitionConstraint(new ConstraintImpl());
            source.setIngestConstraint(new ConstraintImpl());
            project.getSources().add(source);
        }
        for (String disk : new String[] { "diskA", "diskB" }) {
            new File(dir, disk).mkdirs();
            project.getStorageMedia().add(new DefaultStorageManager().createNewStorage(StoragePlugin.HD, new PropertyImpl(
                    "hdstorage", Arrays.<Value>asList(new ValueImpl("rootPath", new File(dir, disk).getPath()))), disk));
        }
        UpdateWorker save = new UpdateWorker(AdminManagerImp.getInstance(), project, null);
        save.execute();
        save.get();

        MainPanel panel = edt(() -> {
            JFrame frame = new JFrame();
            MainPanel p = new MainPanel(AdminManagerImp.getInstance(), frame);
            for (Project q : p.getProjectList()) {
                if (q.getLabel().equals(project.getLabel())) {
                    p.selectProject(q);
                }
            }
            frame.add(p);
            frame.pack();
            frame.setVisible(true);
            return p;
        });

        // Backup... onto diskA
        finish(start(button(panel, "btnBackup"), "diskA"));
        // Two of the three pictures are bmp.
        assertEquals("2", files(panel, "bmp"));
        assertEquals(Arrays.asList("a.bmp", "b.bmp", "c.gif"), stored(new File(dir, "diskA"), "a.bmp", "b.bmp", "c.gif"));
        assertTrue(Files.walk(new File(dir, "diskA/Mail").toPath()).anyMatch(p -> p.toString().endsWith(".txt")));
        long smallest = panel.getSelectedProject().getProjectSummary().getSmallestElementSize();
        // The smallest size is kept to show that the migration run leaves it unchanged.
        assertTrue(smallest > 0);

        // Migrate... on both disks: the gif rule unchecked, b.bmp unchecked in the bmp rule's details; asked once
        WorkflowDialog migrate = start(button(panel, "btnMigrate"), "diskA", "diskB");
        MigrationRulesDialog rules = await(MigrationRulesDialog.class);
        JTable ruleTable = find(rules, JTable.class);
        // There are two rules, one for bmp and one for gif.
        assertEquals(2, (int) edt(ruleTable::getRowCount));
        check(ruleTable, 1, "gif", false);
        // The bmp rule's row is looked up because the order of the rows is not fixed.
        int bmp = edt(() -> String.valueOf(ruleTable.getValueAt(0, 1)).contains("bmp") ? 0 : 1);
        Rectangle cell = edt(() -> ruleTable.getCellRect(bmp, 8, false));
        // A press and release are dispatched on the details cell in column 8 to open that rule's
        // file list.
        SwingUtilities.invokeLater(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                ruleTable.dispatchEvent(new MouseEvent(ruleTable, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, cell.x + 2, cell.y + 2, 1,
                        false, MouseEvent.BUTTON1));
            }
        });
        MigrationDialog files = await(MigrationDialog.class);
        // "/b_" matches b.bmp's stored name, so only it is unchecked.
        check(find(files, JTable.class), 1, "/b_", false);
        click(files, LocaleUtil.getString("General.OK"));
        // After b.bmp is left out, column 6 of the bmp rule shows 1 file, for a.bmp alone.
        await(JTable.class, t -> t == ruleTable && "1".equals(t.getValueAt(bmp, 6)));
        assertNull("the details open once", showing(MigrationDialog.class, d -> true));
        click(rules, LocaleUtil.getString("General.OK"));
        // This waits for whichever comes first, a second rules dialog or the completion label.
        // Getting the label shows the rules were asked for once although two media were chosen.
        Component next = await(Component.class, c -> c instanceof MigrationRulesDialog && c != rules
                || c instanceof JLabel && SwingUtilities.getWindowAncestor(c) == migrate
                && ((JLabel) c).getText().contains(LocaleUtil.getString("Backup.Completed")));
        assertTrue("the rules are asked for once", next instanceof JLabel);
        click(migrate, LocaleUtil.getString("Backup.Details"));
        WFSummaryDialog summary = await(WFSummaryDialog.class);
        // The summary dialog must fit within the screen height.
        assertTrue(summary.getHeight() <= Toolkit.getDefaultToolkit().getScreenSize().height);
        click(summary, LocaleUtil.getString("General.OK"));
        finish(migrate);
        assertEquals(2, panel.getSelectedProject().getProjectSummary().getProfiles().size());
        // only the migration is written on diskA, whose originals are not copied again
        assertEquals(Arrays.asList("a.bmp", "a.png", "b.bmp", "c.gif"),
                stored(new File(dir, "diskA"), "a.bmp", "a.png", "b.bmp", "b.png", "c.gif", "c.png"));
        // diskB, chosen for the first time, gets the migrated original too, where a Backup puts it (Validate below)
        assertEquals(Arrays.asList("a.bmp", "a.png"),
                stored(new File(dir, "diskB"), "a.bmp", "a.png", "b.bmp", "b.png", "c.gif", "c.png"));
        // a run with no new file leaves the smallest size; the medium's metadata names the copies on it,
        // Validate Storages finds both media valid and View collection opens, with the migration
        assertEquals(smallest, panel.getSelectedProject().getProjectSummary().getSmallestElementSize());
        for (Path xml : Files.walk(new File(dir, "diskA/Pictures").toPath())
                .filter(p -> p.endsWith("hoppla_directoryInfo.xml")).collect(Collectors.toList())) {
            // Each manifestation fileName in diskA's directory-info files must exist next to that
            // file.
            Matcher copy = Pattern.compile("<manifestation [^>]*fileName=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(xml)));
            while (copy.find()) {
                assertTrue(copy.group(1), xml.resolveSibling(copy.group(1)).toFile().isFile());
            }
        }
        Project migrated = panel.getSelectedProject();
        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, migrated));
        ValidateStoragesDialog validate = await(ValidateStoragesDialog.class);
        JTable media = find(validate, JTable.class);
        // The first row is diskA, and both media must check as valid.
        assertEquals("diskA", edt(() -> media.getValueAt(0, 0)));
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), ValidateStoragesDialogTest.validate(media, 0));
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), ValidateStoragesDialogTest.validate(media, 1));
        SwingUtilities.invokeAndWait(validate::dispose);
        SwingUtilities.invokeLater(button(panel, "btnView")::doClick);
        CollectionBrowser browser = await(CollectionBrowser.class);
        SwingUtilities.invokeAndWait(browser::dispose);

        // Backup and migrate... of a new picture and a note smaller than all onto diskB
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", new File(pictures, "d.bmp"));
        // The one-byte note becomes the smallest element, which the summary must report as 1.
        Files.write(new File(pictures, "e.txt").toPath(), "e".getBytes());
        WorkflowDialog complete = start(button(panel, "btnBackupMigrate"), "diskB");
        click(await(MigrationRulesDialog.class), LocaleUtil.getString("General.OK"));
        finish(complete);
        assertEquals("3", files(panel, "bmp"));
        assertEquals(1, panel.getSelectedProject().getProjectSummary().getSmallestElementSize());
        assertEquals(Arrays.asList("d.bmp", "d.png"), stored(new File(dir, "diskB"), "d.bmp", "d.png"));
        // Only diskB was chosen, so diskA must not get the new picture or its migration.
        assertEquals(Arrays.asList(), stored(new File(dir, "diskA"), "d.bmp", "d.png"));
    }

    @Test
    public void closingTheMailPasswordPromptAbortsTheBackupLikeCancel() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(MainPanelBackupMigrateTest.class);
        MailParameters access = new MailParameters(null);
        access.setRootFolder("INBOX");
        access.setHost("127.0.0.1");
        access.setUsername("anna");
        access.setSavePassword(false);
        // The password is left unset and not saved, so the backup has to ask for it.
        Project project = StorageWorkFlowTest.project(AcquisitionPlugin.MAIL, "INBOX", "INBOX", access.getParameters(),
                StorageWorkFlowTest.hardDisk(StorageWorkFlowTest.newDir("closed-prompt"), "diskA"));
        MainPanel panel = edt(() -> {
            JFrame frame = new JFrame();
            MainPanel p = new MainPanel(AdminManagerImp.getInstance(), frame);
            p.getProjectList().stream().filter(q -> q.getLabel().equals(project.getLabel())).forEach(p::selectProject);
            frame.add(p);
            frame.pack();
            frame.setVisible(true);
            return p;
        });

        SwingUtilities.invokeLater(button(panel, "btnBackup")::doClick);
        SelectStorageDialog storages = await(SelectStorageDialog.class);
        check(find(storages, JTable.class), 1, "diskA", true);
        click(storages, LocaleUtil.getString("General.OK"));
        Window prompt = SwingUtilities.getWindowAncestor(await(PnlMailAccount.class, p -> true));
        // the prompt's window close control
        edt(() -> { prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)); return null; });
        // No workflow dialog may appear after the prompt is closed.
        assertNull("no backup starts", showing(WorkflowDialog.class, d -> true));
        SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(panel)::dispose);
    }
}
