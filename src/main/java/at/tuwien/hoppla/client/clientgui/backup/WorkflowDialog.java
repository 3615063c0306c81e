/*
 * A modal progress dialog for a running workflow: a headline, one label for each workflow step, a
 * progress bar, and OK and Details buttons. The dialog runs no work itself. Everything after
 * construction arrives as property change events. The constructor picks the step list by wfKey and
 * stores each step's label in wfComponents under its status. A "state" event marks the old step
 * done and the new one as working, and sets how the bar behaves. The other event names update the
 * bar, the headline, the title or the stored summary. OK is enabled by COMPLETE, "error" or
 * "exception"; Details by COMPLETE or "error". OK passes the summary's workflow to the main panel
 * and then closes.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.administration.WorkflowStatus;
import at.tuwien.hoppla.client.clientgui.MainPanel;
import at.tuwien.hoppla.client.clientgui.util.BlankIcon;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class WorkflowDialog extends JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon paths are looked up through LocaleUtil and loaded by the system class loader once,
	 * when the class is loaded.
	 */
	private static final Icon checkedIcon = new ImageIcon(ClassLoader
			.getSystemResource(LocaleUtil.getString("Icon.Checkmark")));
	private static final Icon workingIcon = new ImageIcon(ClassLoader
			.getSystemResource(LocaleUtil.getString("Icon.Working")));
	private static final Color checkedColor = Color.GRAY;
	private static final Color workingColor = Color.BLACK;

	private JPanel jContentPane = null;
	private JLabel label = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JProgressBar bar = null;
	private JButton OkBtn = null;
	private JButton DetailsBtn = null;

	private MainPanel mainPanel = null;
	private int wfKey = 0;
	
	/**
	 * Step lists in display order. The backup list skips PRESERVING, and the migrate list starts
	 * at PRESERVING.
	 */
	private WorkflowStatus[] completeWF = 
			{WorkflowStatus.ACQUIRING,
			WorkflowStatus.INGESTING,
			WorkflowStatus.PRESERVING,
			WorkflowStatus.METADATA_GENERATION,
			WorkflowStatus.STORING,
			WorkflowStatus.DATAMANAGING};
	
	private WorkflowStatus[] backupWF = 
			{WorkflowStatus.ACQUIRING,
			WorkflowStatus.INGESTING,
			WorkflowStatus.METADATA_GENERATION,
			WorkflowStatus.STORING,
			WorkflowStatus.DATAMANAGING};
	
	private WorkflowStatus[] migrateWF = 
			{WorkflowStatus.PRESERVING,
			WorkflowStatus.METADATA_GENERATION,
			WorkflowStatus.STORING,
			WorkflowStatus.DATAMANAGING};
	
	/**
	 * A text that starts with this tag is rendered by JLabel as HTML, so long messages wrap inside
	 * the label's 250x50 preferred size.
	 */
	private static final String htmlTag = "<html>";
	/**
	 * Holds only the statuses of the chosen step list; looking up any other status, such as
	 * COMPLETE, returns null, and propertyChange skips it.
	 */
	private HashMap<WorkflowStatus, JLabel> wfComponents = new HashMap<WorkflowStatus, JLabel>();
	private WorkflowSummaryPanel wfSummary = null;

	/**
	 * @param mainPanel
	 *            main panel whose parent window owns this dialog
	 * @param title
	 *            dialog title
	 * @param headline
	 *            text shown at the top of the dialog
	 * @param wfKey
	 *            workflow type: 0 = complete, 1 = backup, 2 = migrate
	 */
	public WorkflowDialog(MainPanel mainPanel, String title, String headline, int wfKey) {
		super(mainPanel.getParentWindow(), title, true);
		this.wfKey = wfKey;
		this.mainPanel = mainPanel;
		initialize();
		// The bar starts empty; label text is replaced here, overwriting the placeholder set in
		// getJContentPane.
		bar.setValue(0);
		label.setText(htmlTag + headline + htmlTag);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// pack() below resizes the dialog to its layout's preferred size, replacing this fixed
		// size.
		this.setSize(413, 380);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once. Rows are gridy 0 for the headline, 2 for the step list, 4 for the bar and 6
		// for the buttons; GridBagLayout gives the unused rows between them no height.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 6;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(30, 30, 30, 30);
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 4;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.CENTER;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(30, 30, 30, 30);
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridy = 0;
			label = new JLabel();
			label.setText("JLabel");
			label.setPreferredSize(new Dimension(250, 50));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(label, gridBagConstraints);
			jContentPane.add(getJPanel(), gridBagConstraints1);
			jContentPane.add(getBar(), gridBagConstraints9);
			jContentPane.add(getJPanel1(), gridBagConstraints8);
			// Enter only acts once OK has been enabled at the end of the workflow.
			getRootPane().setDefaultButton(getOkBtn());
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			WorkflowStatus[] wf = null;
			// 0 = complete workflow, 1 = backup, 2 = migrate
			switch (wfKey) {
			case 0 :
				wf = completeWF;
				break;
			case 1 :
				wf = backupWF;
				break;
			case 2 :
				wf = migrateWF;
				break;
			}
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.insets = new Insets(0, 0, 10, 0);
			gbc.anchor = GridBagConstraints.WEST;
			
			// One label per row, in step-list order. Each starts gray with a blank 16x16 icon, so
			// the text stays aligned when the checkmark or working icon is set later.
			int i = 0;
			for (WorkflowStatus wfStatus : wf) {
				gbc.gridy = i++;
				JLabel label = new JLabel(LocaleUtil.getString("WorkFlow." + wfStatus.name()));
				label.setForeground(checkedColor);
				label.setIcon(new BlankIcon(16, 16));
				jPanel.add(label, gbc);
				wfComponents.put(wfStatus, label);
			}
		}
		return jPanel;
	}

	/**
	 * This method initializes bar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getBar() {
		if (bar == null) {
			bar = new JProgressBar();
		}
		return bar;
	}

	/**
	 * This method initializes OkBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkBtn() {
		if (OkBtn == null) {
			OkBtn = new JButton();
			OkBtn.setText(LocaleUtil.getString("General.OK"));
			// Stays disabled until a COMPLETE state, an "error" event or an "exception" event
			// carrying a title.
			OkBtn.setEnabled(false);
			OkBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					OkBtnActionPerformed(evt);
				}
			});
		}
		return OkBtn;
	}

	/**
	 * This method initializes DetailsBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDetailsBtn() {
		if (DetailsBtn == null) {
			DetailsBtn = new JButton();
			DetailsBtn.setText(LocaleUtil.getString("Backup.Details"));
			DetailsBtn.setEnabled(false);
			DetailsBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					DetailsBtnActionPerformed(evt);
				}
			});
		}
		return DetailsBtn;
	}

	/**
	 * The main panel receives the workflow only if a "summary" event arrived before OK was
	 * pressed.
	 */
	private void OkBtnActionPerformed(java.awt.event.ActionEvent evt) {
		this.setVisible(false);
		if (this.wfSummary != null)
			mainPanel.updateSelectedProject(this.wfSummary.getWorkflow());
		this.dispose();
	}

	private void DetailsBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Opens the summary from the last "summary" event; this is null if none arrived.
		WFSummaryDialog wd = new WFSummaryDialog(this, wfSummary);
		wd.setVisible(true);
	}

	/**
	 * This property change function will always look for
	 * java.beans.PropertyChangeEvents having a property string of one of the
	 * following properties and will update the corresponding GUI components
	 * accordingly. All other events are ignored. <code>progress</code> -
	 * Progress bar for displaying the progress. <code>error</code> - Text label
	 * to display the error message. <code>message</code> - Text label to
	 * display status messages.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("message")) {
			label.setText(htmlTag + evt.getNewValue().toString() + htmlTag);
		} else if (evt.getPropertyName().equals("progress")) {
			// A "progress" value must be an Integer, as UpdateWorker sends.
			bar.setValue(((Integer) evt.getNewValue()).intValue());
		} else if (evt.getPropertyName().equals("state")) {
			Object o = evt.getNewValue();
			// A "state" value that is not a WorkflowStatus is ignored.
			if (o instanceof WorkflowStatus) {
				// Each new step starts the bar at 0. METADATA_GENERATION and DATAMANAGING switch
				// it to indeterminate; COMPLETE fills it to 100 and enables both buttons.
				bar.setValue(0);
				WorkflowStatus state = (WorkflowStatus) evt.getNewValue();
				switch (state) {
				case ACQUIRING:
				case INGESTING:
				case STORING:
					bar.setIndeterminate(false);
					break;
				case METADATA_GENERATION:
					bar.setIndeterminate(true);
					break;
				case PRESERVING:
					bar.setIndeterminate(false);
					break;
				case COMPLETE:
					bar.setIndeterminate(false);
					bar.setValue(100);
					OkBtn.setEnabled(true);
					DetailsBtn.setEnabled(true);
					break;
				case DATAMANAGING:
					bar.setIndeterminate(true);
					break;
				} // switch (state)
				
				// Example: going from ACQUIRING to INGESTING checks and grays the ACQUIRING label
				// and gives INGESTING the working icon in black. For the first state the old value
				// may be null, and HashMap.get(null) then returns null, so the step is skipped.
				WorkflowStatus oldState = (WorkflowStatus) evt.getOldValue();
				JLabel label = wfComponents.get(oldState);
				if (label != null) {
					label.setIcon(checkedIcon);
					label.setForeground(checkedColor);
				}
				
				label = wfComponents.get(state);
				if (label != null) {
					label.setIcon(workingIcon);
					label.setForeground(workingColor);
				}
			} // if (o instanceof WorkflowStatus)
		} else if (evt.getPropertyName().equals("error")) {
			label.setText(htmlTag + evt.getNewValue().toString() + htmlTag);
			// The old value carries the new title. Without it only the headline changes, and the
			// bar and buttons stay as they are.
			if (evt.getOldValue() != null) {
				setTitle(evt.getOldValue().toString());
				bar.setForeground(Color.RED);
				bar.setValue(100);
				OkBtn.setEnabled(true);
				DetailsBtn.setEnabled(true);
			}
		} else if (evt.getPropertyName().equals("exception")) {
			label.setText(htmlTag + evt.getNewValue().toString() + htmlTag);
			// The same as for "error", except that Details stays disabled.
			if (evt.getOldValue() != null) {
				setTitle(evt.getOldValue().toString());
				bar.setForeground(Color.RED);
				bar.setValue(100);
				OkBtn.setEnabled(true);
			}
		} else if (evt.getPropertyName().equals("summary")) {
			// Stored for OK and Details to use.
			this.wfSummary = (WorkflowSummaryPanel) evt.getNewValue();
		}
	} // end propertyChange()

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			// A value of -1 is GridBagConstraints.RELATIVE, so Details is placed right after OK,
			// which sits at column 1.
			gridBagConstraints3.gridx = -1;
			gridBagConstraints3.insets = new Insets(10, 15, 10, 0);
			gridBagConstraints3.gridy = -1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(10, 0, 10, 15);
			gridBagConstraints2.gridy = -1;
			gridBagConstraints2.gridx = 1;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getOkBtn(), gridBagConstraints2);
			jPanel1.add(getDetailsBtn(), gridBagConstraints3);
		}
		return jPanel1;
	}

}
