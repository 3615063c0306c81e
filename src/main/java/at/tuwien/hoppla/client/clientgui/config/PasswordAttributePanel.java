/*
 * String attribute panel whose editor is a masked PasswordInput, created on first request. The
 * min, max and step arguments are not used.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class PasswordAttributePanel extends StringAttributePanel {

	private static final long	serialVersionUID	= 1L;

	public PasswordAttributePanel(AttributeDefinition ad) {
		super(ad);
	}
	
	@Override
	protected InputField getTextField(Object min, Object max, Object stepSize) {
		if (text == null) {
			text = new PasswordInput();
		}
		return text;
	}

}
