/*
 * Exercises two pieces of the project wizard directly, without showing the wizard: the storage
 * table model that holds the project's media, and the source parameters panel. The first test
 * checks that deleting a row takes the medium out of the model and that later edits reach the
 * medium now in that row. The second test sends key events to the root folder field and checks
 * that Exclude folders is enabled only once the typed path names an existing folder. Folders come
 * from the TemporaryFolder rule, so each test gets fresh ones.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the wizard's pages do with the user's edits (needs a display). */
public class ProjectWizardPagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRemovedMediumLeavesTheProject() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        DefaultStorageManager manager = new DefaultStorageManager();
        StorageMedium kept = manager.createNewStorage(StoragePlugin.HD, tmp.newFolder().getPath(), "kept");
        StorageMedium removed = manager.createNewStorage(StoragePlugin.HD, tmp.newFolder().getPath(), "removed");
        List<StorageMedium> projectMedia = new ArrayList<StorageMedium>(Arrays.asList(removed, kept));

        StorageTableModel model = new StorageTableModel(projectMedia);
        // After deleting row 0 the kept medium moves up to row 0, so the rename below must reach
        // it and not the removed one.
        model.deleteRow(0);
        model.setValueAt("renamed", 0, StorageTableModel.LABEL_COLUMN);

        assertEquals(Arrays.asList(kept), new ArrayList<StorageMedium>(model.getMedia()));
        assertEquals("renamed", kept.getLabel());
    }

    @Test
    public void typingAnExistingRootFolderEnablesExcludeFolders() throws Exception {
        LocaleUtil.setLocaleFileName("clientgui");
        String folder = tmp.newFolder("photos").getPath();
        PnlSourceParameters panel = new PnlSourceParameters(null, true);
        // The root folder field and the exclude button are reached by their position in the
        // panel's components, so this depends on the panel's layout order.
        JTextField root = (JTextField) ((JPanel) panel.getComponent(3)).getComponent(0);
        JButton exclude = (JButton) panel.getComponent(5);
        // With the last character dropped, e.g. ".../photos" becomes ".../photo", the text names a
        // folder that does not exist, so the button must still be off.
        root.setText(folder.substring(0, folder.length() - 1));
        root.setCaretPosition(root.getText().length());
        assertFalse(exclude.isEnabled());

        // the user types the last character
        char last = folder.charAt(folder.length() - 1);
        KeyboardFocusManager keys = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // A KEY_TYPED, which the field turns into the inserted character, is followed by a
        // KEY_RELEASED, as a real keystroke gives; this way a listener on either event sees the
        // finished path.
        keys.redispatchEvent(root, new KeyEvent(root, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, last));
        keys.redispatchEvent(root, new KeyEvent(root, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(last), last));

        assertEquals(folder, root.getText());
        assertTrue(exclude.isEnabled());
    }
}
