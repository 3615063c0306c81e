package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * This class provides a dialog which allows the user to filter source folders
 * according to some constraints. 
 *
 */
public class SourceFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	private AcquisitionFilterPanel acqFilterPanel = null;
	private IngestFilterPanel ingFilterPanel = null;
	
	/**
	 * Holds the caller's array itself. filterOK writes into its two elements, so the caller sees
	 * the result through the same objects, while Cancel leaves them as received.
	 */
	private Constraint[] constraints = null;
	
	
	/**
	 * Constructor
	 * @param owner owner of the dialog
	 * @param constr array of constraints, index 0 refers to acquisition, index 1 to ingest
	 */
	public SourceFilterDialog (JDialog owner, Constraint[] constr) {
		// constr must have at least two non-null elements, and both must be ConstraintImpl. The
		// panels read them during initialize and filterOK casts them.
		super(owner);
		constraints = constr;
		initialize();
		this.pack();
	}

	/**
	 * Returns the constraint selected in this dialog
	 * @return constraint which corresponds to the properties selected in this dialog
	 */
	public Constraint[] getConstraint()
	{
		return constraints;
	}
	
	private void initialize() {
		this.setContentPane(getJContentPane());
		// Pressing Enter in the dialog triggers filterOK.
		this.getRootPane().setDefaultButton(getBtnOK());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The nested getJContentPane() returns the panel just assigned, because the field is
			// already set. BoxLayout needs its target container here.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(Box.createRigidArea(new Dimension(0,20)));
			jContentPane.add(getAcqSourceFilterPanel());
			jContentPane.add(Box.createRigidArea(new Dimension(0,20)));
			jContentPane.add(getIngSourceFilterPanel());
			jContentPane.add(new JSeparator());
			jContentPane.add(getButtonPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * Generates the source filter panel for the acquisition stage
	 * @return source filter panel for acquisition
	 */
	private SourceFilterPanel getAcqSourceFilterPanel() {
		if (acqFilterPanel == null){
			// The panel is built from the caller's constraint, so its spinners and date pickers
			// start with those values. It then works on the copy below, so size and date edits
			// reach the caller only in filterOK. The file-type collection is handed over by
			// reference, not copied here.
			acqFilterPanel = new AcquisitionFilterPanel(constraints[0], LocaleUtil.getString("Wizard.SourceFilterAcq"));
		}
		
		ConstraintImpl c = new ConstraintImpl();
		c.setMinSize(constraints[0].getMinSize());
		c.setMaxSize(constraints[0].getMaxSize());
		c.setBefore(constraints[0].getBefore());
		c.setAfter(constraints[0].getAfter());
		c.setFileTypes(constraints[0].getFileTypes());
		
		acqFilterPanel.setConstraint(c);
		
		return acqFilterPanel;
	}
	
	/**
	 * Generates the source filter panel for the ingest stage
	 * @return source filter panel for ingest
	 */
	private SourceFilterPanel getIngSourceFilterPanel() {
		 // Same scheme as the acquisition panel, using index 1.
		 if (ingFilterPanel == null){			
			 ingFilterPanel = new IngestFilterPanel(constraints[1], LocaleUtil.getString("Wizard.SourceFilterIng"));
		 }
		 
		 ConstraintImpl c = new ConstraintImpl();
		 c.setMinSize(constraints[1].getMinSize());
		 c.setMaxSize(constraints[1].getMaxSize());
		 c.setBefore(constraints[1].getBefore());
		 c.setAfter(constraints[1].getAfter());
		 c.setFileTypes(constraints[1].getFileTypes());
		 
		 ingFilterPanel.setConstraint(c);
		
		return ingFilterPanel;
	}
	
	/**
	 * Initializes buttons
	 */
	private JPanel getButtonPanel() {

		if (buttonPanel == null) {
			GridBagConstraints gbcCancel = new GridBagConstraints();
			gbcCancel.gridx = 1;
			gbcCancel.insets = new Insets(30, 30, 30, 0);
			gbcCancel.gridy = 0;
			GridBagConstraints gbcOK = new GridBagConstraints();
			gbcOK.gridx = 0;
			// OK sits left of Cancel. The inner insets of 30 on each side leave a 60 pixel gap
			// between them.
			gbcOK.insets = new Insets(30, 0, 30, 30);
			gbcOK.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getBtnOK(), gbcOK);
			buttonPanel.add(getBtnCancel(), gbcCancel);
		}
		return buttonPanel;
	}
	
	/**
	 * Initializes the OK button
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setText(LocaleUtil.getString("General.OK"));
			btnOK.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					filterOK();
				}
			});
	
		}
		return btnOK;
	}

	/**
	 * Initializes the cancel button
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(LocaleUtil.getString("General.Cancel"));
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					filterCancel();
				}
			});
		}
		return btnCancel;
	}
	
	/**
	 * Listener for "OK" button.
	 * Writes the selected constraints for each stage into the constraint-objects.
	 */
	private void filterOK()
	{
		// Each getConstraint() call first copies the panel's spinners and dates into its working
		// constraint and drops file-type properties with no values. The results are then written
		// field by field into the caller's objects.
		ConstraintImpl c = (ConstraintImpl) (constraints[0]);
		
		c.setMinSize(acqFilterPanel.getConstraint().getMinSize());
		c.setMaxSize(acqFilterPanel.getConstraint().getMaxSize());
		c.setBefore(acqFilterPanel.getConstraint().getBefore());
		c.setAfter(acqFilterPanel.getConstraint().getAfter());
		c.setFileTypes(acqFilterPanel.getConstraint().getFileTypes());

		c = (ConstraintImpl) (constraints[1]);
		
		c.setMinSize(ingFilterPanel.getConstraint().getMinSize());
		c.setMaxSize(ingFilterPanel.getConstraint().getMaxSize());
		c.setBefore(ingFilterPanel.getConstraint().getBefore());
		c.setAfter(ingFilterPanel.getConstraint().getAfter());
		c.setFileTypes(ingFilterPanel.getConstraint().getFileTypes());
		
		// The dialog is only hidden, not disposed, so getConstraint can still be read afterwards.
		this.setVisible(false);
	}
	
	/**
	 * Listener for "Cancel" button.
	 * Closes the dialog without further actions.
	 */
	private void filterCancel()
	{
		// Nothing is written back, so the caller's constraints keep the values passed in.
		this.setVisible(false);
	}
}
