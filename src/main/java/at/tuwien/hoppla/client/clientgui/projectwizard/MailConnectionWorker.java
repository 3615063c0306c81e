/*
 * Tests a mail source's server settings off the event thread and reports the result in a message
 * box. doInBackground connects and checks the root folder, turning any failure into a message that
 * names the source label and host; it returns null when both steps succeed. done then runs on the
 * event thread, signals listeners with a "done" property change and shows either that error or a
 * success note, owned by the given dialog. A cancelled run shows nothing.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.acquisition.MAILAcquisitionImpl;
import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Dialog;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MailConnectionWorker 
extends SwingWorker<String, Void>
implements ChangeListener
{
	/**
	 * Connection settings read for host, protocol, user and root folder; the worker only reads
	 * them.
	 */
	private MailParameters mp;
	Source source;
	String errorMsg = null;
	Dialog owner = null;
	
	public MailConnectionWorker(MailParameters mp, Source source, Dialog owner) {
		this.mp = mp;
		this.source = source;
		this.owner = owner;
	}
	
	@Override
	protected String doInBackground() throws Exception {
		 return testMailConnection();
	}

	@Override
	protected void done() {
		// Fired before get so a listening progress dialog hears of the end even when cancellation
		// makes this method return early.
		firePropertyChange("done", null, null);
		String errorMsg = null;
        try {
			// get returns the message built by testMailConnection, so null here means the test
			// passed.
			errorMsg = get();
		} catch (InterruptedException e) {
			errorMsg = "Source " + source.getLabel()
								  + ": Connection setup to host " + mp.getHost()
								  + " cancelled.";
		} catch (ExecutionException e) {
			errorMsg = "Source " + source.getLabel() 
								  + ": Connection setup to host " + mp.getHost() + 
								  " aborted due to " + e.getCause();
		} catch(CancellationException e) {
			return;
		}
		if (errorMsg != null){
			  JOptionPane.showMessageDialog(owner, errorMsg, LocaleUtil.getString("Wizard.TestMailTitle"), JOptionPane.ERROR_MESSAGE);
		  }else{
			  JOptionPane.showMessageDialog(owner, LocaleUtil.getString("Wizard.ConfigOK"), LocaleUtil.getString("Wizard.TestMailTitle"), JOptionPane.INFORMATION_MESSAGE);
		  }		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}
	
	/**
	 * Returns null when connecting and the root-folder check both succeed, otherwise a one-line
	 * message; exceptions never escape this method.
	 */
	private String testMailConnection() {

		String errorMsg = null;
		Store s = null;
		try {
			  s = MAILAcquisitionImpl.connectToMailServer(mp);
			  // check root folder
			  MAILAcquisitionImpl.checkMailRootFolder(mp.getRootFolder(), s);
		  }catch(FolderNotFoundException e){
			  errorMsg = "Source " + source.getLabel() + 
				            ": Root folder " + mp.getRootFolder() +
				            " does not exist on host " + mp.getHost() + ".";
		  }catch(NoSuchProviderException e){
			  errorMsg = "Source " + source.getLabel() + 
					  ": Mail provider " + mp.getHost() +
					  " does not exist.";
		  }catch(AuthenticationFailedException e){
			  errorMsg = "Source " + source.getLabel() + 
					  ": Authentication failed for mail server " + mp.getHost() +
					  ". User: " + mp.getUsername() + ".";
		  }catch (IllegalStateException e){
			  errorMsg = "Source " + source.getLabel() + 
					  ": Tried to connect to already connected mail host. Host: " + mp.getHost()
					  + ".";
		  }catch (MessagingException e){
			  errorMsg = "Source " + source.getLabel() + 
					  ": Exception during connection setup to host " + mp.getHost() +
					  ".";
			  // Follows getNextException links and appends one text per link. An
			  // UnknownHostException gets a fixed phrase, and any link that is not a
			  // MessagingException ends the walk. For example, a MessagingException whose next
			  // link is an UnknownHostException yields the generic sentence plus " Unknown mail
			  // service provider.".
			  String msgChain = "";
			  Exception chainedException = e.getNextException();
			  while (chainedException != null){
				  if (chainedException instanceof UnknownHostException){
					  msgChain = msgChain + " " + "Unknown mail service provider.";
				  }else{
					  msgChain = msgChain + " " + chainedException.getMessage();
				  }
				  if (chainedException instanceof MessagingException){
					  chainedException = ((MessagingException)chainedException).getNextException();
				  }else{
					  chainedException = null;
				  }
			  }
			  errorMsg = errorMsg+msgChain;
		  } catch (Exception e) {
			  errorMsg = "Source " + source.getLabel() + 
			  ": Exception during connection setup to host " + mp.getHost() +
			  ".";
		  }		  
		  // Reached on every path, including when connectToMailServer threw and s is still null.
		  MAILAcquisitionImpl.closeMailServerSession(s);
		  return errorMsg;
	}
	
}
