package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.AuditRecord;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.utils.Utilities;

import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * A node representing a HOPPLA element.
 */
public class ElementNode extends CollectionNode {
	
	private Element element;
	
    /**
     * Create a new ElementNode from an Element object
     * and its parent path
     * @param element the element this node corresponds to
     * @param parentName the path of the parent element
     */
	public ElementNode(Element element, String parentName) {
		
		this.element = element;
		
		name = element.getLabel();
		pathname = parentName + File.separatorChar + name;
		
    	// set the node type
        type = LocaleUtil.getString("NodeType.Element");
        
        // owner is taken from the last version
        owner = element.getLastVersion().getProperties().getSourceOwner();
        
        // number of versions
        nrVersions = element.getVersions().size();
        
        // Seeded from the last version; the loop replaces it with any later version date it finds.
        ingestDate = element.getLastVersion().getIngestDate();
        lastModifiedDate = element.getLastModifiedDate();
        
        // i starts at -1 and ends as the index of the last version, so it stays -1 only when the
        // element has no versions; isLeaf below depends on that.
        int i = -1;
        for (Iterator<Version> it = element.getVersions().iterator(); it.hasNext(); ) {
        	i++;
        	Version ver = it.next();
        	CollectionNode node = new VersionNode(ver, pathname);
        	node.setParent(this);
        	
        	// The first version is flagged and supplies the node's mimetype, taken from its DROID
        	// format.
        	if (i == 0) {
        		node.setFirstVersion(true);
        		mimetype = Utilities.getMimeType(node.getDROIDFormat());
        	}
        	// With a single version, the same node is flagged as both first and last version.
        	if (i == element.getVersions().size() - 1)
        		node.setLastVersion(true);
        	// i equals the number of versions added so far, so children follow the order of
        	// getVersions().
        	children.add(i, node);
        	
        	// ingestDate is the date of the most recent version
        	if (node.getIngestDate() != null && ingestDate.before(node.getIngestDate()))
        		ingestDate = node.getIngestDate();
        	
        	// total size is the sum of the versions'
        	size += node.getTotalSize();
        }
        
        // True only when the element has no versions.
        isLeaf = (i < 0);
        
        if (isLeaf) {
        	icon = elementLeafIcon;
        	openIcon = elementLeafIcon;
        }
        else {
        	icon = elementFolderIcon;
        	openIcon = elementFolderIcon;
        }
    }
	
	// private constructor used when cloning nodes
	private ElementNode(Element element) {
		this.element = element;
	}
	
	/**
	 * Clone an element node. Only the fields defined in the superclass,
	 * that are used by the UI, are copied. All other attributes are
	 * included by reference.   
	 */
	public CollectionNode clone() {
		
		// The clone shares the same Element object as this node.
		ElementNode retVal = new ElementNode(element);
		copyNode(retVal);
		return retVal;
	}
    
    /**
     * Add Tabs' to the PropertiesDialog from the CollectionNode
     * @param d the properties dialog to use
     */
    public void addPropertyPanes(PropertiesDialog d) {
        
        // add a separate tab for general properties
    	d.addTab(LocaleUtil.getString("NodeProp.General"), getGeneralPanel());
    	
    	// add a tab for the version properties
    	d.addTab(LocaleUtil.getString("NodeProp.Versions"), getVersionsPanel());
    	
    	// add a tab for the audit log
    	d.addTab(LocaleUtil.getString("NodeProp.AuditLog"), getAuditLogPanel());
    }
    
    
    /**
     * Provide a Panel containing general information about the element.
     * If any of the properties is not defined, display "not defined" instead.
     * @return the panel
     */
    private JPanel getGeneralPanel() {
    	
        String nodef = LocaleUtil.getString("NodeProp.NotDefined");
        
        JPanel p = new JPanel(new GridBagLayout());
        
        int i = 0;
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.ElementName"), pathname);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"), MiscUtils.getSizeAsString(size));
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Owner"), (owner != null && !owner.isEmpty()) ? owner : nodef);
        addPropertyValue(p, i++, LocaleUtil.getString("Collection.Mimetype"), (mimetype != null && !mimetype.isEmpty()) ? mimetype : nodef);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastIngest"), MiscUtils.getDateAsString(ingestDate));
        
        // i is now the number of rows added, so the filler goes below the last one.
        fillPanel(p, i);
        
        return p;
    }


	/**
	 * Provide a panel containing the version tree.
	 * @return the panel
	 */
    private JPanel getVersionsPanel() {
    	
    	return new NodeTreeView(this);
    }


    /**
     * Provide a panel with the Audit log information.
     * @return the panel
     */
    private JPanel getAuditLogPanel() {

    	JPanel p = new JPanel(new GridBagLayout());

    	int i = 0;
    	// One row per audit record, with its date as the label and its action as the value. An
    	// empty trail leaves only the filler.
    	for (AuditRecord rec : element.getAuditTrail())
    		addPropertyValue(p, i++, MiscUtils.getDateAsString(rec.getDate()), rec.getAction());

    	fillPanel(p, i);

    	return p;
    }


	/**
	 * Always a new empty list, so callers may change it.
	 */
	@Override
	public List<StorageMedium> getStorageMedia() {
		return new ArrayList<StorageMedium>();
	}
    
}
