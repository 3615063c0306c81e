package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.clientgui.util.TableUtils;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.discovery.ServiceCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * This class implements a dialog which wraps the rule dialog contents. The rules show what changes are
 * executed when the user presses ok in the migration dialog. The rules are selectable.
 */
public class MigrationRulesDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** the jContentPane of this dialog */
	private JPanel jContentPane = null;
	/** the dialog instance */
	private static MigrationRulesDialog dialog;
	/** the result of the dialog */
	private static boolean value = true;
	/** the panel holding the dialog elements */
	private JPanel pnlTable = null;
	/** the button panel */
	private JPanel pnlButtons = null;
	/** the ok button */
	private JButton btnOK = null;
	/** the label with the text for the rule table */
	private JLabel jLabel = null;
	/** the scroll pane containing the table */
	private JScrollPane jScrollPane = null;
	/** the table listing all rules */	
	private JTable tblMigrations = null;
	/** the label where the total size is shown */
	private JLabel lblTotalSize = null;
	/** the label where the amount of migrations is shown */
	private JLabel lblTotalAmount = null;
	/** the label where the total duration is shown */
	private JLabel lblTotalDuration = null;
	/** the migrationexecution describing the migration execution */
	private MigrationExecution exec = null;
	/** all rules */
	private Vector<MigrationRule> rules = null;


	/**
	 * Hidden Constructor
	 * @param owner Frame
	 * @param exec MigrationExecution
	 */
	private MigrationRulesDialog(Frame owner, MigrationExecution exec) {
		// Modal, so setVisible(true) in showDialog blocks until the OK handler hides the dialog,
		// and value is read only after that.
		super(owner, LocaleUtil.getString("Migration.Title"), true);
		// the dialog is closed via the OK button only
	    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.exec = exec;
		initRules();
		// With no rules the content pane is never built, and showDialog passes false to
		// setVisible, so nothing is shown.
		if(value)
			initialize();
	}

	/**
	 * Shows the rule dialog and returns the result.
	 * @param owner the owner
	 * @param exec MigrationExecution
	 * @return true if there are executions left to run
	 */
	public static boolean showDialog(Component owner, MigrationExecution exec) {
		Frame frame = JOptionPane.getFrameForComponent(owner);
		dialog = new MigrationRulesDialog(frame, exec);
		// showDialog builds a new instance on each call and disposes it once it is closed.
		dialog.setVisible(value);
		dialog.dispose();
		return value;
	}

	/**
	 * initializes the dialog
	 */
	private void initialize() {
		setSize(748, 350);
		setContentPane(getJContentPane());
	}

	/**
	 * initializes the rules vector
	 */
	private void initRules() {
		Vector<PARule> parules = new Vector<PARule>();
		// Rules are deduplicated with equals, in first-seen order. This order becomes the table
		// row order, so rules.get(i) always describes row i.
		for(Execution ex: exec.getExecutions()) {
			if(!parules.contains(ex.getRule()))
				parules.add(ex.getRule());
		}
		rules = new Vector<MigrationRule>();
		for(PARule r : parules) {
			Vector<MigrationFile> files = new Vector<MigrationFile>();
			for(Execution ex: exec.getExecutions()) {
				// A file joins a rule only when its execution holds this same PARule instance, not
				// just an equal one.
				if(ex.getRule() == r)
					files.add(new MigrationFile(ex.getVersion(), true));
			}
			
			rules.add(new MigrationRule(r, files));
		}
		if(rules.size() > 0)
			value = true;
		else
			value = false;
	}

	/**
	 * @return the jContentPane
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The recursive call returns the panel just assigned above, so it does not nest.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getPnlTable(), null);
			jContentPane.add(getPnlButtons(), null);
		}
		return jContentPane;
	}

	/**
	 * @return the pnlTable
	 */
	private JPanel getPnlTable() {
		if (pnlTable == null) {
			pnlTable = new JPanel();
			pnlTable.setLayout(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(20, 20, 0, 0);
			
			jLabel = new JLabel();
			jLabel.setText(LocaleUtil.getString("Migration.RulesLabel"));

			pnlTable.add(jLabel, gbc);
			
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(20, 20, 0, 20);
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.weightx = 1.0;
			pnlTable.add(getJScrollPane(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(20, 20, 20, 20);
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			pnlTable.add(getPnlTotal(), gbc);
		}
		return pnlTable;
	}

	/**
	 * @return the pnlButtons
	 */
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(10, 10, 20, 10);
			gridBagConstraints1.gridx = 0;
			pnlButtons = new JPanel();
			pnlButtons.setLayout(new GridBagLayout());
			pnlButtons.add(getBtnOK(), gridBagConstraints1);
		}
		return pnlButtons;
	}

	/**
	 * @return the btnOK
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setMnemonic(0);
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.setActionCommand("OK");
			btnOK.addActionListener(this);
			getRootPane().setDefaultButton(btnOK);
		}
		return btnOK;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTblMigrations());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes tblMigrations	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblMigrations() {
		if (tblMigrations == null) {
			// These indices must match the column order of the model below. Columns 2 to 4 (tool,
			// extension, risk) are only displayed and have no constant.
			final int CHECK_COLUMN = 0;
			final int RULE_COLUMN = 1;
			final int SIZE_COLUMN = 5;
			final int AMOUNT_COLUMN = 6;
			final int DURATION_COLUMN = 7;
			final int DETAILS_COLUMN = 8;
			
			tblMigrations = new JTable() {
				private static final long serialVersionUID = 1L;

				//Implement table cell tool tips.           
				@Override
				public String getToolTipText(MouseEvent e) {
					String tip = null;
					Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);
					int realColumnIndex = convertColumnIndexToModel(colIndex);

					// rowAtPoint gives -1 below the last row. The view column is mapped to the
					// model column so the tooltip follows the rule column if columns are
					// reordered.
					if ((rowIndex >= 0) && (realColumnIndex == RULE_COLUMN)) {
		                tip = rules.get(rowIndex).getRule().getDescription();
		            }
					return tip;
				}
			};
			tblMigrations.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			tblMigrations.setRowSelectionAllowed(false);
			tblMigrations.setFillsViewportHeight(true);
			tblMigrations.setModel(new DefaultTableModel(new Object[][] {}, new String[] {
					LocaleUtil.getString("Migration.TblCheck"), LocaleUtil.getString("Migration.TblRule"),
					LocaleUtil.getString("Migration.TblTool"), LocaleUtil.getString("Migration.TblExtension"),
					LocaleUtil.getString("Migration.TblRisk"), LocaleUtil.getString("Migration.TblSize"),
					LocaleUtil.getString("Migration.TblAmount"), LocaleUtil.getString("Migration.TblDuration"),
					""}) {
				private static final long serialVersionUID = 1L;
				// Both arrays are indexed by model column and need one entry for each of the nine
				// headers. Only the checkbox and the details column are editable.
				Class<?>[] types = new Class[] {
			        Boolean.class, String.class, String.class, String.class, Integer.class, String.class, String.class, String.class, String.class
			    };
			    boolean[] canEdit = new boolean[] {
			        true, false, false, false, false, false, false, false, true
			    };
			    @Override
				public Class<?> getColumnClass(int columnIndex) {
			        return types [columnIndex];
			    }
			    @Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
			        return canEdit [columnIndex];
			    }
			});

			final DefaultTableModel model = (DefaultTableModel)tblMigrations.getModel();
			
			// If no searcher can be obtained, toollist stays null and tool names are left empty.
			Searcher searcher = null;
			try {
				searcher = SearchFactory.getSearcher();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (SearchException e1) {
				e1.printStackTrace();
			}
			ServiceCollection toollist = null;
			if(searcher != null)
				toollist = searcher.getServices();
			String toolName = "";
			
			// One row is added per rule, in rules order. The tooltip, the editor listener, the
			// checkbox listener and the OK handler all use the row index directly as a rules
			// index.
			for(MigrationRule r: rules) {
				toolName = "";
				if(toollist != null) {
					for(Service s: toollist) {
						// Service ids are strings, so the numeric tool id of the rule is compared
						// as text.
						if(s.getId().equals(String.valueOf(r.getRule().getMigrationToolId())))
							toolName = s.getName();
					}
				}
				// fixed display name for the JOD migration tool
				if(r.getRule().getMigrationToolId() == 61)
					toolName = "Open Office migration JOD 3.0";
				// The checkbox starts checked, matching MigrationRule's default selected state.
				Object[] data = {true, r.getRule().getDescription(), toolName, r.getRule().getMigrationExtension(), r.getRule().getPreservationLevel(),
					MiscUtils.getSizeAsString(r.getSize()), String.valueOf(r.getAmount()), MiscUtils.getDurationAsString(r.getDuration().longValue()), ""};
				model.addRow(data);
			}
			TableUtils.setPreferredColumnWidths(tblMigrations, new double[] {0.2, 4, 3, 1, 1, 2, 2, 2, 3});
			TableColumn detailsColumn = tblMigrations.getColumnModel().getColumn(DETAILS_COLUMN);
			detailsColumn.setCellRenderer(new ButtonRenderer());
			
			
			final TableCellEditor editor = new ButtonEditor(rules);
			editor.addCellEditorListener(new CellEditorListener() {
				@Override
				public void editingCanceled(ChangeEvent e) {
				}

				@Override
				public void editingStopped(ChangeEvent e) {
					// The editor value is used as the row index. The row's size, duration and
					// amount are recomputed from the rule's current file selection.
					int row = (Integer)editor.getCellEditorValue();
					model.setValueAt(MiscUtils.getSizeAsString(rules.get(row).getSize()), row, SIZE_COLUMN);
					model.setValueAt(MiscUtils.getDurationAsString(rules.get(row).getDuration().longValue()), row, DURATION_COLUMN);
					model.setValueAt(String.valueOf(rules.get(row).getAmount()), row, AMOUNT_COLUMN);
					setTotalValues();
				}
			});

			detailsColumn.setCellEditor(editor);

			model.addTableModelListener(new TableModelListener() {
				
				@Override
				public void tableChanged(TableModelEvent e) {
					// Only checkbox edits are copied into the rule. addRow fires with column
					// ALL_COLUMNS (-1), and the setValueAt calls in editingStopped target columns
					// 5 to 7, so neither reaches this branch.
					if(e.getColumn() == CHECK_COLUMN) {
						int row = e.getFirstRow();
						Boolean value = (Boolean)model.getValueAt(row, CHECK_COLUMN);
						rules.get(row).setSelected(value);
						setTotalValues();
					}
				}
			});
		}
		return tblMigrations;
	}
	
	/**
	 * This method initializes the panel which shows the totals of migrations to be done, labels on the left and values on the right.
	 * @return the migration totals panel
	 */
	private JPanel getPnlTotal() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(null, LocaleUtil.getString("Migration.Totals"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,10,20);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		JLabel l = new JLabel( LocaleUtil.getString("Migration.TotalSize"));
		// getTblMigrations is lazy, so this reuses the table that getPnlTable already built before
		// the totals panel.
		l.setFont(getTblMigrations().getFont());
		p.add(l, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		p.add(getLblTotalSize(), gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,10,20);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		l = new JLabel( LocaleUtil.getString("Migration.TotalDuration"));
		l.setFont(getTblMigrations().getFont());
		p.add(l, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		p.add(getLblTotalDuration(), gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,20);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		l = new JLabel( LocaleUtil.getString("Migration.TotalAmount"));
		l.setFont(getTblMigrations().getFont());
		p.add(l, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		p.add(getLblTotalAmount(), gbc);
		
		// Fills the labels once on creation. Later updates come from the checkbox listener and the
		// details editor.
		setTotalValues();
		
		return p;
	}
	
	
	/**
	 * @return the lblTotalSize
	 */
	private JLabel getLblTotalSize() {
		if (lblTotalSize == null) {
			lblTotalSize = new JLabel();
			lblTotalSize.setFont(getTblMigrations().getFont());
		}
		return lblTotalSize;
	}


	/**
	 * @return the lblTotalAmount
	 */
	private JLabel getLblTotalAmount() {
		if (lblTotalAmount == null) {
			lblTotalAmount = new JLabel();
			lblTotalAmount.setFont(getTblMigrations().getFont());
		}
		return lblTotalAmount;
	}


	/**
	 * @return the lblTotalDuration
	 */
	private JLabel getLblTotalDuration() {
		if (lblTotalDuration == null) {
			lblTotalDuration = new JLabel();
			lblTotalDuration.setFont(getTblMigrations().getFont());
		}
		return lblTotalDuration;
	}
	
	/**
	 * Sets the values for the total field. Called if the checkbox is clicked in the table or initially.
	 */
	private void setTotalValues() {
		// Only checked rules count. Each rule's own figures already leave out its unselected
		// files.
		Double totalDuration = 0.0;
		long totalSize = 0;
		int totalAmount = 0;
		for(MigrationRule r: rules) {
			if(r.isSelected()) {
				totalDuration += r.getDuration();
				totalSize += r.getSize();
				totalAmount += r.getAmount();
			}
		}
		setTotalSize(totalSize);
		setTotalAmount(totalAmount);
		setTotalDuration(totalDuration);
	}

	/**
	 * Sets the value for the total size label
	 * @param size the size
	 */
	private void setTotalSize(long size) {
		getLblTotalSize().setText(MiscUtils.getSizeAsString(size));
	}

	/**
	 * Sets the value for the total amount label
	 * @param amount the amount
	 */
	private void setTotalAmount(int amount) {
		getLblTotalAmount().setText(String.valueOf(amount));
	}

	/**
	 * Sets the time for the total duration label
	 * @param duration the duration
	 */
	private void setTotalDuration(Double duration) {
		getLblTotalDuration().setText(MiscUtils.getDurationAsString(duration.longValue()));
	}
	
	/**
	 * The performed action.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			DefaultTableModel model = (DefaultTableModel)tblMigrations.getModel();
			// removing the deactivated rules
			for(int i=model.getRowCount()-1; i >= 0; i--) {
				boolean selected = (Boolean)model.getValueAt(i, 0);
				if(!selected) {
					rules.remove(i);
				}
			}
			// removing the unselected files within the rules
			for(Iterator<Execution> it = exec.getExecutions().iterator(); it.hasNext(); ) {
				boolean remove = true;
				Execution ex = it.next();
				for(MigrationRule r : rules) {
					if(r.getRule() == ex.getRule()) {
						for(MigrationFile mf : r.getFiles()) {
							if(mf.getVersion() == ex.getVersion() && mf.isSelected())
								remove = false;
						}
					}
				}
				if(remove)
					it.remove();
			}
			// false when nothing is left to run, which showDialog then returns.
			value = exec.getExecutions().size() > 0;
			// Hiding the dialog releases the blocked setVisible call in showDialog.
			dialog.setVisible(false);
		}
	}	
}
