/*
 * Numeric spinner editor for floating-point attributes that exchanges its value as a string.
 */
package at.tuwien.hoppla.client.clientgui.config;

import java.awt.GridBagConstraints;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DoubleInput extends InputField {
	private static final long serialVersionUID = 1L;
	private JSpinner input = null;

	public DoubleInput(){
		// The mixed arguments resolve to the double overload of SpinnerNumberModel, so the model
		// holds Doubles: 0.0 to start, step 1.0, over the full double range.
		input = new JSpinner(new SpinnerNumberModel(0, -Double.MAX_VALUE, Double.MAX_VALUE, 1));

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
		// Uses Double.toString form; for example, 2.5 gives "2.5".
		return input.getModel().getValue().toString();
	}

	@Override
	public void setValue(String v) {
		String value = v.trim();
		// Surrounding spaces are trimmed first; non-numeric text throws NumberFormatException.
		double doubleVal = Double.parseDouble(value);
		
		// Example of the clamp below: with bounds 0.0 and 10.0, "12.5" becomes 10.0, "-1" becomes
		// 0.0 and "3" stays 3.0.
		SpinnerNumberModel model = (SpinnerNumberModel) input.getModel();
		Double minVal = (Double) model.getMinimum();
		Double maxVal = (Double) model.getMaximum();
		
		// clamp the value to the spinner's range
		if (minVal.compareTo(doubleVal) > 0)
			model.setValue(minVal);
		else if (maxVal.compareTo(doubleVal) < 0)
			model.setValue(maxVal);
		else 
			model.setValue(doubleVal);
	}

	@Override
	public void setToolTip(String toolTip) {
		input.setToolTipText(toolTip);
	}

	@Override
	public void setSliderValues(Object min, Object max, Object stepSize) {
		// Replaces the default bounds and step with the attribute's; the casts require Comparable
		// bounds and a Number step.
		SpinnerNumberModel model = (SpinnerNumberModel)input.getModel();
		model.setMinimum((Comparable)min);
		model.setMaximum((Comparable)max);
		model.setStepSize((Number)stepSize);		
	}
}
