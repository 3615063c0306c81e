/*
 * Shows a modal dialog for editing two general settings: the temporary folder path and which
 * ingest comparator class is used. showDialog builds a fresh dialog each time and stores it in the
 * static dialog field. It then blocks on setVisible until a button handler hides the dialog, and
 * disposes it afterwards. Pressing OK writes the selected comparator class and the folder path to
 * HopplaPreferences, while Cancel hides the dialog without saving.
 */
package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.clientgui.config.FileInput;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

/**
 * 
 * This is a users propertiesdialog which should be used to modify general properties
 *
 */
public class PropertiesDialog extends JDialog implements ActionListener {

    /** generated Serial. */
	private static final long serialVersionUID = 1L;
	
	/** the currently shown dialog.*/
	private static PropertiesDialog dialog = null;
	
	/**
	 * the value returned by showDialog.
	 */
	private static boolean value = true;
	
	private JPanel jContentPane = null;
	
	private JPanel pnlTmpFile = null;
	
	private JPanel pnlComparators = null;
	
	private JPanel pnlButtons = null;
	
	private JButton btnOK = null;
	
	private JButton btnCancel = null;
	
	private FileInput tmpInput = null;
	
	/**
	 * comparatorButtons[i] stands for comparatorClasses[i] and shows comparatorNames[i]. The three
	 * arrays are linked only by index.
	 */
	private JRadioButton comparatorButtons[];
	
	/**
	 * This array is parallel to comparatorNames, so entries must be added or reordered in both
	 * arrays together.
	 */
	private static String[] comparatorClasses = {"at.tuwien.hoppla.client.ingest.comparator.LastModifiedComparator",
		"at.tuwien.hoppla.client.ingest.comparator.HashValueComparator"};
	
	private static String[] comparatorNames = {LocaleUtil.getString("Properties.LastModifiedComparator"),
		LocaleUtil.getString("Properties.HashValueComparator")};
	
	/** 
	 * private constructor.
	 * @param owner gets stored as parent frame
	 * */
	private PropertiesDialog(Frame owner) {
		// The last argument makes the dialog modal, which is why setVisible(true) in showDialog
		// waits until the dialog is hidden.
		super(owner, LocaleUtil.getString("Main.Properties"), true);
		initialize();
		pack();
	}
	/**
	 * This is the factory method for the PropertiesDialog.
	 * @param owner a component for identification of the parentframe
	 * @return always <code>true</code>.
	 */
	public static boolean showDialog( Component owner) {
		Frame frame = JOptionPane.getFrameForComponent(owner);
		// dialog is assigned before the dialog is shown. actionPerformed hides dialog rather than
		// this, and the two are the same object only because the private constructor is called
		// from here alone.
		dialog = new PropertiesDialog(frame);
		dialog.setVisible(true);
		dialog.dispose();
		return value;
	}
	
	private void initialize() {
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			// One constraints object is reused for all four rows. This works because GridBagLayout
			// copies the constraints on each add, so later changes do not affect rows already
			// added.
			gbc.insets = new java.awt.Insets(20, 10, 10, 10);
		    gbc.gridy = 0;
		    gbc.fill = GridBagConstraints.BOTH;
		    gbc.weightx = 1.0;
			jContentPane.add(getPnlTmpFile(), gbc);
			gbc.insets = new java.awt.Insets(10, 0, 10, 0);
		    gbc.gridy = 1;
		    jContentPane.add(new JSeparator(), gbc);
			gbc.insets = new java.awt.Insets(10, 10, 10, 10);
		    gbc.gridy = 2;
		    jContentPane.add(getPnlComparators(), gbc);
			gbc.insets = new java.awt.Insets(10, 10, 10, 10);
		    gbc.gridy = 3;
			// weighty is set only for the last row, so any extra height goes to the button row and
			// the panels above keep their preferred heights.
			gbc.weighty = 1.0;
			jContentPane.add(getPnlButtons(), gbc);
		}
		return jContentPane;
	}
	
	private JPanel getPnlTmpFile() {
		if (pnlTmpFile == null) {
			pnlTmpFile = new JPanel();
			pnlTmpFile.setBorder(BorderFactory.createTitledBorder(null,
					LocaleUtil.getString("Properties.TempFolder"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			tmpInput = new FileInput(110);
			tmpInput.setValue(HopplaPreferences.getTmpFolderPath());
			pnlTmpFile.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new java.awt.Insets(20, 10, 10, 10);
			gbc.fill = GridBagConstraints.BOTH;
		    gbc.weightx = 1.0;
			gbc.weighty = 1.0;
		    pnlTmpFile.add(tmpInput, gbc);
		}
		return pnlTmpFile;
	}
	
	private JPanel getPnlComparators() {
		if (pnlComparators == null) {
			GridBagConstraints gbc = new GridBagConstraints();
			pnlComparators = new JPanel();
			pnlComparators.setBorder(BorderFactory.createTitledBorder(null,
					LocaleUtil.getString("Properties.Comparator"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlComparators.setLayout(new GridBagLayout());
			JPanel radioPanel = new JPanel();
			radioPanel.setLayout(new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.insets = new java.awt.Insets(10, 10, 10, 10);
			gbc.fill = GridBagConstraints.BOTH;
		    gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			ButtonGroup group = new ButtonGroup();
			comparatorButtons = new JRadioButton[comparatorNames.length];
			// Reads the current comparator class name so the matching radio button can start out
			// selected.
			String property = (String) HopplaPreferences.getProperty("hoppla.ingest.comparator");
			for (int i = 0; i < comparatorNames.length; i++) {
				comparatorButtons[i] = new JRadioButton(comparatorNames[i]);
				group.add(comparatorButtons[i]);
				gbc.gridy = i;
			    radioPanel.add(comparatorButtons[i], gbc);
			    // If the property matches no class, button 0 ends up selected. For example, with
			    // the property equal to comparatorClasses[1], i=0 selects button 0, then i=1
			    // selects button 1, and the ButtonGroup clears button 0. With a match at index 0,
			    // the later else simply reselects button 0.
			    if (property.equals(comparatorClasses[i]))
			    	comparatorButtons[i].setSelected(true);
			    else
			    	comparatorButtons[0].setSelected(true);
			}
			gbc = new GridBagConstraints();
			gbc.insets = new java.awt.Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.BOTH;
		    gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			pnlComparators.add(radioPanel, gbc);
		}
		return pnlComparators;
	}
	
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			pnlButtons = new JPanel();
			pnlButtons.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.insets = new java.awt.Insets(10, 10, 10, 10);
			gbc.gridy = 0;
			pnlButtons.add(getBtnOK(), gbc);
		    gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.insets = new java.awt.Insets(10, 10, 10, 10);
			gbc.gridy = 0;
			pnlButtons.add(getBtnCancel(), gbc);
		}
		return pnlButtons;
	}
	
	private JButton getBtnOK() {
		if (btnOK == null) { 
			btnOK = new JButton();
			btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.setActionCommand("OK");
			btnOK.addActionListener(this);
			// Making OK the root pane's default button lets Enter confirm the dialog.
			this.getRootPane().setDefaultButton(btnOK);
		}
		return btnOK;
	}
	
	private JButton getBtnCancel() {
		if (btnCancel == null) { 
			btnCancel = new JButton();
			btnCancel.setText(LocaleUtil.getString("General.Cancel"));
			btnCancel.setActionCommand("CANCEL");
			btnCancel.addActionListener(this);
		}
		return btnCancel;
	}
	
	/** {@inheritDoc}
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// ButtonGroup allows at most one selected button, so at most one class name is
			// written.
			for(int i=0; i < comparatorButtons.length; i++ ) {
				if (comparatorButtons[i].isSelected())
					HopplaPreferences.setProperty("hoppla.ingest.comparator",
							comparatorClasses[i],
							"setting comparator comparator");
			}
		// The temporary folder is saved only on OK. Cancel, or closing the window (a JDialog's
		// default close just hides it), leaves the preference unchanged.
		HopplaPreferences.changeTmpFolderPathTo(tmpInput.getValue());
		dialog.setVisible(false);
		} else if ("CANCEL".equals(e.getActionCommand())) {
			// Hiding the modal dialog releases setVisible(true) in showDialog, which then disposes
			// the dialog.
			dialog.setVisible(false);
		}
	}
}
