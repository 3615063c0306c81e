/*
 * Swing panel that reports the outcome of a workflow run. It shows tables of project sources,
 * storage media, failed migrations grouped by rule, and elements that were not stored, plus labels
 * holding counts and the run duration. The constructor builds the whole grid once through
 * initialize, which creates each table lazily through its scroll pane getter. The public setters
 * then fill the already-built tables and labels from Project, StorageMedium and WorkFlow data;
 * each setter touches its own components, so they can be called in any order. In the
 * failed-migration table, ButtonRenderer draws the files column and ButtonEditor handles clicks on
 * it by opening the file list of the clicked rule.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class WorkflowSummaryPanel extends JPanel 
{

	private static final long serialVersionUID = 1L;
	/**
	 * One field reused for every caption label built in initialize, so afterwards it refers only
	 * to the last caption created; the earlier captions stay reachable only through the panel's
	 * component list.
	 */
	private JLabel jLabel = null;
	/**
	 * Value labels in grid column 2, created empty by initialize and given text only when the
	 * matching setter runs; fldNrErrors is filled by setStorages, fldDuration by setDuration, the
	 * rest by setWorkflow.
	 */
	private JLabel fldDuration = null;
	private JLabel fldTotalNrEl = null;
	private JLabel fldNrNewElements = null;
	private JLabel fldNrNewVersions = null;
	private JLabel fldNrToMigrate = null;
	private JLabel fldNrMigrated = null;
	private JLabel fldNrNotMigrated = null;
	private JLabel fldNrErrors = null;
	/**
	 * Scroll pane and table pairs, null until their lazy getter runs; initialize calls all four
	 * scroll pane getters, so every pair exists once the constructor returns.
	 */
	private JScrollPane jScrollPane = null;
	private JTable tblSources = null;
	private JScrollPane jScrollPane1 = null;
	private JTable tblStorages = null;
	private JScrollPane jScrollPane4 = null;
	private JTable tblNotMigrated = null;
	private JScrollPane jScrollPane3 = null;
	private JTable tblNotStored = null;
	
	/**
	 * Instance initializers run after super() and before the rest of the constructor, so these
	 * localized headers are ready when initialize builds the tables; the order of the three
	 * headers must match the order of values that setProject adds to each row.
	 */
	String[] sourceColumnNames = { 
			LocaleUtil.getString("Wizard.SourcesTblCol1"), 
			LocaleUtil.getString("Wizard.SourcesTblCol2"), 
			LocaleUtil.getString("Wizard.SourcesTblCol3") };
	
	/**
	 * Header order must match the label, type name and root folder that setStorages adds to each
	 * row.
	 */
	String[] storageColumnNames = { 
			LocaleUtil.getString("Wizard.StorageTblCol1"), 
			LocaleUtil.getString("Wizard.StorageTblCol2"), 
			LocaleUtil.getString("Wizard.StorageTblCol3") };
	
	String[] migratedColumnNames = { 
			LocaleUtil.getString("WFSummary.Rule"), 
			LocaleUtil.getString("WFSummary.Amount"), 
			LocaleUtil.getString("WFSummary.Files") };
	
	/**
	 * One column only, matching the single element name that setStorages puts in each not-stored
	 * row.
	 */
	String[] notStoredColumnNames = { 
			LocaleUtil.getString("Backup.Pathname")
	};
	/**
	 * Kept only so getWorkflow can return the last workflow passed to setWorkflow.
	 */
	private WorkFlow workflow;

	
	public WorkflowSummaryPanel() 
	{
		super();
		initialize();
		
	}

	
	/**
	 * Adds one row per storage medium, and one not-stored row per element each medium reports,
	 * appending to any rows already present. fldNrErrors gets the total across all media, e.g.
	 * media with 2 and 3 not-stored elements show "5"; an empty collection shows "0".
	 */
	public void setStorages(Collection<StorageMedium> storages)
	{
		DefaultTableModel modelStorages = (DefaultTableModel)tblStorages.getModel();
		DefaultTableModel modelNotStored = (DefaultTableModel)tblNotStored.getModel();
		Vector<String> data = null;
		Collection<Element> elements = null;
		// Running total of not-stored elements over every medium; it is not reset between media.
		Long count = 0L;
		for (StorageMedium s : storages)
		{
			data = new Vector<String>();
			data.add(s.getLabel());
			data.add(s.getType().name());
			data.add(s.getRootFolder());
			modelStorages.addRow(data);
			
			elements = s.getNotStoredElements();
			for (Element e : elements)
			{
				Long l = count ++;
				data = new Vector<String>();
				data.add(e.getName());
				modelNotStored.addRow(data);
			}
		}
		// Written once after both loops, so the label shows the grand total rather than a
		// per-medium count.
		fldNrErrors.setText(count.toString());
	}
	
	
	/**
	 * Appends one row per project source, holding its label, access enum name and root path in
	 * sourceColumnNames order; existing rows are kept.
	 */
	public void setProject(Project project)
	{
		Collection<Source> sources = project.getSources();
		DefaultTableModel modelSources = (DefaultTableModel)tblSources.getModel();
		Vector<String> data = null;
		for (Source s : sources)
		{
			data = new Vector<String>();
			data.add(s.getLabel());
			data.add(s.getAccess().name());
			data.add(s.getRootPath());
			modelSources.addRow(data);
		}
	}
	
	
	/**
	 * Stores the workflow, then copies its summary counts into the value labels and rebuilds the
	 * failed-migration rows. If getSummary returns null, the labels keep their previous text and
	 * the table is left as it was.
	 */
	public void setWorkflow(WorkFlow workflow)
	{
		this.workflow = workflow;
		Summary sum = workflow.getSummary();
		if (sum != null)
		{
			Long count = 0L;
			count = sum.getPreservedVersionsCount();
			fldNrMigrated.setText(count.toString());
			
			count = sum.getVersionsToPreserveCount();
			fldNrToMigrate.setText(count.toString());
			
			// The not-migrated figure is the number of failed executions, not the number of
			// distinct rules or files.
			count = new Long(sum.getFailedMigrations().size());
			fldNrNotMigrated.setText(count.toString());;
			
			count = sum.getNewVersionsCount();
			fldNrNewVersions.setText(count.toString());
			
			count = sum.getNewElementsCount();
			fldNrNewElements.setText(count.toString());
			
			count = sum.getElementsCount();
			fldTotalNrEl.setText(count.toString());
			
			// Groups failed executions by rule name, keeping rows in the order each rule first
			// appears. For example, executions (R1,f1), (R2,f2), (R1,f3) give two rows: R1 with
			// [f1, f3] and R2 with [f2].
			Vector<MigrationErrorRow> rows = new Vector<MigrationErrorRow>();
			for (Execution ex : sum.getFailedMigrations())
			{
				boolean createNewRow = true;
				for (MigrationErrorRow r : rows)
				{
					// Matching is by name, so distinct rule objects with equal names share one
					// row, which keeps the first rule object seen. A new row is added only when no
					// name matched, so each name has at most one row and at most one match per
					// execution.
					if (r.getRule().getName().equals(ex.getRule().getName()))
					{
						r.addFile(ex.getVersion().getFileRepresentation().getAbsolutePath());
						createNewRow = false;
					}
				}
				if (createNewRow)
				{
					MigrationErrorRow newRow = new MigrationErrorRow(ex.getRule());
					newRow.addFile(ex.getVersion().getFileRepresentation().getAbsolutePath());
					rows.add(newRow);
				}
			}
			// The table's model is created as a MigrationErrorTableModel in getTblNotMigrated, so
			// this cast holds; its rows are replaced as a whole instead of being appended.
			MigrationErrorTableModel m = (MigrationErrorTableModel)getTblNotMigrated().getModel();
			m.setRows(rows);
		}

	}
	
	public WorkFlow getWorkflow()
	{
		return this.workflow;
	}

	
	/**
	 * The conversion of the duration to display text is left to
	 * MiscUtils.getDurationAsStringHours.
	 */
	public void setDuration(long duration)
	{
		fldDuration.setText(MiscUtils.getDurationAsStringHours(duration));
	}

	
	/**
	 * Lays out a single GridBagLayout: captions in grid column 0, values in column 2, and tables
	 * spanning columns 0 to 2 with weight 1 so they absorb extra space. The rows are: sources
	 * caption 0, sources table 1–2, storages caption 3, storages table 4–5, duration 6, then
	 * counts 7–12, failed-migration table 13–16, not-stored caption and count 17, and not-stored
	 * table 18–21.
	 */
	private void initialize() 
	{
		setLayout(new GridBagLayout());
		
		// Current grid row, advanced after each component by that component's gridheight so the
		// next one starts below it without overlapping.
		int row = 0;
		
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(10, 20, 10,0);
		gridBagConstraints1.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.Sources")); 
		add(jLabel, gridBagConstraints1);
		
		row++;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridy = row;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(0, 20, 10, 20);
		gridBagConstraints2.gridwidth = 3;
		// A gridheight of 2 means row must advance twice before the next caption is placed.
		gridBagConstraints2.gridheight = 2;
		gridBagConstraints2.gridx = 0;
		
		add(getJScrollPane(), gridBagConstraints2);
		
		row++;
		row++;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(10, 20, 10,0);
		gridBagConstraints3.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.Storages")); 
		add(jLabel, gridBagConstraints3);
		
		row++;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = row;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.weighty = 1.0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(0, 20, 10, 20);
		gridBagConstraints4.gridwidth = 3;
		gridBagConstraints4.gridheight = 2;
		gridBagConstraints4.gridx = 0;
		
		add(getJScrollPane1(), gridBagConstraints4);
		
		row++;
		row++;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(10, 20, 10,0);
		gridBagConstraints5.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.Duration")); 
		add(jLabel, gridBagConstraints5);
		
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		// Value labels sit in column 2, two columns right of their caption, with a smaller left
		// inset than the captions.
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.gridy = row;
		fldDuration = new JLabel();
		add(fldDuration, gridBagConstraints6);
		
		row++;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.insets = new Insets(10, 20, 10,0);
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrEl")); 
		add(jLabel, gridBagConstraints7);
		
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 2;
		gridBagConstraints8.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		gridBagConstraints8.gridy = row;
		fldTotalNrEl = new JLabel();
		add(fldTotalNrEl, gridBagConstraints8);
		
		row++;
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.insets = new Insets(10, 20, 10,0);
		gridBagConstraints9.anchor = GridBagConstraints.WEST;
		gridBagConstraints9.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrNewEl")); 
		add(jLabel, gridBagConstraints9);
		
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 2;
		gridBagConstraints10.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		gridBagConstraints10.gridy = row;
		fldNrNewElements = new JLabel();
		add(fldNrNewElements, gridBagConstraints10);
		
		row++;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.insets = new Insets(10, 20, 10,0);
		gridBagConstraints11.anchor = GridBagConstraints.WEST;
		gridBagConstraints11.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrNewVers")); 
		add(jLabel, gridBagConstraints11);
		
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 2;
		gridBagConstraints12.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints12.anchor = GridBagConstraints.WEST;
		gridBagConstraints12.gridy = row;
		fldNrNewVersions = new JLabel();
		add(fldNrNewVersions, gridBagConstraints12);
		
		row++;
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.insets = new Insets(10, 20, 10,0);
		gridBagConstraints13.anchor = GridBagConstraints.WEST;
		gridBagConstraints13.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrToMigrate")); 
		add(jLabel, gridBagConstraints13);
		
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 2;
		gridBagConstraints14.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints14.anchor = GridBagConstraints.WEST;
		gridBagConstraints14.gridy = row;
		fldNrToMigrate = new JLabel();
		add(fldNrToMigrate, gridBagConstraints14);
		
		row++;
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.insets = new Insets(10, 20, 10,0);
		gridBagConstraints15.anchor = GridBagConstraints.WEST;
		gridBagConstraints15.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrMigrated")); 
		add(jLabel, gridBagConstraints15);
		
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 2;
		gridBagConstraints16.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints16.anchor = GridBagConstraints.WEST;
		gridBagConstraints16.gridy = row;
		fldNrMigrated = new JLabel();
		add(fldNrMigrated, gridBagConstraints16);
		
		row++;
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 0;
		gridBagConstraints17.insets = new Insets(10, 20, 10,0);
		gridBagConstraints17.anchor = GridBagConstraints.WEST;
		gridBagConstraints17.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NrNotMigrated")); 
		add(jLabel, gridBagConstraints17);
		
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 2;
		gridBagConstraints18.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints18.anchor = GridBagConstraints.WEST;
		gridBagConstraints18.gridy = row;
		fldNrNotMigrated = new JLabel();
		add(fldNrNotMigrated, gridBagConstraints18);
		
		row++;
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.fill = GridBagConstraints.BOTH;
		gridBagConstraints19.gridy = row;
		gridBagConstraints19.weightx = 1.0;
		gridBagConstraints19.weighty = 1.0;
		gridBagConstraints19.anchor = GridBagConstraints.WEST;
		gridBagConstraints19.insets = new Insets(0, 20, 10, 20);
		gridBagConstraints19.gridwidth = 3;
		// This table and the not-stored table span four grid rows, so row is advanced four times
		// after each of them.
		gridBagConstraints19.gridheight = 4;
		gridBagConstraints19.gridx = 0;
		
		add(getJScrollPane4(), gridBagConstraints19);
		
		row++;
		row++;
		row++;
		row++;
		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridx = 0;
		gridBagConstraints20.insets = new Insets(10, 20, 10,0);
		gridBagConstraints20.anchor = GridBagConstraints.WEST;
		gridBagConstraints20.gridy = row;
		jLabel = new JLabel(LocaleUtil.getString("WFSummary.NotStored")); 
		add(jLabel, gridBagConstraints20);
		
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 2;
		gridBagConstraints21.insets = new Insets(10, 10, 10, 0);
		gridBagConstraints21.anchor = GridBagConstraints.WEST;
		gridBagConstraints21.gridy = row;
		fldNrErrors = new JLabel();
		add(fldNrErrors, gridBagConstraints21);
		
		row++;
		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.fill = GridBagConstraints.BOTH;
		gridBagConstraints22.gridy = row;
		gridBagConstraints22.weightx = 1.0;
		gridBagConstraints22.weighty = 1.0;
		gridBagConstraints22.anchor = GridBagConstraints.WEST;
		gridBagConstraints22.insets = new Insets(0, 20, 10, 20);
		gridBagConstraints22.gridwidth = 3;
		gridBagConstraints22.gridheight = 4;
		gridBagConstraints22.gridx = 0;
		
		add(getJScrollPane3(), gridBagConstraints22);
		
	}

	private JScrollPane getJScrollPane() 
	{
		if (jScrollPane == null) 
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTblSources());
		}
		return jScrollPane;
	}

	private JTable getTblSources() 
	{
		if (tblSources == null) 
		{
			// Null data gives a table with these headers and no rows; setProject fills it later
			// through the DefaultTableModel cast.
			DefaultTableModel model = new DefaultTableModel((Object[][]) null, sourceColumnNames); 
			tblSources = new JTable(model);
			// Lets the table paint the whole viewport even when it has few rows, and keeps it out
			// of keyboard focus traversal.
			tblSources.setFillsViewportHeight(true);
			tblSources.setFocusable(false);
		}
		return tblSources;
	}

	private JScrollPane getJScrollPane1() 
	{
		if (jScrollPane1 == null) 
		{
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getTblStorages());
		}
		return jScrollPane1;
	}
	
	
	private JTable getTblStorages() 
	{
		if (tblStorages == null) 
		{
			DefaultTableModel model = new DefaultTableModel((Object[][]) null, storageColumnNames); 
			tblStorages = new JTable(model);
			tblStorages.setFillsViewportHeight(true);
			tblStorages.setFocusable(false);
		}
		return tblStorages;
	}

	private JScrollPane getJScrollPane4()
	{
		if (jScrollPane4 == null)
		{
			jScrollPane4 = new JScrollPane();
			jScrollPane4.setViewportView(getTblNotMigrated());
		}
		return jScrollPane4;
	}
	
	private JTable getTblNotMigrated() 
	{
		if (tblNotMigrated == null) 
		{
			// Anonymous subclass that overrides only tooltip lookup. The override reads the model
			// through the field, which refers to this same instance once the assignment completes.
			tblNotMigrated = new JTable() {
				private static final long serialVersionUID = 1L;
				public String getToolTipText(MouseEvent e) 
			    {
			        java.lang.String tip = null;
			        java.awt.Point p = e.getPoint();
			        // rowAtPoint returns -1 below the last row; the rowIndex check below then
			        // leaves tip null, which shows no tooltip.
			        int rowIndex = rowAtPoint(p);
			        int colIndex = columnAtPoint(p);
			        // Converting to the model index keeps the rule-column test correct if the user
			        // drags columns into another order.
			        int realColumnIndex = convertColumnIndexToModel(colIndex);
			        MigrationErrorTableModel model = (MigrationErrorTableModel)tblNotMigrated.getModel();
			 
			        if (rowIndex >= 0 && realColumnIndex == MigrationErrorTableModel.RULE_COLUMN)
			        {
			        	tip = model.getRows().get(rowIndex).getRule().getDescription();
			        }
			        return tip;
			    }
			};
			tblNotMigrated.setFillsViewportHeight(true);
			tblNotMigrated.setFocusable(false);
			// Only the last column is resized when the table width changes; the other columns keep
			// their widths.
			tblNotMigrated.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			MigrationErrorTableModel model = new MigrationErrorTableModel(); 
			// The model must be set before the column lookup below, because JTable builds its
			// column model from the model's columns. Setting another model later would rebuild the
			// columns and drop the renderer and editor attached here.
			tblNotMigrated.setModel(model);
			TableColumn filesColumn = tblNotMigrated.getColumnModel().getColumn(MigrationErrorTableModel.FILES_COLUMN);
			filesColumn.setCellRenderer(new ButtonRenderer());
			// The editor gets the current rows list now, but replaces it with the model's rows
			// each time editing starts, so later setRows calls are still seen.
			TableCellEditor editor = new ButtonEditor(model.getRows());
			filesColumn.setCellEditor(editor);
		}
		return tblNotMigrated;
	}

	private JScrollPane getJScrollPane3() 
	{
		if (jScrollPane3 == null) 
		{
			jScrollPane3 = new JScrollPane();
			jScrollPane3.setViewportView(getTblNotStored());
		}
		return jScrollPane3;
	}
	
	private JTable getTblNotStored() 
	{
		if (tblNotStored == null) 
		{
			DefaultTableModel model = new DefaultTableModel((Object[][]) null, notStoredColumnNames); 
			tblNotStored = new JTable(model);
			tblNotStored.setFillsViewportHeight(true);
			tblNotStored.setFocusable(false);
		}
		return tblNotStored;
	}
	
	/**
	 * Button in migrated files table that shows a list of affected files
	 */
	private class ButtonEditor extends AbstractCellEditor implements TableCellEditor 
	{
		  private static final long serialVersionUID = 1L;
		  protected JButton button;
		  private Vector<MigrationErrorRow> rows = null;
		  /**
		   * View row of the cell being edited, recorded when editing starts and used by
		   * startFileList to pick the row whose files are shown.
		   */
		  private int selectedRow = 0;

		  /**
		   * One shared button serves as the editor component for every files cell; its action
		   * opens the file list for whichever row is being edited.
		   */
		  public ButtonEditor(Vector<MigrationErrorRow> rows)
		  {
		    this.rows = rows;
		    button = new JButton();
		    button.setOpaque(true);
		    button.addActionListener(new ActionListener()
		    {					
		      public void actionPerformed(ActionEvent e)
		      {
		          // The button passed here becomes the dialog owner, placing the file list
		          // relative to the table.
		          startFileList(button);
		      }
		    });
		  }

		  /**
		   * This method start the dialog window that shows the list of files not migrated correctly
		   */
		  public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column)
		  {
		    button.setText("...");
			selectedRow = row;
			MigrationErrorTableModel m = (MigrationErrorTableModel)table.getModel();
			rows = m.getRows();
			// The table passes the click that starts the edit on to the button, whose action
			// opens the file list, so a single click on the files cell shows the dialog.
			// startFileList then stops editing, so the cell does not stay in edit mode.
		    return button;
		  }
		  
		  /**
		   * Shows the files of the edited row. After showDialog returns, editing is stopped so the
		   * table removes the editor button and the cell goes back to the renderer.
		   */
		  private void startFileList(Component owner)
		  {
			  MigrationFailedFilesList.showDialog(owner, rows.get(selectedRow).getFiles());
			  fireEditingStopped();
		  }

		  /**
		   * When editing stops, JTable passes this Integer row index to the model's setValueAt for
		   * the edited cell.
		   */
		  public Object getCellEditorValue()
		  {
		    return selectedRow;
		  }

		  public boolean stopCellEditing()
		  {
		    return super.stopCellEditing();
		  }

		  protected void fireEditingStopped()
		  {
		    super.fireEditingStopped();
		  }

		  /**
		   * Returning true lets any event, including a single click, start editing, so one click
		   * on a files cell opens the list.
		   */
		  public boolean isCellEditable(EventObject anEvent) 
		  {
			return true;
		  }

		  /**
		   * Returning false means a click that starts editing does not change the table's row
		   * selection.
		   */
		  public boolean shouldSelectCell(EventObject anEvent) 
		  {
			return false;
		  }
	}
	
	
	/**
	 * Button in the error table which leads to the list of files for migration errors. 
	 */
	private class ButtonRenderer extends JButton implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		/**
		 * One button instance paints every cell of the files column; opaque so its background
		 * fills the cell.
		 */
		public ButtonRenderer() 
		{
			setOpaque(true);
		}

		/**
		 * The cell value and selection state are ignored: every row shows the same "..." button,
		 * and the actual file list comes from ButtonEditor.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) 
		{
			setText("...");
			return this;
		}
		
	}
	
}
