/*
 * Builds the tree node for an acquisition source. The constructor takes the label, access type and
 * root path from a Source and wraps the source root in a single FolderNode child. It picks an icon
 * by access type and derives the node's size and latest ingest date from its children. clone
 * copies the node through copyNode and adds rootFolder, and the properties dialog gets one general
 * tab built from these fields.
 */
package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public class SourceNode extends CollectionNode {

    /**
     * Root path of the source; it is shown only in the general panel and is carried over by clone.
     */
    private String rootFolder = null;


    /**
     * Constructor.
     */
    public SourceNode(Source ds, final String parentName) {
        isFirstExpanded = true; // show children

        name = ds.getLabel();

        // For example, a parent "proj" and a label "docs" give "proj/docs" on a system whose
        // separator is '/'.
        pathname = parentName + File.separatorChar + name;
        type = ds.getAccess().name();
        rootFolder = ds.getRootPath();

        FolderNode node = new FolderNode(ds.getRoot(), pathname);
        node.setParent(this);
        // The folder is inserted at index 0, so it is the first child the size and date loop below
        // sees.
        children.add(0, node);
        // Access types other than HD and MAIL get no icon assignment here, so the inherited icon
        // fields stay as they are.
        if (ds.getAccess() == AcquisitionPlugin.HD) {
            icon = CollectionNode.sourceHDIcon;
            openIcon = CollectionNode.sourceHDIcon;
        } else if (ds.getAccess() == AcquisitionPlugin.MAIL) {
            icon = CollectionNode.sourceMailIcon;
            openIcon = CollectionNode.sourceMailIcon;
        }
        isLeaf = false;

        // The epoch is the starting point, so any child date after it replaces it; with no later
        // child date the node shows the epoch.
        ingestDate = new Date(0L);
        for (CollectionNode c : getChildren()) {
            // Each child's size is added; with the single folder child this equals that folder's
            // size.
            size = size + c.getSize();
            if (c.getIngestDate().after(ingestDate)) {
                ingestDate = c.getIngestDate();
            }
        }

    }

    /**
     * Used only by clone, which fills the fields through copyNode.
     */
    private SourceNode() {
        
    }

    @Override
    public CollectionNode clone() {
        SourceNode retVal = new SourceNode();
        copyNode(retVal);
        // rootFolder is a field of this subclass, so it is copied here in addition to copyNode.
        retVal.rootFolder = rootFolder;
        
        return retVal;
    }

    // /////////////////////////////////////////////////////////////////////////
    // PropertiesDialog
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void addPropertyPanes(final PropertiesDialog d) {
        d.addTab(LocaleUtil.getString("NodeProp.General"), getGeneralPanel());
    }

    /**
     * Get panel with general properties (source name, access type, root folder,
     * size, owner, ingest date).
     * 
     * @return the panel
     */
    private JPanel getGeneralPanel() {

        String nodef = LocaleUtil.getString("NodeProp.NotDefined");

        JPanel p = new JPanel(new GridBagLayout());
        int i = 0;

        // Source name
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.SourceName"), name);

        // Type
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.AccessType"), type);

        // Root folder
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.RootFolder"), rootFolder);

        // Size
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"),
                MiscUtils.getSizeAsString(size.longValue()));

        // Owner
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Owner"),
                (owner != null && !owner.isEmpty()) ? owner : nodef);

        // ingest Date
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastIngest"), MiscUtils.getDateAsString(ingestDate));

        // Given the next free row (6 after the six rows above), so the filler goes below them.
        fillPanel(p, i);

        return p;
    }

    @Override
    public List<StorageMedium> getStorageMedia() {
        // A fresh empty list, so a source node reports no storage media of its own.
        return new ArrayList<>();
    }

}
