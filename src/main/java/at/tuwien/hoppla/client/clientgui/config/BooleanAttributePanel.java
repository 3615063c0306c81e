/*
 * Attribute editor for BOOLEAN attributes that supplies a BooleanInput checkbox; the min, max and
 * step arguments are ignored.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class BooleanAttributePanel extends AttributePanel {
	private static final long serialVersionUID = 1L;

	public BooleanAttributePanel(AttributeDefinition ad){
		super(ad);
	}

	@Override
	protected InputField getTextField(Object min, Object max, Object stepSize) {
		// Creates the input once and reuses it on later calls.
		if(text == null){
			text = new BooleanInput();
		}

		return text;
	}
}
