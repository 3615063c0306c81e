/*
 * Runs the migration workflows built by WorkFlowFactory against a preservation web service on a
 * free loopback port, whose URL reaches the client through the hoppla.preservation.url system
 * property. Each test builds a project from generated BMP files on a fresh hard-disk medium with
 * project, and runs a workflow through run, which sets the media, calls doWork and saves. It then
 * reads the results back with lastVersion or assertMigratedToPng. Tests that change the service
 * URL or a tool preference put the old value back in a finally block, because both are
 * process-wide and later tests depend on them. The cases are: an execution removed by the
 * callback, a file the tool cannot convert, a deselected tool, an unreachable service, and a
 * missing medium.
 */
package at.tuwien.hoppla.client.administration.workflow;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.newDir;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.exceptions.WorkflowException;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.hoppla.client.utils.Utilities;
import at.tuwien.hoppla.stubs.PreservationServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs Backup & Migrate... and Migrate... as BackupWorker joins them, against the preservation web
 * service stand-in on loopback, with the migration tools discovery finds here (ImageMagick).
 */
public class PreservationWorkFlowTest {

    private static PreservationServer server;

    @BeforeClass
    public static void startWebService() throws Exception {
        // The rules file path is relative, so it is resolved against the working directory.
        server = new PreservationServer(new File("stubs/preservation-rules.txt"));
        // start(0) lets the server take a free port and returns that port, which goes into the
        // URL.
        System.setProperty("hoppla.preservation.url", "http://127.0.0.1:" + server.start(0) + "/preservation-server");
    }

    @AfterClass
    public static void stopWebService() {
        server.stop();
    }

    /** A saved project with one HD source holding the given BMP pictures, and one HD medium. */
    static Project project(File disk, String... pictures) throws Exception {
        // Each picture is a new 8x8 RGB image written as a BMP file. With no names given, the
        // source directory stays empty.
        File src = newDir("pictures");
        for (String name : pictures) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", new File(src, name));
        }
        // The HD source has no access parameters, and the project's only medium is a hard disk in
        // disk.
        return StorageWorkFlowTest.project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(disk, "disk"));
    }

    /**
     * Reads the project back and searches the root of its "home" source by element name, so the
     * result reflects the saved state. A name that is not found fails the test, with the name as
     * the message.
     */
    static Version lastVersion(Project project, String name) {
        for (Element e : reload(project).getSource("home").getRoot().getCollectionElements()) {
            if (e.getName().equals(name)) {
                return e.getLastVersion();
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Gives the workflow a copy of the project's media collection, runs it and saves, then returns
     * the workflow so the caller can read its summary.
     */
    public static WorkFlow run(WorkFlow wf, Project project) throws Exception {
        wf.setStorageMedia(new ArrayList<StorageMedium>(project.getStorageMedia()));
        wf.doWork(project);
        save(project, wf);
        return wf;
    }

    /** The version's one migration, to PNG, is stored on the medium where the program finds it. */
    static void assertMigratedToPng(Version version, Project project) throws Exception {
        // The version must have exactly one migration, and it must be a successful one to the png
        // extension.
        assertEquals(1, version.getMigrations().size());
        Migration migration = version.getMigrations().get(0);
        assertEquals("png", migration.getService().getMigrationExtension());
        assertTrue(migration.getExecutionInformation().isSuccessful());
        File stored = StorageMediumAccessor.getFile(migration.getManifestations().get(0), project);
        // A PNG file starts with one signature byte followed by the ASCII letters "PNG", so
        // reading three bytes from offset 1 checks the stored file's real format, not just its
        // name.
        assertEquals("PNG", new String(Files.readAllBytes(stored.toPath()), 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void anExecutionTheCallbackRemovesIsNotRun() throws Exception {
        File disk = newDir("disk");
        Project project = project(disk, "kept.bmp", "unchecked.bmp");

        // The callback removes every execution for unchecked.bmp through the iterator, then
        // returns true so the remaining executions still run.
        run(WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(new ExecutionCallback() {
            public boolean callback(MigrationExecution migration) {
                for (Iterator<Execution> it = migration.getExecutions().iterator(); it.hasNext();) {
                    if (it.next().getVersion().getElement().getName().equals("unchecked.bmp")) {
                        it.remove();
                    }
                }
                return true;
            }
        }), project);

        assertEquals(1, lastVersion(project, "kept.bmp").getMigrations().size());
        assertEquals(0, lastVersion(project, "unchecked.bmp").getMigrations().size());
        // No PNG named after unchecked.bmp exists anywhere on the disk, so the removed execution
        // wrote nothing.
        assertFalse(Files.walk(disk.toPath()).anyMatch(f -> f.toString().endsWith(".png") && f.toString().contains("unchecked_")));
    }

    @Test
    public void aFileTheToolCannotMigrateIsAFailedMigrationAndADeselectedToolIsNotUsed() throws Exception {
        Project project = project(newDir("disk"));
        // A text file with a .bmp name is put into the empty source directory before the run, so
        // the tool receives input it cannot convert.
        File broken = new File(project.getSource("home").getRootPath(), "broken.bmp");
        Files.write(broken.toPath(), "no picture".getBytes(StandardCharsets.US_ASCII));

        WorkFlow wf = run(WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(null), project);

        // The summary counts one failed migration, but the version keeps no migration record.
        assertEquals(1, wf.getSummary().getFailedMigrations().size());
        assertEquals(0, lastVersion(project, "broken.bmp").getMigrations().size());

        Project other = project(newDir("disk"), "drawing.bmp");
        // The preference with the suffix "1" is set to true only for this run, and the finally
        // block sets it back to false, so later tests are unaffected.
        HopplaPreferences.setProperty(HopplaPreferences.PATOOL_DESLECT_KEY + "1", "true", null);
        try {
            wf = run(WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(null), other);
        } finally {
            HopplaPreferences.setProperty(HopplaPreferences.PATOOL_DESLECT_KEY + "1", "false", null);
        }
        // With that preference set, the summary counts no versions to preserve and the drawing
        // gets no migration.
        assertEquals(0, wf.getSummary().getVersionsToPreserveCount());
        assertEquals(0, lastVersion(other, "drawing.bmp").getMigrations().size());
    }

    @Test
    public void aMigrateThatCannotReachTheWebServiceFailsAndDoesNotComplete() throws Exception {
        Project project = project(newDir("disk"), "drawing.bmp");
        // A storage-only run stores the drawing first, so the archive preservation workflow has a
        // stored version to work on.
        run(WorkFlowFactory.createStorageWorkFlow(), project);
        String url = System.getProperty("hoppla.preservation.url");
        int closed;
        // The server socket is closed as soon as its free port number is read, so nothing is
        // listening on that port when the workflow calls it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("hoppla.preservation.url", "http://127.0.0.1:" + closed + "/preservation-server");
        WorkFlow wf = WorkFlowFactory.createArchivePreservationWorkflow(null);
        try {
            run(wf, project);
            fail("the migration tools cannot be asked for");
        } catch (WorkflowException e) {
            // The workflow must fail with a WorkflowException, and its status must not be
            // COMPLETE.
            assertFalse(wf.getStatus() == WorkflowStatus.COMPLETE);
        } finally {
            // The working URL is put back so later tests can reach the service.
            System.setProperty("hoppla.preservation.url", url);
        }
    }

    @Test
    public void aMissingMediumIsReportedInTheLogMessage() throws Exception {
        File disk = newDir("disk");
        Project project = project(disk, "drawing.bmp");
        // The medium's directory is cleaned up after the project is built and before the workflow
        // runs.
        Utilities.cleanupFolder(disk);
        WorkFlow wf = WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(null);
        // These are the steps of run without the save, because the expected exception comes out of
        // doWork.
        wf.setStorageMedia(new ArrayList<StorageMedium>(project.getStorageMedia()));
        try {
            wf.doWork(project);
            fail();
        } catch (WorkflowException e) {
            // The exception message and the workflow's log message must be the same text.
            assertEquals(e.getMessage(), wf.getLogMessage());
        }
    }
}
