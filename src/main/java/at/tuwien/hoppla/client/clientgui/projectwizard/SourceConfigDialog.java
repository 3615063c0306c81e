/*
 * Shows a modal dialog for editing one source's label, access parameters, acquisition constraint
 * and ingest constraint through a PnlSourceParametersConfig panel built with the given
 * Configurable. During construction, getSourcePnl loads the source's values into the panel,
 * wrapping both constraints in fresh ConstraintImpl objects with new file-type lists, so the panel
 * never edits the source's own constraint objects. Only OK writes the panel's values back into the
 * source, which it casts to SourceImpl, and sets the root path to "/"; Cancel only hides the
 * dialog. Because the dialog is modal, the caller's setVisible(true) returns once either button
 * hides it.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelEvent;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelListener;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SourceConfigDialog extends JDialog implements ProgressDialogCancelListener {	

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	
	private PnlSourceParametersConfig PnlSource = null;
	
	private JPanel BtnPnl = null;
	private JButton BtnOK = null;
	private JButton BtnCancel = null;
	
	/**
	 * The source being edited. ok() casts it to SourceImpl, so it must be one, and getSourcePnl
	 * needs a non-null label and both constraints to be non-null.
	 */
	private Source source = null;
	/**
	 * Handed unchanged to the parameter panel's constructor.
	 */
	private Configurable config = null;
	
	public SourceConfigDialog(JDialog owner, Source s, Configurable c) {
		// Passing true makes the dialog modal, so setVisible(true) blocks its caller until ok() or
		// cancel() hides it.
		super(owner, true);
		this.source = s;
		this.config = c;
		initialize();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setSize(432, 639);
        this.setTitle(LocaleUtil.getString("Wizard.SourceTitle"));
        this.setContentPane(getJContentPane());
        // Pressing Enter anywhere in the dialog triggers OK and with it ok().
        this.getRootPane().setDefaultButton(getBtnOK());
        // pack() resizes the window to the preferred size of its content.
        this.pack();
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			// The nested getJContentPane() call returns the panel just created, because the field
			// is already non-null at this point.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getSourcePnl(), null);
			jContentPane.add(new JSeparator(), null);
			jContentPane.add(getBtnPnl(), null);
		}
		return jContentPane;
	}
	
	private PnlSourceParametersConfig getSourcePnl() {
		if(PnlSource == null) {
			PnlSource = new PnlSourceParametersConfig(this, this.config);
		}
		
		// This runs on every call, not only when the panel is created, and reloads the panel from
		// the source; a null label or a null constraint throws NullPointerException here or below.
		PnlSource.setAccessParameters(source.getSourceAccessParameter());
		
		PnlSource.setLabel(new String(source.getLabel()));
		
		ConstraintImpl c = new ConstraintImpl();
		c.setMinSize(source.getAcquisitionConstraint().getMinSize());
		c.setMaxSize(source.getAcquisitionConstraint().getMaxSize());
		c.setBefore(source.getAcquisitionConstraint().getBefore());
		c.setAfter(source.getAcquisitionConstraint().getAfter());
		ArrayList<Property> filetypes = null;
		// A null file-type collection becomes an empty list, so the panel always receives a list;
		// a source added by the wizard with setFileTypes(null) therefore arrives here as [].
		if(source.getAcquisitionConstraint().getFileTypes() != null) {
			filetypes = new ArrayList<Property>(source.getAcquisitionConstraint().getFileTypes());
		} else {
			filetypes = new ArrayList<Property>();
		}
		c.setFileTypes(filetypes);
		PnlSource.setAcqConstraint(c);
		
		// The ingest constraint is copied the same way into a second, separate ConstraintImpl.
		c = new ConstraintImpl();
		c.setMinSize(source.getIngestConstraint().getMinSize());
		c.setMaxSize(source.getIngestConstraint().getMaxSize());
		c.setBefore(source.getIngestConstraint().getBefore());
		c.setAfter(source.getIngestConstraint().getAfter());
		if(source.getIngestConstraint().getFileTypes() != null) {
			filetypes = new ArrayList<Property>(source.getIngestConstraint().getFileTypes());
		} else {
			filetypes = new ArrayList<Property>();
		}
		c.setFileTypes(filetypes);
		PnlSource.setIngConstraint(c);
		
		return PnlSource;
	}
		
	private JPanel getBtnPnl() {
		if(BtnPnl == null) {
			GridBagConstraints gridBagConstraints = null;
			BtnPnl = new JPanel();
			BtnPnl.setLayout(new GridBagLayout());
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(20, 40, 20, 10);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			BtnPnl.add(getBtnOK(), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(20, 10, 20, 40);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			BtnPnl.add(getBtnCancel(), gridBagConstraints);
		}
		return BtnPnl;
	}
	
	private JButton getBtnOK() {
		if(BtnOK == null) {
			BtnOK = new JButton();
			BtnOK.setText(LocaleUtil.getString("General.OK"));
			
			BtnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ok();
				}
			});
		}
		return BtnOK;
	}
	private void ok() {
		// Reached only through the OK button; it copies the panel's current values into the
		// source.
		SourceImpl s = (SourceImpl) source;
		
		s.setLabel(PnlSource.getLabel());
		
		s.setAcquisitionConstraint(PnlSource.getAcqConstraint());
		s.setIngestConstraint(PnlSource.getIngConstraint());
		s.setSourceAccessParameter(PnlSource.getAccessParameters());
		// The SSH acquisition keeps the source's files in its root folder "/", below a folder of
		// the host, so the root path is "/" rather than the wizard's default for new sources.
		s.setRootPath("/");
		// Hiding the dialog ends the modal loop and returns control to whoever called
		// setVisible(true).
		this.setVisible(false);
	}
	
	private JButton getBtnCancel() {
		if(BtnCancel == null) {
			BtnCancel = new JButton();
			BtnCancel.setText(LocaleUtil.getString("General.Cancel"));
			
			BtnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cancel();
				}
			});
		}
		return BtnCancel;
	}
	private void cancel() {
		// Nothing is written back to the source on this path.
		this.setVisible(false);
	}
	
	public void progressPaneCancelPressed(ProgressDialogCancelEvent anEvent) {
		// Nothing to do!
	}
}
