package at.tuwien.hoppla.client.storagemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.acquisition.HDAcquisitionImpl;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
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
import at.tuwien.hoppla.client.utils.PropertyMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ISO and DVD media made by DefaultStorageManager store a source acquired from a folder; the DVD
 * burner is the stand-in stubs/bin/cdrecord (on the PATH, writing into CDRECORD_DISC_DIR, as the
 * pom sets them for the tests).
 */
public class OpticalStorageTest {

    private static final String STORAGE_DOMAIN = "at.tuwien.hoppla.client.storage";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder;

    /** A source acquired by the program's HD acquisition from a folder holding note.txt and old/letter.txt. */
    private Source source() throws Exception {
        folder = tmp.newFolder();
        new File(folder, "old").mkdir();
        Files.write(new File(folder, "note.txt").toPath(), "a note".getBytes());
        Files.write(new File(folder, "old/letter.txt").toPath(), "a letter".getBytes());
        SourceImpl source = new SourceImpl("letters", new PropertyImpl("access", new ValueImpl(folder.getPath())), AcquisitionPlugin.HD);
        source.setRootPath(folder.getPath());
        source.setRoot(new HDAcquisitionImpl(new ConstraintFilter(null)).acquire(folder));
        return source;
    }

    private static Property isoConfig(File images, String capacity) {
        return new PropertyImpl("ISO", Arrays.<Value>asList(new ValueImpl("rootPath", images.getPath()),
            new ValueImpl("label", "family"), new ValueImpl("capacity", capacity), new ValueImpl("mkisofs", "mkisofs")));
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
        assertEquals(0, p.waitFor());
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The content of the source file stored as name_timestamp.txt in the image, read with isoinfo; null if absent. */
    private String readFromImage(File image, String name) throws Exception {
        for (String path : run("isoinfo", "-R", "-f", "-i", image.getPath()).split("\n")) {
            if (path.matches(".*/" + folder.getName() + "/" + name + "_\\d{8}_\\d{6}\\.txt")) {
                return run("isoinfo", "-R", "-i", image.getPath(), "-x", path);
            }
        }
        return null;
    }

    @Test
    public void isoMediumHoldsTheSourceFiles() throws Exception {
        File images = tmp.newFolder("images");
        StorageMediumImpl iso = new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "100000000"));

        iso.store(source());

        assertTrue(iso.getNotStoredElements().isEmpty());
        assertEquals("a note", readFromImage(new File(images, "family1.iso"), "note"));
        assertEquals("a letter", readFromImage(new File(images, "family1.iso"), "old/letter"));
    }

    @Test
    public void isoConfigurationIsLabelledFromItsOwnBundle() {
        ISOStorage.ISOStorageConfiguration configuration = new ISOStorage.ISOStorageConfiguration();
        configuration.setLocale(Locale.ENGLISH);
        ConfigurationDefinition definition = configuration.getConfigurations()[0];
        assertEquals("ISO image", definition.getName());
        for (AttributeDefinition attribute : definition.getAttributeDefinitions(ConfigurationDefinition.ALL)) {
            assertFalse(attribute.getName().isEmpty());
        }
    }

    @Test
    public void isoMediumSplitsASourceLargerThanItsCapacityIntoImages() throws Exception {
        File images = tmp.newFolder("images");
        // 6 + 8 bytes, padded to 15: two images of at most 10 bytes each
        StorageMediumImpl iso = new DefaultStorageManager().createNewStorage(StoragePlugin.ISO, isoConfig(images, "10"));

        iso.store(source());

        assertEquals(2, iso.getDistributions().size());
        StorageMedium first = iso.getDistributions().iterator().next();
        assertEquals("family.1", first.getLabel());
        assertEquals("a note", readFromImage(new File(images, "family1.iso"), "note"));
        assertEquals("a letter", readFromImage(new File(images, "family2.iso"), "old/letter"));
    }

    @Test
    public void dvdMediumBurnsTheSourceThroughTheDriveWhenTheCallIsAnswered() throws Exception {
        File disc = new File(System.getenv("CDRECORD_DISC_DIR"), "tmpsrc1.iso");
        disc.delete();
        HopplaEventListener answer = new HopplaEventListener() {
            @Override
            public void receiveEvent(EventInfo info) {
                if (info.event.getData() instanceof StorageCall) {
                    ((StorageCall) info.event.getData()).back(true);
                }
            }
        };
        EventDispatcher.getInstance().registerListener(STORAGE_DOMAIN, answer);
        try {
            // no preset: the tools and the drive are found by the device scan
            DVDStorage dvd = (DVDStorage) new DefaultStorageManager().createNewStorage(StoragePlugin.DVD, (Property) null);
            assertEquals("/dev/sr0", dvd.getRootFolder());
            assertEquals("1,0,0", new PropertyMap(dvd.getConfig()).get("dvd.constant.devcode"));

            dvd.store(source());

            assertTrue(dvd.getNotStoredElements().isEmpty());
            assertEquals("a note", readFromImage(disc, "note"));
            assertEquals("a letter", readFromImage(disc, "old/letter"));
        } finally {
            EventDispatcher.getInstance().removeListener(STORAGE_DOMAIN, answer);
        }
    }

    @Test
    public void dvdMediumBurnsNothingWhenNoListenerAnswersTheCall() throws Exception {
        File disc = new File(System.getenv("CDRECORD_DISC_DIR"), "tmpsrc1.iso");
        disc.delete();
        StorageMediumImpl dvd = new DefaultStorageManager().createNewStorage(StoragePlugin.DVD, (Property) null);

        Source stored = dvd.store(source());

        assertEquals(2, dvd.getNotStoredElements().size());
        assertTrue(stored.getRoot().getElements().isEmpty() && stored.getRoot().getFolders().isEmpty());
        assertFalse(disc.exists());
    }
}
