package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

/**
 * A collection node representing a HOPPLA folder 
 */
public class FolderNode extends CollectionNode {
    
	private Folder folder;
	
	/**
	 * Create a folder node for a given folder and its parent path
	 * @param folder the folder this node corresponds to
	 * @param parentName the path name of the parent node
	 */
    public FolderNode(Folder folder, String parentName) {
    	
    	this.folder = folder;
    	
    	// The label is used as the name; the folder name is used only when the label is null or
    	// empty.
    	name = (folder.getLabel() == null || folder.getLabel().isEmpty()) ? folder.getName() : folder.getLabel();
    	pathname = parentName + File.separatorChar + name;
        
    	// set the node type
        type = LocaleUtil.getString("NodeType.Folder");
        
        // set the icon
        icon = folderClosedIcon;
        openIcon = folderOpenIcon;
        
        // Returns -1 when the folder has neither subfolders nor elements.
        int i = createChildNodes(folder);
        
        // Seeded with the epoch so that any child date replaces it; it stays at the epoch when
        // there are no children.
        ingestDate = new Date(0);
        
        // calculate the total size of this folder from the children's sizes, and
		// set the ingest date as well.
		for (CollectionNode c : getChildren()) {
			size += c.getSize();
			if (c.getIngestDate().after(ingestDate))
				ingestDate = c.getIngestDate();
		}
		
		// True only for a folder with no subfolders and no elements.
		isLeaf = (i < 0);
    }
    
	// private constructor used when cloning nodes
	private FolderNode() {}
	
	/**
	 * Clone a folder node. Only the fields defined in the superclass,
	 * that are used by the UI, are copied. All other attributes are
	 * included by reference.   
	 */
	public CollectionNode clone() {
		
		// The clone starts without children; setExpanded fills them in on first expansion.
		FolderNode retVal = new FolderNode();
		copyNode(retVal);
		
		// include the folder reference as well so we query the data lazily
		retVal.folder = folder;
		
		return retVal;
	}
	
	/**
	 * Override the setExpanded method to postpone node generation.
	 * If the original node has not been expanded yet, its children are
	 * created from the folder, cloned and added to this node.
	 * @param isExpanded true if the node is to be expanded, false if it's to be collapsed
	 * @return true if new children were read, false otherwise
	 */
    public boolean setExpanded(boolean isExpanded) {
    	
    	// Returns true only on the first expansion of a clone. A node without an originalNode only
    	// records the flag.
    	boolean retVal = false;
    	
    	this.isExpanded = isExpanded;
    	
    	if (originalNode != null) {
	    	
        	// The first-expanded flag is set before children are created, so later expansions skip
        	// this block.
        	if (isExpanded && ! originalNode.isFirstExpanded()) {
        		// first time we're expanding this node. Let the originalNode create its children,
        		// and then clone all children and add them to this node. 
        		originalNode.setFirstExpanded(true);
        		((FolderNode) originalNode).createChildNodes(folder);
        		
        		// Each child is cloned and re-parented to this clone, so the two node trees stay
        		// separate while sharing the data objects.
        		for (CollectionNode n : originalNode.getChildren()) {
        			CollectionNode clonedNode = n.clone();
        			
        			clonedNode.setParent(this);
        			children.add(clonedNode);
        		}
        		
        		// Copied only after the original has built its children, so that the values
        		// reflect them.
        		ingestDate = originalNode.getIngestDate();
        		size = originalNode.getTotalSize();
        		retVal = true;
        	}
    		
    		// Both expanding and collapsing are passed on to the original node.
    		originalNode.setExpanded(isExpanded);
    	}
    	
    	return retVal;
    }
    
    /**
     * Create child nodes for this node, based on the collection retrieved from HOPPLA
     * @param folder the folder corresponding to this node, from which children can be retrieved
     * @return the index of the last element that was added to this node
     */
    private int createChildNodes(Folder folder) {
    	
    	// Folders are added before elements under one running index. With 2 folders and 3
    	// elements, the folders get 0–1, the elements get 2–4, and 4 is returned.
    	int i = -1;
    	
    	// iterate over folders
    	for (Folder f : folder.getCollectionFolders()) {
        	i++;
        	CollectionNode node = new FolderNode(f, pathname);
        	node.setParent(this);
        	children.add(i, node);
        }
    	
    	// now iterate over elements
    	for (Element e : folder.getCollectionElements()) {
        	i++;
            CollectionNode node = new ElementNode(e, pathname);
            node.setParent(this);
            children.add(i, node);
            
            // update the progress listeners
            created++;
        	// Only element nodes advance created; folders do not count toward progress.
        	calcProgress(created, counter);
        	notifyUpdateListeners();
        }
    	
    	return i;
    }
    
    /**
     * Add a properties pane to the PropertiesDialog from the CollectionNode
     * @param d the properties dialog to use
     */
    public void addPropertyPanes(PropertiesDialog d) {
        
        // add a separate tab for general properties
    	d.addTab(LocaleUtil.getString("NodeProp.General"), getGeneralPanel());
    	
    }
    
    /**
     * Return a Panel containing general information about the current node.
     * @return the panel
     */
    private JPanel getGeneralPanel() {
        
        JPanel p = new JPanel(new GridBagLayout());
        
        int i = 0;
        addPropertyValue(p, i++, LocaleUtil.getString("Collection.PathName"), pathname);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.FolderName"), name);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"), MiscUtils.getSizeAsString(size));
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastIngest"), MiscUtils.getDateAsString(ingestDate));
        
        fillPanel(p, i);
        
        return p;
    }


	/**
	 * A folder node reports no storage media.
	 * @return an empty list
	 */
	public List<StorageMedium> getStorageMedia() {
		return new ArrayList<StorageMedium>();
	}
}
