/*
 * Shows a modal table of a project's storage media where each row can be validated and its invalid
 * manifestations viewed. showDialog builds the dialog, and lazy getters assemble the panels and
 * the table; the table rows and the validations vector are filled together from
 * project.getStorageMedia(), so a row index selects both. Clicking a validate button starts a
 * ValidateWorker on a background thread while a modal ProgressDialog blocks the editor. The result
 * comes back through EventDispatcher as a map of invalid manifestations, which updates the result
 * cell and that row's Validation. The show-result button is enabled and editable only once that
 * map is non-empty, and opens InvalidElementsDialog.
 */
package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialog;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelEvent;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelListener;
import at.tuwien.hoppla.client.event.EventDispatcher;
import at.tuwien.hoppla.client.event.EventInfo;
import at.tuwien.hoppla.client.event.HopplaEventListener;
import at.tuwien.hoppla.client.validation.Validator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ValidateStoragesDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the most recently created instance; actionPerformed hides it and each ProgressDialog
	 * is owned by it.
	 */
	private static ValidateStoragesDialog dialog = null;
	/**
	 * Returned by showDialog; nothing in this class assigns it, so it stays true.
	 */
	private static boolean value = true;

	private Project project = null;
	private JPanel jContentPane = null;
	private JPanel pnlTable = null;
	private JPanel pnlButtons = null;

	private JButton btnOK = null;
	
	private JScrollPane jScrollPane = null;
	private JTable tblStorages = null;

	/* Columns of table */
	private final int STORAGE_COLUMN = 0;
	/**
	 * Model column indices shared by the table model, the tooltip, the renderers and the editors;
	 * STORAGE_COLUMN is 0.
	 */
	private final int VALIDATE_COLUMN = 1;
	private final int RESULT_COLUMN = 2;
	private final int SHOWRESULT_COLUMN = 3;

	/**
	 * Parallel to the table rows: entry i describes row i. It stays null when the project has no
	 * storage media, since it is only created inside the row loop.
	 */
	private Vector<Validation> validations = null;
	
	/**
	 * This constructor is needed to prohibit direct instantiation.
	 * 
	 * @param owner The parent!
	 */
	private ValidateStoragesDialog(Frame owner, Project project) {
		// The dialog is modal, so setVisible(true) in showDialog blocks until the dialog is
		// hidden.
		super(owner, LocaleUtil.getString("Main.ValidateStorages"), true);
		this.project = project;
		initialize();
		pack();
	}

	/**
	 * Creates and shows a new modal storage validation dialog.
	 * 
	 * @param owner The parent!
	 */
	public static boolean showDialog(Component owner, Project project) {
		Frame frame = JOptionPane.getFrameForComponent(owner);
		// Overwrites the static reference, so later hides and progress dialogs act on this new
		// instance.
		dialog = new ValidateStoragesDialog(frame, project);
		dialog.setVisible(true);
		// Runs only after OK has hidden the dialog, releasing its native resources.
		dialog.dispose();

		return value;
	}

	private void initialize() {
		// pack() in the constructor sizes the window from this preferred size.
		this.setPreferredSize(new Dimension(800, 400));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The recursive call is harmless: jContentPane is already assigned, so the getter
			// returns it at once.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getPnlTable(), null);
			jContentPane.add(getPnlButtons(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlTable
	 * 
	 * @return JPanel
	 */
	private JPanel getPnlTable() {
		if (pnlTable == null) {
			pnlTable = new JPanel();
			pnlTable.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(20, 20, 20, 20);
			pnlTable.add(getJScrollPane(), gbc);
		}
		return pnlTable;
	}

	/**
	 * This method initializes pnlButtons
	 * 
	 * @return JPanel
	 */
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			pnlButtons = new JPanel();
			pnlButtons.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.gridy = 0;
			pnlButtons.add(getBtnOK(), gbc);
		}
		return pnlButtons;
	}

	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setMnemonic(0);
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.setActionCommand("OK");
			btnOK.addActionListener(this);
			// Makes Enter trigger OK; the root pane already exists because JDialog creates it in
			// its constructor.
			getRootPane().setDefaultButton(btnOK);
		}
		return btnOK;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTblStorages());
		}
		return jScrollPane;
	}

	private JTable getTblStorages() {
		if (tblStorages == null) {
			tblStorages = new JTable() {
				private static final long serialVersionUID = 1L;

				// Shows the full storage label as a tooltip over the storage column, which can be
				// too narrow for long labels; other columns show no tip.
				public String getToolTipText(MouseEvent e) {
					String tip = null;
					java.awt.Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);

					DefaultTableModel model = (DefaultTableModel) tblStorages.getModel();
					// Converts the view column to a model column so the check against
					// STORAGE_COLUMN still holds if columns are reordered.
					int realColumnIndex = convertColumnIndexToModel(colIndex);

					if (rowIndex >= 0 && realColumnIndex == STORAGE_COLUMN) {
						tip = (String) model.getValueAt(rowIndex, realColumnIndex);
					}
					return tip;
				}
			};

			tblStorages.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			tblStorages.setRowSelectionAllowed(false);
			tblStorages.setFillsViewportHeight(true);
			// Ends any active button edit when the table loses focus, so no editor stays open.
			tblStorages.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			tblStorages.setModel(new DefaultTableModel(new Object[][] {}, new String[] {
					LocaleUtil.getString("StorageValidation.Storages"), "", LocaleUtil.getString("StorageValidation.Result"), "" }) {
				private static final long serialVersionUID = 1L;
				Class<?>[] types = new Class<?>[] { String.class, String.class, String.class, String.class };
				boolean[] canEdit = new boolean[] { false, true, false, true };

				public Class<?> getColumnClass(int columnIndex) {
					return types[columnIndex];
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					// The show-result cell is editable only after a validation that found invalid
					// manifestations. Before any validation the map is null, and after a passing
					// one it is empty; in both cases clicks do nothing.
					if (columnIndex == SHOWRESULT_COLUMN) {
						if (validations.get(rowIndex).getInvalidManifestations() != null && !validations.get(rowIndex).getInvalidManifestations().isEmpty()) {
							return true;
						} else {
							return false;
						}

					} else {
						return canEdit[columnIndex];
					}
				}
			});

			DefaultTableModel model = (DefaultTableModel) tblStorages.getModel();

			// Adds a row and its Validation in the same iteration, keeping row i paired with
			// validations.get(i).
			for (StorageMedium s : project.getStorageMedia()) {
				Object[] data = { s.getLabel(), "", LocaleUtil.getString("StorageValidation.NotValidated"), "" };
				model.addRow(data);
				if (validations == null) {
					validations = new Vector<Validation>();
				}
				validations.add(new Validation(s));
			}

			// Weights 30, 20, 20 and 30 sum to 100. If the table's preferred width is 300, the
			// first column gets (int)(300 * 30/100) = 90.
			setPreferredColumnWidths(new double[] { 30d, 20d, 20d, 30d });

			TableColumn validateColumn = tblStorages.getColumnModel().getColumn(VALIDATE_COLUMN);
			validateColumn.setCellRenderer(new ButtonRenderer(LocaleUtil.getString("StorageValidation.Validate")));
			validateColumn.setCellEditor(new ValidateButtonEditor(LocaleUtil.getString("StorageValidation.Validate")));

			TableColumn showResultColumn = tblStorages.getColumnModel().getColumn(SHOWRESULT_COLUMN);
			ButtonRenderer renderer = new ButtonRenderer(LocaleUtil.getString("StorageValidation.ShowResult"));
			showResultColumn.setCellRenderer(renderer);
			showResultColumn.setCellEditor(new ResultButtonEditor(LocaleUtil.getString("StorageValidation.ShowResult")));

			// Adds a yes or no icon by comparing the cell text with the localized Valid and
			// NotValid strings. The initial NotValidated text matches neither, so it gets no icon.
			TableCellRenderer resultRenderer = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				// Icons are loaded once per renderer from system-classloader resources whose paths
				// come from the locale bundle.
				private final Icon yesIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.Yes")));
				private final Icon noIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.No")));

				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// The superclass call sets the text, colours and border; this method then only
					// adds the icon and centres the content.
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

					String text = (String) value;

					if (text.equalsIgnoreCase(LocaleUtil.getString("StorageValidation.Valid"))) {
						setIcon(yesIcon);
					} else if (text.equalsIgnoreCase(LocaleUtil.getString("StorageValidation.NotValid"))) {
						setIcon(noIcon);
					} else {
						setIcon(null);
					}

					setHorizontalAlignment(SwingConstants.CENTER);

					return this;
				}
			};

			tblStorages.getColumnModel().getColumn(RESULT_COLUMN).setCellRenderer(resultRenderer);
		}
		return tblStorages;
	}

	/**
	 * Normalizes the weights by their sum, so they need not total 100. The array must have at
	 * least one entry per column.
	 */
	private void setPreferredColumnWidths(double[] percentages) {
		Dimension tableDim = getTblStorages().getPreferredSize();
		double total = 0d;

		for (int i = 0; i < getTblStorages().getColumnModel().getColumnCount(); i++) {
			total += percentages[i];
		}

		for (int i = 0; i < getTblStorages().getColumnModel().getColumnCount(); i++) {
			TableColumn column = getTblStorages().getColumnModel().getColumn(i);

			column.setPreferredWidth((int) (tableDim.width * (percentages[i] / total)));
		}
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Hiding the modal dialog returns control to showDialog, which then disposes it.
			dialog.setVisible(false);
		}
	}

	/**
	 * A button editor for the validate column; clicking the button validates the storage of the
	 * row being edited.
	 */
	private class ValidateButtonEditor extends AbstractCellEditor implements TableCellEditor, HopplaEventListener, ProgressDialogCancelListener {
		private static final long serialVersionUID = 1L;
		protected JButton button;
		/**
		 * Set by getTableCellEditorComponent before the button can be clicked, and read later by
		 * validate and receiveEvent.
		 */
		private int selectedRow = 0;
		private String label = "";

		private ProgressDialog pd = null;
		private ValidateWorker w = null;
		private Validator v = null;

		public ValidateButtonEditor(String label) {
			this.label = label;
			button = new JButton();
			button.setOpaque(true);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validate(button);
				}
			});
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			button.setText(label + " ...");
			this.selectedRow = row;
			return button;
		}

		/**
		 * The listener is registered before the worker starts, so the result event cannot arrive
		 * unheard. pd is modal, so pd.setVisible(true) blocks here until receiveEvent or a cancel
		 * hides it. Only then are both listeners removed and editing stopped.
		 */
		private void validate(Component owner) {
			EventDispatcher.getInstance().registerListener("at.tuwien.hoppla.client.gui", this);
			pd = new ProgressDialog(dialog, LocaleUtil.getString("Main.Title"), LocaleUtil.getString("Main.ValidateStorages"), true, true);
			pd.addProgressDialogCancelListener(this);

			v = new Validator(project, validations.get(selectedRow).getStorage());

			w = new ValidateWorker(v);
			// The progress dialog receives the worker's "progress" and "done" property changes.
			w.addPropertyChangeListener(pd);
			// The storage reports progress to the worker's stateChanged, which passes it on as a
			// "progress" property.
			validations.get(selectedRow).getStorage().addUpdateListener(w);
			w.execute();

			pd.setVisible(true);
			EventDispatcher.getInstance().removeListener("at.tuwien.hoppla.client.gui", this);
			validations.get(selectedRow).getStorage().removeUpdateListener(w);

			// Ending the edit swaps the editor button back to the renderer, so the row repaints.
			fireEditingStopped();
		}

		/**
		 * When editing stops, JTable writes this row index into the cell. The button renderers
		 * ignore cell values, so it has no visible effect.
		 */
		public Object getCellEditorValue() {
			return this.selectedRow;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false stops a click from selecting the row.
			return false;
		}

		public void receiveEvent(EventInfo ei) {
			// Only events of type 2 whose data is a Map are taken as validation results. An empty
			// map means the storage passed, and a non-empty one marks it NotValid; both are stored
			// for the show-result column.
			if (ei.eventType == 2 && ei.event.getData() instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<Manifestation, String> mans = (Map<Manifestation, String>) ei.event.getData();

				if (pd != null) {
					// Hiding the modal progress dialog lets the blocked validate call continue to
					// its cleanup.
					pd.setVisible(false);
				}
				DefaultTableModel model = (DefaultTableModel) tblStorages.getModel();

				if (mans.isEmpty()) {
					model.setValueAt(LocaleUtil.getString("StorageValidation.Valid"), selectedRow, RESULT_COLUMN);
					validations.get(selectedRow).setInvalidMainfestations(mans);
				} else {
					model.setValueAt(LocaleUtil.getString("StorageValidation.NotValid"), selectedRow, RESULT_COLUMN);
					validations.get(selectedRow).setInvalidMainfestations(mans);
				}

				// Repaints the show-result cell so ButtonRenderer re-checks the stored map and
				// enables or disables its button.
				model.fireTableCellUpdated(selectedRow, SHOWRESULT_COLUMN);
			}
		}

		/**
		 * Unregisters first so a late result is not applied. The validator is then told to stop,
		 * and hiding pd unblocks validate, which removes the listener again.
		 */
		public void progressPaneCancelPressed(ProgressDialogCancelEvent anEvent) {
			EventDispatcher.getInstance().removeListener("at.tuwien.hoppla.client.gui", this);
			v.cancel();
			pd.setVisible(false);
		}

	}
	

	/**
	 * A button editor for the show-result column; isCellEditable in the table model lets it open
	 * only for rows with invalid manifestations.
	 */
	private class ResultButtonEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;
		protected JButton button;
		private int selectedRow = 0;
		private String label = "";

		public ResultButtonEditor(String label) {
			this.label = label;
			button = new JButton();
			button.setOpaque(true);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showResult(button);
				}
			});
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			button.setText(label + " ...");
			this.selectedRow = row;
			return button;
		}

		private void showResult(Component owner) {
			StringBuffer message = new StringBuffer("");
			message.append(LocaleUtil.getString("StorageValidation.ResultTitle") + " " + validations.get(selectedRow).getStorage().getLabel() + ":");
			message.append("\n");
			message.append("\n");
			
			// The map from this row's last validation; the model only allows this editor when the
			// map is non-empty.
			Map<Manifestation, String> map = validations.get(selectedRow).getInvalidManifestations();
			
			// The local variable shadows the static dialog field; the new window is owned by the
			// enclosing dialog instance.
			InvalidElementsDialog dialog = new InvalidElementsDialog(ValidateStoragesDialog.this, project, map);
			dialog.setVisible(true);

			fireEditingStopped();
		}

		public Object getCellEditorValue() {
			return this.selectedRow;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}
	}
	
	/**
	 * Renders a labelled button in a table cell; in the show-result column it is
	 * only enabled when the storage has invalid manifestations.
	 */
	private class ButtonRenderer extends JButton implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private String label = "";

		public ButtonRenderer(String label) {
			this.label = label;
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// One component paints every cell of its column, so the enabled state is set again on
			// each call. In the validate column it is never changed, so it stays enabled.
			setText(label + " ...");

			if (column == SHOWRESULT_COLUMN) {
				if (validations.get(row).getInvalidManifestations() != null && !validations.get(row).getInvalidManifestations().isEmpty()) {
					setEnabled(true);
				} else {
					setEnabled(false);
				}
			}

			return this;
		}
	}
	
	/**
	 * Holds one row's storage and the invalid manifestations of its last validation, empty when it
	 * passed. The map is null until a validation ends.
	 */
	private class Validation {
		private StorageMedium storage = null;
		private Map<Manifestation, String> invalidManifestations = null;

		public Validation(StorageMedium storage) {
			this.storage = storage;
		}

		public Map<Manifestation, String> getInvalidManifestations() {
			return invalidManifestations;
		}

		public void setInvalidMainfestations(Map<Manifestation, String> invalidMainfestations) {
			this.invalidManifestations = invalidMainfestations;
		}

		public StorageMedium getStorage() {
			return storage;
		}
	}
	
	/**
	 * Worker class for validating storage medium.
	 */
	private class ValidateWorker extends SwingWorker<Project, Void> implements ChangeListener {
		private Validator v;

		public ValidateWorker(Validator validator) {
			v = validator;
		}

		protected Project doInBackground() throws Exception {
			// Passes the same identifier that validate registers its event listener under. The
			// result reaches the dialog through receiveEvent, not through this return value.
			v.validate("at.tuwien.hoppla.client.gui");
			return null;
		}

		@Override
		protected void done() {
			// The "done" change fires even with null old and new values, because
			// PropertyChangeSupport suppresses only equal non-null values.
			firePropertyChange("done", null, null);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			Object o = e.getSource();
			if (o instanceof Progressable) {
				int progress = ((Progressable) o).getProgress();

				// The old value is null, so every progress update is delivered even when the
				// number repeats.
				firePropertyChange("progress", null, progress);
			}
		}
	}
}
