/*
 * Checkbox editor that exchanges its selected state as the strings "true" and "false".
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

public class BooleanInput extends InputField {
	private static final long serialVersionUID = 1L;
	private JCheckBox input = null;

	public BooleanInput(){
		input = new JCheckBox();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(input, gbc);
	}

	@Override
	public String getValue() {
		return (input.isSelected() ? "true" : "false");
	}

	@Override
	public void setValue(String v) {
		// Only the exact string "true" selects; "TRUE", "yes" or "" clear the box, and null throws
		// NullPointerException.
		if (v.equals("true"))
			input.setSelected(true);
		else
			input.setSelected(false);
	}

	@Override
	public void setToolTip(String toolTip) {
		input.setToolTipText(toolTip);
	}
}
