/*
 * Drives the project wizard from the test thread much as a user would, using the main window's own
 * entry points. Helpers poll the showing windows for a component, click buttons through
 * invokeLater, and answer option panes, so that a modal dialog never blocks the test thread. The
 * single test starts an IMAP server (GreenMail) and an SFTP server (Apache SSHD) on free loopback
 * ports and writes a known_hosts line for the SFTP host key. It then builds a project with three
 * sources and two media, saves it through UpdateWorker and checks the reloaded copy, edits and
 * saves it again, and finally opens a new wizard and cancels it. The fields result and closed
 * carry the wizard's outcome from the event thread to the test thread, and the one-element array
 * keeps a single wizard across all three runs.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.backup.UpdateWorker;
import at.tuwien.hoppla.client.clientgui.config.AttributePanel;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.TextSlider;
import at.tuwien.hoppla.client.utils.PropertyMap;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > New Project and Edit Project as the main window runs them: the wizard's pages, the source
 * and storage dialogs, the connection tests against a mail server and an SFTP server on loopback,
 * saving through UpdateWorker (needs a display).
 */
public class ProjectWizardTest {

    /**
     * Holds the host key file, the SFTP root, the photos folder and the disk medium's root, and
     * JUnit deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written on the event thread once the wizard returns and read on the test thread, hence
     * volatile; it stays null after Cancel.
     */
    private volatile Project result;

    /**
     * Reset by showWizard before each run and set on the event thread only after getProject has
     * filled result, so awaitClosed never reads a stale project.
     */
    private volatile boolean closed;

    /** Runs what may open a modal dialog later, and waits until it has run or opened it. */
    private static void later(Runnable r) throws Exception {
        // invokeLater keeps a click that opens a modal dialog from blocking the caller.
        SwingUtilities.invokeLater(r);
        // The empty task queued behind r also runs while r is blocked in a modal dialog, because a
        // modal dialog keeps dispatching events, so the wait ends in both cases.
        edt(() -> null);
    }

    /**
     * Depth-first walk that leaves out root itself and collects only showing components, so
     * components on hidden pages or in hidden windows never match.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                found.add(type.cast(c));
            }
            // Recurses into every container, even a hidden one; its children fail isShowing
            // anyway.
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** Waits for a showing component of the type (a button with the text), newest window first. */
    private static <T extends Component> T await(Class<T> type, String text) throws Exception {
        // Up to 300 tries with a 50 ms pause between them, about 15 seconds, before the
        // AssertionError.
        for (int i = 0; i < 300; i++) {
            T t = edt(() -> {
                List<Window> windows = Arrays.asList(Window.getWindows());
                // With the list in creation order, reversing it searches a dialog opened last
                // before the wizard beneath it, which may hold a component of the same type.
                Collections.reverse(windows);
                for (Window w : windows) {
                    for (T c : all(w, type)) {
                        // A text is only given together with a button type, since the cast assumes
                        // one; with null text the first match wins.
                        if (text == null || text.equals(((AbstractButton) c).getText())) {
                            return c;
                        }
                    }
                }
                return null;
            });
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + " " + text);
    }

    private static void click(String text) throws Exception {
        AbstractButton b = await(AbstractButton.class, text);
        later(b::doClick);
    }

    /** Answers the message or question shown and returns its text. */
    private static String answer(int option) throws Exception {
        JOptionPane pane = await(JOptionPane.class, null);
        // Setting the pane's value closes its dialog and makes that value the answer; it runs
        // later because the dialog is modal.
        later(() -> pane.setValue(option));
        // The message is read after the answer is sent, so the pane stays the same object even
        // though its dialog is closing.
        return String.valueOf(pane.getMessage());
    }

    /** Fills the configuration dialog's fields by attribute id. */
    private static void fillConfig(Map<String, String> values) throws Exception {
        // Waits for one attribute panel and then fills every showing panel under the same parent;
        // an id missing from the map passes null to setAttributeValue.
        AttributePanel first = await(AttributePanel.class, null);
        edt(() -> {
            for (AttributePanel p : all(first.getParent(), AttributePanel.class)) {
                p.setAttributeValue(values.get(p.getAd().getID()));
            }
            return null;
        });
    }

    private static void addSource(AcquisitionPlugin access) throws Exception {
        click(LocaleUtil.getString("General.Add"));
        JTable table = await(JTable.class, null);
        edt(() -> {
            // Add appends a row, so the new source is the last row; its access type is set in
            // model column 1 and the row is selected so that Edit... opens it.
            int row = table.getRowCount() - 1;
            table.getModel().setValueAt(access, row, 1);
            table.setRowSelectionInterval(row, row);
            return null;
        });
        click(LocaleUtil.getString("General.Edit") + "...");
    }

    /** Runs the wizard as File > New Project (null) and Edit Project do, the first time or again. */
    private void showWizard(ProjectWizard[] wiz, Project project) {
        // Reset before the task is queued, so a true left over from the previous run cannot end
        // awaitClosed early.
        closed = false;
        SwingUtilities.invokeLater(() -> {
            // The first run builds the wizard, and later runs reuse it with showWizard. The test
            // reads getProject right after either call, so it relies on both calls returning only
            // once the wizard has closed.
            if (wiz[0] == null) {
                wiz[0] = new ProjectWizard();
            } else {
                wiz[0].showWizard(project);
            }
            result = wiz[0].getProject();
            closed = true;
        });
    }

    private void awaitClosed() throws Exception {
        // Polls for up to 200 × 50 ms, about 10 seconds, and returns without failing if closed is
        // still false.
        for (int i = 0; i < 200 && !closed; i++) {
            Thread.sleep(50);
        }
    }

    /** Finishes the wizard and saves its project as the main window does. */
    private Project finishAndSave(String name) throws Exception {
        click("Finish");
        awaitClosed();
        // Saves as the main window does. get() waits for the worker to finish and rethrows its
        // failure wrapped in an ExecutionException.
        UpdateWorker w = new UpdateWorker(AdminManagerImp.getInstance(), result, null);
        w.execute();
        w.get();
        // The session is closed before loading by name, and get(0) takes the first project
        // returned for that name.
        AdminManagerImp.getInstance().closeSession();
        return AdminManagerImp.getInstance().loadProject(name).get(0);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, and the socket is closed again so that the
        // server can bind to the port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void projectWithThreeSourcesAndTwoMediaIsMadeSavedAndEdited() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        int imap = freePort();
        GreenMail mail = new GreenMail(new ServerSetup(imap, "127.0.0.1", "imap"));
        mail.start();
        mail.setUser("anna@localhost", "anna", "secret");
        // mail.imap.port is the JavaMail property for the IMAP port, so the mail source's
        // connection test reaches this server instead of the default port.
        System.setProperty("mail.imap.port", String.valueOf(imap));
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(tmp.newFile("hostkey").toPath());
        sshd.setKeyPairProvider(keys);
        // Only the user anna with the password secret can log in, which are the credentials in
        // config below.
        sshd.setPasswordAuthenticator((user, password, session) -> "anna".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        File sftpRoot = tmp.newFolder("sftp");
        new File(sftpRoot, "docs").mkdir();
        new File(sftpRoot, "backup").mkdir();
        // SFTP paths resolve under sftpRoot, so /docs and /backup are the two folders created just
        // above.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
        sshd.start();
        // JSch takes the host key from ~/.ssh/known_hosts
        File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        knownHosts.getParentFile().mkdirs();
        // known_hosts writes a host on a non-default port as [host]:port, followed by the public
        // key of the pair the provider generated.
        Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + sshd.getPort() + " "
                + PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
        // Shared between the SSH source and the two media; the path key is changed for each use,
        // and rootPath is added for the disk.
        Map<String, String> config = new HashMap<String, String>();
        config.put("host", "127.0.0.1");
        config.put("port", String.valueOf(sshd.getPort()));
        config.put("username", "anna");
        config.put("password", "secret");
        File photos = tmp.newFolder("photos");
        // nanoTime keeps the name unique across runs, because the wizard refuses a name that is
        // already stored.
        String name = "Family " + System.nanoTime();

        // The finally block stops both servers and clears the port property even when an assertion
        // fails.
        try {
            // File > New Project: an empty name is refused
            ProjectWizard[] wiz = new ProjectWizard[1];
            showWizard(wiz, null);
            click("Next >");
            assertEquals(LocaleUtil.getString("Wizard.MissingProjectName"), answer(JOptionPane.OK_OPTION));
            JTextField projectName = await(JTextField.class, null);
            edt(() -> { projectName.setText(name); return null; });
            click("Next >");

            // an HD source with a filter (minimum size, an extension) and an excluded folder
            addSource(AcquisitionPlugin.HD);
            PnlSourceParameters hd = await(PnlSourceParameters.class, null);
            edt(() -> {
                hd.setLabel("Photos");
                hd.setRoot(photos.getPath());
                hd.setExcludedFolders(new ArrayList<String>(Arrays.asList(photos.getPath() + "/tmp")));
                return null;
            });
            // Opens the filter dialog. Its spinner sets a 10-byte minimum size, and Select opens
            // the extension list, where only jpg stays checked.
            click(LocaleUtil.getString("Wizard.SourceFilter"));
            JSpinner minSize = await(JSpinner.class, null);
            edt(() -> { minSize.setValue(10L); return null; });
            click(LocaleUtil.getString("General.Select") + " ...");
            CheckboxPanel extensions = await(CheckboxPanel.class, null);
            edt(() -> {
                for (JCheckBox box : all(extensions, JCheckBox.class)) {
                    box.setSelected("jpg".equals(box.getText()));
                }
                return null;
            });
            // Three OKs close the extension list, the filter dialog and then the source dialog,
            // innermost first.
            click(LocaleUtil.getString("General.OK"));
            click(LocaleUtil.getString("General.OK"));
            click(LocaleUtil.getString("General.OK"));

            // a mail source; its connection test reaches the mail server with the typed password, not to be saved
            addSource(AcquisitionPlugin.MAIL);
            PnlSourceParameters mailSource = await(PnlSourceParameters.class, null);
            PnlMailServer server = await(PnlMailServer.class, null);
            PnlMailAccount account = await(PnlMailAccount.class, null);
            edt(() -> {
                mailSource.setLabel("Mail");
                mailSource.setRoot("INBOX");
                server.setHostname("127.0.0.1");
                account.setUsername("anna");
                account.setPassword("secret");
                // With the password not saved, the stored mail access has an empty password, as
                // checked further down.
                account.setSavePwd(false);
                return null;
            });
            click(LocaleUtil.getString("Wizard.TestMailConfig"));
            assertEquals(LocaleUtil.getString("Wizard.ConfigOK"), answer(JOptionPane.OK_OPTION));
            click(LocaleUtil.getString("General.OK"));

            // an SSH source; its configuration check reaches the SFTP server
            addSource(AcquisitionPlugin.SSH);
            // The label field is the first text field in the newest window; Source Access then
            // opens the configuration dialog.
            JTextField sshLabel = await(JTextField.class, null);
            edt(() -> { sshLabel.setText("Server"); return null; });
            click(LocaleUtil.getString("Wizard.SourceAccess"));
            config.put("path", "/docs");
            fillConfig(config);
            click(LocaleUtil.getString("Wizard.CheckConfiguration"));
            assertEquals(LocaleUtil.getString("Wizard.ConfigOK"), answer(JOptionPane.OK_OPTION));
            // The first OK closes the configuration dialog and the second the source dialog; Next
            // then goes to the media page.
            click(LocaleUtil.getString("General.OK"));
            click(LocaleUtil.getString("General.OK"));
            click("Next >");

            // an SSH and an HD medium, configured through the configuration column
            click(LocaleUtil.getString("General.Add"));
            click(LocaleUtil.getString("General.Add"));
            JTable media = await(JTable.class, null);
            edt(() -> {
                // Row 0 becomes the SSH medium Remote. Row 1, Disk, keeps the type a new row gets,
                // which the later check expects to be HD.
                media.setValueAt("Remote", 0, 0);
                media.setValueAt(StoragePlugin.SSH, 0, 1);
                media.setValueAt("Disk", 1, 0);
                return null;
            });
            config.put("path", "/backup");
            // Each dialog takes only the ids of its own panels, so path serves the SSH medium and
            // rootPath the disk.
            config.put("rootPath", tmp.newFolder("disk").getPath());
            // The dialog of row 0 and then row 1 is opened by a click in column 2. The y position
            // is row 0's cell plus row × cell height, so row 1 is clicked at cell.y + 2 +
            // cell.height, assuming all rows are the same height.
            for (int row = 0; row < 2; row++) {
                Rectangle cell = edt(() -> media.getCellRect(0, 2, true));
                MouseEvent e = new MouseEvent(media, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2,
                        cell.y + 2 + row * cell.height, 1, false, MouseEvent.BUTTON1);
                // The click opens a modal dialog, so it is dispatched through later.
                later(() -> media.dispatchEvent(e));
                fillConfig(config);
                click(LocaleUtil.getString("General.OK"));
            }
            // a medium selected, as the last source is
            edt(() -> { media.setRowSelectionInterval(1, 1); return null; });
            click("Next >");

            // preservation levels: Finish refuses a level that is no number; Image at 0.5
            List<TextSlider> levels = edt(() -> all(media.getTopLevelAncestor(), TextSlider.class));
            JTextField text = edt(() -> all(levels.get(0), JTextField.class).get(0));
            edt(() -> { text.setText("abc"); return null; });
            click("Finish");
            assertEquals(LocaleUtil.getString("Wizard.InvalidLevel"), answer(JOptionPane.OK_OPTION));
            edt(() -> {
                text.setText("1.0");
                // The second slider is the one that the check on Image below reads as 0.5.
                levels.get(1).setValue(0.5);
                return null;
            });
            Project stored = finishAndSave(name);
            assertEquals(3, stored.getSources().size());
            Source photosSource = stored.getSource("Photos");
            assertEquals(photos.getPath(), photosSource.getRootPath());
            assertEquals(photos.getPath() + "/tmp", photosSource.getExcludedSubFolders().iterator().next());
            assertEquals(10L, photosSource.getAcquisitionConstraint().getMinSize());
            assertEquals("jpg", photosSource.getAcquisitionConstraint().getFileTypes().iterator().next()
                    .getValues().iterator().next().getValue());
            MailParameters mailAccess = new MailParameters(stored.getSource("Mail").getSourceAccessParameter());
            assertEquals("127.0.0.1", mailAccess.getHost());
            // An empty string, because saving the password was turned off in the mail dialog.
            assertEquals("", mailAccess.getPassword());
            assertEquals("/docs", new PropertyMap(stored.getSource("Server").getSourceAccessParameter()).get("path"));
            // the SSH acquisition keeps the files of /docs under the folder of the host, in the root "/"
            assertEquals("/", stored.getSource("Server").getRootPath());
            // Checks the media in the stored order: Remote first, then Disk.
            Iterator<StorageMedium> it = stored.getStorageMedia().iterator();
            StorageMedium remote = it.next();
            assertEquals("Remote", remote.getLabel());
            assertEquals("/backup", new PropertyMap(remote.getConfig()).get("path"));
            StorageMedium disk = it.next();
            assertEquals("Disk", disk.getLabel());
            assertEquals(StoragePlugin.HD, disk.getType());
            assertEquals(0.5, stored.getUserProfile().getMediaTypeImportance().get("Image"), 0.0);

            // File > Edit Project shows the stored values and saves a change
            showWizard(wiz, stored);
            JTextField shownName = await(JTextField.class, null);
            assertEquals(name, edt(shownName::getText));
            JTextArea description = await(JTextArea.class, null);
            edt(() -> { description.setText("photos, mail and the server"); return null; });
            // Passes the unchanged sources page to reach the media page.
            click("Next >");
            click("Next >");
            // the used disk below the unused SSH medium: its Remove and Type stay locked after the
            // SSH row is removed, and a new row's stay open
            JTable editedMedia = await(JTable.class, null);
            AbstractButton remove = await(AbstractButton.class, LocaleUtil.getString("General.Remove"));
            edt(() -> { editedMedia.setRowSelectionInterval(1, 1); return null; });
            assertFalse(edt(remove::isEnabled));
            edt(() -> { editedMedia.setRowSelectionInterval(0, 0); return null; });
            click(LocaleUtil.getString("General.Remove"));
            // After the remove, the disk is row 0 and the new row is row 1.
            click(LocaleUtil.getString("General.Add"));
            edt(() -> { editedMedia.setRowSelectionInterval(0, 0); return null; });
            assertFalse(edt(remove::isEnabled));
            assertFalse(edt(() -> editedMedia.isCellEditable(0, 1)));
            edt(() -> { editedMedia.setRowSelectionInterval(1, 1); return null; });
            assertTrue(edt(remove::isEnabled));
            assertTrue(edt(() -> editedMedia.isCellEditable(1, 1)));
            click(LocaleUtil.getString("General.Remove"));
            click("Next >");
            // Saves the edit: the new description, all three sources kept, and Disk as the only
            // medium.
            stored = finishAndSave(name);
            assertEquals("photos, mail and the server", stored.getDescription());
            assertEquals(3, stored.getSources().size());
            assertEquals("Disk", stored.getStorageMedia().iterator().next().getLabel());
            assertEquals(1, stored.getStorageMedia().size());

            // File > New Project again: a name in use (in any case) is refused; Cancel asks and
            // gives no project
            showWizard(wiz, null);
            JTextField newName = await(JTextField.class, null);
            // The upper-case form of the stored name is refused as well, so the check ignores
            // case.
            edt(() -> { newName.setText(name.toUpperCase()); return null; });
            click("Next >");
            assertEquals(LocaleUtil.getString("Wizard.NonUniqueProjectName"), answer(JOptionPane.OK_OPTION));
            // nothing is selected in the tables the earlier wizards used: Edit... and Remove start disabled
            edt(() -> { newName.setText(name + " 2"); return null; });
            click("Next >");
            assertFalse(edt(await(AbstractButton.class, LocaleUtil.getString("General.Edit") + "...")::isEnabled));
            assertFalse(edt(await(AbstractButton.class, LocaleUtil.getString("General.Remove"))::isEnabled));
            // The same source label as in the stored project is accepted here.
            addSource(AcquisitionPlugin.HD);
            PnlSourceParameters second = await(PnlSourceParameters.class, null);
            edt(() -> { second.setLabel("Photos"); second.setRoot(photos.getPath()); return null; });
            click(LocaleUtil.getString("General.OK"));
            click("Next >");
            assertFalse(edt(await(AbstractButton.class, LocaleUtil.getString("General.Remove"))::isEnabled));
            // Cancel asks for confirmation; after OK the wizard closes and getProject gives null.
            click("Cancel");
            assertEquals(LocaleUtil.getString("General.AskCancel"), answer(JOptionPane.OK_OPTION));
            awaitClosed();
            assertNull(result);
        } finally {
            sshd.stop();
            mail.stop();
            System.clearProperty("mail.imap.port");
        }
    }
}
