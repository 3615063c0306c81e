/*
 * Edits an ordered list of string values for one attribute, up to the attribute's cardinality.
 * Values are held in a DefaultListModel. Add and Edit open InputDialog for the attribute and store
 * any non-null result, while Remove, Up and Down act on the single selected row. A selection
 * listener enables Edit, Remove, Up and Down only while a row is selected. Add is disabled once
 * the list holds maxValues entries and re-enabled when a removal brings it below. setListData
 * loads initial values, and getListData copies them back out in display order.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPanel extends JPanel {

	private static final long	serialVersionUID	= 1L;

	private AttributeDefinition			ad					= null;

	private JList				list				= null;

	private JPanel				btnPnl				= null;

	private JButton				addBtn				= null;

	private JButton				editBtn				= null;

	private JButton				removeBtn			= null;

	private JButton				upBtn				= null;

	private JButton				downBtn				= null;

	/**
	 * Upper bound on entries, taken from the attribute's cardinality and compared with the model
	 * size after each load, add and remove.
	 */
	private int					maxValues			= 0;

	public ListPanel(AttributeDefinition ad) {
		this.ad = ad;
		maxValues = ad.getCardinality();
		initialize();
	}

	public void setListData(Collection<String> data) {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();
		for (String s : data) {
			m.addElement(s);
		}
		// Selecting the first row fires the selection listener, which enables the row buttons.
		if (data.size() > 0) {
			list.setSelectedIndex(0);
		}
		// check if cardinality reached
		if (m.size() >= maxValues) {
			getAddBtn().setEnabled(false);
		}
	}

	public Vector<String> getListData() {
		Vector<String> retVal = new Vector<String>();
		// Copies each row in display order into a new Vector, so later list edits don't change the
		// returned vector.
		for (int i = 0; i < list.getModel().getSize(); i++) {
			retVal.add((String) list.getModel().getElementAt(i));
		}
		return retVal;
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		this.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 3;
		// The list column is three rows tall and takes all extra width, with 10 pixels of space
		// before the buttons.
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		JScrollPane sp = new JScrollPane(getList());
		sp.setPreferredSize(new Dimension(200, 200));
		this.add(sp, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		this.add(getBtnPnl(), gridBagConstraints);
	}

	/**
	 * This method initializes list
	 *
	 * @return javax.swing.JList
	 */
	private JList getList() {
		if (list == null) {
			list = new JList<String>();
			// Single selection keeps every button action working on the one index from
			// getSelectedIndex.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setModel(new DefaultListModel<String>());
			// A double-click is a shortcut for Edit.
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evnt) {
					if (evnt.getClickCount() == 2) {
						editListItem();
					}
				}
			});
			ListSelectionModel rowSM = list.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Ignore extra messages.
					if(e.getValueIsAdjusting()) {
						return;
					}
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					// Row buttons follow the selection: they are enabled while a row is selected
					// and disabled when none is.
					enableButtons(!lsm.isSelectionEmpty());
				}
			});
			// A new list has no selection, so the row buttons start disabled. Because initialize
			// calls getList before getBtnPnl, this call creates those buttons early through their
			// lazy getters.
			enableButtons(false);
		}
		return list;
	}

	/**
	 * This method initializes btnPnl
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBtnPnl() {
		if (btnPnl == null) {
			btnPnl = new JPanel(new GridBagLayout());

			// The five buttons stack in rows 0 to 4 of one column, each stretched to the column
			// width so they line up.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			btnPnl.add(getAddBtn(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.insets = new Insets(0, 10, 10, 10);
			gridBagConstraints.gridy = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			btnPnl.add(getEditBtn(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.insets = new Insets(0, 10, 10, 10);
			gridBagConstraints.gridy = 2;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			btnPnl.add(getRemoveBtn(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.insets = new Insets(0, 10, 10, 10);
			gridBagConstraints.gridy = 3;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			btnPnl.add(getUpBtn(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.insets = new Insets(0, 10, 10, 10);
			gridBagConstraints.gridy = 4;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			btnPnl.add(getDownBtn(), gridBagConstraints);
		}
		return btnPnl;
	}

	private JButton getAddBtn() {
		if (addBtn == null) {
			addBtn = new JButton(LocaleUtil.getString("General.Add") + "..."); //$NON-NLS-1$
			addBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					addListItem();
				}
			});
		}
		return addBtn;
	}

	private JButton getEditBtn() {
		if (editBtn == null) {
			editBtn = new JButton(LocaleUtil.getString("General.Edit") + "..."); //$NON-NLS-1$
			editBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					editListItem();
				}
			});
		}
		return editBtn;
	}

	private JButton getRemoveBtn() {
		if (removeBtn == null) {
			removeBtn = new JButton(LocaleUtil.getString("General.Remove") + "..."); //$NON-NLS-1$
			removeBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					removeListItem();
				}
			});
		}
		return removeBtn;
	}

	private JButton getUpBtn() {
		if (upBtn == null) {
			upBtn = new JButton(LocaleUtil.getString("General.Up")); //$NON-NLS-1$
			upBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					up();
				}
			});
		}
		return upBtn;
	}

	private JButton getDownBtn() {
		if (downBtn == null) {
			downBtn = new JButton(LocaleUtil.getString("General.Down")); //$NON-NLS-1$
			downBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					down();
				}
			});
		}
		return downBtn;
	}

	private void addListItem() {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();

		// A null initial value opens an empty input. A null result means the user cancelled, so
		// nothing is added.
		String value = InputDialog.showDialog(this, ad, null);
		if (value != null) {
			m.addElement(value);
			// Selecting the new last row shows it and enables the row buttons.
			list.setSelectedIndex(m.size() - 1);
		}
		// check if cardinality reached
		if (m.size() >= maxValues) {
			getAddBtn().setEnabled(false);
		}
	}

	private void editListItem() {
		int selected = list.getSelectedIndex();
		// Returns without change when nothing is selected (index -1), which a double-click can
		// trigger.
		if (selected < 0) {
			return;
		}
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();
		// The dialog opens with the row's current text. On OK the row is replaced in place, so its
		// position and the selection stay.
		String value = InputDialog.showDialog(this, ad, m.getElementAt(selected));
		if (value != null) {
			m.set(selected, value);
		}
	}

	private void removeListItem() {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();

		int selectedIndex = list.getSelectedIndex();
		m.remove(selectedIndex);
		// Selects the row above the removed one, or the new first row when the first row was
		// removed. Removing index 2 of 4 selects 1, and removing index 0 selects the old index 1,
		// now at 0. If the list becomes empty, index 0 doesn't exist, so nothing is selected and
		// the row buttons stay disabled.
		if (selectedIndex > 0) {
			list.setSelectedIndex(selectedIndex - 1);
		}
		else {
			list.setSelectedIndex(0);
		}
		// check if cardinality reached
		if (m.size() < maxValues) {
			// Any removal that leaves fewer than the limit re-enables Add after it was turned off
			// at the limit.
			getAddBtn().setEnabled(true);
		}
	}

	private void up() {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();
		int selected = list.getSelectedIndex();
		// Moves the row one place higher by removing it and reinserting it, so selected index 3
		// becomes 2. The first row (index 0) and no selection (-1) are left as they are.
		if (selected > 0) {
			String value = m.get(selected);
			m.remove(selected);
			int newIndex = selected - 1;
			m.add(newIndex, value);
			list.setSelectedIndex(newIndex);
		}
	}

	private void down() {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();
		int selected = list.getSelectedIndex();
		// Moves the row one place lower in the same way. The last row is left where it is.
		if (selected < m.size() - 1) {
			String value = m.get(selected);
			m.remove(selected);
			int newIndex = selected + 1;
			m.add(newIndex, value);
			list.setSelectedIndex(newIndex);
		}
	}

	/**
	 * Add is not included, because its state depends only on the cardinality check.
	 */
	private void enableButtons(boolean isItemSelected) {
		getRemoveBtn().setEnabled(isItemSelected);
		getEditBtn().setEnabled(isItemSelected);
		getUpBtn().setEnabled(isItemSelected);
		getDownBtn().setEnabled(isItemSelected);
	}
}
