package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageManager;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.storagemanagement.DefaultStorageManager;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over editable row copies. The media themselves are updated only when getMedia is
 * called.
 */
public class StorageTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -8166921524086395988L;
	
	/**
	 * These indexes must match the order of columnNames.
	 */
	public static final int LABEL_COLUMN = 0;
	public static final int PLUGIN_COLUMN = 1;
	public static final int CONFIG_COLUMN = 2;
	
    private static final String [] columnNames = {
    												LocaleUtil.getString("Wizard.StorageTblCol1"),
    												LocaleUtil.getString("Wizard.StorageTblCol2"), 
    												LocaleUtil.getString("Wizard.StorageTblCol3")};
    
    /**
     * This is the caller's collection when one was given. getMedia refills it.
     */
    private Collection<StorageMedium> mediaList;
    private final LinkedList<StorageTableRow> rowList = 
    										new LinkedList<StorageTableRow>();

    public StorageTableModel(Collection<StorageMedium> mediaList) {
    	setMedia(mediaList);
    }

    /**
     * Copies each row's label, plugin and config into its medium. A row without a medium gets a
     * newly created one. That medium is linked back to the row, so a later call updates it instead
     * of creating another. The collection is refilled with the rows' media, so a removed row drops
     * its medium.
     */
    public Collection<StorageMedium> getMedia() {
    	StorageManager manager = new DefaultStorageManager();
    	mediaList.clear();
    	for (StorageTableRow row : rowList) {
    		StorageMedium sm = row.getMedium();
    		if (sm != null) {
    			sm.setType(row.getPlugin());
    			sm.setConfig(row.getConfig());
    			// after the config, which gives an SSH medium its default label
    			sm.setLabel(row.getLabel());
    		}
    		else {
    			sm = manager.createNewStorage(
        							row.getPlugin(), row.getConfig(), row.getLabel());
    			row.setMedium(sm);
    		}
    		mediaList.add(sm);
    	}
    	
    	return mediaList;
    }
    
    public void setMedia(Collection<StorageMedium> mediaList) {
    	rowList.clear();
    	if (mediaList != null) {
    		// The given collection is kept, not copied.
    		this.mediaList = mediaList;	
    		for (StorageMedium sm : mediaList) 
    			rowList.add(new StorageTableRow(sm));
    	}
    	else
    		this.mediaList = new LinkedList<StorageMedium>();
    	fireTableDataChanged();
    }
    
    /**
     * Asks the row's own medium. A new row has none and counts as unused.
     */
    public boolean isMediumUsed(int index) {
    	StorageMedium sm = rowList.get(index).getMedium();
    	if (sm != null && sm.getFirstUse() != null)
    		return true;
    	
    	return false;
    }

    @Override
	public int getColumnCount() {
        return columnNames.length;
    }

    @Override
	public int getRowCount() {
        return rowList.size();
    }

    @Override
	public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
	public Object getValueAt(int row, int col) {
    	if (col == LABEL_COLUMN)
    		return rowList.get(row).getLabel();
    	else if (col == PLUGIN_COLUMN)
    		return rowList.get(row).getPlugin();
    	else if (col == CONFIG_COLUMN)
    		return rowList.get(row).getConfig();
    	else
    		return null;
    }
    
    /**
     * Values are cast to the column's type. Other column indexes are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	if (columnIndex == LABEL_COLUMN)
    		rowList.get(rowIndex).setLabel((String) aValue);
    	else if (columnIndex == PLUGIN_COLUMN)
    		rowList.get(rowIndex).setPlugin((StoragePlugin) aValue);
    	else if (columnIndex == CONFIG_COLUMN)
    		rowList.get(rowIndex).setConfig((Property) aValue);
    }

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Labels are always editable. The plugin is locked once the medium has been used. The
        // config column is changed only through the dialog.
        switch ( columnIndex ) {
            case LABEL_COLUMN:
				return true;
			case PLUGIN_COLUMN:
				if (isMediumUsed(rowIndex))
					return false;
				else
					return true;
			default:
				return false;
        }
    }

    public void addRow() {
    	// A new row starts with the default label, the HD plugin and no configuration.
    	rowList.add(new StorageTableRow(null));
    	fireTableDataChanged();
    }
    
    public void deleteRow(int rowIndex) {
    	rowList.remove(rowIndex);
    	fireTableDataChanged();
    } 
    
    /**
     * Each row matches its own label, so a count above 1 means a duplicate. Labels are compared
     * case-sensitively.
     */
    public boolean labelsUnique() {
    	for (StorageTableRow r1 : rowList) {
    		String label = r1.getLabel();
    		int labelFound = 0;
    		for (StorageTableRow r2 : rowList) 
    			if (r2.getLabel().equals(label))
    				labelFound++;
    		if (labelFound > 1)
    			return false;
    	}
    	
    	return true;
    }
}
