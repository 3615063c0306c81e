/*
 * Masked text editor for password values, filling its panel with a password field. getValue builds
 * a String from the field's characters, and setValue replaces the field's text.
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagConstraints;

import javax.swing.JPasswordField;

public class PasswordInput extends InputField {

	private static final long	serialVersionUID	= 1L;
	
	private JPasswordField text = null;
	
	public PasswordInput() {
		text = new JPasswordField();
		
		// ////////////////////////
		// prepare layout
		// ////////////////////////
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
	
	@Override
	public String getValue() {
		// getPassword returns a char array, so a new String is built from it to fit the
		// string-based InputField contract.
		return new String(text.getPassword());
	}

	@Override
	public void setValue(String v) {
		text.setText(v);
	}

	@Override
	public void setToolTip(String toolTip) {
		text.setToolTipText(toolTip);
	}

}
