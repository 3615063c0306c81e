/*
 * Opens a top-level window with statistics about a whole collection tree. The constructor flattens
 * the tree under the given root into one list, and initialize then builds a content pane with a
 * tab area above a row holding an OK button. It adds two tabs that both read that same list, and
 * sizes the window to fit. showDialog creates a fresh window on every call and remembers it in a
 * static field. Pressing OK, or Enter through the default button, only hides the window.
 */
package at.tuwien.hoppla.client.clientgui.view.statistics;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class StatisticsDialog extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlButtons = null;
	private JButton btnOK = null;
	private JTabbedPane tabbedPane = null;
	private static StatisticsDialog dialog = null;
	private static boolean value = true;
	private Vector<CollectionNode> data = null;

	private StatisticsDialog(Frame owner, CollectionNode root) {
		super(LocaleUtil.getString("View.ShowStatisticsTitle"));
		// Offsets the window 30 pixels right and down from the owner, so an owner at (100, 50)
		// puts it at (130, 80); owner must not be null here.
		Point loc = owner.getLocation();
		loc.x += 30;
		loc.y += 30;
		this.setLocation(loc);
		// data must be filled before initialize, because both tab panels are built from it.
		data = root.getFlatCollection();
		initialize();
	}

	public static boolean showDialog(Frame owner, CollectionNode root) {
		dialog = new StatisticsDialog(owner, root);
		dialog.setVisible(true);
		return value;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// getTabbedPane hands out one lazily created instance, so the tabs added next land in the
		// pane already placed in this layout.
		this.setContentPane(getJContentPane());

		addTab(LocaleUtil.getString("Statistics.ElementStatistica"), new ContentTypesPanel(data));
		addTab(LocaleUtil.getString("Statistics.FileStat"), new GenericStatisticsPanel(data));

		// pack sizes the window to the preferred sizes of the tab panels built above.
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Row 0 holds the tabs, which grow both ways with weight 1 and take all extra space on
		// resize; row 1 holds the buttons, which stretch only horizontally.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();

			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			jContentPane.add(getTabbedPane(), gbc);
			gbc = new GridBagConstraints();

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.gridy = 1;
			jContentPane.add(getPnlButtons(), gbc);
		}
		return jContentPane;
	}

	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			pnlButtons = new JPanel();
			pnlButtons.add(getBtnOK());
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
			// As the default button, OK is also triggered by Enter anywhere in the window.
			getRootPane().setDefaultButton(btnOK); // default
		}
		return btnOK;
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
		}
		return tabbedPane;
	}

	public void addTab(String title, JComponent panel) {
		getTabbedPane().addTab(title, panel);
	}

	public void actionPerformed(ActionEvent e) {
		// Only the "OK" command is handled, and the window is hidden rather than disposed.
		if ("OK".equals(e.getActionCommand())) {
			this.setVisible(false);
		}
	}
}
