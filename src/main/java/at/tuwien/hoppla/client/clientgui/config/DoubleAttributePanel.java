/*
 * Attribute editor for DOUBLE and FLOAT attributes that supplies a DoubleInput spinner.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class DoubleAttributePanel extends AttributePanel {
	private static final long serialVersionUID = 1L;

	public DoubleAttributePanel(AttributeDefinition ad){
		super(ad);
	}

	@Override
	protected InputField getTextField(Object min, Object max, Object stepSize) {
		if(text == null){
			text = new DoubleInput();
			// Bounds and step from the definition are applied only when the input is first
			// created.
			text.setSliderValues(min, max, stepSize);
		}

		return text;
	}
}
