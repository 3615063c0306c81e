/*
 * Modal editor for one source. It copies the source's label, root path, excluded folders and its
 * acquisition and ingest constraints into a PnlSourceParameters panel, so edits touch only the
 * copies. OK writes the panel's data back into the same source object, updates the constraints in
 * place and derives the root folder name from the last segment of the root path; Cancel only hides
 * the dialog. The casts in ok require the source and its constraints to be the Impl classes.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class HDSourceDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private PnlSourceParameters PnlSource = null;
	private JPanel BtnPanel = null;
	private JButton BtnOK = null;
	private JButton BtnCancel = null;
	private Source source = null;
	

	/**
	 * @param owner
	 *            the parent dialog
	 * @param s
	 *            the source to edit
	 */
	public HDSourceDialog(JDialog owner, Source s) {
		super(owner, true);
		source = s;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(345, 312);
		this.setTitle(LocaleUtil.getString("Wizard.SourceTitle")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		// Makes Enter trigger ok().
		this.getRootPane().setDefaultButton(getBtnOK());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The nested call returns the panel already assigned, so the BoxLayout is bound to
			// jContentPane.
			jContentPane.setLayout(new BoxLayout(getJContentPane(),
					BoxLayout.Y_AXIS));
			jContentPane.add(getPnlSource(), null);
			jContentPane.add(getBtnPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes PnlSource and fills it with copies of the source's data
	 * 
	 * @return PnlSourceParameters
	 */
	private PnlSourceParameters getPnlSource() {
		// Only the creation of the panel is lazy; the statements after this block copy the
		// source's data into the panel on every call.
		if (PnlSource == null) {
			PnlSource = new PnlSourceParameters(this, true);
		}
        // The label is copied with new String, and each constraint is rebuilt as a new
        // ConstraintImpl with its own file-type list, so panel edits leave the source alone until
        // OK. The lists are shallow copies, so the Property objects inside them are shared.
        PnlSource.setLabel(new String(source.getLabel()));
        ConstraintImpl c = new ConstraintImpl();
        c.setMinSize(source.getAcquisitionConstraint().getMinSize());
        c.setMaxSize(source.getAcquisitionConstraint().getMaxSize());
        c.setBefore(source.getAcquisitionConstraint().getBefore());
        c.setAfter(source.getAcquisitionConstraint().getAfter());
        ArrayList<Property> filetypes = null;
        // A null file-type list becomes an empty list, so the panel always receives a list.
        if (source.getAcquisitionConstraint().getFileTypes() != null) {
        	filetypes = new ArrayList<Property>(source.getAcquisitionConstraint().getFileTypes());
        } else {
        	filetypes = new ArrayList<Property>();
        }
        c.setFileTypes(filetypes);
        PnlSource.setAcqConstraint(c);
        c = new ConstraintImpl();
        c.setMinSize(source.getIngestConstraint().getMinSize());
        c.setMaxSize(source.getIngestConstraint().getMaxSize());
        c.setBefore(source.getIngestConstraint().getBefore());
        c.setAfter(source.getIngestConstraint().getAfter());
        if (source.getIngestConstraint().getFileTypes() != null) {
        	filetypes = new ArrayList<Property>(source.getIngestConstraint().getFileTypes());
        } else {
        	filetypes = new ArrayList<Property>();
        }
        c.setFileTypes(filetypes);
        PnlSource.setIngConstraint(c);
        PnlSource.setRoot(new String(source.getRootPath()));
        ArrayList<String> excludedSubFolders = null;
        // Excluded folders stay null when the source has none, so the panel then receives null
        // rather than an empty list.
        if (source.getExcludedSubFolders() != null) {
        	excludedSubFolders = new ArrayList<String>();
        	for (String s: source.getExcludedSubFolders()) {
        		excludedSubFolders.add(s);
        	}
        }
        PnlSource.setExcludedFolders(excludedSubFolders);
		return PnlSource;
	}

	/**
	 * This method initializes BtnPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBtnPanel() {
		if (BtnPanel == null) {
			GridBagConstraints btnOKConstraints = new GridBagConstraints();
			// With default grid positions, OK sits in cell 0,0 and Cancel to its right; the insets
			// leave 20 pixels above and below the buttons and 20 between them.
			btnOKConstraints.insets = new Insets(20,0,20,10);

			GridBagConstraints btnCancelConstraints = new GridBagConstraints();
			btnCancelConstraints.gridx = 1;
			btnCancelConstraints.insets = new Insets(20, 10, 20, 0);
			btnCancelConstraints.gridy = 0;

			BtnPanel = new JPanel();
			BtnPanel.setLayout(new GridBagLayout());
			BtnPanel.add(getBtnOK(), btnOKConstraints);
			BtnPanel.add(getBtnCancel(), btnCancelConstraints);
		}
		return BtnPanel;
	}

	/**
	 * This method initializes BtnOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOK() {
		if (BtnOK == null) {
			BtnOK = new JButton();
			BtnOK.setText(LocaleUtil.getString("General.OK")); //$NON-NLS-1$
			BtnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ok();
				}
			});
		}
		return BtnOK;
	}

	private void ok() {
		// Reads the panel back into the source: the label, both constraints copied into the
		// source's existing constraint objects, the root path, the root folder and the excluded
		// folders.
		SourceImpl s = (SourceImpl)source;
		s.setLabel(PnlSource.getLabel());
		updateConstraint((ConstraintImpl)PnlSource.getAcqConstraint(), (ConstraintImpl)s.getAcquisitionConstraint());
		updateConstraint((ConstraintImpl)PnlSource.getIngConstraint(), (ConstraintImpl)s.getIngestConstraint());
		s.setRootPath(PnlSource.getRoot());
		char fileSep = File.separatorChar;
		String fullPath  = PnlSource.getRoot();
		// The folder name is the text after the last platform separator. With '/' as separator,
		// /data/photos gives lastIndexOf 5, start 6 and name photos. A path without a separator
		// gives -1 + 1 = 0 and so the whole string, and a trailing separator gives an empty name.
		int lastSep = (fullPath.lastIndexOf(fileSep) + 1);
		String path = fullPath.substring(lastSep);
		// An existing root folder is reused and renamed; a new one is created only when none
		// exists, and in both cases name and label are set to the segment.
		FolderImpl f   = (FolderImpl) (s.getRoot() != null ? s.getRoot() : new FolderImpl(path, null));
		f.setName(path);
		f.setLabel(path);
		s.setRoot(f);
		s.setExcludedSubFolders(PnlSource.getExcludedFolders());
		this.setVisible(false);
	}
	
	private void updateConstraint(ConstraintImpl source, ConstraintImpl dest) {
		// File types are copied only into an existing list, which is cleared first; a destination
		// with a null list keeps null and receives no file types. Dates and size limits are always
		// overwritten.
		if (dest.getFileTypes() != null) {
			dest.getFileTypes().clear();
			dest.getFileTypes().addAll(source.getFileTypes());
		}
		dest.setAfter(source.getAfter());
		dest.setBefore(source.getBefore());
		dest.setMaxSize(source.getMaxSize());
		dest.setMinSize(source.getMinSize());
	}

	/**
	 * This method initializes BtnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (BtnCancel == null) {
			BtnCancel = new JButton();
			BtnCancel.setText(LocaleUtil.getString("General.Cancel")); //$NON-NLS-1$
			BtnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cancel();
				}
			});
		}
		return BtnCancel;
	}

	private void cancel() {
		// Hiding without writing back discards every edit, since the panel held only copies.
		this.setVisible(false);
	}

}
