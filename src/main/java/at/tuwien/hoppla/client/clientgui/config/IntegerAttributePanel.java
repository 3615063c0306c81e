/*
 * Attribute panel whose editor is an IntegerInput, created once on first request and given the
 * min, max and step passed to that first call.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class IntegerAttributePanel extends AttributePanel {

	private static final long	serialVersionUID	= 1L;

	public IntegerAttributePanel(AttributeDefinition ad) {
		super(ad);
	}

	@Override
	protected InputField getTextField(Object min, Object max, Object stepSize) {
		if (text == null) {
			text = new IntegerInput();
			text.setSliderValues(min, max, stepSize);
		}
		return text;
	}
}
