/*
 * Builds a source settings page for sources configured through a Configurable: a name field, an
 * access-parameters button and a filter button, stacked in three grid rows. The access button
 * opens ConfigDialog for the Configurable given to the constructor and keeps the Property it
 * returns. The filter button opens SourceFilterDialog on the stored acquisition and ingestion
 * constraints. Callers fill and read the name, constraints and access parameters through the
 * get/set pairs, which need the widgets that the constructor creates.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.clientgui.config.ConfigDialog;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PnlSourceParametersConfig extends JPanel {

   private static final long serialVersionUID  = 1L;
   private JLabel            jLabel            = null;
   private JTextField        TxtLabel          = null;
   private JButton           BtnFilter         = null;

   private JButton           BtnAccess         = null;
   private Constraint        aConstr           = null;
   private Constraint        iConstr           = null;

   /**
    * Parent of the filter dialog, and the component the dialog is centred on.
    */
   private JDialog           owner             = null;

   /**
    * Must be non-null before the access button is clicked, because defineAccess calls it directly.
    */
   private Configurable      config            = null;
   /**
    * Null until the caller sets it or ConfigDialog returns a value. It is passed back into the
    * dialog as the starting values.
    */
   private Property          accessParameters  = null;

   

   /**
    * This is the default constructor
    */
   public PnlSourceParametersConfig(JDialog owner, Configurable c) {
      super();
      this.owner = owner;
      config = c;
      initialize();
   }

   public void setLabel(String l) {
      TxtLabel.setText(l);
   }

   public String getLabel() {
      return TxtLabel.getText();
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

   public Property getAccessParameters(){
      return accessParameters;
   }
   
   public void setAccessParameters(Property p){
      accessParameters=p;
   }
   
   /**
    * This method initializes this
    */
   private void initialize() {
      // Rows are 0 for the label and name field, 1 for the access button across both columns, and
      // 2 for the filter button across both columns with a larger bottom inset.
      this.setLayout(new GridBagLayout());
      
      jLabel = new JLabel();
      jLabel.setText(LocaleUtil.getString("Wizard.SourcesTblCol1") + ":");
      
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets=new Insets(20, 20, 15, 0);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      this.add(jLabel, gridBagConstraints);
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets=new Insets(20, 10, 15, 20);
      gridBagConstraints.gridx=1;
      gridBagConstraints.gridy=0;
      this.add(getTxtLabel(), gridBagConstraints);
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(10, 20, 15, 20);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.weightx = 1.0;
      this.add(getBtnAccessParameters(), gridBagConstraints);
      
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(10, 20, 30, 20);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy=2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.weightx = 1.0;
      this.add(getBtnFilter(), gridBagConstraints);

   }



   /**
    * This method initializes jTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getTxtLabel() {
      if (TxtLabel == null) {
         TxtLabel = new JTextField();
         TxtLabel.setPreferredSize(new java.awt.Dimension(4, 20));
      }
      return TxtLabel;
   }


   /**
    * This method initializes jButton
    * 
    * @return javax.swing.JButton
    */
   private JButton getBtnAccessParameters() {
      if (BtnAccess == null) {
         BtnAccess = new JButton();
         BtnAccess.setText(LocaleUtil.getString("Wizard.SourceAccess"));
         BtnAccess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               defineAccess();
            }
         });
      }
      return BtnAccess;
   }

   private void defineAccess() {
      // The locale is set to the JVM default each time, before the dialog opens.
      config.setLocale(java.util.Locale.getDefault());
      Property prop = ConfigDialog.showDialog(this, config, accessParameters);
      // A null result leaves the earlier parameters in place; any other result replaces them.
      if ( prop!= null ){
         accessParameters=prop;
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

      // As in PnlSourceParameters, both constraints go in with acquisition first, and nothing is
      // read back after the dialog call.
      Constraint[] c = new Constraint[] { aConstr, iConstr };
      SourceFilterDialog d = new SourceFilterDialog(owner, c);
      d.setLocationRelativeTo(owner);
      d.setVisible(true);

   }

  

}
