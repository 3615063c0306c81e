package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * A collection node representing a HOPPLA project.
 * Most properties are set from the associated Project object. 
 */
public class ProjectNode extends CollectionNode {
	

	/**
	 * The listener is registered only while the constructor builds the child nodes, so it receives
	 * progress updates for this build alone.
	 */
	public ProjectNode(Project project, ChangeListener elementCreationListener) {
		
		
		// The project's element count is the total against which created element nodes are
		// measured.
		counter = project.getProjectSummary().getElementsCount();
		progress = 0;
		created = 0L;
		
		if (elementCreationListener != null)
			addUpdateListener(elementCreationListener);
		
		// Children are built here immediately, so the project node counts as already expanded.
		this.isFirstExpanded = true;
		
    	name = project.getLabel();
    	// The project label alone forms the root of every child pathname.
    	pathname = project.getLabel();
    	
    	// set the node type
        type = LocaleUtil.getString("NodeType.Project");
    	
        owner = project.getOwner();
	    ingestDate = project.getCreationDate();
	    
        for (Iterator<Source> it = project.getSources().iterator(); it.hasNext(); ) {
        	CollectionNode node = new SourceNode(it.next(), pathname);
        	children.add(node);
        	// Keeps the latest ingest date among the sources; sources with a null date are
        	// ignored.
        	if (node.getIngestDate() != null && ingestDate.before(node.getIngestDate()))
        		ingestDate = node.getIngestDate();
        	// The project size is the sum of its sources' sizes.
        	size += node.getSize();
        	node.setParent(this);
        }

        icon = projectClosedIcon;
    	openIcon = projectOpenIcon;
    	
    	isLeaf = false;
		// The project is the root of the tree and has no parent.
		setParent(null);
		
		// remove the listener again
		if (elementCreationListener != null)
			removeUpdateListener(elementCreationListener);
    }
    
	// private constructor used when cloning nodes
	private ProjectNode() {}
	
	/**
	 * Clone a project node. Only the fields defined in the superclass,
	 * that are used by the UI, are copied. All other attributes are
	 * included by reference.   
	 */
	public CollectionNode clone() {
		
		// The clone gets its fields only from copyNode; it holds no Project reference.
		ProjectNode retVal = new ProjectNode();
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
    	
    }
    
    /**
     * Return a Panel containing general information about the current node.
     * If any of the properties is not defined, display "not defined" instead.
     * @return the panel
     */
    private JPanel getGeneralPanel() {
    	
        String nodef = LocaleUtil.getString("NodeProp.NotDefined");
        
        JPanel p = new JPanel(new GridBagLayout());
        
        int i = 0;
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.ProjectName"), name);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"), MiscUtils.getSizeAsString(size));
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Owner"), (owner != null && !owner.isEmpty()) ? owner : nodef);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastIngest"), MiscUtils.getDateAsString(ingestDate));
        fillPanel(p, i);
        
        return p;
    }


	@Override
	public List<StorageMedium> getStorageMedia() {
		return new ArrayList<StorageMedium>();
	}

}
