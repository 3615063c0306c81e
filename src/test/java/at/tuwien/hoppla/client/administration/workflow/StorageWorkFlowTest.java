/*
 * Tests the storage workflow end to end against real directories under target. The helpers build a
 * project with one source named "home" and its hard-disk media, save it through UpdateWorker and
 * read it back by label. backup then runs the workflow and saves again, and the tests inspect both
 * the files on the medium and the reloaded project's elements, versions and summary. Directory
 * names and project labels carry System.nanoTime, so every run gets fresh ones. Each follow-up
 * backup works on a reloaded project, so the workflow sees the versions already stored in the
 * database.
 */
package at.tuwien.hoppla.client.administration.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.backup.UpdateWorker;
import at.tuwien.hoppla.client.common.CharacterizationToolIDs;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.ingest.comparator.HashValueComparator;
import at.tuwien.hoppla.client.ingest.comparator.LastModifiedComparator;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.hoppla.client.utils.ChecksumCalculator;
import at.tuwien.hoppla.client.utils.HopplaConstants;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * Runs the storage workflow as the Backup... button and the main window join it: the project is
 * saved and read back, the workflow stores it, the project is saved and its summary updated.
 */
public class StorageWorkFlowTest {

    public static File newDir(String name) throws IOException {
        // The canonical, absolute path matters because the stored copy lies at disk + "home" +
        // this path. The nanoTime suffix keeps repeated calls from reusing a directory.
        File dir = new File("target/" + name + "-" + System.nanoTime()).getCanonicalFile();
        dir.mkdirs();
        return dir;
    }

    public static void write(File file, String text) throws IOException {
        // Creating the parents lets callers pass nested paths such as letters/aunt.txt. An
        // existing file is overwritten, which the tests use to change content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A project with one source as the wizard's source dialogs make it, and its media. */
    public static Project project(AcquisitionPlugin access, String rootPath, String rootName, Property accessParameter,
            StorageMedium... media) {
        ProjectImpl project = new ProjectImpl();
        project.setLabel("project " + System.nanoTime());
        // The tests look the source up as "home", and the medium stores its files under that name.
        SourceImpl source = new SourceImpl("home", accessParameter, access);
        source.setRootPath(rootPath);
        source.setRoot(new FolderImpl(rootName, rootName, null));
        source.setAcquisitionConstraint(new ConstraintImpl());
        source.setIngestConstraint(new ConstraintImpl());
        project.getSources().add(source);
        project.getStorageMedia().addAll(Arrays.asList(media));
        // Callers get the copy read back from the database, not the ProjectImpl built here.
        return save(project, null);
    }

    /** Saves as MainPanel.updateSelectedProject does and reads the project back. */
    public static Project save(Project project, WorkFlow wf) {
        UpdateWorker worker = new UpdateWorker(AdminManagerImp.getInstance(), project, wf);
        // get waits for the worker to end and rethrows its failure as an exception. It becomes an
        // AssertionError here, so a failed save fails the test.
        worker.execute();
        try {
            worker.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Labels are unique per run, so the first project loaded under this label is the one just
        // saved.
        return AdminManagerImp.getInstance().loadProject(project.getLabel()).get(0);
    }

    /** The Backup... button: the storage workflow on the project's media, then saving. */
    public static WorkFlow backup(Project project) throws Exception {
        WorkFlow wf = WorkFlowFactory.createStorageWorkFlow();
        // The workflow gets its own list, which holds every medium of the project.
        wf.setStorageMedia(new ArrayList<StorageMedium>(project.getStorageMedia()));
        wf.doWork(project);
        // The workflow is handed to the save so that its results reach the stored project.
        save(project, wf);
        return wf;
    }

    public static StorageMedium hardDisk(File disk, String label) {
        disk.mkdirs();
        // The single "rootPath" value of the "hdstorage" property points the new medium at the
        // disk directory.
        return new DefaultStorageManager().createNewStorage(StoragePlugin.HD,
                new PropertyImpl("hdstorage", Arrays.<Value>asList(new ValueImpl("rootPath", disk.getPath()))), label);
    }

    /** The files below dir, by their path relative to it. */
    public static Set<String> files(File dir) throws IOException {
        Set<String> names = new TreeSet<String>();
        // Relative paths come out like letters/hoppla_directoryInfo.xml, and the TreeSet keeps
        // them sorted for readable failure messages.
        Files.walk(dir.toPath()).filter(Files::isRegularFile).forEach(p -> names.add(dir.toPath().relativize(p).toString()));
        return names;
    }

    public static Element element(Folder folder, String name) {
        // This is a linear search by name. A missing name fails the test with the folder it was
        // looked for in.
        for (Element e : folder.getCollectionElements()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        throw new AssertionError(name + " not in " + folder.getName());
    }

    public static Folder folder(Folder folder, String name) {
        for (Folder f : folder.getCollectionFolders()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new AssertionError(name + " not in " + folder.getName());
    }

    /** The project as the main window holds it after saving: read back from the database. */
    public static Project reload(Project project) {
        return AdminManagerImp.getInstance().loadProject(project.getLabel()).get(0);
    }

    public static Folder root(Project project) {
        // Each call reloads, so the assertions see what the database holds, not the objects
        // changed in memory.
        return reload(project).getSource("home").getRoot();
    }

    static String md5(File file) throws Exception {
        return new ChecksumCalculator().getChecksum(ChecksumAlgorithm.MD5, file);
    }

    static void assertStoredVersion(Version version, File content, long... tools) throws Exception {
        // The stored MD5 must equal the file's current checksum, so after a change it is the new
        // content that must have been recorded.
        assertEquals(md5(content), version.getProperties().getSystemProperties().get("MD5"));
        assertEquals(1, version.getManifestations().size());
        List<Long> found = new ArrayList<Long>();
        for (VersionCharacteristic c : version.getCharacteristics()) {
            found.add(c.getCharacterisationRuleId());
        }
        // Every given tool id must be among the characteristics, and extra ones are allowed. With
        // no ids, only the checksum and the single manifestation are checked.
        for (long tool : tools) {
            assertTrue(found + " holds " + tool, found.contains(tool));
        }
    }

    @Test
    public void backsUpAFolderOntoAHardDiskAndThenOnlyTheChangedFile() throws Exception {
        File src = newDir("hd-source");
        File notes = new File(src, "notes.txt");
        write(notes, "shopping list\n");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(src, "photo.jpg"));
        write(new File(src, "letters/aunt.txt"), "dear aunt\n");
        File disk = newDir("hd-medium");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(disk, "disk"));

        WorkFlow wf = backup(project);

        // Three files give three new elements: notes.txt, photo.jpg and letters/aunt.txt.
        assertEquals(3, wf.getSummary().getNewElementsCount());
        File stored = new File(disk, "home" + src.getPath());
        Set<String> onDisk = files(stored);
        // There are five files: the three copies plus one directory-info file for the root and one
        // for letters.
        assertEquals(onDisk.toString(), 5, onDisk.size());
        assertTrue(onDisk.contains("hoppla_directoryInfo.xml"));
        assertTrue(onDisk.contains("letters/hoppla_directoryInfo.xml"));
        org.dom4j.Element info = new SAXReader().read(new File(stored, "hoppla_directoryInfo.xml")).getRootElement();
        // The root's info lists its two files as element entries and letters as its folder.
        assertEquals(2, info.elements("element").size());
        assertEquals("letters", info.element("folder").attributeValue("name"));
        Folder root = root(project);
        assertStoredVersion(element(root, "notes.txt").getLastVersion(), notes, CharacterizationToolIDs.JHOVE_ID);
        assertStoredVersion(element(root, "photo.jpg").getLastVersion(), new File(src, "photo.jpg"),
                CharacterizationToolIDs.JHOVE_ID, CharacterizationToolIDs.EXIF_ID);
        assertStoredVersion(element(folder(root, "letters"), "aunt.txt").getLastVersion(), new File(src, "letters/aunt.txt"));
        Project saved = reload(project);
        assertEquals(3, saved.getProjectSummary().getElementsCount());
        assertEquals(1, saved.getProjectSummary().getActionHistory().size());
        assertEquals(1, saved.getProjectSummary().getProfiles().size());

        Thread.sleep(1000); // the stored names carry the ingest time in seconds
        write(notes, "shopping list\nmilk\n");
        // Moving the modification time a minute ahead makes the edit visible to a comparator that
        // goes by modification time.
        notes.setLastModified(notes.lastModified() + 60000);
        wf = backup(saved);

        assertEquals(0, wf.getSummary().getNewElementsCount());
        assertEquals(1, wf.getSummary().getNewVersionsCount());
        Set<String> added = files(stored);
        // Only files written by the second run remain after the difference, and only the changed
        // note may be among them.
        added.removeAll(onDisk);
        assertEquals(1, added.size());
        assertTrue(added.toString(), added.iterator().next().startsWith("notes_"));
        Element changed = element(root(project), "notes.txt");
        assertEquals(2, changed.getVersions().size());
        assertStoredVersion(changed.getLastVersion(), notes, CharacterizationToolIDs.JHOVE_ID);
        // The untouched photo keeps its single version.
        assertEquals(1, element(root(project), "photo.jpg").getVersions().size());
    }

    @Test
    public void recordsTheMetadataOfEveryToolInTheProjectsConstraintsFile() throws Exception {
        File src = newDir("tools-source");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(src, "photo.jpg"));
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(newDir("tools-medium"), "disk"));
        // The file lists two tools, and each one maps the format image to files with the extension
        // jpg.
        StringBuilder constraints = new StringBuilder("hoppla.pctools=JHOVE,EXIFME\n");
        for (String tool : new String[] {"jhove", "exifme"}) {
            String format = "hoppla.pctool." + tool + ".format";
            constraints.append(format + "=image\n" + format + ".image.service=extension\n" + format + ".image.alias=jpg\n");
        }
        // The file is looked for in the settings folder under the project's label.
        write(new File(HopplaConstants.SETTINGS_FOLDER, project.getLabel() + "_pctools_constraints.properties"),
                constraints.toString());

        backup(project);

        assertStoredVersion(element(root(project), "photo.jpg").getLastVersion(), new File(src, "photo.jpg"),
                CharacterizationToolIDs.JHOVE_ID, CharacterizationToolIDs.EXIF_ID);
    }

    @Test
    public void takesTheIngestComparatorChosenInTheProperties() throws Exception {
        File src = newDir("comparator-source");
        File notes = new File(src, "notes.txt");
        write(notes, "shopping list\n");
        // The time is saved so the rewrite below can be hidden from a modification-time
        // comparison.
        long lastModified = notes.lastModified();
        File disk = newDir("comparator-medium");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(disk, "disk"));
        backup(project);
        Set<String> first = files(disk);
        Thread.sleep(1000);
        write(notes, "to do list\n"); // other content, same modification time
        // The content differs but the modification time is as before, so only a checksum
        // comparison can tell the file changed.
        notes.setLastModified(lastModified);

        HopplaPreferences.setProperty(HopplaPreferences.INGEST_COMPARATOR_IMPL, HashValueComparator.class.getName(), null);
        try {
            backup(reload(project));
        } finally {
            // The comparator is set back even on failure, because the setting is shared with the
            // other tests.
            HopplaPreferences.setProperty(HopplaPreferences.INGEST_COMPARATOR_IMPL, LastModifiedComparator.class.getName(), null);
        }

        Set<String> added = files(disk);
        added.removeAll(first);
        assertEquals(1, added.size());
        // Paths are relative to the disk here, so they include the source directories, and the
        // name is matched with contains.
        assertTrue(added.toString(), added.iterator().next().contains("notes_"));
        Element changed = element(root(project), "notes.txt");
        assertEquals(2, changed.getVersions().size());
        assertStoredVersion(changed.getLastVersion(), notes);
    }

    @Test
    public void leavesOutWhatTheSourceFiltersLeaveOut() throws Exception {
        File src = newDir("filter-source");
        write(new File(src, "notes.txt"), "shopping list\n");
        write(new File(src, "diary.txt"), "a long day, a long night, a long week\n");
        write(new File(src, "photo.jpg"), "not really a picture\n");
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null, hardDisk(newDir("filter-medium"), "disk"));
        Source source = project.getSource("home");
        ((ConstraintImpl) source.getAcquisitionConstraint()).setFileTypes(new ArrayList<Property>(
                Arrays.<Property>asList(new PropertyImpl("extension", new ValueImpl("txt")))));
        ((ConstraintImpl) source.getIngestConstraint()).setMaxSize(20);

        // Saving first stores the changed constraints, and the backup then runs on the copy read
        // back.
        backup(save(project, null));

        Collection<Element> stored = root(project).getCollectionElements();
        assertEquals(1, stored.size());
        assertEquals("notes.txt", stored.iterator().next().getName());
    }
}
