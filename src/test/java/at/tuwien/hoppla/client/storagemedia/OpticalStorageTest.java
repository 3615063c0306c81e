/*
 * Tests that optical storage media made by DefaultStorageManager store a source acquired from a
 * temporary folder and give its files back. Helpers build a folder of letters, acquire it as a
 * source, back it up through the shared workflow helpers, restore an element's last version
 * through StorageMediumAccessor, read stored files out of ISO images with isoinfo, and collect
 * what Validator reports through the event dispatcher. The ISO tests check how files are spread
 * over images by capacity. The DVD tests depend on ANSWER accepting the medium's StorageCall so
 * that a disc is burned, or on its absence so that nothing is. Listeners put on the shared
 * EventDispatcher are removed in finally blocks so they do not reach later tests.
 */
package at.tuwien.hoppla.client.storagemedia;

import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.element;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.files;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.folder;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.project;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.root;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.tuwien.hoppla.client.acquisition.HDAcquisitionImpl;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.event.EventDispatcher;
import at.tuwien.hoppla.client.event.EventInfo;
import at.tuwien.hoppla.client.event.HopplaEventListener;
import at.tuwien.hoppla.client.ingest.filters.ConstraintFilter;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;
import at.tuwien.hoppla.client.storagemedia.utils.StorageCall;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.validation.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ISO and DVD media made by DefaultStorageManager store a source acquired from a folder; the DVD
 * burner is the stand-in stubs/bin/cdrecord (on the PATH, writing into CDRECORD_DISC_DIR, as the
 * pom sets them for the tests).
 */
public class OpticalStorageTest {

    /**
     * Event domain under which ANSWER is registered, so that it receives the DVD medium's
     * StorageCall events.
     */
    private static final String STORAGE_DOMAIN = "at.tuwien.hoppla.client.storage";

    /** The user answering the DVD's call to insert a disc. */
    private static final HopplaEventListener ANSWER = new HopplaEventListener() {
        @Override
        public void receiveEvent(EventInfo info) {
            // Only StorageCall data is answered, and back(true) accepts it; other events on the
            // domain are ignored.
            if (info.event.getData() instanceof StorageCall) {
                ((StorageCall) info.event.getData()).back(true);
            }
        }
    };

    /**
     * Each test gets fresh folders that are deleted afterwards, so images and sources from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by source() and read by readFromImage and by the tests that add files, so source() must
     * run before either of them uses it.
     */
    private File folder;

    /** A source acquired by the program's HD acquisition from a folder holding note.txt and old/letter.txt. */
    private Source source() throws Exception {
        folder = folderOfLetters();
        // The access property and the root path both name the folder, and acquisition with a
        // ConstraintFilter built from null then builds the element tree from its files.
        SourceImpl source = new SourceImpl("letters", new PropertyImpl("access", new ValueImpl(folder.getPath())), AcquisitionPlugin.HD);
        source.setRootPath(folder.getPath());
        source.setRoot(new HDAcquisitionImpl(new ConstraintFilter(null)).acquire(folder));
        return source;
    }

    /**
     * Capacity is given in bytes as a string. With the label "family", the tests expect images
     * named family1.iso, family2.iso and so on under images.
     */
    private static Property isoConfig(File images, String capacity) {
        return new PropertyImpl("ISO", Arrays.<Value>asList(new ValueImpl("rootPath", images.getPath()),
            new ValueImpl("label", "family"), new ValueImpl("capacity", capacity), new ValueImpl("mkisofs", "mkisofs")));
    }

    private static String run(String... cmd) throws Exception {
        // Standard error goes straight to the test output. Standard output is read to the end
        // before waitFor, so a long listing cannot stall the tool on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
        // A nonzero exit fails the test instead of returning partial output.
        assertEquals(0, p.waitFor());
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The content of the source file stored as name_timestamp.txt in the image, read with isoinfo; null if absent. */
    private String readFromImage(File image, String name) throws Exception {
        // With -R -f, isoinfo lists every path in the image under its Rock Ridge name, one per
        // line.
        for (String path : run("isoinfo", "-R", "-f", "-i", image.getPath()).split("\n")) {
            // A stored file is named after the source file with an 8-digit and a 6-digit time part
            // before .txt, under the source folder's name. For example, "old/letter" matches a
            // path ending in old/letter_ followed by those digits and .txt.
            if (path.matches(".*/" + folder.getName() + "/" + name + "_\\d{8}_\\d{6}\\.txt")) {
                // The -x option writes the content of that one path to standard output. The first
                // matching path wins.
                return run("isoinfo", "-R", "-i", image.getPath(), "-x", path);
            }
        }
        return null;
    }

    /** A folder holding note.txt and old/letter.txt. */
    private File folderOfLetters() throws Exception {
        File src = tmp.newFolder();
        write(new File(src, "note.txt"), "a note");
        write(new File(src, "old/letter.txt"), "a letter");
        return src;
    }

    /** Backup... again after note.txt changed: a later version. */
    private static void backupAChangedNote(Project project, File src) throws Exception {
        Thread.sleep(1000); // the stored names carry the ingest time in seconds
        File note = new File(src, "note.txt");
        write(note, "a longer note");
        // Moving the modification time a minute ahead makes it differ from the first backup's,
        // whatever the clock's resolution.
        note.setLastModified(note.lastModified() + 60000);
        backup(reload(project));
    }

    /** Restore... of the element's last version into a new folder, as VersionNode.restore does: the bytes restored. */
    private byte[] restore(Project project, Element element) throws Exception {
        File to = tmp.newFolder();
        // Only the first manifestation of the last version is copied, so the new folder holds the
        // single file read back below.
        StorageMediumAccessor.copyTo(project, "home", element.getLastVersion().getManifestations().iterator().next(), to.getPath());
        return Files.readAllBytes(new File(to, files(to).iterator().next()).toPath());
    }

    /** Validate... of the project's medium, as Validate Storages does: what the validator found invalid. */
    private static Map<?, ?> invalid(Project project) {
        List<Object> found = new ArrayList<Object>();
        // Collects the data of every validation event, which the validator publishes on the
        // "validation" domain.
        HopplaEventListener listener = info -> found.add(info.event.getData());
        EventDispatcher.getInstance().registerListener("validation", listener);
        try {
            new Validator(project, project.getStorageMedia().iterator().next()).validate("validation");
        } finally {
            EventDispatcher.getInstance().removeListener("validation", listener);
        }
        // The first event's data is taken as the map of invalid entries; an empty map means
        // everything checked out. If no event arrives, get(0) throws.
        return (Map<?, ?>) found.get(0);
    }

    @Test
    public void isoMediumKeepsTheImagesOfEarlierBackupsAndGivesBackWhatTheyHold() throws Exception {
        File images = tmp.newFolder("images");
        File src = folderOfLetters();
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null,
            new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "100000000")));
        // The first backup writes family1.iso; the backup with the changed note writes
        // family2.iso.
        backup(project);
        backupAChangedNote(project, src);

        assertTrue(new File(images, "family1.iso").exists() && new File(images, "family2.iso").exists());
        Project saved = reload(project);
        // The restored note must equal the file's current content, that is the later version from
        // the second image.
        assertArrayEquals(Files.readAllBytes(new File(src, "note.txt").toPath()), restore(saved, element(root(saved), "note.txt")));
        assertArrayEquals(Files.readAllBytes(new File(src, "old/letter.txt").toPath()),
            restore(saved, element(folder(root(saved), "old"), "letter.txt")));
        assertTrue(invalid(saved).isEmpty());
        assertTrue(((StorageMediumImpl) saved.getStorageMedia().iterator().next()).checkIntegrity());
    }

    @Test
    public void dvdMediumGivesBackWhatTheDiscInTheDriveHolds() throws Exception {
        File src = folderOfLetters();
        // Registered before the medium is made so that every insert-disc call during the backups
        // is accepted.
        EventDispatcher.getInstance().registerListener(STORAGE_DOMAIN, ANSWER);
        try {
            Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null,
                new DefaultStorageManager().createNewStorage(StoragePlugin.DVD, (Property) null));
            backup(project);
            Project saved = reload(project);
            assertArrayEquals(Files.readAllBytes(new File(src, "old/letter.txt").toPath()),
                restore(saved, element(folder(root(saved), "old"), "letter.txt")));
            assertTrue(invalid(saved).isEmpty());

            backupAChangedNote(project, src); // a second disc, holding only the changed note, is now in the drive

            saved = reload(project);
            assertArrayEquals(Files.readAllBytes(new File(src, "note.txt").toPath()), restore(saved, element(root(saved), "note.txt")));
            // The second disc holds only the changed note, so restoring the letter must fail with
            // FileNotFoundException.
            try {
                restore(saved, element(folder(root(saved), "old"), "letter.txt"));
                fail("the letter is not on the disc in the drive");
            } catch (FileNotFoundException missing) {
                assertEquals(2, invalid(saved).size()); // the letter and the first note
            }
        } finally {
            EventDispatcher.getInstance().removeListener(STORAGE_DOMAIN, ANSWER);
        }
    }

    @Test
    public void isoMediumSplitsASourceLargerThanItsCapacityIntoImages() throws Exception {
        File images = tmp.newFolder("images");
        // 6 + 8 bytes, padded to 15: two images of at most 10 bytes each
        StorageMediumImpl iso = new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "10"));

        iso.store(source());

        // With a capacity of 10 bytes the two files cannot share one image, so two distributions
        // result.
        assertEquals(2, iso.getDistributions().size());
        StorageMedium first = iso.getDistributions().iterator().next();
        // A distribution's label is the medium's label, a dot and its number, while its image file
        // is family1.iso.
        assertEquals("family.1", first.getLabel());
        assertEquals("a note", readFromImage(new File(images, "family1.iso"), "note"));
        assertEquals("a letter", readFromImage(new File(images, "family2.iso"), "old/letter"));
    }

    @Test
    public void isoMediumStoresThreeFilesOfWhichNoTwoFitOneImageInThreeImages() throws Exception {
        File images = tmp.newFolder("images");
        // 6 + 7 + 8 bytes, padded to 23: 1.9 capacities of 12 bytes, but no two of the files fit into one image
        StorageMediumImpl iso = new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "12"));
        Source source = source();
        // The poem is written after source() has acquired the folder, so the root is acquired
        // again to include it.
        write(new File(folder, "poem.txt"), "a poem!");
        source.setRoot(new HDAcquisitionImpl(new ConstraintFilter(null)).acquire(folder));

        iso.store(source);

        assertTrue(iso.getNotStoredElements().isEmpty());
        // With each file in an image of its own, all three are stored and none is reported.
        assertEquals(3, iso.getDistributions().size());
    }

    @Test
    public void isoMediumReportsAFileLargerThanAnImageAsNotStoredAndPutsEveryOtherFileIntoOneImage() throws Exception {
        File images = tmp.newFolder("images");
        // big.txt holds 26 bytes, more than the capacity of 10, so no image can take it.
        StorageMediumImpl iso = new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "10"));
        Source source = source();
        write(new File(folder, "big.txt"), "far too long for one image");
        source.setRoot(new HDAcquisitionImpl(new ConstraintFilter(null)).acquire(folder));

        iso.store(source);

        assertEquals(1, iso.getNotStoredElements().size());
        assertEquals("big.txt", iso.getNotStoredElements().iterator().next().getName());
        assertEquals("a note", readFromImage(new File(images, "family1.iso"), "note"));
        assertEquals("a letter", readFromImage(new File(images, "family2.iso"), "old/letter"));
        // The note went into the first image only, so the second image has no path matching it.
        assertNull(readFromImage(new File(images, "family2.iso"), "note"));
    }

    @Test
    public void dvdMediumBurnsNothingWhenNoListenerAnswersTheCall() throws Exception {
        // The burner writes its disc into the folder CDRECORD_DISC_DIR names. Deleting the file
        // first keeps a disc left over from another run from passing the check below.
        File disc = new File(System.getenv("CDRECORD_DISC_DIR"), "tmpsrc1.iso");
        disc.delete();
        StorageMediumImpl dvd = new DefaultStorageManager().createNewStorage(StoragePlugin.DVD, (Property) null);

        // No listener answers the call here, since the DVD test removes ANSWER when it ends.
        Source stored = dvd.store(source());

        // Both files of the source, the note and the letter, are reported as not stored, and the
        // returned source has an empty root.
        assertEquals(2, dvd.getNotStoredElements().size());
        assertTrue(stored.getRoot().getElements().isEmpty() && stored.getRoot().getFolders().isEmpty());
        assertFalse(disc.exists());
    }
}
