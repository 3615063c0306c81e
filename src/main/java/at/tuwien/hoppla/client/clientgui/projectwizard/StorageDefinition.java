/*
 * A wizard page where the user builds a list of storage media in a table with label, plugin and
 * configuration columns. Add and Remove change the rows, and a single click in the configuration
 * column opens a dialog for that row. The table's StorageTableModel is made from the media passed
 * in. getStorages and setStorages read and replace the media through that model. allowNext keeps
 * the wizard on this page until there is at least one row, every row has a configuration and no
 * two labels are equal.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.backup.ButtonRenderer;
import at.tuwien.hoppla.client.clientgui.config.ConfigDialog;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.config.SSHConfiguration;
import at.tuwien.hoppla.client.storagemedia.HDStorage;

import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class StorageDefinition extends WizardPage {

	private static final long serialVersionUID = -4562027519654215074L;
	
	/**
	 * Media from the constructor or from setStorages. initStorageTbl hands this collection to the
	 * table model, which keeps it and later refills it when it is not null.
	 */
	private Collection<StorageMedium> media;

	/**
     * Creates new form StorageDefinition
     */
    public StorageDefinition(Collection<StorageMedium> media) {
    	super("StorageDefinition", LocaleUtil.getString("Wizard.Step3")); 
    	this.media = media;
        // initComponents must run first because it creates StorageTbl, which initStorageTbl then
        // configures.
        initComponents();
        initStorageTbl();
    }

    public static String getDescription() {
        return LocaleUtil.getString("Wizard.Step3");
    }
    
    public Collection<StorageMedium> getStorages() {
    	// getMedia writes each row's edits into its medium and creates media for new rows before
    	// returning, so this call changes the media objects and is not a plain read.
    	return ((StorageTableModel)StorageTbl.getModel()).getMedia();
    }
    
    public void setStorages(Collection<StorageMedium> media) {
    	this.media = media;
    	((StorageTableModel)StorageTbl.getModel()).setMedia(media);
    	// a row selected in an earlier wizard is not one of these media
    	StorageTbl.clearSelection();
    }
    
    private void initStorageTbl() {
    	// The model is only created here, so every cast of StorageTbl.getModel() to
    	// StorageTableModel in this class depends on this line having run.
    	StorageTbl.setModel(new StorageTableModel(media));
    	StorageTbl.setColumnSelectionAllowed(false);
    	StorageTbl.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent evnt) {
    			// A double click opens the dialog once, because its second event has a click count
    			// of 2 and is ignored.
    			if (evnt.getClickCount() == 1) {
    				int row = StorageTbl.rowAtPoint(new Point(evnt.getX(), evnt.getY()));
    				int column = StorageTbl.columnAtPoint(new Point(evnt.getX(), evnt.getY()));
    				if (column == StorageTableModel.CONFIG_COLUMN) {
    					editStorage(row);
    				}	
    			}
    		}
    	});
    	
        ListSelectionModel rowSM = StorageTbl.getSelectionModel();
        // Single selection means the loop below and the Remove handler see at most one selected
        // row.
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events sent while the selection is still adjusting are skipped, so the button
                // state is computed once the selection settles.
                if (e.getValueIsAdjusting())
                	return;

                ListSelectionModel lsm =
                    (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    RemoveStorageBtn.setEnabled(false);
                } else {
                	// Remove stays disabled when any selected row's medium already has a first
                	// use, so media in use cannot be removed from this page.
                	boolean enableDelete = true;
                	int[] selectedRows = StorageTbl.getSelectedRows();
                	StorageTableModel m = (StorageTableModel)StorageTbl.getModel();
                	for (int i=0; i<selectedRows.length && enableDelete; i++) 
                		if (m.isMediumUsed(selectedRows[i]))
                			enableDelete = false;
                    RemoveStorageBtn.setEnabled(enableDelete);
                }
            }
        });

        TableColumn col = StorageTbl.getColumnModel().getColumn(
        											StorageTableModel.LABEL_COLUMN);
        // A separate renderer instance gives only the label column this tooltip.
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        tcr.setToolTipText(LocaleUtil.getString("Wizard.StorageLabelTip"));
        col.setCellRenderer(tcr);

        // The editor offers only HD and SSH, the two plugins that editStorage can build a
        // configuration for.
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(StoragePlugin.HD);
        comboBox.addItem(StoragePlugin.SSH);
        comboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                comboBoxActionPerformed(evt);
            }
        });
        col = StorageTbl.getColumnModel().getColumn(StorageTableModel.PLUGIN_COLUMN);
        col.setCellEditor(new DefaultCellEditor(comboBox));
        tcr = new DefaultTableCellRenderer();
        tcr.setToolTipText(LocaleUtil.getString("General.ClickSelectTip"));
        col.setCellRenderer(tcr);
        
        col = StorageTbl.getColumnModel().getColumn(StorageTableModel.CONFIG_COLUMN);
        col.setCellRenderer(new ButtonRenderer());
    }
    
    /**
     * Both the deselected old item and the selected new one raise events, and only SELECTED is
     * handled. The row's configuration is cleared before its plugin is set, so the row has to be
     * configured again for the new plugin before allowNext lets the wizard go on.
     */
    private void comboBoxActionPerformed(ItemEvent evt) {
    	if (evt.getStateChange() == ItemEvent.SELECTED) {
    		int row = StorageTbl.getEditingRow();
    		// getEditingRow is -1 when no cell is being edited, and such item changes are ignored.
    		if (row != -1) {
    			StorageTbl.getModel().setValueAt(null, row, StorageTableModel.CONFIG_COLUMN);
    			StorageTbl.getModel().setValueAt(evt.getItem(), 
    									 row, StorageTableModel.PLUGIN_COLUMN);
    		}
    	}
    }
    
    @SuppressWarnings("rawtypes")
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
    	// The checks run in this order and stop at the first failure, each with its own error
    	// message.
    	if (StorageTbl.getModel().getRowCount() == 0) {
    		JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingStorage"),
    				LocaleUtil.getString("Wizard.Step3"), JOptionPane.ERROR_MESSAGE);
    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    	}
    		
    	if (storagesWithoutConfig()) {
    		JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingStorageRoot"),
    				LocaleUtil.getString("Wizard.Step3"), JOptionPane.ERROR_MESSAGE);
    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    	}
    	
    	if (storagesNotUnique()) {
    		JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.NonUniqueStorage"),
    				LocaleUtil.getString("Wizard.Step3"), JOptionPane.ERROR_MESSAGE);
    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    	}
    	
    	return WizardPanelNavResult.PROCEED;
    }
    
    /**
     * Returns true at the first row whose configuration cell is null. New rows and rows whose
     * plugin was just changed are in that state.
     */
    private boolean storagesWithoutConfig() {
    	for (int i=0; i<StorageTbl.getModel().getRowCount(); i++) {
        	if (StorageTbl.getModel().getValueAt(i, StorageTableModel.CONFIG_COLUMN) == null)
        		return true;
    	}

    	return false;
    }
    
    private boolean storagesNotUnique() {
    	// labelsUnique counts every row whose label equals each row's label. For the labels A, B,
    	// A the count for A is 2, so it returns false and this returns true.
    	return !((StorageTableModel)StorageTbl.getModel()).labelsUnique();
    }

    /**
     * This method is called from within the constructor to initialise the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        StorageTbl = new javax.swing.JTable();
        AddStorageBtn = new javax.swing.JButton();
        RemoveStorageBtn = new javax.swing.JButton();

        jScrollPane1.setViewportView(StorageTbl);

        AddStorageBtn.setText(LocaleUtil.getString("General.Add"));
        AddStorageBtn.setMaximumSize(new java.awt.Dimension(75, 23));
        AddStorageBtn.setMinimumSize(new java.awt.Dimension(75, 23));
        AddStorageBtn.setPreferredSize(new java.awt.Dimension(75, 23));
        AddStorageBtn.setRequestFocusEnabled(false);
        AddStorageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddStorageBtnActionPerformed(evt);
            }
        });

        RemoveStorageBtn.setText(LocaleUtil.getString("General.Remove"));
        RemoveStorageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RemoveStorageBtnActionPerformed(evt);
            }
        });
        // Remove starts disabled because nothing is selected yet. From here on the selection
        // listener sets its state.
        RemoveStorageBtn.setEnabled(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 465, Short.MAX_VALUE)
                .addContainerGap(32, 32))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(120, 120, 120)
                .addComponent(AddStorageBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 90, Short.MAX_VALUE)
                .addComponent(RemoveStorageBtn)
                .addGap(122, 122, 122))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 215, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(RemoveStorageBtn)
                    .addComponent(AddStorageBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(32, 32))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void AddStorageBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AddStorageBtnActionPerformed
        StorageTableModel model = (StorageTableModel)StorageTbl.getModel();
        // The new row has the default label, the HD plugin and no configuration, so allowNext
        // refuses it until it has been configured.
        model.addRow();
    }//GEN-LAST:event_AddStorageBtnActionPerformed

    private void RemoveStorageBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RemoveStorageBtnActionPerformed
        StorageTableModel model = (StorageTableModel)StorageTbl.getModel();
        int[] selectedRows = StorageTbl.getSelectedRows();
        // Rows are deleted from the highest index down so that earlier deletions do not shift the
        // indices still to be deleted. For example, selected rows 1 and 3 are removed as 3, then
        // 1.
        for (int i=selectedRows.length-1; i>=0; i--) 
        	model.deleteRow(selectedRows[i]);
        // Clearing the selection reaches the selection listener, which leaves Remove disabled.
        StorageTbl.clearSelection();
    }//GEN-LAST:event_RemoveStorageBtnActionPerformed
    
    private void editStorage(int row){
    	StorageTableModel model = (StorageTableModel)StorageTbl.getModel();	
    	
		// Create a temporary new Property
		StoragePlugin s = (StoragePlugin) model.getValueAt(row, 
				StorageTableModel.PLUGIN_COLUMN);
		// Each call makes a new configuration object for the row's plugin. It goes to the dialog
		// together with the row's current Property, which is null for a row that has no
		// configuration yet.
		Object config = null;
		if (s == StoragePlugin.HD)
			config = new HDStorage.HDConfiguration();
		else if (s == StoragePlugin.SSH)
			config = new SSHConfiguration();
		
		// Configure it
		((Configurable)config).setLocale(Locale.getDefault());
		// When the dialog returns null, the row keeps the configuration it had.
		Property prop =  ConfigDialog.showDialog(this, (Configurable) config, 
				(Property) model.getValueAt(row, StorageTableModel.CONFIG_COLUMN));
		
		// Assign the Property to the StorageTableRow in StorageTableModel
		if (prop != null)
			model.setValueAt(prop, row, StorageTableModel.CONFIG_COLUMN);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton AddStorageBtn;
    private javax.swing.JButton RemoveStorageBtn;
    private javax.swing.JTable StorageTbl;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
