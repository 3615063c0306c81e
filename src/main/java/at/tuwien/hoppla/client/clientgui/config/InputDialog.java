/*
 * Shows a modal dialog that asks for one value of a configured attribute and returns it as a
 * string. showDialog resets the shared result and builds a dialog whose input component is chosen
 * from the attribute's type. It then blocks in setVisible until OK or Cancel hides the dialog. OK
 * copies the input's text into the static result before hiding, while Cancel hides without
 * touching it, so the caller gets null. Because the result and the current dialog are static, only
 * one dialog's answer is held at a time.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InputDialog extends JDialog {

	private static final long		serialVersionUID	= 1L;

	private JPanel					mainPnl				= null;

	private JPanel					inputPnl			= null;

	private JPanel					buttonPnl			= null;

	private JButton					btnOK				= null;

	private JButton					btnCancel			= null;

	/**
	 * Result shared by all dialogs. Only ok() writes it, and showDialog reads it after the modal
	 * dialog closes.
	 */
	private static String					value				= null;

	private AttributeDefinition		ad					= null;

	private String					initialValue		= null;

	/**
	 * The most recently opened dialog, replaced on each showDialog call.
	 */
	private static InputDialog	dialog				= null;

	private InputField				input				= null;

	private InputDialog(Frame parentWindow, AttributeDefinition ad, String initialValue) {
		// Passing true makes the dialog modal, which is what lets showDialog block until the user
		// answers.
		super(parentWindow, true);
		this.ad = ad;
		this.initialValue = initialValue;
		// Building the content pane creates the input component from ad and initialValue, so both
		// fields must be set first.
		setContentPane(getPnl());
		setTitle(""); //$NON-NLS-1$
		pack();
	}

	public static String showDialog(Component owner, AttributeDefinition ad, String initialValue) {
		// Finds the frame enclosing owner to parent the dialog. If there is none, JOptionPane's
		// shared root frame is used.
		Frame frame = JOptionPane.getFrameForComponent(owner);
		// a cancelled dialog must not return the value of an earlier one
		value = null;
		dialog = new InputDialog(frame, ad, initialValue);
		dialog.setLocationRelativeTo(owner);
		// Blocks here because the dialog is modal. Execution continues once ok() or cancel() hides
		// it.
		dialog.setVisible(true);
		// Releases the dialog's native resources. The answer is already in the static field.
		dialog.dispose();
		return value;
	}

	/**
	 * This method initializes the main panel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnl() {
		// Stacks the input panel above the button panel in one column, both stretching
		// horizontally with 10-pixel margins.
		if (mainPnl == null) {
			mainPnl = new JPanel(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			mainPnl.add(getInputPnl(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			mainPnl.add(getButtonPanel(), gridBagConstraints);
		}
		return mainPnl;
	}

	/**
	 * This method initializes inputPnl
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInputPnl() {
		if (inputPnl == null) {
			inputPnl = new JPanel(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			// The prompt goes in row 0, and the type-specific input goes in row 1 below it.
			inputPnl.add(new JLabel("Enter value:"), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;

			// determine type of data
			switch (ad.getType()) {
			// Strings, characters and bytes get a text input, longs, integers and shorts a number
			// spinner, doubles and floats a decimal input, booleans a check box, files and
			// directories a chooser, and passwords a password field, as in ConfigPanel.
			case AttributeDefinition.STRING:
			case AttributeDefinition.CHARACTER:
			case AttributeDefinition.BYTE:
				input = new StringInput();
				break;
			case AttributeDefinition.LONG:
			case AttributeDefinition.INTEGER:
			case AttributeDefinition.SHORT:
				input = new IntegerInput();
				break;
			case AttributeDefinition.DOUBLE:
			case AttributeDefinition.FLOAT:
				input = new DoubleInput();
				break;
			case AttributeDefinition.BOOLEAN:
				input = new BooleanInput();
				break;
			case AttributeDefinition.FILE:
			case AttributeDefinition.DIRECTORY:
				input = new FileInput(ad.getType());
				break;
			case AttributeDefinition.PASSWORD:
				input = new PasswordInput();
				break;
			default:
				break;
			}
			// min, max and step size

			input.setSliderValues(ad.getMin(), ad.getMax(), ad.getStep());
			// Bounds are applied before the initial value. For an IntegerInput with min 1 and max
			// 10, an initial "15" is clamped to 10, and a null initial value leaves the minimum
			// that setSliderValues set.
			if (initialValue != null) {
				input.setValue(initialValue);
			}
			inputPnl.add(input, gridBagConstraints);
		}
		return inputPnl;
	}

	/**
	 * This method initializes the button panel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPnl == null) {
			buttonPnl = new JPanel();
			buttonPnl.setLayout(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 0;
			buttonPnl.add(getBtnOK(), gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(10, 0, 10, 10);
			gridBagConstraints.gridx = 1;
			buttonPnl.add(getBtnCancel(), gridBagConstraints);
		}
		return buttonPnl;
	}

	/**
	 * This method initializes the OK button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setMnemonic(0);
			btnOK.setText(LocaleUtil.getString("General.OK")); //$NON-NLS-1$
			// Makes Enter in the dialog trigger OK.
			getRootPane().setDefaultButton(btnOK);
			btnOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					ok();
				}
			});
		}
		return btnOK;
	}

	/**
	 * This method initializes the cancel button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setMnemonic(0);
			btnCancel.setText(LocaleUtil.getString("General.Cancel")); //$NON-NLS-1$
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					cancel();
				}
			});
		}
		return btnCancel;
	}

	private void ok() {
		// The value is read before hiding, because hiding releases showDialog, which returns the
		// value at once.
		value = input.getValue();
		this.setVisible(false);
	}

	private void cancel() {
		// Leaves value at the null set by showDialog, so the caller sees a cancel as null.
		this.setVisible(false);
	}

}
