/*
 * Checks the collection browser on a project that was really backed up and migrated. The
 * BeforeClass step backs up a source folder to two hard-disk media, changes a file and adds
 * another, and runs the complete workflow against a stub preservation server. The static fields
 * source, disk and backedUp are shared by every test. Most tests open the browser through
 * CollectionBrowserWorker and use the flat table and the tree table for filters, search, version
 * toggles, sorting, column layout, properties, open, restore and statistics. After each test the
 * browser is disposed and the preferences node is cleared, so a saved layout never carries over
 * into the next test; one test builds a small project of its own with storedProject.
 */
package at.tuwien.hoppla.client.clientgui.view;

import static at.tuwien.hoppla.client.administration.workflow.PreservationWorkFlowTest.run;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.backup;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.hardDisk;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.project;
import static at.tuwien.hoppla.client.administration.workflow.StorageWorkFlowTest.reload;
import static at.tuwien.hoppla.client.clientgui.MainPanelBackupMigrateTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.administration.workflow.WorkFlowFactory;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.clientgui.view.statistics.ContentTypesPanel;
import at.tuwien.hoppla.client.clientgui.view.statistics.GenericStatisticsPanel;
import at.tuwien.hoppla.client.clientgui.view.statistics.StatisticsDialog;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treenodes.NodeTreeView;
import at.tuwien.hoppla.client.clientgui.view.treenodes.PropertiesDialog;
import at.tuwien.hoppla.client.clientgui.view.treetable.JTreeTable;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.stubs.PreservationServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The collection browser on a stored project, as the main panel opens it (needs a display). */
public class CollectionBrowserTest {

    /** All components of a type below c (c included), in the order of the component tree. */
    private static <T> List<T> findAll(Component c, Class<T> type, List<T> found) {
        // Pre-order walk that includes hidden components, unlike the isShowing filter applied per
        // window in shown.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                findAll(child, type, found);
            }
        }
        return found;
    }

    private static <T> T find(Component c, Class<T> type) {
        // Gives the first match in tree order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return findAll(c, type, new ArrayList<T>()).get(0);
    }

    /** Waits until a showing window holds a component of the type (a modal dialog opened from the event thread). */
    private static <T> T shown(Class<T> type) throws InterruptedException {
        // Scans every showing window up to 200 times with a 50 ms pause, about 10 seconds, and
        // returns the first match in window-list order.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<T> found = w.isShowing() ? findAll(w, type, new ArrayList<T>()) : new ArrayList<T>();
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void click(Component c, int x, int y, int button) {
        // Dispatched straight to the component, without going through the event queue. The
        // modifier mask matches the button, so checks on either the button or the mask see a right
        // click for BUTTON3.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, button));
    }

    private static void clickHeader(JTable table, CollectionAttributes column, int button) {
        // The ordinal is the model column. It is mapped to the current view position, because
        // hiding or inserting columns shifts the header.
        Rectangle r = table.getTableHeader().getHeaderRect(table.convertColumnIndexToView(column.ordinal()));
        click(table.getTableHeader(), r.x + 5, r.y + 5, button);
    }

    /** The row of the shown table with the name, or with a version of the element named "element_". */
    private static int row(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); r++) {
            String n = (String) cell(table, r, CollectionAttributes.NAME);
            // && binds tighter than ||, so a name ending in _ matches by prefix, for example
            // "beach.jpg_" matching the version rows of beach.jpg.
            if (n.equals(name) || name.endsWith("_") && n.startsWith(name)) {
                return r;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static Object cell(JTable table, int row, CollectionAttributes column) {
        // Reads the model with the view row. The sort checks below rely on sorting reordering the
        // model's rows.
        return table.getModel().getValueAt(row, column.ordinal());
    }

    private static File source;
    private static File disk;
    private static Project backedUp;

    /**
     * A folder with notes.txt (backed up twice, changed in between) and photos/beach.jpg, logo.png on two HD media;
     * the second backup, with migration, adds photos/scan.bmp and its migration to PNG.
     */
    @BeforeClass
    public static void backUpAProjectToAHardDisk() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(CollectionBrowserTest.class);
        // Canonical paths, so they compare equal to the paths the source and restore later report.
        source = new File("target/browser-source-" + System.nanoTime()).getCanonicalFile();
        disk = new File("target/browser-medium-" + System.nanoTime()).getCanonicalFile();
        new File(source, "photos").mkdirs();
        File notes = new File(source, "notes.txt");
        Files.write(notes.toPath(), "shopping list\n".getBytes());
        // The images are blank 8×8 RGB pictures.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(source, "photos/beach.jpg"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(source, "photos/logo.png"));

        // One HD source on the folder, named after it, and two hard-disk media in the folders disk
        // and disk2 under the disk folder.
        Project project = project(AcquisitionPlugin.HD, source.getPath(), source.getName(), null,
                hardDisk(new File(disk, "disk"), "disk"), hardDisk(new File(disk, "disk2"), "disk2"));
        backup(project);
        Thread.sleep(1000); // stored names carry the ingest time in seconds
        // notes.txt grows from 14 bytes ("shopping list\n") to 19, and its time moves a minute
        // ahead; the version toggles later check both sizes.
        Files.write(notes.toPath(), "shopping list\nmilk\n".getBytes());
        notes.setLastModified(notes.lastModified() + 60000);
        // scan.bmp exists only for the second run, which migrates it to PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", new File(source, "photos/scan.bmp"));
        PreservationServer webService = new PreservationServer(new File("stubs/preservation-rules.txt"));
        // start(0) binds a free port and returns it, and the property points the workflow at that
        // port.
        System.setProperty("hoppla.preservation.url", "http://127.0.0.1:" + webService.start(0) + "/preservation-server");
        try {
            // The complete workflow runs on a freshly loaded copy and backs up again; the finally
            // block stops the stub even if the workflow fails.
            run(WorkFlowFactory.createCompleteWorkFlowWithExecutionCallback(null), reload(project));
        } finally {
            webService.stop();
            System.clearProperty("hoppla.preservation.url");
        }
        AdminManagerImp.getInstance().closeSession();
        // Reloaded after the session is closed, so the tests see the project as stored after both
        // runs.
        backedUp = reload(project);
    }

    /**
     * Set by openBrowser or by a test that opens its own browser, and disposed in
     * closeAndForgetTheLayouts.
     */
    private CollectionBrowser browser;

    /** The browser as MainPanel opens it (CollectionBrowserWorker), shown. */
    private CollectionBrowser openBrowser() throws Exception {
        CollectionBrowserWorker worker = new CollectionBrowserWorker(null, true, backedUp);
        worker.execute();
        // get() waits for the background load; the window is then shown on the event thread.
        browser = worker.get();
        edt(() -> { browser.setVisible(true); return null; });
        return browser;
    }

    /** The browser's view switched with the toolbar's first button, until the given kind of table shows. */
    private JTable show(boolean tree) throws Exception {
        return edt(() -> {
            // The first table is a JTreeTable exactly when the tree view is on, so the toolbar's
            // first button is clicked only when the wrong kind shows.
            if (find(browser, JTable.class) instanceof JTreeTable != tree) {
                ((AbstractButton) find(browser, JToolBar.class).getComponent(0)).doClick();
            }
            return find(browser, JTable.class);
        });
    }

    @After
    public void closeAndForgetTheLayouts() throws Exception {
        if (browser != null) {
            edt(() -> { browser.dispose(); return null; });
        }
        // Clears the column layout and window bounds that the browser stores for this package, so
        // every test starts from the defaults.
        Preferences.userNodeForPackage(CollectionBrowserTest.class).clear();
    }

    private static Project storedProject() {
        ProjectImpl project = new ProjectImpl();
        String label = "browser " + System.nanoTime();
        project.setLabel(label);
        // One source, pictures, whose root folder photos holds beach.jpg with one 42-byte version
        // and a DROID format property.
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
        // Stores the project, closes the session and loads it back by its unique label, so the
        // browser gets the stored form.
        admin.updateProject(project);
        admin.closeSession();
        return admin.loadProject(label).get(0);
    }

    @Test
    public void treeTableShowsTheLayoutsColumnsExpandsOnDoubleClickAndSharesTheSelection() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        PreferencesUtil.loadPreferences(CollectionBrowserTest.class);
        final Project project = storedProject();
        // The whole check runs on the event thread; a failed assertion reaches the test as an
        // InvocationTargetException from invokeAndWait.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                CollectionBrowser browser = new CollectionBrowser(null, false, project, null);
                JTreeTable table = find(browser, JTreeTable.class);

                // the columns of Tree.Layout in default.properties, the tree column first
                assertEquals(8, table.getColumnCount());
                assertEquals(LocaleUtil.getString("Collection.Name"), table.getColumnName(0));
                assertEquals(LocaleUtil.getString("Collection.NrManifestations"), table.getColumnName(7));

                // the project shows its source; a double click on the source row, in the tree
                // column, expands the source
                assertEquals(2, table.getRowCount());
                assertEquals("pictures", table.getValueAt(1, 0));
                Rectangle r = table.getTree().getRowBounds(1);
                // A press with a click count of 2 inside the tree column's bounds of row 1 expands
                // the source, which adds its photos folder as row 3.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
                assertEquals(3, table.getRowCount());
                assertEquals("photos", table.getValueAt(2, 0));

                // selecting a row selects its node in the tree, so the browser enables File > Properties
                table.getSelectionModel().clearSelection();
                // Nothing is selected, so File > Properties, item 0 of the first menu, starts
                // disabled.
                assertFalse(browser.getJMenuBar().getMenu(0).getItem(0).isEnabled());
                table.setRowSelectionInterval(2, 2);
                assertEquals("photos", table.getTree().getSelectionPath().getLastPathComponent().toString());
                assertTrue(browser.getJMenuBar().getMenu(0).getItem(0).isEnabled());
                browser.dispose();
            }
        });
    }

    @Test
    public void filtersSearchesAndSortsTheTableAndTheTree() throws Exception {
        openBrowser();
        JTable table = show(false);
        JTextField search = edt(() -> find(browser, JTextField.class));
        edt(() -> {
            // project, source, two folders, four elements, five versions, one migration
            assertEquals(14, table.getRowCount());
            // the type list down to the elements, then all types again by a click on its label
            CollectionFilterPanel filters = find(browser, CollectionFilterPanel.class);
            JList types = find(filters, JList.class);
            for (int i = 0; i < types.getModel().getSize(); i++) {
                if (types.getModel().getElementAt(i).toString().equals(LocaleUtil.getString("NodeType.Element"))) {
                    types.setSelectedIndex(i);
                }
            }
            // Four elements: notes.txt, beach.jpg, logo.png and scan.bmp.
            assertEquals(4, table.getRowCount());
            assertEquals(LocaleUtil.getString("NodeType.Element"), cell(table, 3, CollectionAttributes.TYPE));
            click(find(filters, JLabel.class), 1, 1, MouseEvent.BUTTON1);
            assertEquals(14, table.getRowCount());

            // the search box, then the last and the first version toggles
            search.setText("notes*");
            search.postActionEvent();
            // The notes.txt element and its two versions match "notes*".
            assertEquals(3, table.getRowCount());
            List<JToggleButton> versions = findAll(browser, JToggleButton.class, new ArrayList<JToggleButton>());
            // Toggle 1 keeps only the last version (19 bytes) and toggle 0 only the first (14
            // bytes); each toggle is clicked again to turn it off before the next check.
            versions.get(1).doClick();
            assertEquals(1, table.getRowCount());
            assertEquals(19L, cell(table, 0, CollectionAttributes.SIZE));
            versions.get(1).doClick();
            versions.get(0).doClick();
            assertEquals(1, table.getRowCount());
            assertEquals(14L, cell(table, 0, CollectionAttributes.SIZE));
            versions.get(0).doClick();
            search.setText("");
            search.postActionEvent();

            // a click on a header sorts up, a second one down
            clickHeader(table, CollectionAttributes.SIZE, MouseEvent.BUTTON1);
            // The smallest size, the first notes.txt version at 14 bytes, comes first ascending
            // and last, at row 13 of 14, descending.
            assertEquals(14L, cell(table, 0, CollectionAttributes.SIZE));
            clickHeader(table, CollectionAttributes.SIZE, MouseEvent.BUTTON1);
            assertEquals(14L, cell(table, 13, CollectionAttributes.SIZE));
            return null;
        });

        // the tree keeps the found nodes with their folders
        JTreeTable tree = (JTreeTable) show(true);
        edt(() -> {
            search.setText("beach*");
            search.postActionEvent();
            List<String> names = new ArrayList<String>();
            for (CollectionNode n : ((CollectionNode) tree.getTree().getModel().getRoot()).getFlatCollection()) {
                names.add(n.toString());
            }
            // The search keeps the photos folder as the parent of beach.jpg and drops the elements
            // that do not match.
            assertTrue(names.toString(), names.contains("photos") && names.contains("beach.jpg"));
            assertFalse(names.toString(), names.contains("notes.txt") || names.contains("logo.png"));
            return null;
        });
    }

    @Test
    public void sizeRangeFrom100KBShowsAFileOfExactly100KB() throws Exception {
        File src = new File("target/browser-100k-" + System.nanoTime()).getCanonicalFile();
        src.mkdirs();
        // 102400 bytes is exactly 100 × 1024, the lower bound of the second size range, so the row
        // showing it proves the bound is inclusive.
        Files.write(new File(src, "blob.bin").toPath(), new byte[102400]); // the first size range's bound
        Project project = project(AcquisitionPlugin.HD, src.getPath(), src.getName(), null,
                hardDisk(new File(src.getPath() + "-medium"), "disk"));
        backup(project);
        CollectionBrowserWorker worker = new CollectionBrowserWorker(null, true, reload(project));
        worker.execute();
        browser = worker.get();
        JTable table = show(false);
        edt(() -> {
            // the size list's second range, from 100 KB on
            for (JList sizes : findAll(find(browser, CollectionFilterPanel.class), JList.class, new ArrayList<JList>())) {
                // Only the size list holds SizeFilterItem entries, and index 1 is the range from
                // 100 KB.
                if (sizes.getModel().getElementAt(0) instanceof SizeFilterItem) {
                    sizes.setSelectedIndex(1);
                }
            }
            assertEquals(102400L, cell(table, row(table, "blob.bin"), CollectionAttributes.SIZE));
            return null;
        });
    }

    @Test
    public void hidesAndInsertsColumnsFromTheHeaderAndKeepsLayoutAndWindowAfterClose() throws Exception {
        openBrowser();
        JTable table = show(false);
        edt(() -> { clickHeader(table, CollectionAttributes.PATHNAME, MouseEvent.BUTTON3); return null; });
        JPopupMenu header = shown(JPopupMenu.class);
        edt(() -> {
            ((AbstractButton) header.getComponent(0)).doClick(); // Hide column
            header.setVisible(false);
            assertEquals(-1, table.convertColumnIndexToView(CollectionAttributes.PATHNAME.ordinal()));
            clickHeader(table, CollectionAttributes.SIZE, MouseEvent.BUTTON3);
            return null;
        });
        shown(JPopupMenu.class);
        List<String> columns = edt(() -> {
            // The same popup is shown again for the Size header. Its item 1 is the insert submenu,
            // whose items are named after the attributes; Owner lands at view index 1, next to
            // Size.
            for (Component item : ((JMenu) header.getComponent(1)).getMenuComponents()) { // Insert column
                if (item.getName().equals(CollectionAttributes.OWNER.name())) {
                    ((AbstractButton) item).doClick();
                }
            }
            header.setVisible(false);
            assertEquals(1, table.convertColumnIndexToView(CollectionAttributes.OWNER.ordinal()));
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                names.add(table.getColumnName(i));
            }
            browser.setSize(900, 600);
            return names;
        });
        // The new size is applied asynchronously, so this waits until the browser's normal bounds
        // report the width of 900.
        while (browser.getNormalBounds().width != 900) {
            Thread.sleep(50);
        }
        edt(() -> {
            // Closing stores the layout and the bounds, which the reopened browser must show
            // again.
            browser.getJMenuBar().getMenu(0).getItem(3).doClick(); // File > Close
            assertFalse(browser.isDisplayable());
            return null;
        });

        openBrowser();
        edt(() -> {
            JTable again = find(browser, JTable.class);
            // The flat table is still the view, with the same column names in the same order and
            // the 900×600 size.
            assertFalse(again instanceof JTreeTable);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < again.getColumnCount(); i++) {
                names.add(again.getColumnName(i));
            }
            assertEquals(columns, names);
            assertEquals(900, browser.getWidth());
            assertEquals(600, browser.getHeight());
            return null;
        });
    }

    @Test
    public void showsPropertiesOpensAndRestoresElementsAndShowsStatistics() throws Exception {
        openBrowser();
        JTable table = show(false);
        // sorted by size, a right click on the first row, a version, already selected: its popup
        // offers Open, and Properties shows the version's tabs
        edt(() -> {
            // After sorting by size, row 0 is a version row. It is selected before the right
            // click, and popup item 1 must be enabled for it.
            clickHeader(table, CollectionAttributes.SIZE, MouseEvent.BUTTON1);
            table.setRowSelectionInterval(0, 0);
            Rectangle r = table.getCellRect(0, 0, true);
            click(table, r.x + 5, r.y + 5, MouseEvent.BUTTON3);
            return null;
        });
        JPopupMenu popup = shown(JPopupMenu.class);
        assertTrue(edt(() -> popup.getComponent(1).isEnabled()));
        // Properties opens a modal dialog, so it is clicked later and the dialog is waited for.
        SwingUtilities.invokeLater(() -> ((AbstractButton) popup.getComponent(0)).doClick());
        PropertiesDialog version = shown(PropertiesDialog.class);
        edt(() -> {
            JTabbedPane tabs = find(version, JTabbedPane.class);
            assertEquals(3, tabs.getTabCount());
            assertEquals(LocaleUtil.getString("NodeProp.VersionCharacteristics"), tabs.getTitleAt(2));
            List<String> labels = new ArrayList<String>();
            for (JLabel l : findAll(tabs.getComponentAt(0), JLabel.class, new ArrayList<JLabel>())) {
                labels.add(l.getText());
            }
            // The first tab names the media that hold the version; disk is the label of the first
            // medium.
            assertTrue(labels.toString(), labels.contains("disk"));
            version.dispose();
            table.setRowSelectionInterval(row(table, "notes.txt"), row(table, "notes.txt"));
            return null;
        });
        SwingUtilities.invokeLater(() -> browser.getJMenuBar().getMenu(0).getItem(0).doClick());
        PropertiesDialog element = shown(PropertiesDialog.class);
        edt(() -> {
            JTabbedPane tabs = find(element, JTabbedPane.class);
            assertEquals(LocaleUtil.getString("NodeProp.AuditLog"), tabs.getTitleAt(2));
            // the audit log keeps the ingest of both versions
            assertEquals(2, findAll(tabs.getComponentAt(2), JLabel.class, new ArrayList<JLabel>()).stream()
                    .filter(l -> "Successfully ingested".equals(l.getText())).count());
            assertTrue(((JScrollPane) tabs.getComponentAt(1)).getViewport().getView() instanceof NodeTreeView);
            element.dispose();
            return null;
        });
        // the source's Properties in the tree show its root folder
        JTable tree = show(true);
        edt(() -> { tree.setRowSelectionInterval(row(tree, "home"), row(tree, "home")); return null; });
        SwingUtilities.invokeLater(() -> browser.getJMenuBar().getMenu(0).getItem(0).doClick());
        PropertiesDialog home = shown(PropertiesDialog.class);
        edt(() -> {
            List<String> labels = new ArrayList<String>();
            for (JLabel l : findAll(home, JLabel.class, new ArrayList<JLabel>())) {
                labels.add(l.getText());
            }
            assertTrue(labels.toString(), labels.contains(source.getPath()));
            home.dispose();
            return null;
        });
        show(false);

        // logo.png gone from both media and beach.jpg from the medium tried first
        String first = edt(() -> ((CollectionTableModel) table.getModel()).getNodeAt(row(table, "beach.jpg_"))
                .getStorageMedia().get(0).getRootFolder());
        List<File> gone = new ArrayList<File>();
        // Renaming hides every stored logo copy and only the beach copy under the first medium's
        // folder, so beach.jpg must come from the second medium and logo.png from none. Here &&
        // binds before ||.
        Files.walk(disk.toPath()).map(Path::toFile).filter(f -> f.getName().startsWith("logo_")
                || f.getName().startsWith("beach_") && f.getPath().startsWith(first + File.separator)).forEach(gone::add);
        for (File f : gone) {
            assertTrue(f.renameTo(new File(f.getPath() + ".away")));
        }
        File restored = new File("target/restored-" + System.nanoTime()).getCanonicalFile();
        restored.mkdirs();
        byte[] beach = Files.readAllBytes(new File(source, "photos/beach.jpg").toPath());
        try {
            // File > Open hands the other medium's copy to the desktop's opener (stubs/bin, as the start command sets it)
            File opened = new File("target/opened");
            // Emptied first, so the only beach copy found must come from this open.
            for (File f : opened.listFiles() == null ? new File[0] : opened.listFiles()) {
                f.delete();
            }
            edt(() -> {
                table.setRowSelectionInterval(row(table, "beach.jpg_"), row(table, "beach.jpg_"));
                browser.getJMenuBar().getMenu(0).getItem(1).doClick();
                return null;
            });
            File copy = null;
            // Polls up to 100 × 50 ms for a beach_ file with the source's byte length; the loop's
            // update step does the sleeping.
            for (int i = 0; i < 100 && copy == null; i++, Thread.sleep(50)) {
                for (File f : opened.listFiles() == null ? new File[0] : opened.listFiles()) {
                    copy = f.getName().startsWith("beach_") && f.length() == beach.length ? f : copy;
                }
            }
            assertNotNull(copy);
            assertTrue(Arrays.equals(beach, Files.readAllBytes(copy.toPath())));

            // File > Restore on the photos folder restores the migration too
            edt(() -> { table.setRowSelectionInterval(row(table, "photos"), row(table, "photos")); return null; });
            SwingUtilities.invokeLater(() -> browser.getJMenuBar().getMenu(0).getItem(2).doClick());
            JFileChooser chooser = shown(JFileChooser.class);
            edt(() -> { chooser.setSelectedFile(restored); chooser.approveSelection(); return null; });
            // Exactly one failure is reported, logo.png, because no medium still has a copy of it.
            RecoveryErrorDialog errors = shown(RecoveryErrorDialog.class);
            edt(() -> {
                JList failed = find(errors, JList.class);
                assertEquals(1, failed.getModel().getSize());
                assertTrue(failed.getModel().getElementAt(0).toString().contains("logo.png_"));
                errors.dispose();
                return null;
            });
        } finally {
            // Renames the hidden copies back even when an assertion fails, so that later tests
            // find them.
            gone.forEach(f -> new File(f.getPath() + ".away").renameTo(f));
        }
        List<Path> files = new ArrayList<Path>();
        Files.walk(restored.toPath()).filter(Files::isRegularFile).sorted().forEach(files::add);
        // The regex strips groups such as "_1_2" before the extension, so a name like
        // beach_1_2.jpg would compare as beach.jpg. The sorted paths give beach.jpg, then scan.bmp
        // and its PNG migration.
        assertEquals(Arrays.asList("beach.jpg", "scan.bmp", "scan.png"), files.stream()
                .map(f -> f.getFileName().toString().replaceAll("_\\d+_\\d+", "")).collect(Collectors.toList()));
        // The restore rebuilds the folder path under the target: home, then the source's own path,
        // then photos.
        assertEquals(new File(restored, "home" + source.getPath() + "/photos"), files.get(0).getParent().toFile());
        assertTrue(Arrays.equals(beach, Files.readAllBytes(files.get(0))));

        // View > Statistics: the elements per extension in a pie, the versions per extension in bars
        edt(() -> { browser.getJMenuBar().getMenu(1).getItem(4).doClick(); return null; });
        StatisticsDialog statistics = shown(StatisticsDialog.class);
        edt(() -> {
            PieDataset pie = ((PiePlot) find(find(statistics, ContentTypesPanel.class), ChartPanel.class).getChart().getPlot()).getDataset();
            // Four extensions (txt, jpg, png and bmp) share the four elements, so txt, with 1 of 4
            // elements, is 25 per cent.
            assertEquals(4, pie.getItemCount());
            assertEquals(25, pie.getValue("txt").intValue()); // per cent of the elements
            CategoryPlot bars = (CategoryPlot) find(find(statistics, GenericStatisticsPanel.class), ChartPanel.class).getChart().getPlot();
            // The bar for txt counts the two versions of notes.txt.
            assertEquals(2, bars.getDataset().getValue("", "txt").intValue());
            statistics.dispose();
            return null;
        });
    }
}
