/*
 * A modal dialog that shows storage media in a table, each with a checkbox that starts checked,
 * and lets the user narrow the list down. The constructor copies the given media into a list and
 * adds one table row per medium in the same order, so row i always stands for list element i. OK
 * needs at least one checked row; it then removes the unchecked media from the list by index and
 * closes. Cancel and closing the window both set the cancelled flag and close. Because the dialog
 * is modal, a caller's setVisible(true) blocks until then, and afterwards the caller can read
 * isCancelled and getStorages.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.TableUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

public class SelectStorageDialog extends javax.swing.JDialog {
	
	private static final long serialVersionUID = -6324112801767545453L;
	
	private javax.swing.JButton cancelBtn;
    private javax.swing.JButton deselectAllBtn;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okBtn;
    private javax.swing.JButton selectAllBtn;
    private javax.swing.JTable storageTbl;
    /**
     * The working copy whose order matches the table rows; OK removes unchecked media from it in
     * place, and before OK or after a cancel it still holds every medium passed in.
     */
    private final LinkedList<StorageMedium> storages;
    /**
     * Set only by cancel(); a successful OK leaves it false.
     */
    private boolean cancelled = false;
    
    /**
     * True once the Cancel button was pressed or the window was closed through its title bar.
     */
    public boolean isCancelled() {
		return cancelled;
	}

	/**
     * Constructor for the dialog
     * 
     * @param parent       Parent frame
     * @param storages     A collection of available storage media
     * @param title        The windows's title
     */
    public SelectStorageDialog(java.awt.Frame parent,
    		Collection<StorageMedium> storages,
    		String title) {
        // The third argument makes the dialog modal.
        super(parent, title, true);
        // Must run before initStorageTbl, which sets the model on the storageTbl created here.
        initComponents();
        // Copying keeps the removals in okBtnActionPerformed away from the caller's collection;
        // the rows follow this list's iteration order.
        this.storages = new LinkedList<StorageMedium>(storages);
        initStorageTbl();
    }
    
    /**
     * Returns the list of storage media selected by the user
     * 
     * @return  List of selected storage media
     */
    public Collection<StorageMedium> getStorages() {
    	// Returns the list itself, not a copy; after a cancel it still contains every medium, so
    	// check isCancelled first.
    	return storages;
    }
    
    /*
     *  ############### Initialisation ###############
     */
    
    /**
     * Initializes the table
     */
    private void initStorageTbl() {
    	// Four localized columns; only column 0 can be edited, and it holds the checkbox.
    	storageTbl.setModel(new javax.swing.table.DefaultTableModel(
	        new Object [][] { },
	        new String [] {LocaleUtil.getString("Backup.TblCol1"),
	        		LocaleUtil.getString("Backup.TblCol2"),
	        		LocaleUtil.getString("Backup.TblCol3"),
	        		LocaleUtil.getString("Backup.TblCol4")}
	    ) {
	    	private static final long serialVersionUID = 1L;
	       
	        Class[] types = new Class [] {
	            Boolean.class, String.class, Object.class, String.class
	        };
	        
	        boolean[] canEdit = new boolean [] {
	            true, false, false, false
	        };
	
	        // Returning Boolean for column 0 makes JTable draw and edit that column as a checkbox.
	        public Class getColumnClass(int columnIndex) {
	            return types [columnIndex];
	        }
	
	        public boolean isCellEditable(int rowIndex, int columnIndex) {
	            return canEdit [columnIndex];
	        }
	    });
	
    	// Fills the model in list order, so row index and list index stay aligned for the removal
    	// by index on OK.
    	DefaultTableModel model = (DefaultTableModel) storageTbl.getModel();
    	Iterator<StorageMedium> it = storages.iterator();
    	while (it.hasNext()) {
    		StorageMedium nextMedium = it.next();
    		// Each row starts checked, so pressing OK at once keeps every medium.
    		Object[] data = {true,
    						nextMedium.getLabel(), 
    						nextMedium.getType(),
    						nextMedium.getRootFolder()};
    		model.addRow(data);
    	}
    	// One weight per column, given in column order.
    	TableUtils.setPreferredColumnWidths(storageTbl, new double[] {0.1, 1.0, 0.1, 2.0});    	
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        storageTbl = new javax.swing.JTable();
        selectAllBtn = new javax.swing.JButton();
        deselectAllBtn = new javax.swing.JButton();
        okBtn = new javax.swing.JButton();
        cancelBtn = new javax.swing.JButton();

        // The window's close button does nothing by itself; the listener below routes it through
        // cancel() so the cancelled flag is set just as it is for the Cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent we) {
                cancel();
            }
        });
        // Enter runs the same checks as clicking OK.
        getRootPane().setDefaultButton(okBtn);

        jLabel1.setText(LocaleUtil.getString("Backup.Message")); // NOI18N

        storageTbl.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        // With row selection and focus turned off, a click only toggles the checkbox cell.
        storageTbl.setRowSelectionAllowed(false);
        storageTbl.setFocusable(false);
        jScrollPane1.setViewportView(storageTbl);

        selectAllBtn.setText(LocaleUtil.getString("Backup.SelectAll")); // NOI18N
        selectAllBtn.setPreferredSize(new java.awt.Dimension(90, 23));
        selectAllBtn.setRequestFocusEnabled(false);
        selectAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllBtnActionPerformed(evt);
            }
        });

        deselectAllBtn.setText(LocaleUtil.getString("Backup.DeselectAll")); // NOI18N
        deselectAllBtn.setPreferredSize(new java.awt.Dimension(90, 23));
        deselectAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectAllBtnActionPerformed(evt);
            }
        });

        okBtn.setText(LocaleUtil.getString("General.OK")); // NOI18N
        okBtn.setPreferredSize(new java.awt.Dimension(90, 23));
        okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });

        cancelBtn.setText(LocaleUtil.getString("General.Cancel")); // NOI18N
        cancelBtn.setPreferredSize(new java.awt.Dimension(91, 23));
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Each button is given 150 px as its minimum, preferred and maximum width, so the 90 px
        // widths set above are not used horizontally; their 23 px height still applies vertically.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(deselectAllBtn, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(selectAllBtn, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(okBtn, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // 39 px top gap, then the label, a table area fixed at 183 px high, an 18 px gap and the
        // buttons aligned on their baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(39, 39, 39)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(selectAllBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(okBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deselectAllBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(65, Short.MAX_VALUE))
        );

        pack();
    }

    /*
     * ################ Event handling ################
     */
    
    /**
     * Event handler for the select all button
     * 
     * @param evt   Event
     */
    private void selectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Writes true into column 0 of every row; the model tells the table, so the checkboxes
        // repaint.
        DefaultTableModel model = (DefaultTableModel) storageTbl.getModel();
        for (int i=0; i < model.getRowCount(); i++) {
        	model.setValueAt(true, i, 0);
        }
    }

    /**
     * Event handler for the cancel button
     * 
     * @param evt   Event
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        cancel();
    }
    
    /**
     * Shared by the Cancel button and the window's close button; the flag is set before dispose so
     * a caller blocked on the modal dialog sees it once it returns.
     */
    private void cancel() {
    	cancelled = true;
    	dispose();
    }

    /**
     * Event handler for the Ok button
     * 
     * @param evt   Event
     */
    private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Check if at least one storage is selected
        DefaultTableModel model = (DefaultTableModel) storageTbl.getModel();
        // Counts checked rows; column 0 holds Booleans, set by initStorageTbl, the select-all
        // handlers and the checkbox editor.
        int nrSelected = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
        	if ((Boolean) model.getValueAt(i, 0))
        		nrSelected++;
        }
        // With nothing checked, an error box appears, the dialog stays open and the list is left
        // untouched.
        if (nrSelected == 0) {
        	JOptionPane.showMessageDialog(
	        		this, 
	        		LocaleUtil.getString("Backup.NoStorageSelected"), 
	        		LocaleUtil.getString("Wizard.Step3"), 
	        		JOptionPane.ERROR_MESSAGE);
        } else {
        	// store selection
        	for (int i = model.getRowCount()-1; i>=0; i--) {
        		// The loop runs from the last row to the first so a removal does not shift the
        		// indices still to be visited. Example: rows 0 and 1 unchecked, row 2 checked;
        		// removing index 1 and then 0 leaves only the third medium, while a forward pass
        		// would remove index 0 and then test the shifted list against row 1's flag.
        		boolean selected = (Boolean) model.getValueAt(i, 0);
        		if (!selected)
        			storages.remove(i);
        	}
        	// Closes without setting cancelled, so the caller treats the pruned list as the
        	// result.
        	dispose();
        }
    }

    /**
     * Event handler for the deselect all button
     * 
     * @param evt   Event
     */
    private void deselectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Unchecks every row; OK then shows the error until at least one row is checked again.
        DefaultTableModel model = (DefaultTableModel) storageTbl.getModel();
        for (int i=0; i < model.getRowCount(); i++) {
        	model.setValueAt(false, i, 0);
        }
    }
    
}
