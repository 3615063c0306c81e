/*
 * Shows a dialog whose table lists manifestations that failed a storage check, one row each with
 * the element name, the file path on the storage medium and the error text taken from the given
 * map. The constructor builds the table model from the map and project. The model copies the map's
 * keys once to fix the row order, and it looks up each row's path only when that cell is first
 * asked for. The OK button and closing the window both hide and dispose the dialog.
 */
package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class InvalidElementsDialog extends javax.swing.JDialog implements
		ActionListener {

	private static final long serialVersionUID = -6648226156198490729L;

	private JScrollPane scroller;
	private JPanel pnlBtn;
	private JButton btnOk;
	private JTable tblInvalidElements;

	private Map<Manifestation, String> invalid;
	private Project project;

	public InvalidElementsDialog(java.awt.Dialog frame, Project project,
			Map<Manifestation, String> invalid) {
		super(frame);
		this.invalid = invalid;
		this.project = project;
		initGUI();
	}

	private void initGUI() {
		// Any exception while building the layout is only printed, so the constructor still
		// returns a possibly half-built dialog.
		try {
			setTitle(LocaleUtil.getString("StorageValidation.ResultTitle"));
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);

			scroller = new JScrollPane();
			getContentPane().add(scroller, "Center");

			tblInvalidElements = new JTable();
			scroller.setViewportView(tblInvalidElements);
			tblInvalidElements
					.setModel(new InvalidElementsTableModel(invalid, project));
			// Cell selection with single selection lets the user pick at most one cell at a time.
			tblInvalidElements.setCellSelectionEnabled(true);
			tblInvalidElements
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			pnlBtn = new JPanel();
			getContentPane().add(pnlBtn, "South");
			pnlBtn.setPreferredSize(new java.awt.Dimension(390, 34));

			btnOk = new JButton();
			pnlBtn.add(btnOk);
			btnOk.setText("Ok");
			btnOk.setPreferredSize(new java.awt.Dimension(64, 27));
			// actionPerformed matches on this command string, so the two must change together.
			btnOk.setActionCommand("btn.ok");
			btnOk.addActionListener(this);

			// The south strip keeps its 34-pixel preferred height and the scroll pane gets the
			// rest of the 296-pixel height.
			this.setSize(700, 296);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("btn.ok")) {
			this.setVisible(false);
			this.dispose();
		}
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing by the title bar ends the dialog the same way as OK.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}

	private class InvalidElementsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -6871662301044090375L;

		private Map<Manifestation, String> model;
		/**
		 * Holds the map's keys in a list so that a table row index maps to a manifestation.
		 */
		private List<Manifestation> rows;
		private Project project;
		// Each path is looked up once: on an SSH medium a lookup connects and downloads the file.
		private Map<Manifestation, String> paths = new HashMap<Manifestation, String>();

		public InvalidElementsTableModel(Map<Manifestation, String> model,
				Project project) {
			this.model = model;
			this.project = project;
			rows = new ArrayList<Manifestation>();
			rows.addAll(this.model.keySet());
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			return model.keySet().size();
		}

		@Override
		public Object getValueAt(int row, int col) {

			// The JTable passes row indexes from 0 to getRowCount() - 1.
			Manifestation value = rows.get(row);
			switch (col) {
			case 0:
				return value.getVersion().getElement().getName();
			case 1:
				// containsKey is used rather than a null check on get, so a null path is cached
				// too and not looked up again.
				if (!paths.containsKey(value))
					paths.put(value, StorageMediumAccessor.getFilePath(value, project));
				return paths.get(value);
			case 2:
				return model.get(value);
			default:
				return new String("");
			}
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return "Element";
			case 1:
				return "Path";
			case 2:
				return "Error Message";
			default:
				return new String("");
			}
		}
	}
}
