package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Frame that displays properties of a collection node
 */
public class PropertiesDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	
	private JPanel pnlButtons = null;
	private JButton btnOK = null;
	
	private JTabbedPane tabbedPane = null;

	public PropertiesDialog(Frame owner) {
		
		// The dialog is modal, so the owner frame receives no input until the dialog is hidden.
		super(owner, LocaleUtil.getString("View.ShowPropertiesTitle"), true);
		
		// position the dialog slightly offset from the main frame's location
		Point loc = owner.getLocation();
		// Offset 30 pixels right and down; an owner at (100, 200) places the dialog at (130, 200 +
		// 30 = 230).
		loc.x += 30;
		loc.y += 30;
		setLocation(loc);
		
		// the maximum size for the dialog is defined by the main frame's size
		setMaximumSize(owner.getSize());
		
		initialize();
	}

	/**
	 * Initialize the default settings for New Properties Frame
	 */
	private void initialize() {
		
		setContentPane(getJContentPane());
	}

	/**
	 * At least after the window is packed, it has set its preferred size, which
	 * may by far exceed the maximum size (which has been set in the constructor
	 * to the parent's size). In this case, the actual size is replaced by the
	 * maximum dimension, so the whole dialog fits inside the main frame.
	 */
	public void adjustMaximumSize() {

		// Meant to be called after pack(). Each dimension is clamped on its own, so a preferred
		// 900x1200 with a maximum of 800x600 becomes 800x600. The dialog is never enlarged.
		Dimension dim = getSize();
		Dimension maxDim = getMaximumSize();

		if (dim.width > maxDim.width)
			dim.width = maxDim.width;
		if (dim.height > maxDim.height)
			dim.height = maxDim.height;

		setSize(dim);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {

		if (jContentPane == null) {

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			GridBagConstraints gbc;

			// add the tabbed pane
			gbc = new GridBagConstraints();
			// The tabbed pane takes all extra space; the button row keeps its preferred height.
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.gridy = 0;
			gbc.weightx = 1.;
			gbc.weighty = 1.;

			jContentPane.add(getTabbedPane(), gbc);

			// add the button panel
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.gridy = 1;

			jContentPane.add(getPnlButtons(), gbc);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlButtons() {
		
		if (pnlButtons == null) {

			pnlButtons = new JPanel();
			pnlButtons.add(getBtnOK());
		}
		return pnlButtons;
	}

	/**
	 * This method initializes btnOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOK() {

		if (btnOK == null) {

			btnOK = new JButton();
			// 0 sets no mnemonic key.
			btnOK.setMnemonic(0);
			btnOK.setText(LocaleUtil.getString("General.OK"));
			// This must match the command string checked in actionPerformed.
			btnOK.setActionCommand("OK");
			btnOK.addActionListener(this);

			// Pressing Enter triggers OK.
			getRootPane().setDefaultButton(btnOK);
		}

		return btnOK;
	}

	/**
	 * This method initializes tabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTabbedPane() {
		
		if (tabbedPane == null)
			tabbedPane = new JTabbedPane();
		
		return tabbedPane;
	}
	
	/**
	 * Add a tab to the properties dialog, which is represented by the
	 * (already filled) panel passed in
	 */
	public void addTab(String title, JComponent panel) {
		// Each panel is wrapped in a scroll pane, so long property lists remain reachable once the
		// dialog size is clamped.
		getTabbedPane().addTab(title, new JScrollPane(panel));
	}

	/**
	 * Process click events on the OK button, etc. 
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		
		if ("OK".equals(e.getActionCommand())) {
			// The dialog is only hidden, not disposed.
			setVisible(false);
		}
	}
}
