/*
 * Shows a modal dialog listing the file names from a Vector of strings, with a single OK button
 * that closes it. showDialog builds a new dialog, blocks in setVisible until the dialog is hidden,
 * then disposes it and returns the stored result. The components are built lazily by getters:
 * initialize() asks for the content pane, which pulls in the list panel with its label and
 * scrolling list, and then the button panel.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog which lists the files whose migration failed.
 * 
 */
public class MigrationFailedFilesList extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the instance most recently created by showDialog; actionPerformed hides the dialog
     * through this field, so it must point at the one that is open.
     */
    private static MigrationFailedFilesList dialog;
    /**
     * Starts true and is only ever set to true, so showDialog returns true.
     */
    private static boolean value = true;

    private JPanel jContentPane = null;

    private JPanel pnlList = null;

    private JLabel lblList = null;

    private JPanel pnlButtons = null;

    private JButton btnOK = null;

    private JScrollPane jScrollPane = null;

    private JList listFiles = null;

    /**
     * The file names shown in the list, in the order of the vector.
     */
    private Vector<String> files = null;

    /**
     * Creates the dialog.
     * 
     * @param owner
     *            The MainFrame of the HOPPLA-Client
     * @param files
     *            The files whose migration failed
     */
    public MigrationFailedFilesList(final Frame owner, final Vector<String> files) {
        // Uses the same title key as the migration dialog; true makes the dialog modal so
        // showDialog can block on it.
        super(owner, LocaleUtil.getString("Migration.Title"), true);
        this.files = files;
        initialize();
    }

    /**
     * Displays the list of failed files.
     * 
     * @param owner
     *            The owner component of this dialog
     * @param files
     *            The files whose migration failed
     * 
     * @return The stored dialog result, which is always true.
     */
    public static boolean showDialog(final Component owner, final Vector<String> files) {
        final Frame frame = JOptionPane.getFrameForComponent(owner);
        dialog = new MigrationFailedFilesList(frame, files);
        // Blocks until OK hides the dialog or the user closes the window, which by default also
        // only hides a JDialog.
        dialog.setVisible(true);
        dialog.dispose();
        return value;
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Fixed size; the list grows with the dialog through the weights in getPnlList.
        setSize(600, 400);
        setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (null == this.jContentPane) {
            this.jContentPane = new JPanel();
            // The field is assigned just above, so this nested getter call returns the same panel
            // instead of building a new one.
            this.jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            this.jContentPane.add(getPnlList(), null);
            this.jContentPane.add(getPnlButtons(), null);
        }
        return this.jContentPane;
    }

    /**
     * This method initializes pnlList
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlList() {
        if (null == this.pnlList) {
            final GridBagConstraints constraintsLabel = new GridBagConstraints();
            constraintsLabel.anchor = GridBagConstraints.WEST;
            constraintsLabel.gridx = 0;
            constraintsLabel.gridy = 0;
            constraintsLabel.fill = GridBagConstraints.HORIZONTAL;
            constraintsLabel.insets = new Insets(20, 20, 10, 0);
            final GridBagConstraints constraintsList = new GridBagConstraints();
            // Unlike the migration dialog's table, the list stretches both ways and fills all
            // spare space in the panel.
            constraintsList.fill = GridBagConstraints.BOTH;
            constraintsList.weighty = 1.0;
            constraintsList.anchor = GridBagConstraints.WEST;
            constraintsList.insets = new Insets(0, 20, 0, 20);
            constraintsList.gridy = 1;
            constraintsList.gridwidth = 2;
            constraintsList.weightx = 1.0;
            this.lblList = new JLabel(LocaleUtil.getString("WFSummary.NrNotMigrated"));
            this.pnlList = new JPanel();
            this.pnlList.setLayout(new GridBagLayout());
            this.pnlList.add(this.lblList, constraintsLabel);
            this.pnlList.add(getJScrollPane(), constraintsList);
        }
        return this.pnlList;
    }

    /**
     * This method initializes pnlButtons
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlButtons() {
        if (null == this.pnlButtons) {
            final GridBagConstraints constraintsOK = new GridBagConstraints();
            constraintsOK.insets = new Insets(10, 10, 10, 10);
            // OK is the only component in its panel and the empty columns before it have no width,
            // so it ends up centred.
            constraintsOK.gridx = 2;
            this.pnlButtons = new JPanel();
            this.pnlButtons.setLayout(new GridBagLayout());
            this.pnlButtons.add(getBtnOK(), constraintsOK);
        }
        return this.pnlButtons;
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnOK() {
        if (null == this.btnOK) {
            this.btnOK = new JButton();
            this.btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
            this.btnOK.setText(LocaleUtil.getString("General.OK"));
            this.btnOK.setActionCommand("OK");
            this.btnOK.addActionListener(this);
            // Pressing Enter anywhere in the dialog fires OK.
            getRootPane().setDefaultButton(this.btnOK);
        }
        return this.btnOK;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (null == this.jScrollPane) {
            this.jScrollPane = new JScrollPane();
            this.jScrollPane.setViewportView(getListFiles());
        }
        return this.jScrollPane;
    }

    /**
     * This method initializes listFiles
     * 
     * @return javax.swing.JList
     */
    private JList getListFiles() {
        if (null == this.listFiles) {
            this.listFiles = new JList();
            // The list shows each string of the vector as one entry, in vector order.
            this.listFiles.setListData(this.files);
        }

        return this.listFiles;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) { //$NON-NLS-1$
            MigrationFailedFilesList.value = true;
            // Hiding the modal dialog makes setVisible in showDialog return, which then disposes
            // it.
            MigrationFailedFilesList.dialog.setVisible(false);
        }
    }
}
