/*
 * Builds the wizard page for a source's general settings: a name field, a root folder field with
 * an optional directory chooser button, a filter button and an optional exclude-folders button.
 * The constructor flag decides whether the chooser and exclude-folders buttons are created at all;
 * when they are not, the exclude-button logic does nothing. The root field's text drives the
 * exclude button, which is enabled only for an existing path. That check is re-run after typing,
 * after setRoot and after a chooser pick. Acquisition and ingestion constraints and the excluded
 * folder list are held here for the caller and handed to the filter and folder dialogs.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PnlSourceParameters extends JPanel {

   private static final long serialVersionUID  = 1L;
   private JLabel            jLabel            = null;
   private JTextField        TxtLabel          = null;
   private JLabel            jLabel1           = null;
   private JPanel            jPanel            = null;
   private JTextField        TxtRoot           = null;
   private JButton           BtnRoot           = null;
   private JButton           BtnFilter         = null;
   private JButton           BtnExcludeFolders = null;

   /**
    * Acquisition and ingestion constraints; filter passes them to SourceFilterDialog in that
    * order.
    */
   private Constraint        aConstr           = null;
   private Constraint        iConstr           = null;

   private JFileChooser      chooser           = null;
   private JDialog           owner             = null;

   /**
    * Set in the constructor before initialize runs, because initialize and getJPanel read it to
    * decide which buttons exist.
    */
   private boolean           createBtnRoot     = true;

   /**
    * Null until the caller sets it or the folder dialog fills it. filterFolders casts it to List,
    * so anything stored here must be a List or null.
    */
   private Collection<String> excludedFolders = null;


   /**
    * This is the default constructor
    */
   public PnlSourceParameters(JDialog owner, boolean FileChooserEnabled) {
      super();
      this.owner = owner;
      createBtnRoot = FileChooserEnabled;

      initialize();
   }

   /**
    * A null folder changes only the enabled state and leaves the text as is; PnlMailServer passes
    * null when its default-root box is unticked.
    */
   public void setRootFolder4Mail(String folder, boolean enabled) {
      if(folder != null){
         TxtRoot.setText(folder);
      }
      TxtRoot.setEnabled(enabled);
   }

   public void setLabel(String l) {
      TxtLabel.setText(l);
   }

   public String getLabel() {
      return TxtLabel.getText();
   }

   /**
    * Unlike setRootFolder4Mail, this re-evaluates the exclude-folders button for the new path.
    */
   public void setRoot(String r) {
      TxtRoot.setText(r);
      enableExcludeFolderButton();
   }

   public String getRoot() {
      return TxtRoot.getText();
   }

   public void setAcqConstraint(Constraint c) {
      this.aConstr = c;
   }

   public Constraint getAcqConstraint() {
      return aConstr;
   }

   public void setIngConstraint(Constraint c) {
      this.iConstr = c;
   }

   public Constraint getIngConstraint() {
      return iConstr;
   }

   public Collection<String> getExcludedFolders() {
      return excludedFolders;
   }

   public void setExcludedFolders(Collection<String> excludedFolders) {
      this.excludedFolders = excludedFolders;
   }

   /**
    * This method initializes this
    */
   private void initialize() {
      // Grid rows are 0 for the name label and field, 1 for the root label and root panel, 2 for
      // the filter button and 3 for the exclude-folders button when it exists. The buttons sit in
      // column 1 under the inputs.
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints6.gridy = 3;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints5.gridy = 2;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints3.gridy = 1;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.insets = new Insets(10, 10, 10, 0);
      gridBagConstraints2.gridy = 1;
      jLabel1 = new JLabel();
      jLabel1.setText(LocaleUtil.getString("Wizard.SourcesTblCol3") + ":");
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill = GridBagConstraints.BOTH;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints1.gridx = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(10, 10, 10, 0);
      gridBagConstraints.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText(LocaleUtil.getString("Wizard.SourcesTblCol1") + ":");
      this.setSize(300, 200);
      this.setLayout(new GridBagLayout());
      this.add(jLabel, gridBagConstraints);
      this.add(getTxtLabel(), gridBagConstraints1);
      this.add(jLabel1, gridBagConstraints2);
      this.add(getJPanel(), gridBagConstraints3);
      this.add(getBtnFilter(), gridBagConstraints5);
      // This must follow the root panel's add: getBtnExcludeFolders calls
      // enableExcludeFolderButton, which reads TxtRoot, and TxtRoot is created inside getJPanel.
      if (createBtnRoot) {
         this.add(getBtnExcludeFolders(), gridBagConstraints6);
      }

      // The chooser is built once with the application title and reused by every defineRoot call.
      initFileChooser(LocaleUtil.getString("Main.Title"));

   }

   /**
    * This method initializes fileChooser
    */
   private void initFileChooser(String title) {
      chooser = new JFileChooser();
      // Directories only and no all-files filter, so the picker can only return a folder.
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setDialogTitle(title);
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
   }

   /**
    * This method initializes jTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getTxtLabel() {
      if (TxtLabel == null) {
         TxtLabel = new JTextField();
         // The small preferred width keeps the field from widening the grid; the weightx set in
         // initialize stretches it across the free width.
         TxtLabel.setPreferredSize(new Dimension(4, 20));
      }
      return TxtLabel;
   }

   /**
    * This method initializes jPanel
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getJPanel() {
      if (jPanel == null) {
         // The root field takes all spare width in this nested grid. The chooser button, when
         // present, follows it with default constraints.
         GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
         gridBagConstraints4.fill = GridBagConstraints.BOTH;
         gridBagConstraints4.insets = new Insets(0, 0, 0, 0);
         gridBagConstraints4.anchor = GridBagConstraints.WEST;
         gridBagConstraints4.gridx = 1;
         gridBagConstraints4.weightx = 1.0D;

         jPanel = new JPanel();
         jPanel.setLayout(new GridBagLayout());
         jPanel.add(getTxtRoot(), gridBagConstraints4);
         if (createBtnRoot) {
            jPanel.add(getBtnRoot(), new GridBagConstraints());
         }
      }
      return jPanel;
   }

   /**
    * This method initializes jTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getTxtRoot() {
      if (TxtRoot == null) {
         TxtRoot = new JTextField();
         // Only keyReleased does work; the other two handlers are empty because the interface
         // requires them.
         TxtRoot.addKeyListener(new KeyListener(){
            @Override
            public void keyPressed(KeyEvent e){               
            }

            @Override
            public void keyReleased(KeyEvent e){            
               // Keeps the button state in step with typing (the typed character is in the text
               // by now); changes made in code go through setRoot or defineRoot instead.
               enableExcludeFolderButton();
            }

            @Override
            public void keyTyped(KeyEvent e){               
            }
         });
      }
      return TxtRoot;
   }

   /**
    * This method initializes jButton
    * 
    * @return javax.swing.JButton
    */
   private JButton getBtnRoot() {
      if (BtnRoot == null) {
         BtnRoot = new JButton();
         BtnRoot.setText("...");
         BtnRoot.setPreferredSize(new Dimension(20, 20));
         BtnRoot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               defineRoot();
            }
         });
      }
      return BtnRoot;
   }

   private void defineRoot() {
      // The chooser opens in the directory currently typed in the root field.
      chooser.setCurrentDirectory(new File(TxtRoot.getText()));
      int returnVal = chooser.showDialog(this, LocaleUtil.getString("General.Select"));
      // On cancel, the root text and the button state stay unchanged.
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         TxtRoot.setText(chooser.getSelectedFile().toString());
		 enableExcludeFolderButton();
      }
   }

   /**
    * This method initializes jButton
    * 
    * @return javax.swing.JButton
    */
   private JButton getBtnFilter() {
      if (BtnFilter == null) {
         BtnFilter = new JButton();
         BtnFilter.setText(LocaleUtil.getString("Wizard.SourceFilter"));
         BtnFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               filter();
            }
         });
      }
      return BtnFilter;
   }

   /*
    * brings up the filter dialog and filters
    */
   private void filter() {

      // Both constraint references are passed as they are, acquisition first; nothing is read back
      // from the array after the dialog call.
      Constraint[] c = new Constraint[] { aConstr, iConstr };
      SourceFilterDialog d = new SourceFilterDialog(owner, c);
      d.setLocationRelativeTo(owner);
      d.setVisible(true);

   }

   /**
    * This method initializes jButton
    * 
    * @return javax.swing.JButton
    */
   private JButton getBtnExcludeFolders() {
      if (BtnExcludeFolders == null) {
         BtnExcludeFolders = new JButton();
         BtnExcludeFolders.setText(LocaleUtil.getString("Wizard.SourceExcludeFolders") + " ...");
         BtnExcludeFolders.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               filterFolders();
            }
         });
		 // Sets the initial state from the root text at creation time. During initialize the text
		 // is still empty, so the button starts disabled.
		 enableExcludeFolderButton();
      }
      return BtnExcludeFolders;
   }

   /*
    * brings up the folder selection dialog and stores the excluded folders
    */
   private void filterFolders() {

      // The folder dialog starts from the current root text and the previous exclusions. Its
      // return value replaces the stored collection as is.
      excludedFolders = SelectFoldersDialog.showDialog(this, TxtRoot.getText(), (List<String>)excludedFolders);

   }

   /*
    * bit of a hack here.
	* if the drive/directory in the sources root does not exist, disable the exclude filter button
   */
   private void enableExcludeFolderButton(){
	   // Does nothing when the panel was built without the chooser, because the exclude button
	   // then stays null.
	   if (BtnExcludeFolders != null){
	   	   boolean enabled = false;
	   	   if (TxtRoot.getText() != null && !TxtRoot.getText().isEmpty()){
		   	   File f = new File(TxtRoot.getText());
		   	   // exists accepts a plain file as well as a directory. For example, a root text
		   	   // naming an existing folder enables the button, and a mistyped drive disables it.
		   	   if (f.exists()){
			   	   enabled = true;
			   }
	   	   }
	   	   BtnExcludeFolders.setEnabled(enabled);
	   }
   }

}
