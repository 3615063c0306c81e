package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.utils.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * A node representing a HOPPLA migration object
 */
public class MigrationNode extends CollectionNode {

	private final Migration migration; 
	
    /**
     * Constructs a new MigrationNode object and sets the GUI
     * specific attributes
     * @param migration the migration object this node corresponds to
     * @param parentName the path name of the parent
     */
    public MigrationNode(Migration migration, String parentName) {
    
	    this.migration = migration; 
	    
	    name = migration.getMigrationName();
	    pathname = parentName + File.separatorChar + name;
	    
	    // set the node type
    	type = LocaleUtil.getString("NodeType.Migration");
	    
	    // set the extension and DROID format
        Collection<Property> formats = migration.getProperties().getFormats();
        // When a property has several values, the last one wins for both extension and droid.
        for (Iterator<Property> formit = formats.iterator(); formit.hasNext(); ) {
        	Property prop = formit.next();
        	
        	if (prop.getName().equals("extension"))
        		for (Iterator<Value> valit = prop.getValues().iterator(); valit.hasNext(); ) {
        			Value val = valit.next();
        			// A null value is shown as the localized "undefined" text.
        			extension = (val.getValue() != null) ? val.getValue() : LocaleUtil.getString("Filter.Undef");
        		}
        	if (prop.getName().equals("droid"))
        		for (Iterator<Value> valit = prop.getValues().iterator(); valit.hasNext(); ) {
        			Value val = valit.next();
        			// droidFormat keeps the raw value even when it is null; only the display name
        			// falls back to "undefined".
        			droidFormat = val.getValue();
        			format = (Utilities.getFormatName(val.getValue()) != null) ?
        					Utilities.getFormatName(val.getValue()) : LocaleUtil.getString("Filter.Undef"); 
        			}
        }
        
        // Must come after the loop, because it reads the droidFormat set there.
        mimetype = Utilities.getMimeType(getDROIDFormat());
	    
	    // owner
        owner = migration.getProperties().getSourceOwner();
        
        // number of manifestations
        if (migration.getManifestations() != null)
        	nrManifestations = migration.getManifestations().size();
        
        // ingest and last modified date
	    ingestDate = migration.getIngestDate();
        if (migration.getProperties() != null)
        	lastModifiedDate = migration.getProperties().getSourceLastModified();
		
		// migration date is the same as the ingest date (information redundancy)
		migrationDate = migration.getIngestDate();
	    
		// size is this migration's own size. totalSize adds getSize() of each direct child. Own
		// 100 plus children of 20 and 30 gives 150.
		size = calculateSize();
		totalSize = size;
		
		// now check for child migrations and add them with this node as parent
		int i = -1;
		// A null list of child migrations leaves i at -1, so the node is a leaf.
		if (migration.getMigrations() != null)
			for (Iterator<Migration> it = migration.getMigrations().iterator(); it.hasNext(); ) {
				i++;
				CollectionNode node = new MigrationNode(it.next(), pathname);
				node.setParent(this);
				children.add(i, node);
				
				// add the size of each child 
				totalSize += node.getSize();
			}
		
        isLeaf = (i < 0);
		
        if (isLeaf) {
        	icon = migrationLeafIcon;
        	openIcon = migrationLeafIcon;
    	}
    	else {
        	icon = migrationFolderIcon;
        	openIcon = migrationFolderIcon;
    	}
        
        // set read/write flags
        isReadable = migration.getProperties().isSourceReadable();
        isWriteable = migration.getProperties().isSourceWritable();
    }
    
	/**
	 * calculate the size of this migration
	 * @return the size
	 */
	private long calculateSize() {
		// Reports 0 when the migration has no properties.
		if (migration.getProperties() != null)
			return migration.getProperties().getSize();
		return 0;
	}


	// private constructor used when cloning nodes
	private MigrationNode(Migration m) {
		migration = m;
	}
	
	/**
	 * Clone a migration node. Only the fields defined in the superclass,
	 * that are used by the UI, are copied. All other attributes are
	 * included by reference.   
	 */
	public CollectionNode clone() {
		
		// The clone shares the same Migration object.
		MigrationNode retVal = new MigrationNode(migration);
		copyNode(retVal);
		return retVal;
	}
	
	/**
     * Open the file of the first manifestation whose storage medium is available and holds it.
     * @param p the HOPPLA project
     * @return true if a manifestation was found. False otherwise. 
     */
    public boolean openManifestation(Project p) {
    	
    	// The first manifestation, in iteration order, whose medium is available and holds the file is opened.
    	boolean fileNotAvailable = true;
    	
    	Iterator<Manifestation> it = migration.getManifestations().iterator();
    	String source = CollectionNode.getSourceName(this);
    	
    	while (it.hasNext() && fileNotAvailable) {
    		
    		Manifestation m = it.next();
    		
    		if (m.getStorageMedium().isAvailable() && StorageMediumAccessor.openFile(m, p, source)) {
    			fileNotAvailable = false;
   				
   				return true;
    		}
    	}
    	// Reached when no available medium holds the file, including when there are no manifestations.
    	return false;
    }
	
	/**
     * Read the migration data from the storage medium, and write it to the 
     * given restore directory. If no manifestation is available on its medium,
     * or copying fails, then add the node's path name to the list of failed
     * recoveries that can be retrieved by the calling class.
     * @param p the HOPPLA project
     * @param source the absolute pathname in the source directory
     * @param path the absolute pathname to the restore directory
     */
    public void restore(Project p, String source, String path) {
    	
    	// Media are tried in turn until one copy succeeds; the path is recorded once if none does.
    	boolean fileNotAvailable = true;
    	
    	for (Iterator<Manifestation> it = migration.getManifestations().iterator(); it.hasNext() && fileNotAvailable; ) {
    		
    		Manifestation m = it.next();
    		
    		if (m.getStorageMedium().isAvailable()) {
    			try {
					StorageMediumAccessor.copyTo(p, source, m, path);
					fileNotAvailable = false;
				} catch (IOException e) {
					// this copy is missing: the next medium is tried
				}
    		}
    	}
    	// Covers an empty manifestation list, every medium unavailable, and no medium holding the file.
    	if (fileNotAvailable) {
    		// no medium had the file. Add the pathname to the list of failed recoveries
			failedRecoveryList.add(pathname);
		}
    	
    	return;
    }
    
    /**
     * Add Tabs' to the PropertiesDialog from the CollectionNode
     * @param d the properties dialog to use
     */
    public void addPropertyPanes(PropertiesDialog d) {
        
        // add a separate tab for general properties
    	d.addTab(LocaleUtil.getString("NodeProp.General"), getGeneralPanel());
    	
    	// add a tab for the system properties
        d.addTab(LocaleUtil.getString("NodeProp.SystemProps"), getSystemPropertiesPanel());
        
        // add a tab for the version characteristics
        if (migration.getCharacteristics() != null && ! migration.getCharacteristics().isEmpty())
        	d.addTab(LocaleUtil.getString("NodeProp.VersionCharacteristics"), getCharacteristicsPanel());
    }
    
    
    /**
     * Return a Panel containing general information about the current migration.
     * If any of the properties is not defined, display "not defined" instead.
     * @return the panel
     */
    private JPanel getGeneralPanel() {
    	
        String nodef = LocaleUtil.getString("NodeProp.NotDefined");
        VersionProperties vp = migration.getProperties();
        
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = null;
    	
    	int i = 0;
    	addPropertyValue(p, i++, LocaleUtil.getString("Collection.PathName"), pathname);
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"), MiscUtils.getSizeAsString(vp.getSize()));
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Owner"), (vp.getSourceOwner() != null && ! vp.getSourceOwner().isEmpty()) ? vp.getSourceOwner() : nodef);
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastModified"), MiscUtils.getDateAsString(vp.getSourceLastModified()));
    	
    	addPropertySeparator(p, i++);
    	
    	// A header row with an empty value, followed by one row per manifestation with no label.
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.StoredOn"), "");
    	for (Manifestation m : migration.getManifestations())
    		addPropertyValue(p, i++, null, m.getStorageMedium().getLabel());
    	
    	addPropertySeparator(p, i++);
    	
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Formats"), "");
    	// Each format property gets its own row in column 0, indented 20 pixels under the header.
    	for (Property prop : vp.getFormats()) {
    		gbc = new GridBagConstraints();
    		gbc.insets = new Insets(0, 20, 0, 0);
    		gbc.gridy = i;
    		gbc.gridx = 0;
    		gbc.anchor = GridBagConstraints.WEST;
    		p.add(getPropertyPanel(prop, prop.getName()), gbc);
			i++;
    	}
    	
    	addPropertySeparator(p, i++);
    	
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.MigrationRule"), "");
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.MigrationRuleName"), migration.getService().getName(), 50);
    	// The numeric tool id is converted to text for display.
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.MigrationToolID"), new Long(migration.getService().getMigrationToolId()).toString(), 50);
    	addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.MigrationToolDescription"),
    			migration.getService().getDescription(), 50);
    	
    	addPropertySeparator(p, i++);
    	
    	fillPanel(p, i);
    	
        return p;
    }
    
    private JPanel getSystemPropertiesPanel() {
        VersionProperties vp = migration.getProperties();
    	
    	JPanel p = new JPanel(new GridBagLayout());
    	
    	int i = 0;
    	
    	// Rows follow the map's key order. Each value is cast to String, so a value of another
    	// type throws ClassCastException.
    	if (vp.getSystemProperties() != null && ! vp.getSystemProperties().isEmpty()) {
    		for (String key : vp.getSystemProperties().keySet()) {
    			addPropertyValue(p, i++, key, vp.getSystemProperties().get(key));
    		}
    	}

    	fillPanel(p, i);
    	
    	return p;
    }
    
    
    private JPanel getCharacteristicsPanel() {
    	
    	JPanel p = new JPanel(new GridBagLayout());
    	GridBagConstraints gbc = new GridBagConstraints();
    	
    	int i = 0;
    	
    	// For each characteristic: a rule id row, indented property rows, then a separator.
    	for (VersionCharacteristic vc : migration.getCharacteristics()) {
    		
    		addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.CharacterisationRuleID"), new Long(vc.getCharacterisationRuleId()).toString().trim());
    		
    		for (Property cp : vc.getCharacteristics()) {
    			gbc = new GridBagConstraints();
        		gbc.insets = new Insets(0, 20, 0, 0);
        		gbc.gridy = i;
        		gbc.gridx = 0;
        		gbc.anchor = GridBagConstraints.WEST;
        		p.add(getPropertyPanel(cp, cp.getName()), gbc);
    			i++;
    		}
    		addPropertySeparator(p, i++);
    	}
    	fillPanel(p, i);
    	
    	return p;
    }
    
    
	@Override
	public List<StorageMedium> getStorageMedia() {
		
		// One entry per manifestation, so a medium shared by two manifestations appears twice.
		List<StorageMedium> list = new ArrayList<StorageMedium>();
		
		for (Manifestation m : migration.getManifestations()) {
			list.add(m.getStorageMedium());
		}
		
		return list;
	}
}
