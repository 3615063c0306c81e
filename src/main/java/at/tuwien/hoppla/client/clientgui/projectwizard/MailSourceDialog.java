/*
 * Modal editor for one mail source. It copies the source's label, root path, both constraints and
 * its access parameters into three sub-panels, lets the user test the server settings, and on OK
 * writes the edited values back into the source. The access parameters are parsed once into mp,
 * which serves as scratch state shared by the test and OK paths. Testing hands mp to a
 * MailConnectionWorker and shows a progress dialog the user can cancel. Cancel only hides the
 * dialog and leaves the source as it was.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialog;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelEvent;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialogCancelListener;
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

public class MailSourceDialog extends JDialog implements ProgressDialogCancelListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private PnlSourceParameters PnlSource = null;
	private PnlMailServer PnlServer = null;
	private PnlMailAccount PnlAccount = null;
	private JPanel BtnPnl = null;
	private JButton BtnTest = null;
	private JButton BtnOK = null;
	private JButton BtnCancel = null;
	private Source source = null;
	private MailParameters mp = null;
	/**
	 * The current test worker; replaced on each test-button press and used by the progress
	 * dialog's cancel callback.
	 */
	private MailConnectionWorker w = null;

	public MailSourceDialog(JDialog owner, Source s) {
		super(owner,true);
		this.source = s;
		// The source must carry access parameters that MailParameters can read; the panels are
		// filled from this parsed copy, not from the source directly.
		this.mp = new MailParameters(s.getSourceAccessParameter());
		initialize();
	}

	private void initialize() {
		this.setSize(432, 639);
		this.setTitle(LocaleUtil.getString("Wizard.SourceTitle"));
		this.setContentPane(getJContentPane());
		// Enter in any field triggers OK; the lazy getter returns the same button the button panel
		// holds.
		this.getRootPane().setDefaultButton(getBtnOK());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The nested getJContentPane call returns the panel just created, because the field is
			// already non-null at that point.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getSourcePnl(), null);
			jContentPane.add(getPnlServer(), null);
			jContentPane.add(getPnlAccount(), null);
			jContentPane.add(getBtnPnl(), null);
			
			//link together panels for root folder display
			getPnlServer().setRootFolderPanel(getSourcePnl());
		}
		return jContentPane;
	}

	/**
	 * The panel is created once, but the label, root and both constraints are reloaded on each
	 * call. Constraints are copied into fresh ConstraintImpl objects with new file-type lists, so
	 * adding or removing file types in the panel leaves the source's own lists alone until ok()
	 * stores the panel's constraints. A null file-type collection becomes an empty list.
	 */
	private PnlSourceParameters getSourcePnl() {
		if (PnlSource == null) {
			PnlSource = new PnlSourceParameters(this, false);			
		}
		PnlSource.setLabel(new String(source.getLabel()));		
		
		ConstraintImpl c = new ConstraintImpl();
		
		c.setMinSize(source.getAcquisitionConstraint().getMinSize());
		c.setMaxSize(source.getAcquisitionConstraint().getMaxSize());
		c.setBefore(source.getAcquisitionConstraint().getBefore());
		c.setAfter(source.getAcquisitionConstraint().getAfter());
		
		ArrayList<Property> filetypes = null;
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
		
		return PnlSource;
	}

	private PnlMailServer getPnlServer() {
		if (PnlServer == null) {
			PnlServer = new PnlMailServer();
		}
		PnlServer.setHostname(mp.getHost());
		PnlServer.setProtocol(mp.getProtocol());
		PnlServer.setSSL(mp.isSsl());
		
		return PnlServer;
	}

	private PnlMailAccount getPnlAccount() {
		if (PnlAccount == null) {
			PnlAccount = new PnlMailAccount();
		}
		
		PnlAccount.setUsername(mp.getUsername());
		PnlAccount.setPassword(mp.getPassword());
		PnlAccount.setSavePwd(mp.isSavePassword());
			
		return PnlAccount;
	}

	private JPanel getBtnPnl() {
		if (BtnPnl == null) {
			GridBagConstraints cancelConstraints = new GridBagConstraints();
			cancelConstraints.insets = new Insets(20,10,20,0);
			cancelConstraints.anchor = GridBagConstraints.EAST;
			
			GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.insets = new Insets(20,10,20,10);
			okConstraints.anchor = GridBagConstraints.CENTER;
			
			GridBagConstraints testConstraints = new GridBagConstraints();
			testConstraints.insets = new Insets(20,0,20,10);
			testConstraints.anchor = GridBagConstraints.WEST;
										
			BtnPnl = new JPanel();
			BtnPnl.setLayout(new GridBagLayout());
			BtnPnl.add(getBtnTest(), testConstraints);
			BtnPnl.add(getBtnOK(), okConstraints);
			BtnPnl.add(getBtnCancel(), cancelConstraints);
		}
		return BtnPnl;
	}

	private JButton getBtnOK() {
		if (BtnOK == null) {
			BtnOK = new JButton();
			BtnOK.setText(LocaleUtil.getString("General.OK"));
			BtnOK.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent evt) {
					ok();	
				}
			});
		}
		return BtnOK;
	}
	
	/**
	 * Assumes the source is a SourceImpl and any existing root folder is a FolderImpl, since both
	 * are cast.
	 */
	private void ok() {
		SourceImpl s = (SourceImpl) this.source;		
		s.setLabel(PnlSource.getLabel());
		s.setAcquisitionConstraint(PnlSource.getAcqConstraint());
		s.setIngestConstraint(PnlSource.getIngConstraint());
		
		s.setRootPath(PnlSource.getRoot());
		// TODO vielleicht Pfad nicht so zerstückeln für Folderobjekt? 
		char fileSep = File.separatorChar;
		String fullPath = PnlSource.getRoot();		
		// Keeps the text after the last platform separator. With '/', "/mail/INBOX" gives "INBOX".
		// With no separator, lastIndexOf returns -1, so the whole string is used. A trailing
		// separator leaves an empty name, which becomes the label "root".
		int lastSep = fullPath.lastIndexOf(fileSep) + 1;
		String path = fullPath.substring(lastSep);
		// An existing root folder is kept and only relabelled; a new one is built from the last
		// path segment only when the source has none.
		FolderImpl f = (FolderImpl) (s.getRoot() != null ? 
				s.getRoot() : new FolderImpl(path, null));
		f.setLabel((path == null || path.isEmpty()) ? "root" : path);
		s.setRoot(f);
		
		// Must run before getParameters so the source receives the edited values, including the
		// blanked password when saving is off.
		setMailParameters();
		s.setSourceAccessParameter(mp.getParameters());
		this.setVisible(false);
		
	}
	
	/**
	 * Copies every panel field into mp. A password the user chose not to save is stored as empty,
	 * and the checkbox state is recorded too.
	 */
	private void setMailParameters(){
		mp.setRootFolder(PnlSource.getRoot());		
		mp.setHost(PnlServer.getHostname());
		mp.setProtocol(PnlServer.getProtocol());
		mp.setSsl(PnlServer.getSSL());		
		mp.setUsername(PnlAccount.getUsername());
		if (PnlAccount.getSavePwd()){
			mp.setPassword(PnlAccount.getPassword());
		}else{
			mp.setPassword("");
		}
		mp.setSavePassword(PnlAccount.getSavePwd());
	}

	private JButton getBtnTest() {
		if (BtnTest == null) {
			BtnTest = new JButton();
			BtnTest.setText(LocaleUtil.getString("Wizard.TestMailConfig"));
			BtnTest.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent evt) {
					testMailConnection();	
				}
			});
		}
		return BtnTest;
	}
	
	/**
	 * Writes the current panel values into mp first, so the test uses what the user sees, not what
	 * was last saved. The test logs in with the typed password even when it is not to be saved;
	 * ok() blanks it again before the source is written.
	 */
	private void testMailConnection() {
		setMailParameters();	
		mp.setPassword(PnlAccount.getPassword());
        
        final ProgressDialog dbProgressDialog = new ProgressDialog(this, LocaleUtil.getString("Main.Title"),
        		LocaleUtil.getString("Wizard.TestMailTitle"), true, true);
		// This dialog is told when the progress dialog's cancel is pressed, and it forwards that
		// to the worker.
		dbProgressDialog.addProgressDialogCancelListener(this);
		
		w = new MailConnectionWorker(mp, source, this);
		// The progress dialog listens to the worker's property changes, including the "done" event
		// fired in the worker's done().
		w.addPropertyChangeListener(dbProgressDialog);
		w.execute();		
		
		// Shown after execute(), so the worker has already been started before this call.
		dbProgressDialog.setVisible(true);
	}

	private JButton getBtnCancel() {
		if (BtnCancel == null) {
			BtnCancel = new JButton();
			BtnCancel.setText(LocaleUtil.getString("General.Cancel"));
			BtnCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent evt) {
					cancel();
				}
			});
		}
		return BtnCancel;
	}
	
	/**
	 * Hides the dialog without writing anything back to the source, though mp may still hold
	 * values written by a test.
	 */
	private void cancel() {
		this.setVisible(false);
	}
	
	/**
	 * cancel(true) interrupts the worker; its done() then gets a CancellationException and shows
	 * no message.
	 */
	public void progressPaneCancelPressed( ProgressDialogCancelEvent anEvent) {
		w.cancel(true);
    }
}
