/*
 * Builds a labelled editor row for one configuration attribute and picks the widget from the
 * definition. Single-valued attributes (cardinality 0 or 1) get a combo box or a text-like
 * InputField. All others get a multi-select JList or a ListPanel, and the option widgets win
 * whenever option values exist. The constructor calls initialize, which calls the abstract
 * getTextField. That call runs during superclass construction, before any subclass field
 * initializers run. The value getters and setters work on whichever of text, options, optionList
 * or list initialize created.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.ValueImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public abstract class AttributePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Decides which widget initialize builds; replacing it through setAd later does not rebuild
	 * the widgets.
	 */
	protected AttributeDefinition ad = null;
	/**
	 * Assigned by the subclass's getTextField, so it stays null unless the attribute is
	 * single-valued with no option values.
	 */
	protected InputField text = null;
	private JComboBox options = null;
	private JList optionList = null;
	private ListPanel list = null;

	public AttributePanel(AttributeDefinition ad) {
		this.ad = ad;

		initialize();
	}

	public AttributeDefinition getAd() {
		return ad;
	}

	public void setAd(AttributeDefinition ad) {
		this.ad = ad;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		setLayout(new GridBagLayout());
		
		// label
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(new JLabel(ad.getName() + ":"), gbc);
		
		// text field or option list
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 10, 0, 0);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		// cardinalities 0 and 1 are single-valued, everything else is multi-valued
		if (ad.getCardinality() != 0 &&
			ad.getCardinality() != 1) {
			// Multi-valued editors span three grid rows, while the label beside them occupies only
			// the first row.
			if (ad.getOptionValues() != null) {
				gbc.gridheight = 3;
				add(getOptionList(), gbc);
			} else {
				gbc.gridheight = 3;
				add(getList(), gbc);
			}
		} else {
			if (ad.getOptionValues() != null) {
				gbc.gridheight = 1;
				add(getComboBox(), gbc);
			} else {
				gbc.gridheight = 1;
				add(getTextField(ad.getMin(), ad.getMax(), ad.getStep()), gbc);
				// A single-valued text field takes only the first default value.
				if (ad.getDefaultValue() != null &&
					ad.getDefaultValue()[0] != null) {
					text.setValue(ad.getDefaultValue()[0]);
				}
				if (ad.getDescription() != null) {
					text.setToolTip(ad.getDescription());
				}
			}
		}
	}

	/**
	 * This method initializes comboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getComboBox() {
		if (options == null) {
			options = new JComboBox<>();
			options.setEditable(false);
			
			// Cardinality 1 gets a leading blank entry so nothing need be chosen; cardinality 0
			// gets none, so an option is always selected.
			if (ad.getCardinality() == 1) {
				options.addItem(new String(""));
			}

			if (ad.getOptionValues() != null) {
				// Labels are shown, and label i pairs with option value i by position.
				for (String s : ad.getOptionLabels()) {
					options.addItem(s);
				}
				
				// Without a default, index 0 is selected: the blank entry for cardinality 1, the
				// first option for cardinality 0.
				if (ad.getDefaultValue() != null) {
					for (int i = 0; i < ad.getOptionValues().length; i++) {
						if (ad.getOptionValues()[i].equals(ad.getDefaultValue()[0])) {
							// The offset skips the blank entry: with cardinality 1 and a default
							// equal to option value 2, index 3 is selected; with cardinality 0,
							// index 2.
							options.setSelectedIndex(i + ad.getCardinality());
						}
					}
				} else
					options.setSelectedIndex(0);
			}
		}
		return options;
	}

	private JList getOptionList() {
		if (optionList == null) {
			DefaultListModel model = new DefaultListModel<>();
			for (String label : ad.getOptionLabels()) {
				model.addElement(label);
			}
			
			optionList = new JList<>(model);
			
			if (ad.getDefaultValue() != null) {
				// One index per default value, found by matching the option values; if several
				// options match, the last one wins.
				int[] indices = new int[ad.getDefaultValue().length];
				
				int i = 0;
				for (String val : ad.getDefaultValue()) {
					for (int j = 0; j < ad.getOptionValues().length; j++) {
						if (ad.getOptionValues()[j].equals(val))
							indices[i] = j;
					}
					i++;
				}
				
				optionList.setSelectedIndices(indices);
			}
		}
		
		return optionList;
	}

	private ListPanel getList() {
		if (list == null) {
			list = new ListPanel(ad);
			if (ad.getDefaultValue() != null) {
				// The defaults become the initial contents of the list editor.
				list.setListData(Arrays.asList(ad.getDefaultValue()));
			}
		}
		
		return list;
	}

	protected abstract InputField getTextField(Object min, Object max, Object stepSize);

	/**
	 * The text field takes precedence, then the selected combo item's label; multi-valued panels
	 * return null here.
	 */
	public String getAttributeValue() {
		String retval = null;
		
		if (text != null) {
			retval = text.getValue();
		} else if (options != null) {
			retval = (String) options.getSelectedItem();
		}

		return retval;
	}

	/**
	 * For a non-editable combo box, a value that is not among its items leaves the selection
	 * unchanged.
	 */
	public void setAttributeValue(String v) {
		if (text != null) {
			text.setValue(v);
		} else if (options != null) {
			options.setSelectedItem(v);
		}
	}

	/**
	 * Values are looked up among the option values. indexOf gives -1 for unknown values, and
	 * JList.setSelectedIndices ignores out-of-range indices.
	 */
	public void setAttributeValues(Collection<Value> v) {
		if (optionList != null) {
			int[] indices = new int[v.size()];
			int i = 0;
			for (Value val : v) {
				indices[i] = Arrays.asList(ad.getOptionValues()).indexOf(val.getValue());
				i++;
			}
			
			optionList.setSelectedIndices(indices);
		} else if (list != null) {
			Vector<String> listData = new Vector<>();
			for (Value val : v) {
				listData.add(val.getValue());
			}
			list.setListData(listData);
		}
		
	}

	/**
	 * Builds fresh Values: for the option list, the option values (not labels) at the selected
	 * indices in ascending order; for the list panel, its strings; an empty list for single-valued
	 * panels.
	 */
	public Collection<Value> getAttributeValues() {
		ArrayList<Value> v = new ArrayList<>();
		
		if (optionList != null) {
			for (int i : optionList.getSelectedIndices()) {
				ValueImpl val = new ValueImpl();
				val.setValue(ad.getOptionValues()[i]);
				v.add(val);
			}
		} else if (list != null) {
			for (String s : list.getListData()) {
				ValueImpl val = new ValueImpl();
				val.setValue(s);
				v.add(val);
			}
		}
		
		return v;
	}
}
