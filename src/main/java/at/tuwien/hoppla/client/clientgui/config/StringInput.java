/*
 * Wraps one JTextField in an InputField, exposes its text as the value and forwards the tooltip to
 * the field. The constraints make the text field fill the whole cell in both directions.
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagConstraints;

import javax.swing.JTextField;

public class StringInput extends InputField {
	
	private static final long serialVersionUID = 1L;
	private JTextField text = null;
	
	public StringInput() {
		text = new JTextField();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(text, gbc);
	}
	
	public String getValue() {
		return text.getText();
	}
	
	public void setValue(String value) {
		text.setText(value);
	}
	
	public void setToolTip(String toolTip) {
		text.setToolTipText(toolTip);
	}

}
