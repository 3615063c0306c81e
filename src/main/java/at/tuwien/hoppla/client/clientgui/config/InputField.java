/*
 * Base panel for single-value editors, which exchange their value as strings and are laid out in
 * the grid bag set here. setSliderValues does nothing unless a subclass overrides it.
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class InputField extends JPanel {

	private static final long	serialVersionUID	= 1L;

	protected String			value				= null;

	public InputField() {
		setLayout(new GridBagLayout());
	}

	public void setSliderValues(Object min, Object max, Object stepSize) {
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract void setToolTip(String toolTip);
}
