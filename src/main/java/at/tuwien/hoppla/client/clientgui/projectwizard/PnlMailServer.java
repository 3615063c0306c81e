/*
 * Builds the wizard page where a mail source's server is entered: a host name field, an imap/pop3
 * protocol combo, an SSL checkbox and a default-root checkbox, laid out in five grid rows. Callers
 * read and write the fields through the public get/set pairs, which need the widgets that the
 * constructor creates through initialize. When a PnlSourceParameters is linked with
 * setRootFolderPanel, protocol and checkbox changes push a root folder text and an enabled state
 * into it. Without that link, only this panel's own checkbox changes. The combo starts on imap,
 * its first item, with the default-root box enabled and clear.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PnlMailServer extends JPanel {

   private static final long serialVersionUID = 1L;
   private JLabel           jLabel             = null;
   private JLabel           jLabel1            = null;
   private JComboBox        CmbProtocol        = null;
   /**
    * Order matters: the first entry becomes the combo's initial selection, and the item listener
    * compares events against these very literals.
    */
   private String[]         protocols          = { "imap", "pop3" };

   private JLabel           jLabel2            = null;
   private JTextField       TxtHostname        = null;

   private JCheckBox        ChkSSL             = null;
   private JCheckBox        ChkDefRoot         = null;
   /**
    * Optional link to the source panel whose root folder field follows the protocol and
    * default-root choices. It stays null until setRootFolderPanel is called, and every use checks
    * for that.
    */
   private PnlSourceParameters rootFolderPanel = null;

   /**
    * This is the default constructor
    */
   public PnlMailServer() {
      super();
      initialize();
   }

   public void setHostname(String host) {
      TxtHostname.setText(host);
   }

   public String getHostname() {
      return TxtHostname.getText();
   }

   /**
    * Selection matches by equals, so a value outside protocols leaves the current choice in place.
    * A real change fires the item listener, which updates the root folder panel and the
    * default-root box.
    */
   public void setProtocol(String prot) {
      CmbProtocol.setSelectedItem(prot);
   }

   /**
    * The combo is not editable, so the result is always one of the protocols literals.
    */
   public String getProtocol() {
      return (String) CmbProtocol.getSelectedItem();
   }

   public void setSSL(boolean b) {
      ChkSSL.setSelected(b);
   }

   public boolean getSSL() {
      return ChkSSL.isSelected();
   }

   /**
    * Only stores the reference; the linked panel's root field is not adjusted until the next
    * protocol or checkbox change.
    */
   public void setRootFolderPanel(PnlSourceParameters rootFolderPanel) {
      this.rootFolderPanel = rootFolderPanel;
   }

   /**
    * This method initializes this
    */
   private void initialize() {
      // Grid rows are 0 for the info text across both columns, 1 for the host name, 2 for the
      // protocol, 3 for the SSL box and 4 for the default-root box, with the checkboxes in column
      // 1 under the inputs. Placement comes from gridy, not from the order of the add calls below.
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.insets = new Insets(0, 10, 10, 0);
      gridBagConstraints5.anchor = GridBagConstraints.WEST;
      gridBagConstraints5.gridy = 4;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.insets = new Insets(10, 10, 10, 0);
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.gridy = 3;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.fill = GridBagConstraints.BOTH;
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.insets = new Insets(0, 10, 10, 10);
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridx = 1;
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 0;
      gridBagConstraints21.insets = new Insets(0, 10, 10, 0);
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.gridy = 1;
      jLabel2 = new JLabel();
      jLabel2.setText(LocaleUtil.getString("Wizard.MailServerName"));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.BOTH;
      gridBagConstraints2.gridy = 2;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.gridx = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridy = 2;
      jLabel1 = new JLabel();
      jLabel1.setText(LocaleUtil.getString("Wizard.MailProtocol"));
      jLabel1.setVerticalAlignment(SwingConstants.BOTTOM);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(10, 10, 20, 0);
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText(LocaleUtil.getString("Wizard.MailServerInfo"));
      this.setSize(300, 200);
      this.setLayout(new GridBagLayout());
      this.add(jLabel, gridBagConstraints);
      this.add(jLabel1, gridBagConstraints1);
      this.add(getCmbProtocol(), gridBagConstraints2);
      this.add(jLabel2, gridBagConstraints21);
      this.add(getTxtHostname(), gridBagConstraints3);
      this.add(getChkSSL(), gridBagConstraints4);
      this.add(getChkDefRoot(), gridBagConstraints5);

   }

   /**
    * This method initializes jComboBox
    * 
    * @return javax.swing.JComboBox
    */
   private JComboBox getCmbProtocol() {
      if (CmbProtocol == null) {
         CmbProtocol = new JComboBox();
         for (String s : protocols) {
            CmbProtocol.addItem(s);
            CmbProtocol.setEditable(false);
         }
         // The listener is attached after the items are added, so filling the combo fires no
         // events. There is no check of the state change: switching from imap to pop3 runs the
         // imap branch on deselection and then the pop3 branch on selection, so the new protocol's
         // settings win.
         CmbProtocol.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
               // The identity comparison matches because the event carries the combo's own
               // element, which is the literal from protocols.
               if (evt.getItem() == "imap") {
                  if (rootFolderPanel != null) {
                     // For imap, the root folder is cleared and made editable, and the
                     // default-root box is offered unticked. setSelected fires no action event, so
                     // ChkDefRoot's own listener does not run here.
                     rootFolderPanel.setRootFolder4Mail("", true);
                  }
                  getChkDefRoot().setEnabled(true);
                  getChkDefRoot().setSelected(false);
               }
               else if (evt.getItem() == "pop3") {
                  if (rootFolderPanel != null) {
                     // For pop3, the root is fixed to INBOX and locked, and default-root is forced
                     // on and greyed so the user cannot change it.
                     rootFolderPanel.setRootFolder4Mail("INBOX", false);
                  }
                  getChkDefRoot().setEnabled(false);
                  getChkDefRoot().setSelected(true);
               }
            }
         });
      }
      return CmbProtocol;
   }

   /**
    * This method initializes jTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getTxtHostname() {
      if (TxtHostname == null) {
         TxtHostname = new JTextField();
      }
      return TxtHostname;
   }

   /**
    * This method initializes jCheckBox
    * 
    * @return javax.swing.JCheckBox
    */
   private JCheckBox getChkSSL() {
      if (ChkSSL == null) {
         ChkSSL = new JCheckBox();
         ChkSSL.setText(LocaleUtil.getString("Wizard.MailSSL"));
         ChkSSL.setSelected(false);
      }
      return ChkSSL;
   }

   /**
    * This method initializes jCheckBox
    * 
    * @return javax.swing.JCheckBox
    */
   private JCheckBox getChkDefRoot() {
      if (ChkDefRoot == null) {
         ChkDefRoot = new JCheckBox();
         ChkDefRoot.setText(LocaleUtil.getString("Wizard.MailDefRoot"));
         ChkDefRoot.setSelected(false);
         ChkDefRoot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               // Runs only on user clicks. Ticked blanks and locks the root folder. Unticked keeps
               // the text already there, because null means no change, and unlocks the field for
               // editing.
               if (ChkDefRoot.isSelected()) {
                  if (rootFolderPanel != null) {
                     rootFolderPanel.setRootFolder4Mail("", false);
                  }
               }
               else {
                  if (rootFolderPanel != null) {
                     rootFolderPanel.setRootFolder4Mail(null, true);
                  }
               }

            }
         });
      }
      return ChkDefRoot;
   }

}
