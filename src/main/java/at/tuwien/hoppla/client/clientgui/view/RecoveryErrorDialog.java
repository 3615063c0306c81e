/*
 * Builds a modal dialog listing the names of files whose recovery failed, with an error icon, a
 * message and an OK button. showDialog creates a new instance and stores it in a static field. It
 * then blocks in setVisible until OK hides the dialog, disposes it, and returns the static flag.
 * The components are built lazily by getters, each creating its part once and caching it in a
 * field. The chain starts from initialize through the content pane.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Displays list of failed recoveries.
 *
 */
public class RecoveryErrorDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * This holds the instance most recently created by showDialog. actionPerformed hides this one,
     * not necessarily the dialog whose button was pressed.
     */
    private static RecoveryErrorDialog dialog = null;
    /**
     * The flag starts true and the shown code only ever assigns true, so showDialog returns true.
     */
    private static boolean value = true;
    
    private JPanel jContentPane = null;
    private JPanel pnlList = null;
    private JLabel lblList = null;
    private JPanel pnlButtons = null;
    private JButton btnOK = null;
    private JScrollPane jScrollPane = null;
    private JList listFiles = null;
    
    private Collection<String> files = null;

    public RecoveryErrorDialog(Frame frame, Collection<String> files) {
        // The last argument makes the dialog modal, which is what lets showDialog wait in
        // setVisible.
        super(frame, LocaleUtil.getString("View.RecoveryTitle"), true);
        this.files = files;
        // files must be assigned before initialize, because getListFiles reads it while the
        // components are built.
        initialize();
        pack();
    }

    public static boolean showDialog(Component uiComponent, Collection<String> files) {
        Frame frame = JOptionPane.getFrameForComponent(uiComponent);
        dialog = new RecoveryErrorDialog(frame,files);
        dialog.setLocationRelativeTo(uiComponent);
        // This call blocks until the dialog is hidden by the OK handler.
        dialog.setVisible(true);
        // Disposing releases the window's resources. A later call builds a new instance.
        dialog.dispose();
        return value;
    }

    private void initialize(){
        setContentPane(getJContentPane());
    }

    private JPanel getJContentPane(){
        if(jContentPane == null){
            jContentPane = new JPanel();
            // jContentPane is already assigned at this point, so the inner getter call just
            // returns the new panel for BoxLayout.
            jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            jContentPane.add(getPnlList(), null);
            jContentPane.add(getPnlButtons(), null);        
        }
        return jContentPane;
    }

    private JPanel getPnlList()  {
        if (pnlList == null) {
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            // The label sits in cell (0,0) with 20-pixel margins on the top, left and bottom.
            gridBagConstraints5.insets = new Insets(20, 20, 20, 0);
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.weighty = 1.0;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.insets = new Insets(0, 20, 0, 20);
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.gridwidth = 2;
            // Full weights with BOTH fill let the file list grow in both directions when the
            // dialog is resized.
            gridBagConstraints4.weightx = 1.0;
            lblList = new JLabel(LocaleUtil.getString("View.RecoveryError"));
            lblList.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
            pnlList = new JPanel();
            pnlList.setLayout(new GridBagLayout());
            pnlList.add(lblList, gridBagConstraints5);
            pnlList.add(getJScrollPane(), gridBagConstraints4);
        }
        return pnlList;
    }
    
    private JPanel getPnlButtons()  {
        if (pnlButtons == null) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(10, 10, 10, 10);
            gridBagConstraints.gridx = 2;
            pnlButtons = new JPanel();
            pnlButtons.setLayout(new GridBagLayout());
            pnlButtons.add(getBtnOK(), gridBagConstraints);
        }
        return pnlButtons;
    }

    private JButton getBtnOK()  {
        if (btnOK == null) {
            btnOK = new JButton();
            // VK_UNDEFINED leaves the button without a mnemonic key.
            btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnOK.setText(LocaleUtil.getString("General.OK"));
            btnOK.setActionCommand("OK");
            btnOK.addActionListener(this);
            // As the root pane's default button, OK is triggered by pressing Enter anywhere in the
            // dialog.
            getRootPane().setDefaultButton(btnOK);
        }
        return btnOK;
    }

    private JScrollPane getJScrollPane()  {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getListFiles());
        }
        return jScrollPane;
    }

    private JList getListFiles()  {
        if (listFiles == null) {
            listFiles = new JList();
            // files must be non-null. The entries appear in the collection's iteration order.
            listFiles.setListData(files.toArray());
        }
        return listFiles;
    }

    public void actionPerformed(ActionEvent e) {
        if("OK".equals(e.getActionCommand()))
        {
            value = true;
            // Hiding the modal dialog returns control to showDialog, which then disposes it.
            dialog.setVisible(false);
        }
    }
}
