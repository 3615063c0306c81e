/*
 * Attribute panel for plain text values; it ignores the min, max and step arguments and lazily
 * creates a single free-text StringInput in the inherited text field.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class StringAttributePanel extends AttributePanel {

	private static final long serialVersionUID = 1L;
	
	public StringAttributePanel(AttributeDefinition ad) {
		super(ad);
	}

	protected InputField getTextField(Object min, Object max, Object stepSize) {
		if (text == null) {
			text = new StringInput();
		}
		return text;
	}

}
