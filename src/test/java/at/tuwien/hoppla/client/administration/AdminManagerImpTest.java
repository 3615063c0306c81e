/*
 * Saves projects through the AdminManagerImp singleton and reads them back by label, checking that
 * the stored object graph comes back intact. Each test gives its project a label ending in
 * System.nanoTime(), so loadProject(label) matches exactly one project even when the database
 * already holds projects from earlier runs. Both tests call updateProject and then closeSession
 * before loading, so the load happens after the saving session is closed.
 */
package at.tuwien.hoppla.client.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.ComparisonMode;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.MetadataConstraint;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.MetadataConstraintImpl;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class AdminManagerImpTest {

    /**
     * The name is passed as both of the first two ElementImpl arguments. The element gets one
     * version whose source last-modified time is lastModified milliseconds after the epoch, and it
     * is then added to parent, which it already names, so parent and child point at each other.
     */
    private static Element element(String name, Folder parent, long lastModified) {
        ElementImpl element = new ElementImpl(name, name, parent);
        element.addVersion(new VersionImpl(element, new Date(), new Date(lastModified), 42, null, null));
        parent.addElement(element);
        return element;
    }

    @Test
    public void savedProjectIsReadBackWithItsFolderTreeAndVersions() {
        ProjectImpl project = new ProjectImpl();
        String label = "family photos " + System.nanoTime();
        project.setLabel(label);
        SourceImpl source = new SourceImpl("pictures", new PropertyImpl("access", new ValueImpl("/home/pictures")), AcquisitionPlugin.HD);
        FolderImpl root = new FolderImpl("pictures", null);
        source.setRoot(root);
        FolderImpl holidays = new FolderImpl("holidays", root);
        root.addFolder(holidays);
        // a.txt sits directly under the root and beach.jpg sits one level down in holidays, so the
        // reload must restore both levels of nesting.
        element("a.txt", root, 1000L);
        Element beach = element("beach.jpg", holidays, 2000L);
        // A second version with the later time 3000 follows the first at 2000, so the check on
        // 3000 below shows that getLastVersion returns the newest version after the reload.
        beach.addVersion(new VersionImpl(beach, new Date(), new Date(3000L), 43, null, null));
        Collection<Source> sources = new ArrayList<Source>();
        sources.add(source);
        project.setSources(sources);

        AdminManagerImp admin = AdminManagerImp.getInstance();
        admin.updateProject(project);
        admin.closeSession();

        // The check is at least one rather than exactly one, because the database may already hold
        // projects from other tests or runs.
        assertTrue(admin.getAllProjects().size() >= 1);
        List<Project> loaded = admin.loadProject(label);
        assertEquals(1, loaded.size());
        Folder loadedRoot = loaded.get(0).getSource("pictures").getRoot();
        // The root holds exactly one element and one folder, so iterator().next() finds each of
        // them without depending on collection order.
        assertEquals("a.txt", loadedRoot.getCollectionElements().iterator().next().getName());
        Folder loadedHolidays = loadedRoot.getCollectionFolders().iterator().next();
        assertEquals("holidays", loadedHolidays.getName());
        Element loadedBeach = loadedHolidays.getCollectionElements().iterator().next();
        assertEquals("beach.jpg", loadedBeach.getName());
        assertEquals(2, loadedBeach.getVersions().size());
        assertEquals(3000L, loadedBeach.getLastVersion().getProperties().getSourceLastModified().getTime());
        // The loaded element finds its source through the loaded project, and that source must be
        // the project's "pictures" source.
        assertEquals(loaded.get(0).getSource("pictures"), loadedBeach.getSource(loaded.get(0)));
    }

    @Test
    public void savedPreservationRuleKeepsAllItsMetadataConstraints() {
        ProjectImpl project = new ProjectImpl();
        String label = "rules " + System.nanoTime();
        project.setLabel(label);
        List<MetadataConstraint> metadata = new ArrayList<MetadataConstraint>();
        // The two constraints share the metadata id and the comparison mode and differ only in
        // value, so a save that collapsed them by id would load back only one.
        for (String value : new String[] {"1.4", "1.5"}) {
            MetadataConstraintImpl mc = new MetadataConstraintImpl();
            mc.setMetadataId("version");
            mc.setComparisonMode(ComparisonMode.EQUALS);
            mc.setConstraintValue(value);
            metadata.add(mc);
        }
        ConstraintImpl constraint = new ConstraintImpl();
        constraint.setMetadataConstraints(metadata);
        PARuleImpl rule = new PARuleImpl();
        rule.setName("pdf to pdf/a");
        rule.setConstraint(constraint);
        project.getPaRules().add(rule);

        AdminManagerImp admin = AdminManagerImp.getInstance();
        admin.updateProject(project);
        admin.closeSession();

        PARule loaded = admin.loadProject(label).get(0).getPaRules().iterator().next();
        // Getting two constraints back shows that neither was dropped or merged when the rule was
        // saved.
        assertEquals(2, loaded.getConstraint().getMetadataConstraints().size());
    }
}
