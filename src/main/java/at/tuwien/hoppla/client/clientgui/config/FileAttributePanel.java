/*
 * Attribute editor for FILE and DIRECTORY attributes that creates a FileInput from the attribute's
 * type, ignoring min, max and step.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

public class FileAttributePanel extends AttributePanel {
	private static final long serialVersionUID = 1L;

	public FileAttributePanel(AttributeDefinition ad){
		super(ad);
	}

	@Override
	protected InputField getTextField(Object min, Object max, Object stepSize) {
		// Creates the input once and reuses it on later calls.
		if(text == null){
			text = new FileInput(ad.getType());
		}

		return text;
	}
}
