/*
 * Lists every value of a property as a checkbox under an All checkbox, inside a scroll pane, with
 * OK and Cancel buttons. The keys array fixes the order, and chkValues maps each key to its
 * checkbox; setValues checks only the keys whose value string matches an incoming value. The All
 * box and the individual boxes keep each other in step through item listeners, and a special icon
 * marks a partial selection. OK writes the checked keys into the collection given to setValues,
 * and both buttons hide the parent container.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.clientgui.util.CheckBoxIcon;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * A panel which shows a set of checkboxes to select one or multiple values.
 *
 */
public class CheckboxPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private JCheckBox chkAll = null;
	private JPanel mainPanel = null;
	private JPanel jPanel = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	private JPanel pnlValues = null;
	/**
	 * Property values in the order they were returned; they serve as keys into chkValues and set
	 * the iteration order of every loop.
	 */
	private Value[] chkKeys = null;
	private HashMap<Value, JCheckBox> chkValues = new HashMap<Value, JCheckBox>();
	/**
	 * Collection handed in by setValues; ok overwrites its content in place, so the caller's
	 * collection reflects the new selection.
	 */
	private Collection<Value> values = null;
	
	/**
	 * Normal look-and-feel checkbox icon, and the custom icon shown on All when only some values
	 * are checked.
	 */
	private static Icon defaultCBIcon = UIManager.getIcon("CheckBox.Icon");
	private static Icon specialCBIcon = new CheckBoxIcon();
	
	public CheckboxPanel(Property valueProperty) {
		// toArray fills the presized array when the sizes match, so chkKeys holds every value of
		// the property.
		chkKeys = new Value[valueProperty.getValues().size()];
		chkKeys = valueProperty.getValues().toArray(chkKeys);
		initialize();
	}
	
	public void setValues(Collection<Value> values) {
		this.values = values;
		String[] checked = new String[values.size()];
		int i = 0;
		for (Value v : values) {
			if (v.getName() != null && !v.getName().isEmpty()) {
				checked[i] = v.getName();
			} else {
				checked[i] = v.getValue();
			}
			i++;
		}
		checkItems(values);
	}
	
	private void initialize() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0,0,0,0);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.gridy = 0;
		this.add(getMainPnl(), gridBagConstraints);

	}
	
	private JPanel getMainPnl() {
		if (mainPanel == null) {			
			GridBagConstraints valuesConstraints = new GridBagConstraints();
			valuesConstraints.gridx = 0;
			valuesConstraints.anchor = GridBagConstraints.WEST;
			valuesConstraints.insets = new Insets(0,20,0, 0);
			valuesConstraints.fill = GridBagConstraints.BOTH;
			valuesConstraints.gridy = 1;
			valuesConstraints.weightx = 1.0D;
			valuesConstraints.weighty = 1.0D;
			
			GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
			buttonPanelConstraints.gridx = 0;
			// Internal padding adds 35 pixels to the width and 79 to the height of the button row.
			buttonPanelConstraints.ipadx = 35;
			buttonPanelConstraints.ipady = 79;
			buttonPanelConstraints.gridheight = 1;
			buttonPanelConstraints.gridy = 2;
			
			GridBagConstraints chkAllConstraints = new GridBagConstraints();
			chkAllConstraints.insets = new Insets(0,10,0,0);
			chkAllConstraints.gridy = 0;
			chkAllConstraints.anchor = GridBagConstraints.WEST;
			chkAllConstraints.gridx = 0;
			chkAllConstraints.gridheight = 1;
			
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(getChkAll(), chkAllConstraints);
			mainPanel.add(new JSeparator());
			JPanel valuesPanel = getPnlValues();
			JScrollPane scrollPane = new JScrollPane(valuesPanel);
			mainPanel.add(scrollPane, valuesConstraints);
			mainPanel.add(new JSeparator());
			mainPanel.add(getJPanel(), buttonPanelConstraints);
		}
		return mainPanel;
	}
	
	private JCheckBox getChkAll() {
		if (chkAll == null) {
			chkAll = new JCheckBox();
			chkAll.setText(LocaleUtil.getString("General.All"));			
			// All starts checked, which matches the individual boxes, since they are also created
			// checked.
			chkAll.setSelected(true);
			chkAll.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					// Checking or clearing All sets every value box to the same state; each change
					// fires the value listeners, which recompute the state of All.
					if (evt.getStateChange() == ItemEvent.SELECTED) {
						selectAllValues(true);
					} else {
						selectAllValues(false);
					}
				}
			});
		}
		return chkAll;
	}
	
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints cancelConstraints = new GridBagConstraints();
			cancelConstraints.gridx = 1;
			cancelConstraints.insets = new Insets(0,10,0,0);
			cancelConstraints.anchor = GridBagConstraints.NORTH;
			cancelConstraints.gridy = 0;
			
			GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.gridx = 0;
			okConstraints.insets = new Insets(0,0,0,10);
			okConstraints.anchor = GridBagConstraints.NORTH;
			okConstraints.gridy = 0;
			
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getBtnOK(), okConstraints);
			jPanel.add(getBtnCancel(), cancelConstraints);
		}
		return jPanel;
	}
	
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ok();
				}
			});
		}
		return btnOK;
	}
	
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(LocaleUtil.getString("General.Cancel"));
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cancel();
				}
			});

		}
		return btnCancel;
	}
	
	private JPanel getPnlValues() {
		if (pnlValues == null) {
			pnlValues = new JPanel();
			// The nested getPnlValues call returns the panel just assigned, so the BoxLayout
			// targets pnlValues itself and stacks the boxes vertically.
			pnlValues.setLayout(new BoxLayout(getPnlValues(), BoxLayout.Y_AXIS));
			JCheckBox chk = null;
			for (int i = 0; i < chkKeys.length; i++) {
				// A value with a non-empty name is labelled by its name, otherwise by its raw
				// value string; every box starts checked.
				if (chkKeys[i].getName() != null && !chkKeys[i].getName().isEmpty()) {
					chk = new JCheckBox(chkKeys[i].getName(), true);
				} else {
					chk =  new JCheckBox(chkKeys[i].getValue(), true);
				}
				chk.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// The icon is reset first, so the partial icon shows only while some but
						// not all boxes are checked. Setting All here fires its listener, which
						// reapplies the same state to the boxes, and since their state does not
						// change they fire no further events.
						chkAll.setIcon(defaultCBIcon);
						if (allItemsSelected()) {
							chkAll.setSelected(true);
						} else if (noItemSelected()) {
							chkAll.setSelected(false);
						} else {
							chkAll.setIcon(specialCBIcon);							
						}
					}
				});
				// Keys that are equal under Value.equals share one map entry, and that entry holds
				// the last box created for them.
				chkValues.put(chkKeys[i], chk);
				pnlValues.add(chk);
			}
		}
		return pnlValues;
	}
	
	private boolean allItemsSelected() {
		for (int i = 0; i < chkKeys.length; i++) {
			if (!chkValues.get(chkKeys[i]).isSelected()) {
				return false;
			}
		}
		return true;
	}
	
	private boolean noItemSelected() {
		for (int i = 0; i < chkKeys.length; i++) {
			if (chkValues.get(chkKeys[i]).isSelected()) {
				return false;
			}
		}
		return true;
	}
	
	private void ok() {
		ArrayList<Value> items = new ArrayList<Value>();
		for (int i = 0; i < chkKeys.length; i++) {
			if (chkValues.get(chkKeys[i]).isSelected()) {
				items.add(chkKeys[i]);
			}
		}
		// When nothing is checked, the earlier collection is left as it was, so OK with an empty
		// selection changes nothing and just closes, as Cancel does.
		if (!items.isEmpty()) {
			if (values != null) {
				values.clear();
			} else {
				values = new ArrayList<Value>();
			}
			values.addAll(items);
		} 
		// Hides the container holding this panel rather than the panel alone.
		getParent().setVisible(false);
	}
	
	private void cancel() {
		getParent().setVisible(false);
	}
	
	public void selectAllValues(boolean selected) {
		for (int i = 0; i < chkKeys.length; i++) {
			chkValues.get(chkKeys[i]).setSelected(selected);
		}
	}
	
	/**
	 * Matching compares getValue strings only, so an item whose name differs still checks its box,
	 * and items not among the keys are ignored. For example, keys jpg, png and tif with items jpg
	 * and tif leave only png unchecked. Each change fires the box listeners, which update All.
	 */
	private void checkItems(Collection<Value> items) {
		for (int i = 0; i < chkKeys.length; i++) {
			chkValues.get(chkKeys[i]).setSelected(false);
		}
		for (Value v : items) {
			for (Value ck : chkKeys) {
				if (ck.getValue().equals(v.getValue())) {
					chkValues.get(ck).setSelected(true);
				}
			}
		}
	}

}
