/*
 * Keeps a text field and a 0 to 100 slider in step, so the user can enter a fraction from 0.0 to
 * 1.0 by typing or dragging. getValue reads the value from the text. A finished drag writes
 * slider/100 into the text. The text field's verifier parses typed text, moves the slider to
 * match, and accepts only values in range.
 */
package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JSlider that displays also a JTextField with an annotation. The slider
 * displays values in the range of 0.0 to 1.0 and returns them as double values.
 */

public class TextSlider extends JPanel implements ChangeListener
{
    private static final long serialVersionUID = 1L;

    private JSlider slider = null;

    private JTextField text = null;

    private int minimum = 0;

    private int maximum = 100;

    private double init = 1.0;

    public TextSlider(double anInit)
    {
	init = anInit;
	initialize();
    }

    public void setValue(double value)
    {
	// The cast truncates, so 0.379 moves the slider to 37 while the text keeps 0.379.
	slider.setValue((int)(value*maximum));
	text.setText(String.valueOf(value));
    }

    public double getValue()
    {
	// Text that is not a number throws NumberFormatException here, and verify returns false for
	// such text.
	return new Double(text.getText().trim());
    }

    /**
     * Runs the text field's own input check on the text as it stands.
     */
    public boolean verify()
    {
	return text.getInputVerifier().verify(text);
    }

    private void initialize()
    {
	text = new JTextField(4);
	text.setHorizontalAlignment(JTextField.CENTER);
	text.setText(String.valueOf(init));
	text.setInputVerifier(new TextVerifier());

	slider = new JSlider(JSlider.HORIZONTAL, minimum, maximum, (int)(init*maximum));
	Hashtable<Integer, Component> labels = new Hashtable<Integer, Component>();
	// Steps by 50, so the labels at 0, 50 and 100 read 0.0, 0.5 and 1.0.
	for(int key=minimum; key<=maximum; key+=maximum/2)
	{
	    double value = ((double)key)/maximum;
	    labels.put(key, new JLabel(String.valueOf(value)));
	}
	slider.setLabelTable(labels);
	slider.setMajorTickSpacing(maximum / 2);
	slider.setMinorTickSpacing(10);
	slider.setPaintTicks(true);
	slider.setPaintLabels(true);
	slider.addChangeListener(this);
	slider.setSnapToTicks(true);		// only to 0.0, 0.1, 0.2, etc.

	setLayout(new GridBagLayout());
	// Text:
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.insets = new Insets(0, 10, 0, 20);
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1.0;
	add(text, gbc);

	// Slider:
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.insets = new Insets(0, 10, 0, 0);
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	add(slider, gbc);
    }

    class TextVerifier extends InputVerifier
    {
	public boolean verify(JComponent input)
	{
	    double value;
	    try
	    {
		value = new Double(text.getText().trim());
	    }
	    catch (NumberFormatException e)
	    {
		// Text that is no number is not valid, like a number outside the range.
		return false;
	    }
	    int sliderValue = (int)(value*maximum);
	    // Without detaching the listener, stateChanged would overwrite the typed text with the
	    // truncated slider value, for example replacing 0.379 with 0.37.
	    slider.removeChangeListener(TextSlider.this);
	    slider.setValue(sliderValue);
	    slider.addChangeListener(TextSlider.this);

	    // Integer division makes the bounds 0 and 1, so 1.2 or -0.1 is rejected. The slider is
	    // moved before this check either way.
	    return value >= (minimum / maximum) && value <= (maximum / maximum);
	}
    }

    public void stateChanged(ChangeEvent e)
    {
	// While a drag is in progress the text stays as it is. On release, a slider value of 70
	// becomes the text 0.7.
	if (!slider.getValueIsAdjusting())
	{
	    double value = ((double)slider.getValue())/maximum;
	    text.setText(String.valueOf(value));
	}
    }
}
