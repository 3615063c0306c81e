/*
 * Modal dialog that edits one Property against a ConfigurationDefinition of a Configurable and
 * returns the result. showDialog is the entry point: it stores the Configurable, lets the user
 * pick among several definitions through SelectConfigDialog, builds the dialog and loads the given
 * property into its ConfigPanel. It then blocks in setVisible until OK or Cancel hides the dialog.
 * Its state lives in static fields shared by every instance, so the constructor and button panel
 * read values that showDialog must set first, and a later call overwrites them. OK validates
 * through ConfigPanel.getProp and stores the result; Cancel keeps the incoming property as the
 * result.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfigDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private JPanel mainPnl = null;
    private ConfigPanel configPnl = null;
    private JPanel buttonPnl = null;
    private JLabel label = null;
    private JButton btnOK = null;
    private JButton btnCancel = null;
    private JButton btnCheckConfig = null;

    /**
     * Set by showDialog before construction; getButtonPanel reads it to decide on the check
     * button, and checkConfig validates against it.
     */
    private static Configurable c = null;
    /**
     * Result of the dialog: seeded with the incoming property by setProperty and replaced only by
     * a successful OK.
     */
    private static PropertyImpl prop = null;
    private static ConfigDialog dialog = null;
    /**
     * The constructor assigns it before getPnl, because getConfigPnl builds the attribute panel
     * from it.
     */
    private static ConfigurationDefinition config = null;

    /**
     * The true flag makes the dialog modal, which is what lets showDialog block until it is
     * hidden; the heading label shows the definition's description with a colon appended.
     */
    private ConfigDialog(Frame parentWindow, ConfigurationDefinition c) {
        super(parentWindow, true);
        config = c;
        this.setContentPane(getPnl());
        this.setTitle(config.getName());
        this.getLabel().setText(getConfigPnl().getDescription() + ":");
        pack();
    }

    public static Property showDialog(Component owner, Configurable c, Property p) {
        Frame frame = JOptionPane.getFrameForComponent(owner);

        ConfigDialog.c = c;
        ConfigurationDefinition[] configs = c.getConfigurations();
        // With several definitions the user chooses one, and a dismissed chooser (null) ends the
        // call with null; a single definition is used directly.
        if (configs.length > 1) {
            config = SelectConfigDialog.showDialog(owner, configs, c.getTypeDescription() + ": ");
            if (config == null) {
                return null;
            }
        } else {
            config = configs[0];
        }

        // Built only after c and config are set, since construction reads both.
        dialog = new ConfigDialog(frame, config);
        dialog.setLocationRelativeTo(owner);
        dialog.setProperty(p);
        // Packed again after the property's values are loaded into the editors.
        dialog.pack();
        // Returns only after ok or cancel calls setVisible(false); dispose then releases the
        // window.
        dialog.setVisible(true);
        dialog.dispose();

        // Example: after Cancel this is p itself, or null if p was null; after OK it is the newly
        // built property.
        return prop;
    }

    /**
     * The cast throws ClassCastException for a Property that is not a PropertyImpl;
     * ConfigPanel.setValues loads values only when the property's name equals the configuration
     * ID.
     */
    public void setProperty(Property p) {
        prop = (PropertyImpl) p;
        if (p != null && configPnl != null) {
            configPnl.setValues(prop);
        }
    }

    private JPanel getPnl() {
        if (mainPnl == null) {
            mainPnl = new JPanel(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(20, 20, 10, 20);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            mainPnl.add(getLabel(), gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(10, 20, 10, 20);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            mainPnl.add(getConfigPnl(), gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            gridBagConstraints.insets = new Insets(10, 20, 20, 20);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            mainPnl.add(getButtonPanel(), gridBagConstraints);
        }

        return mainPnl;
    }

    private ConfigPanel getConfigPnl() {
        if (this.configPnl == null) {
            configPnl = new ConfigPanel(config);
        }

        return configPnl;
    }

    private JPanel getButtonPanel() {
        if (this.buttonPnl == null) {
            buttonPnl = new JPanel(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(10, 10, 10, 10);
            gridBagConstraints.gridx = 0;
            buttonPnl.add(getBtnOK(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(10, 0, 10, 10);
            gridBagConstraints.gridx = 1;
            buttonPnl.add(getBtnCancel(), gridBagConstraints);

            // The check button appears only when the Configurable allows configuration checks.
            if (c.allowsCheckConfiguration()) {
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.insets = new Insets(10, 0, 10, 10);
                gridBagConstraints.gridx = 2;
                buttonPnl.add(getBtnCheckConfig(), gridBagConstraints);
            }
        }

        return buttonPnl;
    }

    private JLabel getLabel() {
        if (this.label == null) {
            label = new JLabel();
        }
        return label;
    }

    private JButton getBtnOK() {
        if (this.btnOK == null) {
            btnOK = new JButton();
            // VK_UNDEFINED leaves the button without a mnemonic key.
            btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnOK.setText(LocaleUtil.getString("General.OK"));
            // Makes Enter in the dialog trigger OK.
            this.getRootPane().setDefaultButton(btnOK);
            btnOK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    ok();
                }
            });
        }

        return btnOK;
    }

    private JButton getBtnCancel() {
        if (this.btnCancel == null) {
            btnCancel = new JButton();
            btnCancel.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnCancel.setText(LocaleUtil.getString("General.Cancel"));
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    cancel();
                }
            });
        }

        return btnCancel;
    }

    private JButton getBtnCheckConfig() {
        if (this.btnCheckConfig == null) {
            btnCheckConfig = new JButton();
            btnCheckConfig.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnCheckConfig.setText(LocaleUtil.getString("Wizard.CheckConfiguration"));
            btnCheckConfig.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    checkConfig();
                }
            });
        }

        return btnCheckConfig;
    }

    private void ok() {
        // getProp returns null when a required or cardinality-0 attribute is empty; the error then
        // names that attribute, and the dialog stays open.
        PropertyImpl newProp = (PropertyImpl) configPnl.getProp();
        if (newProp == null) {
            JOptionPane.showMessageDialog(this,
                    LocaleUtil.getString("Wizard.StorageConfigFailed") + ": " + configPnl.getFailedAttribute().getName(),
                    LocaleUtil.getString("Wizard.Step3"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        prop = newProp;
        setVisible(false);
    }

    private void cancel() {
        setVisible(false);
    }

    private void checkConfig() {
        // This local shadows the static prop, so checking never changes what the dialog returns.
        PropertyImpl prop = (PropertyImpl) configPnl.getProp();
        if (prop == null) {
            JOptionPane.showMessageDialog(this,
                    LocaleUtil.getString("Wizard.StorageConfigFailed") + ": " + configPnl.getFailedAttribute().getName(),
                    LocaleUtil.getString("Wizard.Step3"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Any exception from the check is shown with its localized message; success shows a
        // confirmation instead.
        try {
            c.checkConfiguration(prop);
            JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.ConfigOK"),
                    LocaleUtil.getString("Wizard.Step3"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), LocaleUtil.getString("Wizard.Step3"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
