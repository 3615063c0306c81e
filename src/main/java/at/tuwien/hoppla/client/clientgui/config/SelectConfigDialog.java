/*
 * Shows a modal dialog that lists configuration definitions as radio buttons and returns the one
 * the user confirms. The static showDialog builds a new dialog on each call and blocks while it is
 * visible. It then reads the choice from the static field value, which actionPerformed sets before
 * hiding the dialog through the static dialog field. OK yields the selected definition, while
 * Cancel or closing the window yields null.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectConfigDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	private JPanel mainPnl = null;
	private JPanel pnlButtons = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	private String labelText = null;
	private JLabel label = null;
	private JPanel radioButtonPnl = null;
	private JRadioButton[] radioButtons = null;
	private ConfigurationDefinition[] configs = null;
	/**
	 * Set by showDialog and used by actionPerformed to hide the instance currently shown.
	 */
	private static SelectConfigDialog dialog;
	/**
	 * Result handed back by showDialog; actionPerformed writes it when OK or Cancel is pressed.
	 */
	private static ConfigurationDefinition value = null;
	
	/**
	 * Private, so instances are made only through showDialog; the content is built lazily via
	 * getMainPnl, and pack then sizes the window to it.
	 */
	private SelectConfigDialog(Frame owner, ConfigurationDefinition[] configs, String label) {
		super(owner, LocaleUtil.getString("Main.Title"), true);
		this.labelText = label;
		this.configs = configs;
		setContentPane(getMainPnl());
		pack();
	}
	
	public static ConfigurationDefinition showDialog(Component owner, ConfigurationDefinition[] configs, String label) {
		
		 // Resolves the enclosing Frame of owner, so the modal dialog gets a Frame parent even
		 // when owner is a nested component.
		 Frame frame = JOptionPane.getFrameForComponent(owner);
		 // closing the dialog without a choice must not return an earlier selection
		 value = null;
		 dialog = new SelectConfigDialog(frame, configs, label);
		 dialog.setLocationRelativeTo(owner);
		 // The dialog is modal, so this call blocks until actionPerformed hides it or the window
		 // is closed; dispose then releases the window before the result is read.
		 dialog.setVisible(true);
		 dialog.dispose();
		 return value;
		
	}
	
	private JPanel getMainPnl() {
		if (mainPnl == null) {
			// Three rows in one column: the prompt label, the radio buttons stretching in both
			// directions, and the OK/Cancel row.
			mainPnl = new JPanel(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(20,20,10,20);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1;
			mainPnl.add(getLabel(), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.insets = new Insets(10,20,10,20);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1;
			mainPnl.add(getRadioButtonPnl(), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.insets = new Insets(10,20,20,20);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			mainPnl.add(getPnlButtons(), gridBagConstraints);
		}
		return mainPnl;
	}
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			pnlButtons = new JPanel();
			pnlButtons.setLayout(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			pnlButtons.add(getBtnOK(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.insets = new Insets(0,10,0,0);
			pnlButtons.add(getBtnCancel(), gbc);
			
		}
		return pnlButtons;
	}
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			// VK_UNDEFINED leaves the button without a mnemonic key.
			btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.setActionCommand("OK");
			btnOK.addActionListener(this);
			// Registering OK as the default button lets Enter confirm the current choice.
			getRootPane().setDefaultButton(btnOK);
		}
		return btnOK;
	}
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnCancel.setText(LocaleUtil.getString("General.Cancel"));
			btnCancel.setActionCommand("CANCEL");
			btnCancel.addActionListener(this);
		}
		return btnCancel;
	}
	private JLabel getLabel() {
		if (label == null) label = new JLabel(labelText);
		return label;
	}
	private JPanel getRadioButtonPnl() {
		if (radioButtonPnl == null) {
			// Zero rows with one column stacks one radio button per line and adds rows as needed.
			radioButtonPnl = new JPanel(new GridLayout(0,1));
			radioButtons = new JRadioButton[configs.length];
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < configs.length; i++) {
				radioButtons[i] = new JRadioButton(configs[i].getName());
				group.add(radioButtons[i]);
				radioButtonPnl.add(radioButtons[i]);
			}
			// Preselects the first entry so OK always has a selection; configs must therefore hold
			// at least one element, since an empty array throws ArrayIndexOutOfBoundsException
			// here.
			radioButtons[0].setSelected(true);
		}
		return radioButtonPnl;
	}
	public void actionPerformed(ActionEvent e) {
		// The ButtonGroup allows at most one selected button, so the loop stops at the single
		// match; if the user leaves the preselection unchanged, OK returns configs[0].
		if ("OK".equals(e.getActionCommand())) {
			for (int i = 0; i < configs.length; i++) {
				if (radioButtons[i].isSelected()) {
					value = configs[i];
					break;
				}
			}
			dialog.setVisible(false);
		} else if ("CANCEL".equals(e.getActionCommand())) {
			value = null;
			dialog.setVisible(false);
		}
	}
}
