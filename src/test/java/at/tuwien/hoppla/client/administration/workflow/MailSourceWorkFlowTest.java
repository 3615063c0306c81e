/*
 * Backs up mailboxes with the storage workflow, against a GreenMail server that starts once for
 * the class on free IMAP and POP3 ports, and uses the shared StorageWorkFlowTest helpers. The
 * server and the two mail.*.port system properties are shared by the whole class: startServer sets
 * them, stopServer clears them, and every test relies on them because the mail source gives only a
 * host. One test delivers a message, runs a backup, delivers another message and backs up the
 * reloaded project, checking which files are added. The other test checks that a rejected login
 * fails the workflow before anything reaches the medium.
 */
package at.tuwien.hoppla.client.administration.workflow;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.assertStoredVersion;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.element;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.files;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.newDir;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The storage workflow on a mail source, against a mail server on loopback.
 */
public class MailSourceWorkFlowTest {

    /**
     * All tests share one server, and each test registers its own user on it, so the mailboxes
     * stay apart.
     */
    private static GreenMail server;

    @BeforeClass
    public static void startServer() {
        // dynamicPort moves both protocols to free ports instead of the fixed test ports, so a
        // port already in use cannot stop the class from running.
        server = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.IMAP, ServerSetupTest.POP3 }));
        server.start();
        // the mail source names only the host; JavaMail takes the ports from these settings
        System.setProperty("mail.imap.port", String.valueOf(server.getImap().getPort()));
        System.setProperty("mail.pop3.port", String.valueOf(server.getPop3().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("mail.imap.port");
        System.clearProperty("mail.pop3.port");
    }

    /**
     * Builds a message with two parts: a text body that names the attachment, and an attachment
     * whose content includes subject, so each message stores a different file. saveChanges writes
     * the headers that follow from the content before the message is delivered.
     */
    private static MimeMessage message(String subject, String attachment) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom("bob@localhost");
        message.setSubject(subject);
        message.setSentDate(new Date());
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("see " + attachment);
        parts.addBodyPart(text);
        MimeBodyPart file = new MimeBodyPart();
        file.setText("flour, sugar, " + subject);
        file.setFileName(attachment);
        file.setDisposition(Part.ATTACHMENT);
        parts.addBodyPart(file);
        message.setContent(parts);
        message.saveChanges();
        return message;
    }

    /** The mail source as the wizard's mail dialog makes it. */
    private static Project project(String protocol, String user, String password, File disk) {
        // MailParameters is filled in field by field and turned into the source's parameter
        // property with getParameters.
        MailParameters access = new MailParameters(null);
        access.setRootFolder("INBOX");
        access.setHost("127.0.0.1");
        access.setProtocol(protocol);
        access.setUsername(user);
        access.setPassword(password);
        // The source's path and name are both INBOX, and its only medium is a hard disk in the
        // given directory, labelled "disk".
        return StorageWorkFlowTest.project(AcquisitionPlugin.MAIL, "INBOX", "INBOX", access.getParameters(), hardDisk(disk, "disk"));
    }

    @Test
    public void backsUpAPop3Mailbox() throws Exception {
        String protocol = "pop3";
        GreenMailUser user = server.setUser(protocol + "@localhost", protocol, "secret");
        user.deliver(message("cake", "cake.txt"));
        File disk = newDir(protocol + "-medium");
        // The protocol string is used as the login name and in the medium's directory name, so
        // each protocol gets its own user and its own directory.
        Project project = project(protocol, protocol, "secret", disk);

        backup(project);

        // Stored files land under home/INBOX on the hard-disk medium.
        File stored = new File(disk, "home/INBOX");
        Set<String> first = files(stored);
        // One message with one attachment yields four stored files. This first set is kept so it
        // can be compared with the set after the second backup.
        assertEquals(first.toString(), 4, first.size());
        Folder root = root(project);
        // The root holds one element, and the attachment is an element of the root's first
        // subfolder.
        assertEquals(1, root.getCollectionElements().size());
        Folder attachments = root.getCollectionFolders().iterator().next();
        // The attachment's stored file name contains its base name followed by an underscore,
        // which is how "cake_" picks out its copy.
        File cake = new File(stored, first.stream().filter(f -> f.contains("cake_")).findFirst().get());
        assertStoredVersion(element(attachments, "cake.txt").getLastVersion(), cake);

        user.deliver(message("pie", "pie.txt"));
        // The second backup runs on the project as read back from the database, not on the object
        // used for the first run.
        backup(StorageWorkFlowTest.reload(project));

        Set<String> added = files(stored);
        added.removeAll(first);
        // Subtracting the first set leaves exactly three new files, and one of them must belong to
        // the pie attachment.
        assertEquals(added.toString(), 3, added.size());
        assertTrue(added.toString(), added.stream().anyMatch(f -> f.contains("pie_")));
        // root(project) reads the root again, and it now holds both messages as elements.
        assertEquals(2, root(project).getCollectionElements().size());
    }

    @Test
    public void reportsAWrongPasswordBeforeStoringAnything() throws Exception {
        // The server knows this user with the password "secret", but the project below logs in
        // with "guess", so authentication must fail.
        server.setUser("eve@localhost", "eve", "secret");
        File disk = newDir("wrong-password-medium");
        try {
            backup(project("imap", "eve", "guess", disk));
            fail();
        } catch (WorkflowException e) {
            // The WorkflowException's message must carry the authentication failure text.
            assertTrue(e.getMessage(), e.getMessage().contains("Authentication failed"));
        }
        // The medium has no home directory, so nothing was stored before the failure.
        assertFalse(new File(disk, "home").exists());
    }
}
