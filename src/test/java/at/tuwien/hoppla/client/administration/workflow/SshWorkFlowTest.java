/*
 * Backs up, migrates, checks the media page, restores and validates storage with an SSH source or
 * an SSH medium. The other end is an Apache SSHD SFTP server on a free loopback port, whose
 * virtual file system is rooted at a temporary directory. startServer also starts the preservation
 * web service and writes a known-hosts file for the server's generated host key. Every SSH source
 * and medium built by access names that file, together with host, port, path and login. A file
 * under serverRoot appears to clients at the same relative path, so tests write source files and
 * inspect stored copies directly on the local disk. The GUI tests open ValidateStoragesDialog on
 * the event thread and drive it with the helpers from ValidateStoragesDialogTest.
 */
package at.tuwien.hoppla.client.administration.workflow;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.assertStoredVersion;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.element;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.files;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.folder;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.newDir;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.project;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.root;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.save;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.write;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.find;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.showResult;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.showing;
import static at.tuwien.hoppla.client.clientgui.ValidateStoragesDialogTest.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.clientgui.InvalidElementsDialog;
import at.tuwien.hoppla.client.clientgui.ValidateStoragesDialog;
import at.tuwien.hoppla.client.clientgui.projectwizard.StorageTableModel;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.treenodes.VersionNode;
import at.tuwien.hoppla.client.common.CharacterizationToolIDs;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;
import at.tuwien.hoppla.stubs.PreservationServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The storage workflow from an SSH source onto an SSH medium, against an SFTP server on loopback.
 */
public class SshWorkFlowTest {

    /**
     * One server shared by all tests, started and stopped once for the class.
     */
    private static SshServer server;
    private static PreservationServer webService;
    /**
     * The root of the server's virtual file system; a client path such as /backup maps to
     * serverRoot/backup.
     */
    private static File serverRoot;
    /**
     * Written once the host key exists; the knownHosts value of every access property points at
     * this file.
     */
    private static File knownHosts;

    @BeforeClass
    public static void startServer() throws Exception {
        serverRoot = newDir("sftp-server");
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 makes the server take a free port when it starts; getPort then gives the bound
        // port.
        server.setPort(0);
        // The host key is generated into a file beside serverRoot, outside the directory that
        // clients see.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(serverRoot.getParentFile(), "sftp-host.key").toPath()));
        // Only the one user name and password that access sends are accepted.
        server.setPasswordAuthenticator((user, password, session) -> "anna".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(serverRoot.toPath()));
        server.start();
        webService = new PreservationServer(new File("stubs/preservation-rules.txt"));
        // The preservation service is also started here, for the migration test; its URL is read
        // from this property.
        System.setProperty("hoppla.preservation.url", "http://127.0.0.1:" + webService.start(0) + "/preservation-server");
        // JSch accepts only a known host key: the medium and the source name this file
        KeyPair key = server.getKeyPairProvider().loadKeys(null).iterator().next();
        knownHosts = new File(serverRoot.getParentFile(), "sftp-known_hosts");
        // Because the port is not the default SSH port, the known-hosts entry must use the
        // bracketed [host]:port form.
        Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        webService.stop();
    }

    /** The access parameter of the SSH source and medium, as SSHConfiguration names them. */
    private static Property access(String path) {
        // Bundles host, port, path, login and the known-hosts file as named values of one
        // property. Tests differ only in path, which the source and each medium receive
        // separately.
        return new PropertyImpl("sshstorage", Arrays.<Value>asList(new ValueImpl("host", "127.0.0.1"),
                new ValueImpl("port", String.valueOf(server.getPort())), new ValueImpl("path", path),
                new ValueImpl("username", "anna"), new ValueImpl("password", "secret"),
                new ValueImpl("knownHosts", knownHosts.getPath())));
    }

    @Test
    public void backsUpAnSshFolderOntoAnSshMedium() throws Exception {
        // Files written under serverRoot/data/photos are what the SSH source sees at /data/photos.
        File notes = new File(serverRoot, "data/photos/notes.txt");
        write(notes, "shopping list\n");
        write(new File(serverRoot, "data/photos/trip/day1.txt"), "sunny\n");
        // The medium stores into /backup on the same server, under the label "server".
        StorageMedium medium = new DefaultStorageManager().createNewStorage(StoragePlugin.SSH, access("/backup"), "server");
        Project project = project(AcquisitionPlugin.SSH, "/", "/", access("/data/photos"), medium);

        backup(project);

        // Copies are stored under the medium's backup directory, then home, the host and the
        // source path.
        File stored = new File(serverRoot, "backup/home/127.0.0.1/data/photos");
        Set<String> first = files(stored);
        // The four files from the first backup are kept so they can be compared with the set after
        // the second backup.
        assertEquals(first.toString(), 4, first.size());
        // The element tree mirrors the remote path: a folder for the host, then one folder per
        // path segment.
        Folder photos = folder(folder(folder(root(project), "127.0.0.1"), "data"), "photos");
        File storedNotes = new File(stored, first.stream().filter(f -> f.startsWith("notes_")).findFirst().get());
        assertStoredVersion(element(photos, "notes.txt").getLastVersion(), storedNotes, CharacterizationToolIDs.JHOVE_ID);

        // The wait and the one-minute push forward give the rewritten file a modification time
        // clearly later than the one the first backup saw.
        Thread.sleep(1000);
        write(notes, "shopping list\nmilk\n");
        notes.setLastModified(notes.lastModified() + 60000);
        backup(reload(project));

        Set<String> added = files(stored);
        added.removeAll(first);
        // Only the changed notes.txt adds one stored file; day1.txt, which did not change, adds
        // none.
        assertEquals(1, added.size());
        assertTrue(added.toString(), added.iterator().next().startsWith("notes_"));
        // The element is looked up again from the project's root after the second backup, and it
        // now holds two versions.
        Element changed = element(folder(folder(folder(root(project), "127.0.0.1"), "data"), "photos"), "notes.txt");
        assertEquals(2, changed.getVersions().size());
    }

    @Test
    public void anSshMediumCountsAsUsedOnTheMediaPageOnceABackupWroteOntoIt() throws Exception {
        // The clientgui strings are loaded before any GUI model or dialog is built.
        LocaleUtil.setLocaleFileName("clientgui");
        File src = newDir("ssh-letters");
        write(new File(src, "letter.txt"), "dear anna\n");
        StorageMedium medium = new DefaultStorageManager().createNewStorage(StoragePlugin.SSH, access("/letters"), "server");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, medium);
        // Before any backup, row 0 of the table, the only medium, is not marked as used.
        assertFalse(new StorageTableModel(reload(project).getStorageMedia()).isMediumUsed(0));

        backup(project);

        // as after a restart: read back in a new database session
        AdminManagerImp.getInstance().getDBManagerImp().closeSession();
        assertTrue(new StorageTableModel(reload(project).getStorageMedia()).isMediumUsed(0));
    }

    @Test
    public void backupAndMigrateStoresOnAnSshMediumTheMigrationItOpensThen() throws Exception {
        File src = newDir("ssh-pictures");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", new File(src, "drawing.bmp"));
        StorageMedium medium = new DefaultStorageManager().createNewStorage(StoragePlugin.SSH, access("/pictures"), "server");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, medium);

        // the rules are chosen a second later than the ingest, as by a user; the stored names carry the time in seconds
        WorkFlow wf = WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(migration -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return true;
        });
        wf.setStorageMedia(new ArrayList<StorageMedium>(project.getStorageMedia()));
        wf.doWork(project);
        Project saved = save(project, wf);

        // The saved project has a single medium, the SSH one. It must be opened before the
        // migrated file is read from it, and closed afterwards.
        StorageMedium server = saved.getStorageMedia().iterator().next();
        server.openAccess();
        PreservationWorkFlowTest.assertMigratedToPng(element(root(saved), "drawing.bmp").getLastVersion(), saved);
        server.closeAccess();
    }

    @Test
    public void validateStoragesFindsEveryFileValidOnAnSshMediumWithARelativePath() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        File src = newDir("ssh-relative");
        write(new File(src, "letters/aunt.txt"), "dear aunt\n");
        write(new File(src, "notes/list.txt"), "shopping list\n");
        // a path relative to the SSH user's start directory
        StorageMedium medium = new DefaultStorageManager().createNewStorage(StoragePlugin.SSH, access("relative"), "server");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, medium);
        backup(project);
        final Project saved = reload(project);

        // invokeLater opens the dialog on the event thread, leaving the test thread free to wait
        // for it with showing.
        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, saved));
        ValidateStoragesDialog dialog = showing(ValidateStoragesDialog.class);
        JTable table = find(dialog, JTable.class);
        // Row 0, the only medium, is validated, and its result must be the localized Valid text.
        Object result = validate(table, 0);
        // Clicking the default button closes the dialog before the result is compared.
        SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getDefaultButton().doClick());
        assertEquals(LocaleUtil.getString("StorageValidation.Valid"), result);
    }

    @Test
    public void aCopyMissingOnTheSshMediumIsNotFoundThereAndTakenFromTheNextMedium() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        File src = newDir("ssh-readme");
        write(new File(src, "readme.txt"), "read me\n");
        StorageMedium medium = new DefaultStorageManager().createNewStorage(StoragePlugin.SSH, access("/readme"), "server");
        // The SSH medium comes first and a hard disk second, so each copy can be checked on its
        // own.
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, medium,
                hardDisk(newDir("ssh-readme-disk"), "disk"));
        backup(project);
        final Project saved = reload(project);
        // Deletes the stored readme_ copies from the SSH medium only, while the hard disk keeps
        // its copy.
        Files.walk(new File(serverRoot, "readme").toPath()).filter(p -> p.getFileName().toString().startsWith("readme_"))
                .forEach(p -> p.toFile().delete());

        // Open and Restore take the hard disk's copy
        VersionNode version = new VersionNode(element(root(saved), "readme.txt").getLastVersion(), "home");
        // Opening the file and restoring it both still succeed, and the restore writes exactly one
        // file.
        assertTrue(version.openManifestation(saved));
        File restored = newDir("ssh-restored");
        version.restore(saved, "home", restored.getPath());
        assertEquals(1, files(restored).size());

        // Validate Storages finds it missing on the SSH medium, and Show result lists it
        SwingUtilities.invokeLater(() -> ValidateStoragesDialog.showDialog(null, saved));
        ValidateStoragesDialog dialog = showing(ValidateStoragesDialog.class);
        JTable table = find(dialog, JTable.class);
        // Row 0 is the SSH medium, labelled "server", and it must now validate as not valid.
        assertEquals("server", table.getValueAt(0, 0));
        assertEquals(LocaleUtil.getString("StorageValidation.NotValid"), validate(table, 0));
        // Show result opens the list of invalid elements for row 0.
        InvalidElementsDialog result = showResult(table, 0);
        JTable invalid = find(result, JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            // on the event thread, as the table reads the path (over the medium's one channel)
            assertEquals(1, invalid.getRowCount());
            assertEquals("The file of readme.txt was not found", invalid.getValueAt(0, 2));
            assertTrue(invalid.getValueAt(0, 1).toString().contains("readme_"));
            result.dispose();
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }
}
