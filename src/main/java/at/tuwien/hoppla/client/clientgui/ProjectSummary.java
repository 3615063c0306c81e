/*
 * Shows a read-only summary of one project: its description, creation date, last ingest time,
 * element count, total, smallest and largest sizes, and a table of formats. The constructor builds
 * the layout once, and the lazy getters create each component the first time it is asked for.
 * After that, setValues can be called any number of times to overwrite the shown values from
 * another project. The format table gets a new FormatTableModel on each call. That model takes its
 * rows from the collection profile stored under the project's last ingest time.
 */
package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.api.migration.GeneralInformation;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * 
 * The panel for showing summaries of projects
 *
 */
public class ProjectSummary extends JPanel {

    /** generated Serial.*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * These hold the components so setValues can refresh them later. Each label is set once in
	 * initialize, and each other component is filled in by its lazy getter.
	 */
	private JLabel lblDescription = null;
	private JTextArea txtDescription = null;
	private JScrollPane scrlDescription = null;
	private JLabel lblDateCreated = null;
	private JLabel lblLastIngest = null;
	private JLabel lblTotalSize = null;
	private JLabel lblSmallest = null;
	private JLabel lblLargest = null;
	private JTextField txtDateCreated = null;
	private JTextField txtLastModified = null;
	private JTextField txtTotalSize = null;
	private JTextField txtSmallest = null;
	private JTextField txtLargest = null;
	private JLabel lblFormatTbl = null;
	private JScrollPane scrlFormatTbl = null;
	private JTable tblFormat = null;
	private JTextField txtNumElements = null;
	private JLabel lblNumElements = null;
	
	/**Default constructor.*/
	public ProjectSummary() {
		super();
		initialize();
	}
	
	/**
	 * Lays out label/field pairs as rows of a two-column GridBagLayout, with labels in column 0
	 * and values in column 1. A fresh GridBagConstraints for each add keeps settings such as
	 * weightx or gridwidth from carrying over into later cells.
	 */
	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(null,
				LocaleUtil.getString("Summary.Title"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		GridBagConstraints gbc = new GridBagConstraints();
		
		//anchor, insets, position, fill, weight
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The first two rows have a 20-pixel top inset, and the rows below have 10, so the
		// description and creation date sit a bit apart from the title border.
		gbc.insets = new java.awt.Insets(20, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = 0;
		lblDescription = new JLabel(LocaleUtil.getString("Summary.Description"));
		this.add(lblDescription, gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(20, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		// The description gets weighty 0.1 and the format table gets 1.0, so extra height is
		// shared about 1:10. For example, 110 spare pixels give roughly 10 to the description and
		// 100 to the table.
		gbc.weighty = 0.1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(getScrlTxtDescription(), gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(20, 10, 0, 10);
		gbc.gridx = 0;
		// With gridx fixed and gridy RELATIVE, GridBagLayout puts the component below the last one
		// in that column. A label therefore lines up with the field added just after it, but only
		// as long as adds keep alternating column 0 and column 1.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblDateCreated = new JLabel(LocaleUtil.getString("Summary.DateCreated"));
		this.add(lblDateCreated, gbc);
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(20, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtDateCreated(), gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblLastIngest = new JLabel(LocaleUtil.getString("Summary.LastIngest"));
		this.add(lblLastIngest, gbc);
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtLastModified(), gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblNumElements = new JLabel(LocaleUtil.getString("Summary.NumElements"));
		this.add(lblNumElements, gbc);
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtNumElements(), gbc);
		
		//anchor, insets, position, fill, weight		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblTotalSize = new JLabel(LocaleUtil.getString("Summary.TotalSize"));
		this.add(lblTotalSize, gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtTotalSize(), gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblSmallest = new JLabel(LocaleUtil.getString("Summary.Smallest"));
		this.add(lblSmallest, gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtSmallest(), gbc);		
		
		//anchor, insets, position, fill, weight	
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblLargest = new JLabel(LocaleUtil.getString("Summary.Largest"));
		this.add(lblLargest, gbc);
		
		//anchor, insets, position, fill, weight	
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 1;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(getTxtLargest(), gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new java.awt.Insets(10, 10, 0, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		lblFormatTbl = new JLabel(LocaleUtil.getString("Summary.FormatTbl"));
		this.add(lblFormatTbl, gbc);
		
		//anchor, insets, position, fill, weight
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		// The extra 10 pixels of left inset indent the table under its label, and the 20-pixel
		// bottom inset keeps it off the panel border.
		gbc.insets = new java.awt.Insets(10, 20, 20, 10);
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		// Spanning both columns places the table below whichever column ends lower, and lets it
		// use the full panel width.
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		this.add(getScrlFormatTbl(), gbc);
		
	}
	
	/**
	 * Creates the scroll pane and its text area on the first call and returns the same instance
	 * afterwards. initialize and setValues both rely on getting one shared component.
	 */
	private JScrollPane getScrlTxtDescription() {
		if (scrlDescription == null) {
			scrlDescription = new JScrollPane();
			scrlDescription.setViewportView(getTxtDescription());
		}
		return scrlDescription;
	}

	private JTextArea getTxtDescription() {
		if (txtDescription == null) {
			txtDescription = new JTextArea();
			txtDescription.setEditable(false);
		}
		return txtDescription;
	}

	private JTextField getTxtDateCreated() {
		if (txtDateCreated == null) {
			txtDateCreated = new JTextField ();
			txtDateCreated.setEditable(false);
			// The field copies the text area's colours so all the read-only values look alike.
			// getTxtDescription creates the area if it does not exist yet, so call order does not
			// matter.
			txtDateCreated.setBackground(getTxtDescription().getBackground());
			txtDateCreated.setForeground(getTxtDescription().getForeground());
		}
		return txtDateCreated;
	}
	
	private JTextField getTxtLastModified() {
		if (txtLastModified == null) {
			txtLastModified = new JTextField ();
			txtLastModified.setEditable(false);
			txtLastModified.setBackground(getTxtDescription().getBackground());
			txtLastModified.setForeground(getTxtDescription().getForeground());
		}
		return txtLastModified;
	}
	
	private JTextField getTxtTotalSize() {
		if (txtTotalSize == null) {
			txtTotalSize = new JTextField ();
			txtTotalSize.setEditable(false);
			txtTotalSize.setBackground(getTxtDescription().getBackground());
			txtTotalSize.setForeground(getTxtDescription().getForeground());
		}
		return txtTotalSize;	}
	
	private JTextField getTxtSmallest() {
		if (txtSmallest == null) {
			txtSmallest = new JTextField ();
			txtSmallest.setEditable(false);
			txtSmallest.setBackground(getTxtDescription().getBackground());
			txtSmallest.setForeground(getTxtDescription().getForeground());
		}
		return txtSmallest;
	}
	
	private JTextField getTxtLargest() {
		if (txtLargest == null) {
			txtLargest = new JTextField ();
			txtLargest.setEditable(false);
			txtLargest.setBackground(getTxtDescription().getBackground());
			txtLargest.setForeground(getTxtDescription().getForeground());
		}
		return txtLargest;
	}
	
	private JScrollPane getScrlFormatTbl() {
		if (scrlFormatTbl == null) {
			scrlFormatTbl = new JScrollPane();
			scrlFormatTbl.setViewportView(getTblFormat());
		}
		return scrlFormatTbl;
	}
	
	private JTable getTblFormat() {
		if (tblFormat == null) {
			tblFormat = new JTable();
			// Makes the table fill the whole scroll pane even with zero or few rows, instead of
			// leaving an empty viewport area below it.
			tblFormat.setFillsViewportHeight(true);
		}
		return tblFormat;
	}
	
	private JTextField getTxtNumElements() {
		if (txtNumElements== null) {
			txtNumElements= new JTextField ();
			txtNumElements.setEditable(false);
			txtNumElements.setBackground(getTxtDescription().getBackground());
			txtNumElements.setForeground(getTxtDescription().getForeground());
		}
		return txtNumElements;
	}
	
	/**
	* Sets up the content of the panel from the given project.
	*
	* @param project	The project.
	*/
	public void setValues(Project project) {
		// A null project changes nothing, so the panel keeps showing whatever was set before.
		if (project != null) {
			// A last-ingest date is shown only when the project has at least one element.
			// Otherwise the field is set to an empty string so a previous project's date does not
			// remain on screen.
			if (project.getProjectSummary().getElementsCount() > 0)
				getTxtLastModified().setText(
						MiscUtils.getDateAsString(new Date(project.getProjectSummary().getLastIngest())));
			else
				getTxtLastModified().setText("");
			getTxtNumElements().setText(
					((Long)project.getProjectSummary().getElementsCount()).toString());
			// Total, smallest and largest sizes are all formatted by MiscUtils.getSizeAsString, so
			// they read the same way as the size column of the format table.
			getTxtTotalSize().setText(MiscUtils.getSizeAsString(project.getProjectSummary().getElementsSize()));
			getTxtSmallest().setText(MiscUtils.getSizeAsString(project.getProjectSummary().getSmallestElementSize()));
			getTxtLargest().setText(MiscUtils.getSizeAsString(project.getProjectSummary().getLargestElementSize()));
			getTxtDescription().setText(project.getDescription());
			getTxtDateCreated().setText(MiscUtils.getDateAsString(project.getCreationDate()));
			// A new model replaces the table's whole contents, so rows from a previously shown
			// project are dropped.
			getTblFormat().setModel(new FormatTableModel(project));
		}
	}
	
	/**
	 * 
	 * Table model for overview format table
	 *
	 */
	public class FormatTableModel extends AbstractTableModel {
	    
		/** generated Serial */
		private static final long serialVersionUID = 1L;
		
		/**
		 * The column order must match the order in which the constructor adds values to each row:
		 * identifier, file count, size.
		 */
		private final String[] columnNames = { LocaleUtil.getString("FormatTbl.HdrFormat"),
				                               LocaleUtil.getString("FormatTbl.HdrNumber"),
				                               LocaleUtil.getString("FormatTbl.HdrSize") };
	
	    private final Class<?>[] columnClasses = { String.class,
	                                               Integer.class,
	                                               Long.class };
	    
	    /**
	     * Holds one inner vector per table row, and each inner vector has one entry per column.
	     */
	    private Vector<Vector<Object>> data = null;
	    
	    /**
	     * Constructor.
	     * @param project the project.
	     */
	    public FormatTableModel(Project project) {
	        // Starts with an empty row list, so a project with null or empty profiles gives a
	        // table with zero rows rather than no model.
	        data = new Vector<Vector<Object>>();
	        Map<Long, CollectionProfile> profiles =  project.getProjectSummary().getProfiles();
	        if (profiles != null && !profiles.isEmpty()) {
	        	Collection<FormatInformation> formatInfo =
	        		profiles.get(project.getProjectSummary().getLastIngest()).getFormatInformations();
	        	if (formatInfo != null) {
		        	Iterator<FormatInformation> formatIt = formatInfo.iterator();
		        	while (formatIt.hasNext()) {
		        		FormatInformation formInfo = formatIt.next();
		        		// Only entries whose format service is "extension" (in any letter case, so
		        		// "EXTENSION" also matches) become rows. For example, three entries of
		        		// which two come from "extension" give two rows.
		        		if (formInfo.getFormatService().equalsIgnoreCase("extension")) {
		        			GeneralInformation genInfo = formInfo.getGeneralInformation();
		        			Vector<Object> rowData = new Vector<Object>();
		        			rowData.add(formInfo.getFormatIdentifier());
		        			rowData.add(Long.valueOf(genInfo.getNumberOfFiles()));
		        			// The third column holds the size sum after formatting by
		        			// MiscUtils.getSizeAsString, not the raw number.
		        			rowData.add(MiscUtils.getSizeAsString(genInfo.getSizeSum()));
		        			data.add(rowData);
		        		}
		        	}
	        	}
	        }
	    }
	
	    /** {@inheritDoc}
	     * @see javax.swing.table.AbstractTableModel#getColumnCount()
	     */
	    public int getColumnCount() {
	        // This count comes from the header array, so adding a column means extending
	        // columnNames, columnClasses and the row vectors together.
	        return columnNames.length;
	    }
	
	    /** {@inheritDoc}
	     * @see javax.swing.table.AbstractTableModel#getRowCount()
	     */
	    public int getRowCount() {
	    	// The constructor always assigns data, so this branch returns the number of format
	    	// rows; the null check only guards the zero case.
	    	if (data != null) {
	    		return data.size();
	    	}
	        return 0;
	    }
	
	    /** {@inheritDoc}
	     * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	     */
	    public Object getValueAt(int rowIndex, int columnIndex) {
	        // Looks up the row vector and then the column entry; JTable passes only indices below
	        // getRowCount and getColumnCount.
	        return data.get(rowIndex).get(columnIndex);
	    }
	
	    /** {@inheritDoc}
	     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	     */
	    public Class<?> getColumnClass(int c) {
	        // Indexed in step with columnNames, so both arrays must keep the same length and
	        // order.
	        return columnClasses[c];
	    }
	
	    /** {@inheritDoc}
	     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	     */
	    public String getColumnName(int col) {
	        return columnNames[col];
	    }
	}
}
