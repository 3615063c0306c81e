/*
 * Integer editor backed by a number spinner. setSliderValues installs the bounds and step and
 * moves the spinner to the minimum. setValue parses text and clamps it into those bounds.
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagConstraints;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerInput extends InputField {

	private static final long	serialVersionUID	= 1L;

	private JSpinner			input				= null;

	public IntegerInput() {
		SpinnerNumberModel model = new SpinnerNumberModel();
		input = new JSpinner(model);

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
		add(input, gbc);
	}

	@Override
	public String getValue() {
		return input.getModel().getValue().toString();
	}

	@Override
	public void setValue(String v) {
		// Surrounding spaces are trimmed before parsing, and text that is not an integer throws
		// NumberFormatException.
		int intVal = Integer.parseInt(v.trim());
		SpinnerNumberModel model = (SpinnerNumberModel) input.getModel();
		// Precondition: setSliderValues must already have installed Integer bounds, because these
		// are cast to Integer and compared without a null check.
		Integer minVal = (Integer) model.getMinimum();
		Integer maxVal = (Integer) model.getMaximum();
		// Clamps into range: with bounds 1..10, "0" sets 1, "15" sets 10 and "7" sets 7.
		if (minVal.compareTo(intVal) > 0) {
			model.setValue(minVal);
		}
		else if (maxVal.compareTo(intVal) < 0) {
			model.setValue(maxVal);
		}
		else {
			model.setValue(intVal);
		}
	}

	@Override
	public void setToolTip(String toolTip) {
		input.setToolTipText(toolTip);
	}

	@Override
	public void setSliderValues(Object min, Object max, Object stepSize) {
		SpinnerNumberModel model = (SpinnerNumberModel) input.getModel();
		model.setMinimum((Comparable<?>) min);
		model.setMaximum((Comparable<?>) max);
		model.setStepSize((Number) stepSize);
		// The spinner starts at the minimum, so any other start needs a later setValue.
		model.setValue(min);
	}

}
