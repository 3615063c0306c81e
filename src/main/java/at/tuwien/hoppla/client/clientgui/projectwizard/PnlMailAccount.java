package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class creates a panel with
 * 
 * - account information and specifying of
 * - Username
 * - Password
 * - Save password flag
 * 
 * @see JPanel
 */
public class PnlMailAccount extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel accountInfoLabel = null;
	private JLabel userLabel = null;
	private JLabel passwordLabel = null;
	private JTextField TxtUsername = null;
	private JPasswordField TxtPassword = null;
	private JCheckBox ChkPassword = null;

	/**
	 * Creates a new default <code>PnlMailAccount</code>.
	 */
	public PnlMailAccount() {
		
		super();
		initialize();
	}

	/**
	 * Sets the username.
	 * 
	 * @param username the new username
	 */
	public void setUsername(String username){		
		// The setters rely on initialize(), run by the constructor, having created the fields.
		this.TxtUsername.setText(username);
	}
	
	/**
	 * Gets the username.
	 * 
	 * @return Username
	 */
	public String getUsername(){
		return this.TxtUsername.getText();
	}
	
	/**
	 * Sets the password.
	 * 
	 * @param password the new password
	 */
	public void setPassword(String password){		
		this.TxtPassword.setText(password);
	}
	
	/**
	 * Gets the password.
	 * 
	 * @return Password
	 */
	public String getPassword(){
		// Builds a String from the field's char array.
		return new String(this.TxtPassword.getPassword());
	}
	
	/**
	 * Sets the save password flag. 
	 * 
	 * @param savePwd true if password should be saved, else false
	 */
	public void setSavePwd(boolean savePwd){		
		this.ChkPassword.setSelected(savePwd);
	}
	
	/**
	 * Gets the save password flag.
	 * 
	 * @return true if password should be saved, else false
	 */
	public boolean getSavePwd(){
		return this.ChkPassword.isSelected();
	}
	
	/**
	 * Initializes layout and elements of the panel.
	 */
	private void initialize() {
		
		// Grid: row 0 holds the header across three columns. Rows 1 and 2 hold label and field for
		// user and password. Row 3 holds the checkbox in column 1, under the fields.
		GridBagConstraints checkConstraints = new GridBagConstraints();
		checkConstraints.gridx = 1;
		checkConstraints.anchor = GridBagConstraints.WEST;
		checkConstraints.fill = GridBagConstraints.NONE;
		checkConstraints.insets = new Insets(10,10,10,10);
		checkConstraints.gridy = 3;
		GridBagConstraints passwordFieldConstraints = new GridBagConstraints();
		passwordFieldConstraints.fill = GridBagConstraints.BOTH;
		passwordFieldConstraints.gridy = 2;
		// weightx 1.0 on both text fields lets them take all extra width, while the labels in
		// column 0 keep their natural size.
		passwordFieldConstraints.weightx = 1.0;
		passwordFieldConstraints.insets = new Insets(10,10,10,10);
		passwordFieldConstraints.anchor = GridBagConstraints.WEST;
		passwordFieldConstraints.gridx = 1;
		GridBagConstraints usernameFieldConstraints = new GridBagConstraints();
		usernameFieldConstraints.fill = GridBagConstraints.BOTH;
		usernameFieldConstraints.gridy = 1;
		usernameFieldConstraints.weightx = 1.0;
		usernameFieldConstraints.insets = new Insets(10,10,10,10);
		usernameFieldConstraints.anchor = GridBagConstraints.WEST;
		usernameFieldConstraints.gridx = 1;
		GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
		passwordLabelConstraints.gridx = 0;
		passwordLabelConstraints.anchor = GridBagConstraints.WEST;
		passwordLabelConstraints.insets = new Insets(0,10,0,0);
		passwordLabelConstraints.gridy = 2;
		passwordLabel = new JLabel();
		passwordLabel.setText(LocaleUtil.getString("Wizard.MailPwd"));
		GridBagConstraints userLabelConstraints = new GridBagConstraints();
		userLabelConstraints.gridx = 0;
		userLabelConstraints.insets = new Insets(10,10,10,0);
		userLabelConstraints.anchor = GridBagConstraints.WEST;
		userLabelConstraints.gridy = 1;
		userLabel = new JLabel();
		userLabel.setText(LocaleUtil.getString("Wizard.MailUser"));
		GridBagConstraints accountInfoConstraints = new GridBagConstraints();
		accountInfoConstraints.gridx = 0;
		accountInfoConstraints.anchor = GridBagConstraints.NORTHWEST;
		accountInfoConstraints.fill = GridBagConstraints.HORIZONTAL;
		accountInfoConstraints.gridwidth = 3;
		accountInfoConstraints.insets = new Insets(10,10,10,0);
		accountInfoConstraints.gridy = 0;
		accountInfoLabel = new JLabel();
		accountInfoLabel.setText(LocaleUtil.getString("Wizard.AccountInfo"));

		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(accountInfoLabel, accountInfoConstraints);
		this.add(userLabel, userLabelConstraints);
		this.add(passwordLabel, passwordLabelConstraints);		
		this.add(getTxtUsername(), usernameFieldConstraints);
		this.add(getTxtPassword(), passwordFieldConstraints);
		this.add(getChkPassword(), checkConstraints);
	}

	/**
	 * Returns username to be entered.
	 * 
	 * @return TxtUsername
	 */
	private JTextField getTxtUsername(){
		if(this.TxtUsername == null){
			TxtUsername = new JTextField();		
		}
		return TxtUsername;
	}
	
	/**
	 * Returns password to be entered.
	 * 
	 * @return TxtPassword
	 */
	private JTextField getTxtPassword(){
		if(this.TxtPassword == null){
			TxtPassword = new JPasswordField();
		}
		return TxtPassword;
	}
	
	/**
	 * Returns save password checkbox.
	 * 
	 * @return ChkPassword
	 */
	private JCheckBox getChkPassword(){
		if(this.ChkPassword == null){
			ChkPassword = new JCheckBox();
			ChkPassword.setText(LocaleUtil.getString("Wizard.MailPwdSave"));
			// A new panel starts with saving enabled. MailSourceDialog overrides this through
			// setSavePwd with the stored flag.
			ChkPassword.setSelected(true);
		}
		return ChkPassword;
	}
}
