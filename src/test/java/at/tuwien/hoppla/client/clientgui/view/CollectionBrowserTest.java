package at.tuwien.hoppla.client.clientgui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.clientgui.view.treetable.JTreeTable;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The collection browser on a stored project, as the main panel opens it (needs a display). */
public class CollectionBrowserTest {

    private static JTreeTable findTreeTable(Component c) {
        if (c instanceof JTreeTable) {
            return (JTreeTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTreeTable t = findTreeTable(child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Project storedProject() {
        ProjectImpl project = new ProjectImpl();
        String label = "browser " + System.nanoTime();
        project.setLabel(label);
        SourceImpl source = new SourceImpl("pictures", new PropertyImpl("access", new ValueImpl("/home/pictures")), AcquisitionPlugin.HD);
        FolderImpl root = new FolderImpl("photos", null);
        source.setRoot(root);
        ElementImpl element = new ElementImpl("beach.jpg", "beach.jpg", root);
        VersionImpl version = new VersionImpl(element, new Date(), new Date(1000L), 42, null, null);
        version.getProperties().addFormat(new PropertyImpl("droid", new ValueImpl("fmt/43")));
        element.addVersion(version);
        root.addElement(element);
        Collection<Source> sources = new ArrayList<Source>();
        sources.add(source);
        project.setSources(sources);
        AdminManagerImp admin = AdminManagerImp.getInstance();
        admin.updateProject(project);
        admin.closeSession();
        return admin.loadProject(label).get(0);
    }

    @Test
    public void treeTableShowsTheLayoutsColumnsExpandsOnDoubleClickAndSharesTheSelection() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(CollectionBrowserTest.class);
        final Project project = storedProject();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                CollectionBrowser browser = new CollectionBrowser(null, false, project, null);
                JTreeTable table = findTreeTable(browser);

                // the columns of Tree.Layout in default.properties, the tree column first
                assertEquals(8, table.getColumnCount());
                assertEquals(LocaleUtil.getString("Collection.Name"), table.getColumnName(0));
                assertEquals(LocaleUtil.getString("Collection.NrManifestations"), table.getColumnName(7));

                // the project shows its source; a double click on the source row, in the tree
                // column, expands the source
                assertEquals(2, table.getRowCount());
                assertEquals("pictures", table.getValueAt(1, 0));
                Rectangle r = table.getTree().getRowBounds(1);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
                assertEquals(3, table.getRowCount());
                assertEquals("photos", table.getValueAt(2, 0));

                // selecting a row selects its node in the tree, so the browser enables File > Properties
                table.getSelectionModel().clearSelection();
                assertFalse(browser.getJMenuBar().getMenu(0).getItem(0).isEnabled());
                table.setRowSelectionInterval(2, 2);
                assertEquals("photos", table.getTree().getSelectionPath().getLastPathComponent().toString());
                assertTrue(browser.getJMenuBar().getMenu(0).getItem(0).isEnabled());
                browser.dispose();
            }
        });
    }
}
