/*
 * Shows a modal dialog listing every service the discovery searcher knows, whether each was
 * located, its directory, and a per-service deselect flag, and writes the user's choices back to
 * the preferences. The table is built lazily the first time the content pane is requested. It asks
 * the searcher for all services and for the located ones, then fills one row per service. OK
 * stores each row's deselect tick under a preference key and hides the dialog, which ends the
 * blocking call in showDialog. Search stores typed paths for services not yet located and retries
 * locating each of them.
 */
package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.discovery.ServiceCollection;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class controls a dialog for administering the available tools
 */
public class ToolAdminDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	// Static variable holding the dialog instance.
	private static ToolAdminDialog dialog = null;

	/**
	 * Returned by showDialog; it starts true and nothing in this class reassigns it, so every call
	 * returns true.
	 */
	private static boolean value = true;

	private JPanel jContentPane = null;

	// Panel with main tool list
	private JPanel pnlTable = null;

	// Panel with Search and OK buttons
	private JPanel pnlButtons = null;

	// OK and Search buttons
	private JButton btnOK = null;
	private JButton btnSearch = null;
	
	// The label for the table
	private JLabel jLabel = null;
	
	// Displays the table of tools
	private JScrollPane jScrollPane = null;
	
	// Table of tools
	private JTable tblTools = null;
	
	// Column definitions for Services Table
	private final int ID_COLUMN = 0;
	/**
	 * Model column indexes; they must match both the header array and the order of the row array
	 * built when the table is filled.
	 */
	private final int NAME_COLUMN = 1;
	private final int DESCRIPTION_COLUMN = 2;
	private final int PATH_COLUMN = 3;
	private final int FOUND_COLUMN = 4;
	private final int DESELECT_COLUMN = 5;

	/**
	 * Constructor
	 */
	private ToolAdminDialog (Frame owner) {
		super(owner, LocaleUtil.getString ("Main.ToolAdmin"), true);
		initialize();
	}
	
	/**
	 * Shows the dialog 
	 * @param owner the parent component or null for GUI centered
	 * @return always true
	 */
	public static boolean showDialog (Component owner) {
		// With a null owner this yields the shared default frame, so the dialog still has a parent
		// to center on.
		Frame frame = JOptionPane.getFrameForComponent(owner);
		// A fresh dialog is built on every call and kept in the static field, because
		// actionPerformed hides it through that field.
		dialog = new ToolAdminDialog(frame);
		// The dialog is modal, so this blocks until OK calls setVisible(false) or the window is
		// closed.
		dialog.setVisible (true);
		dialog.dispose ();
		return value;
	}
	
	/**
	 * This method initializes the main components of the dialog
	 */
	private void initialize() {
		setSize (800, 600);
		setContentPane (getJContentPane());
	}
	
	/**
	 * This method initializes jContentPane
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel ();
			// The field is already assigned here, so the inner getter returns this same panel
			// instead of recursing.
			jContentPane.setLayout (new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add (getPnlTable(), null);
			jContentPane.add (getPnlButtons(), null);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes pnlTable
	 */
	private JPanel getPnlTable() {
		if (pnlTable == null) {
			GridBagConstraints gbc;
			pnlTable = new JPanel ();
			pnlTable.setLayout (new GridBagLayout());
			
			// Create label
			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0; 
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets (20, 20, 10, 0);
			jLabel = new JLabel();
			jLabel.setText(LocaleUtil.getString("Tools.Tools") + ": ");
			pnlTable.add(jLabel, gbc);

			// Create the table
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			// Nonzero weights let the scroll pane take all extra space when the dialog is resized.
			gbc.weighty = 1.0; 
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets (0, 20, 0, 20);
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.weightx = 1.0;
			pnlTable.add(getJScrollPane(), gbc);
		}
		return pnlTable;
	}

	/**
	 * This method initializes pnlButtons
	 */
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			GridBagConstraints gbc;
			pnlButtons = new JPanel ();
			pnlButtons.setLayout (new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.gridx = 0; 
			gbc.insets = new Insets (10, 10, 10, 10);
			gbc.gridy = 0;
			pnlButtons.add (getBtnSearch(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.insets = new Insets (10, 10, 10, 10);
			gbc.gridy = 0;
			pnlButtons.add (getBtnOK(), gbc);
		}
		return pnlButtons;
	}

	/**
	 * This method initializes btnOK
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new javax.swing.JButton();
			// No mnemonic for OK.
			btnOK.setMnemonic (KeyEvent.VK_UNDEFINED);
			btnOK.setText (LocaleUtil.getString("General.OK"));
			btnOK.setActionCommand ("OK");
			btnOK.addActionListener (this);
		}
		return btnOK;
	}

	/**
	 * This method initializes btnSearch
	 */
	private JButton getBtnSearch() {
		if (btnSearch == null) {
			btnSearch = new javax.swing.JButton();
			btnSearch.setMnemonic (KeyEvent.VK_S);
			btnSearch.setText (LocaleUtil.getString("Tools.Search"));
			btnSearch.setActionCommand ("SEARCH");
			btnSearch.addActionListener (this);
			// Enter in the dialog fires Search rather than OK.
			getRootPane().setDefaultButton (btnSearch);
		}
		return btnSearch;
	}

	/**
	 * This method initializes jScrollPane
	 */
	private JScrollPane getJScrollPane () {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTblTools());
		}
		return jScrollPane;
	}
	
	
	/**
	 * This method initializes tblTools
	 */
	private JTable getTblTools() {
        if (tblTools == null) {
        	tblTools = new JTable() {
				private static final long serialVersionUID = 1L;
				public String getToolTipText(MouseEvent e) {
				    String tip = null;
				    Point p = e.getPoint();
				    int rowIndex = rowAtPoint(p);
				    int colIndex = columnAtPoint(p);
				    // Tooltips are looked up in the model by model column, so they stay correct if
				    // the user drags columns into a new order.
				    int realColumnIndex = convertColumnIndexToModel(colIndex);
				    DefaultTableModel model = (DefaultTableModel)tblTools.getModel();
				    // rowAtPoint gives -1 below the last row, so no tip appears there; only the
				    // text columns produce tips.
				    if ((rowIndex >= 0) &&
					    ((realColumnIndex == NAME_COLUMN) ||
						    (realColumnIndex == DESCRIPTION_COLUMN) ||
						    (realColumnIndex == PATH_COLUMN))) {
						tip = (String)model.getValueAt(rowIndex, realColumnIndex);
						if (tip != null) {
							// Only texts longer than 80 characters are wrapped into an HTML
							// tooltip; shorter ones are shown as plain text.
							if (tip.length() > 80)
								tip = breakLines(tip, 80);
						}
				    }
				    return tip;
				}
                
                // Wraps s at most width characters per line by scanning backward from the window's
                // end to the nearest space and inserting a br tag plus four spaces of indent. For
                // example, with width 80 and n at 0, if the last space in the window is at offset
                // 72, the first line is characters 0 to 71 and n moves to 73. The next window then
                // covers 73 to 153.
                private String breakLines (String s, int width) {
                	// The four leading spaces give the first line the same indent that each later
                	// line gets after its br tag.
                	s = "    " + s;	// Prepend 4 spaces at the beginning of the string
	        		int n = 0;
	        		boolean moreLines = true;
                	StringBuffer buffer = new StringBuffer();
	        		if (s != null) {
		        	    if (s.length() > width) {
		        	    	// The tags are added before the loop, so they count toward the first
		        	    	// line's width.
		        	    	s = "<html>" + s + "<html>";
		        	    	String subs;
		        	    	while (moreLines) {
		        	        	int i;
		        	        	// The scan stops before offset 0, so a space at the window start
		        	        	// does not count as a break point.
		        	        	for (i = width; i > 0; i--) {
		        	        	    if (s.charAt(n+i) == ' ')
		        	        	    	break;
		        	        	}
		        	        	if (i > 0) {
		        	        		subs = s.substring(n, n+i);
		        	        		buffer.append (subs + "<br>    ");
		        	        		// The +1 skips the space itself, so it starts no line.
		        	        		n = n + i + 1;				// Add line to string and keep trail
		        	        	} else {
		        	        		// No space within the line width: break the line hard
		        	        		buffer.append (s.substring(n, n+width) + "<br>    ");
		        	        		n = n + width;
		        	        	}
		        	        	// Once the rest fits within one width, it is appended whole. The
		        	        	// loop is entered only when the string is longer than width, which
		        	        	// keeps charAt(n+i) in range on every pass.
		        	        	if ((n + width) >= s.length()) {
		        	            	buffer.append (s.substring(n));
		        	            	moreLines = false;
		        	        	}
		        	    	}
		        	    	s = buffer.toString(); // Reassign to return string
		        	    }
	        		}
            	return (s);
                }
            };
            
            // Extra width goes to the last column; the fractions applied below set the starting
            // widths.
            tblTools.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            tblTools.setRowSelectionAllowed(false);
            tblTools.setFillsViewportHeight(true);
            // Enable clicking off cell to save the value
            tblTools.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); 
            tblTools.setModel(new DefaultTableModel(
            	new Object [][] {
            		// Empty model
            	},
            	new String [] {
            		LocaleUtil.getString("Tools.ID"),
            		LocaleUtil.getString("Tools.Name"),
            		LocaleUtil.getString("Tools.Description"),
            		LocaleUtil.getString("Tools.Path"),
            		LocaleUtil.getString("Tools.Found"),
            		LocaleUtil.getString("Tools.Deselect")
            	}
            ) {
				private static final long serialVersionUID = 1L;
				// Boolean.TYPE for the deselect column matches the primitive boolean placed in
				// each row. The found column is declared as Icon but holds a localized string,
				// which ToolFoundRenderer turns into an icon.
				Class<?>[] types = new Class[] {
					java.lang.String.class,
					java.lang.String.class,
					java.lang.String.class,
					java.lang.String.class,
					javax.swing.Icon.class,
					Boolean.TYPE
                };
				
				// Only the path and deselect columns may be edited.
				boolean[] canEdit = new boolean[] {
					false, false, false, true, false, true
                };
				
				public Class<?> getColumnClass(int columnIndex) {
					return types [columnIndex];
	            }

				// A path cell is locked once its row is marked found. The found cell is never
				// null, because every row gets either FoundYes or FoundNo.
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					String foundStr = (String)getValueAt(rowIndex, FOUND_COLUMN);
					if (columnIndex == PATH_COLUMN) {
						// The case-insensitive match mirrors ToolFoundRenderer, so a locked path
						// and a yes icon always go together.
						if (foundStr.equalsIgnoreCase(LocaleUtil.getString("Tools.FoundYes")))
							return false;
					}
					return canEdit [columnIndex];
	            }
			});
             
        	DefaultTableModel model = (DefaultTableModel)tblTools.getModel();
        	// Get a list of all available tools
    	    Searcher searcher = null;
    	    ServiceCollection toollist;
			try {
				// If no searcher can be created, the stack trace is printed and the table stays
				// empty, with no rows and no width fractions.
				searcher = SearchFactory.getSearcher();
        	} catch (FileNotFoundException e1) {
        		e1.printStackTrace();
        	} catch (SearchException e1) {
        		e1.printStackTrace();
        	}
    	    if (searcher != null) {
    	    	toollist = searcher.getServices();
    	    	// The located subset is matched to the full list by id below, which gives each row
    	    	// its directory and found text.
    	    	ServiceCollection found = searcher.search(toollist);
        	    ArrayList<String> found_ids = new ArrayList<String>();
        	    for (Service s : found) {
        	    	found_ids.add(s.getId());
        	    }
        	    for (Service s : toollist) {
        	    	String foundDir = null;
        	    	String foundStr = LocaleUtil.getString("Tools.FoundNo");
            	    boolean deUse = false;
            	    // The deselect flag is set only when the stored value is exactly "true"; a
            	    // missing key or any other text leaves it off.
            	    if (HopplaPreferences.getPreferences().containsKey("hoppla.patool.deslect." + s.getId())) {
        	    		if (HopplaPreferences.getProperty("hoppla.patool.deslect." + s.getId()).equals("true"))
        	    			deUse = true;
        	    	}
	            	// The whole located list is scanned for each service; with duplicate ids, the
	            	// last match supplies the directory.
	            	for (Service foundService : found) {
	            		if (s.getId().equals(foundService.getId())) {
	            			foundDir = foundService.getDirectory(); 
	            			foundStr = LocaleUtil.getString("Tools.FoundYes");
	            		}
	            	}
	            	// Unlocated services get a null path, so the Search button skips them until
	            	// the user types one.
	            	Object[] data = {s.getId(), s.getName(), s.getDescription(), foundDir, foundStr, deUse};
	            	model.addRow(data);
        	    }
        	    // The fractions sum to 10.2; at a preferred table width of 1020 pixels, the name
        	    // column gets 170, each of description and path 400, and ID 10.
        	    setPreferredColumnWidths(new double[]{0.1, 1.7, 4.0, 4.0, 0.2, 0.2});
        	}
        	// Add a table cell renderer for the Found column (column 4)
        	TableColumn foundColumn = tblTools.getColumnModel().getColumn(FOUND_COLUMN);
        	// Renderers and the editor are installed even when no searcher was available.
        	foundColumn.setCellRenderer(new ToolFoundRenderer());
        	// Add a table cell editor and renderer for the Deselect column (column 5)
        	TableColumn deslectColumn = tblTools.getColumnModel().getColumn(DESELECT_COLUMN);
        	deslectColumn.setCellEditor(new CheckBoxCellEditor());
        	deslectColumn.setCellRenderer(new TCheckBoxRenderer());
        }
        
        return tblTools;

 	}

    private void setPreferredColumnWidths (double[] percentages) {

    	// Uses the table's preferred width at the moment of the call, after the rows have been
    	// added.
    	Dimension tableDim = getTblTools().getPreferredSize();
    	double total = 0;
    	
    	// percentages needs at least one entry per column, or indexing fails.
    	for (int i = 0; i < getTblTools().getColumnModel().getColumnCount(); i++) {
			total += percentages[i];
		}
    	
    	for (int i = 0; i < getTblTools().getColumnModel().getColumnCount(); i++) {
    		TableColumn column = getTblTools().getColumnModel().getColumn(i);
    		// The cast truncates, so the column widths may add up to a few pixels less than the
    		// table width.
    		column.setPreferredWidth((int) (tableDim.width * (percentages[i] / total)));
    	}
    }


	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed (ActionEvent e) {
		
		// A cell still being edited (a tick, a typed path) holds its value until its edit ends.
		if (tblTools.isEditing())
			tblTools.getCellEditor().stopCellEditing();
		// Writes "true" or "false" for every row, not only changed ones, so after OK each listed
		// id has an explicit stored value.
		if ("OK".equals (e.getActionCommand())) {
			DefaultTableModel model = (DefaultTableModel)tblTools.getModel();
			for (int row = 0; row < model.getRowCount(); row++) {
	    		String id = (String)model.getValueAt(row, ID_COLUMN);
				// equals(true) autoboxes to Boolean.TRUE and compares it with the Boolean the
				// checkbox editor stored.
				if (model.getValueAt(row, DESELECT_COLUMN).equals(true))
					HopplaPreferences.setProperty("hoppla.patool.deslect." + id, "true", null);
				else
					HopplaPreferences.setProperty("hoppla.patool.deslect." + id, "false", null);
			}
			// Hiding the modal dialog lets showDialog continue and dispose it.
			dialog.setVisible (false);
		} else if ("SEARCH".equals (e.getActionCommand())) {
			DefaultTableModel model = (DefaultTableModel)tblTools.getModel();
			Searcher searcher = null;
			try {
				// A fresh searcher is obtained on each Search press.
				searcher = SearchFactory.getSearcher();
        	} catch (FileNotFoundException e1) {
        		e1.printStackTrace();
        	} catch (SearchException e1) {
        		e1.printStackTrace();
        	}
    	    if (searcher != null) {
				for (int row = 0; row < model.getRowCount(); row++) {
					// Only rows still marked not found are retried; rows already found keep their
					// directory.
					if (((String)model.getValueAt(row, FOUND_COLUMN)).equals(LocaleUtil.getString("Tools.FoundNo"))) {
						String searchStr = (String)model.getValueAt(row, PATH_COLUMN);
						if (searchStr != null) {
				    		String id = (String)model.getValueAt(row, ID_COLUMN);
							// The typed path stays stored even when the search below finds
							// nothing.
							HopplaPreferences.setProperty("hoppla.patool." + id, searchStr, null);
							// Try and load new service
							Service s = searcher.search(searcher.getServices(), id);
							if (s != null) {
								// Setting FoundYes also locks this row's path cell through
								// isCellEditable, and the renderer switches to the yes icon.
								model.setValueAt (LocaleUtil.getString("Tools.FoundYes"), row, FOUND_COLUMN);
							}
						}
					}
				}
				
    	    }
		}
		
	}	

///////////////////////////////////////////////////////////////////////////////////////////////////
// inner class ToolFoundRenderer
//////////////////////////////////////////////////////////////////////////////////////////////////*

	class ToolFoundRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Both icons are loaded once per renderer from class path resources named by localized
		 * strings.
		 */
		private final Icon yesIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.Yes"))); 
		private final Icon noIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.No")));
		
		//////////////////////// Konstruktor ///////////////////////////////////////////////////////

		public ToolFoundRenderer () {

		}

		public Component getTableCellRendererComponent (JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The super call applies the normal selection and focus colors before the icon
			// replaces the text.
			super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			// The value must be a non-null String; any text other than FoundYes shows the no icon.
			String found_str = (String)value;
			if (found_str.equalsIgnoreCase(LocaleUtil.getString("Tools.FoundYes")))
				setIcon (yesIcon);
			else
				setIcon (noIcon);
			setText("");
			setHorizontalAlignment (SwingConstants.CENTER);
			return this;
		}
	}
	
	
/////////////////////////////////////////////////////////////////////////////
// nested class CheckBoxCellEditor
/////////////////////////////////////////////////////////////////////////////

    private class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor
    {
		private static final long serialVersionUID = 1L;
		
		protected JCheckBox checkBox;

		/**
		 * Constructor
		 */
		public CheckBoxCellEditor() {
	    	checkBox = new JCheckBox ();
	    	checkBox.setHorizontalAlignment (SwingConstants.CENTER);
		}
		
		public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected,
						   int row, int column) {
		    // Unboxing requires a non-null Boolean, which every row provides.
		    checkBox.setSelected((Boolean)value);
		    return checkBox;
		}
	
		public Object getCellEditorValue() {
	    	// Autoboxed to a Boolean, which the table writes into the model when editing stops.
	    	return (checkBox.isSelected());
		}
    }
    
    
	private class TCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		public TCheckBoxRenderer () {

			// Opaque, so the cell background is painted behind the checkbox.
			setOpaque(true);
	        setHorizontalAlignment(SwingConstants.CENTER);
			
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Boolean) {
                setSelected(((Boolean)value).booleanValue());
                // The checkbox is greyed out exactly when the model reports the cell as not
                // editable.
                setEnabled(table.isCellEditable(row, column));
                return this;
            }
            // Non-Boolean values render as nothing.
            return null;
		}
	}
}
