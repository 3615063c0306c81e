/*
 * Wizard page where the user builds the list of sources. A table backed by a SourcesTableModel
 * lists them; Add appends a source with default values, Edit or a double-click opens an editing
 * dialog chosen by access type, and Remove deletes the selected row. Column 1 changes the access
 * type in place through a combo-box editor. The constructor must run initComponents before
 * initSourcesTbl, because initSourcesTbl installs the model and listeners on the table that
 * initComponents creates. allowNext checks every source before the wizard may move on and keeps
 * the user on the page at the first problem.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.config.SSHConfiguration;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class SourceDefinition extends WizardPage {

	private static final long serialVersionUID = 5232704402171846734L;
	
	/**
	 * Initial collection handed to the table model; null is replaced by an empty LinkedList.
	 * getSources reads the model, not this field.
	 */
	private Collection<Source> sources;
	/**
	 * Owner window of the edit dialogs opened by editSource.
	 */
	private JDialog parentWindow = null;

    /** Creates new form */
    public SourceDefinition(Collection<Source> sources, JDialog parentWindow) {
        // The page id "SourceDefinition" and the localized step title are passed to WizardPage.
        super("SourceDefinition", LocaleUtil.getString("Wizard.Step2"));
        
        this.parentWindow = parentWindow;    
        if(sources != null) {
            this.sources = sources;
        }else {
            this.sources = new LinkedList<Source>();
        }
        initComponents();
        initSourcesTbl();
    }
    
    public static String getDescription() {
        // Returns the same localized step title that the constructor passes to WizardPage.
        return LocaleUtil.getString("Wizard.Step2");
    }
    
    public Collection<Source> getSources() {
        return ((SourcesTableModel)SourcesTbl.getModel()).getSources();
    }

    /**
     * Replaces the table contents and clears any selection, which lets the selection listener
     * disable Edit and Remove.
     */
    public void setSources(Collection<Source> sources) {
        if(sources != null) {
            this.sources = sources;
        }else {
            this.sources = new LinkedList<Source>();
        }
        ((SourcesTableModel)SourcesTbl.getModel()).setSources(sources);
        // a row selected in an earlier wizard is not one of these sources
        SourcesTbl.clearSelection();
    }
    
    private void initSourcesTbl() {
    	//=== Init table model ===
        SourcesTbl.setModel(new SourcesTableModel(sources));    
        // Clicks select whole rows, never single columns.
        SourcesTbl.setColumnSelectionAllowed(false);
        //=== Enable editing entries ===
        SourcesTbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evnt){
                if(evnt.getClickCount() == 2){ //double-click
                    // On which row was clicked?
                    int row = SourcesTbl.rowAtPoint(new Point(evnt.getX(), evnt.getY()));
                    editSource(row);
                }
            }
        });   
        
        //=== Enable/Disable Remove and Edit Button === 
        ListSelectionModel rowSM = SourcesTbl.getSelectionModel();
        // Single selection means at most one source is edited or removed at a time.
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
        	//Ignore extra messages.
                if(e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                // Edit and Remove are enabled exactly while a row is selected, which matches their
                // disabled start state in initComponents.
                if(lsm.isSelectionEmpty()) {
                	RemoveSourceBtn.setEnabled(false);
                	EditSourceBtn.setEnabled(false);
                } else {
                	RemoveSourceBtn.setEnabled(true);
                	EditSourceBtn.setEnabled(true);
                }
            }
        });
        
        //=== Set tooltips === 
        TableColumn labelCol = SourcesTbl.getColumnModel().getColumn(0);
        DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer();
        labelRenderer.setToolTipText(LocaleUtil.getString("Wizard.SourceLabelTip"));
        labelCol.setCellRenderer(labelRenderer);
        // => access type
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(AcquisitionPlugin.HD);
        comboBox.addItem(AcquisitionPlugin.MAIL);
        comboBox.addItem(AcquisitionPlugin.SSH);      
        comboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxActionPerformed(evt);
            }
        });
        TableColumn pluginCol = SourcesTbl.getColumnModel().getColumn(1);
        pluginCol.setCellEditor(new DefaultCellEditor(comboBox));
        DefaultTableCellRenderer pluginRenderer = new DefaultTableCellRenderer();
        pluginRenderer.setToolTipText(LocaleUtil.getString("General.ClickSelectTip"));
        pluginCol.setCellRenderer(pluginRenderer);
        
    }
    
    private void comboBoxActionPerformed(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxActionPerformed
        // A change fires a DESELECTED event for the old item and a SELECTED event for the new one;
        // only the SELECTED event is stored, so each change is written once.
        if(evt.getStateChange() == ItemEvent.SELECTED) {
            int row = SourcesTbl.getEditingRow();
            // getEditingRow returns -1 when no cell is being edited, and then nothing is written.
            if(row != -1) {
                SourcesTbl.getModel().setValueAt(evt.getItem(), row, 1);
            }
        }
    }//GEN-LAST:event_comboBoxActionPerformed
    
    
    
    /**
     * Checks run in this order, and the first failure shows an error and keeps the wizard on this
     * page: the table must have at least one row; an HD source needs a non-null, non-empty root
     * path, while any other access type needs non-null access parameters; every label must be
     * non-empty and unique according to the model's isSourceNameUnique.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
    	if(SourcesTbl.getModel().getRowCount() == 0) {
    		JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingSource"), 
    				LocaleUtil.getString("Wizard.Step2"), JOptionPane.ERROR_MESSAGE);
    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    	}
    	SourcesTableModel model = (SourcesTableModel)SourcesTbl.getModel();    	
    	for(Source s : model.getSources()) {
    		// Access values are compared by reference against the AcquisitionPlugin constants.
    		if(s.getAccess() == AcquisitionPlugin.HD) {
    			if(s.getRootPath() == null || 
    					((s.getRootPath() != null) && (s.getRootPath().isEmpty()))) {
    				JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingSourceRoot"), 
    	    				LocaleUtil.getString("Wizard.Step2"), JOptionPane.ERROR_MESSAGE);
    	    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    			}
    		} else {
    			if(s.getSourceAccessParameter() == null)  {
        			JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingSourceRoot"), 
        	    				LocaleUtil.getString("Wizard.Step2"), JOptionPane.ERROR_MESSAGE);
        	    		return WizardPanelNavResult.REMAIN_ON_PAGE;
        			}
    		}
    		
    		// A missing label is reported with the same not-unique message as a duplicate one.
    		if(s.getLabel() == null || s.getLabel().isEmpty()) {
    			JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.SourceNameNotUnique"), 
    	    				LocaleUtil.getString("Wizard.Step2"), JOptionPane.ERROR_MESSAGE);
    	    		return WizardPanelNavResult.REMAIN_ON_PAGE;
    		} else {
    			if(!model.isSourceNameUnique(s.getLabel())) {
        			JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.SourceNameNotUnique"), 
        	    				LocaleUtil.getString("Wizard.Step2"), JOptionPane.ERROR_MESSAGE);
        	    		return WizardPanelNavResult.REMAIN_ON_PAGE;
        			}
    		}    		    		
    	}
        
        return WizardPanelNavResult.PROCEED;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        SourcesTbl = new javax.swing.JTable();
        AddSourceBtn = new javax.swing.JButton();
        EditSourceBtn = new JButton();
        RemoveSourceBtn = new JButton();

        SourcesTbl.setName("SourcesTable"); // NOI18N
        jScrollPane1.setViewportView(SourcesTbl);

        AddSourceBtn.setText(LocaleUtil.getString("General.Add"));
        AddSourceBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddSourceBtnActionPerformed(evt);
            }
        });
        
        EditSourceBtn.setText(LocaleUtil.getString("General.Edit") + "...");
        // Edit and Remove start disabled until the selection listener from initSourcesTbl sees a
        // selected row.
        EditSourceBtn.setEnabled(false);
        EditSourceBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EditSourceBtnActionPerformed(evt);
            }
        });
        
        RemoveSourceBtn.setText(LocaleUtil.getString("General.Remove"));
        RemoveSourceBtn.setEnabled(false);
        RemoveSourceBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RemoveSourceBtnActionPerformed(evt);
            }
        });

        // In the button panel, Add is anchored west, Edit is centered and Remove is anchored east,
        // each with 10-pixel side insets.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.insets = new java.awt.Insets(0, 10, 0, 10);
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 10);
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 10);
        gridBagConstraints2.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;

        JPanel BtnPanel = new JPanel();
        BtnPanel.setLayout(new GridBagLayout());
        BtnPanel.add(AddSourceBtn, gridBagConstraints2);
        BtnPanel.add(EditSourceBtn, gridBagConstraints4);
        BtnPanel.add(RemoveSourceBtn, gridBagConstraints3);

        // The button panel sits below the table in row 1, starting at column 1 and spanning two
        // columns, with no weights.
        GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(20, 20, 20, 20);
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.ipadx = 0;
        gridBagConstraints1.gridy = 1;
        
        // The table's scroll pane fills row 0 across three columns and, as the only component with
        // weights, takes all extra space when the page grows.
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridx = 0;

        setLayout(new java.awt.GridBagLayout());
        add(jScrollPane1, gridBagConstraints);
        add(BtnPanel, gridBagConstraints1);
    }//GEN-END:initComponents

    /**
     * Every new source gets the same defaults: the localized new-source label, HD access, the
     * localized default root folder path and a root FolderImpl built from "/" and null.
     */
    private void AddSourceBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AddSourceBtnActionPerformed
        SourcesTableModel model = (SourcesTableModel)SourcesTbl.getModel();
        SourceImpl s = new SourceImpl();
        s.setLabel(LocaleUtil.getString("Wizard.NewSource"));
        s.setAccess(AcquisitionPlugin.HD);
        
        String rootPath = LocaleUtil.getString("Wizard.DefaultRootFolder");
        s.setRootPath(rootPath);
        s.setRoot(new FolderImpl("/", null));
        
        // Both constraints start with no file types, no date bounds and a size range from 0 to
        // Long.MAX_VALUE; SourceConfigDialog turns the null file types into an empty list when it
        // loads them.
        ConstraintImpl acquisition = new ConstraintImpl();
        acquisition.setFileTypes(null);
        acquisition.setAfter(null);
        acquisition.setBefore(null);
        acquisition.setMaxSize(Long.MAX_VALUE);
        acquisition.setMinSize(0L);        
        s.setAcquisitionConstraint(acquisition);
        
        ConstraintImpl ingest = new ConstraintImpl();
        ingest.setFileTypes(null);
        ingest.setAfter(null);
        ingest.setBefore(null);
        ingest.setMaxSize(Long.MAX_VALUE);
        ingest.setMinSize(0L);        
        s.setIngestConstraint(ingest);
        
        // Every new source carries the same label, so clicking Add twice without renaming leaves
        // two equal labels for allowNext to check.
        model.addSource(s);
    }//GEN-LAST:event_AddSourceBtnActionPerformed
    
    private void EditSourceBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_EditSourceBtnActionPerformed
    	// With single selection this array holds at most one index; if it is empty, nothing
    	// happens.
    	int[] selectedRows = SourcesTbl.getSelectedRows();
        if(selectedRows.length > 0) {
        	editSource(selectedRows[0]);
        }    	
    }//GEN-LAST:event_EditSourceBtnActionPerformed
    
    private void RemoveSourceBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RemoveSourceBtnActionPerformed
        SourcesTableModel model = (SourcesTableModel)SourcesTbl.getModel();
        
        final int[] selectedRows = SourcesTbl.getSelectedRows();
        // Rows are deleted from the highest index down, so each deletion leaves the indices still
        // waiting to be deleted unchanged; for selected rows 1 and 3, deleting 3 first keeps row 1
        // in place.
        for(int i = (selectedRows.length-1); i >= 0; i--) {
        	model.deleteSource(selectedRows[i]);
        }
        SourcesTbl.clearSelection();
    }//GEN-LAST:event_RemoveSourceBtnActionPerformed
    
    private void editSource(int row) {
    	SourcesTableModel model = (SourcesTableModel)SourcesTbl.getModel();
    	Source s = model.getSource(row);
    	// The dialog type follows the access type; an access value matching none of the three
    	// opens no dialog but still refreshes the row.
    	if(s.getAccess() == AcquisitionPlugin.HD) {
    		HDSourceDialog d = new HDSourceDialog(parentWindow, s);
    		d.setLocationRelativeTo(this);
    		d.setVisible(true);
    	} else if(s.getAccess() == AcquisitionPlugin.MAIL) {
    		MailSourceDialog d = new MailSourceDialog(parentWindow, s);
    		d.setLocationRelativeTo(this);
    		d.setVisible(true);
    	} else if(s.getAccess() == AcquisitionPlugin.SSH) {
    		// An SSH source gets a fresh SSHConfiguration for each edit, passed to the modal
    		// SourceConfigDialog, which writes changes into s only on OK.
    		Configurable config = new SSHConfiguration();
    		SourceConfigDialog d = new SourceConfigDialog(parentWindow, s, config);
    		d.setLocationRelativeTo(this);
    		d.setVisible(true);
    				
    	}
    	// Repaints only the label cell of the edited row, so a label changed in the dialog shows
    	// in the table; with the modal SourceConfigDialog this runs after the dialog has closed.
    	model.fireTableCellUpdated(row, 0);
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton AddSourceBtn;
    private JButton EditSourceBtn; 
    private JButton RemoveSourceBtn;
    /**
     * Created in initComponents and given a SourcesTableModel in initSourcesTbl; the rest of the
     * page casts getModel() to that type.
     */
    private javax.swing.JTable SourcesTbl;
    private javax.swing.JScrollPane jScrollPane1;

    // End of variables declaration//GEN-END:variables
}
