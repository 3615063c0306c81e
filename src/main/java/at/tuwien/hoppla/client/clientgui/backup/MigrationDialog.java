/*
 * Shows a modal table of a migration rule's files, one row per file with a check box, the
 * version's file path, its size and its duration, and writes the check states back into the rule's
 * MigrationFile objects when OK is pressed. showDialog builds a new dialog, blocks in setVisible
 * until actionPerformed hides it, then disposes it. The Swing parts are built lazily by getters
 * that initialize() reaches through the content pane getter, so each part is built on its getter's
 * first call. Row i of the table stands for rule.getFiles().get(i), which both the tooltip and the
 * OK handler rely on.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The MigrationDialog is used for selecting the versions of a project which should be migrated for a given migration
 * rule.
 * 
 */
public class MigrationDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    /**
     * Holds the instance most recently created by showDialog; actionPerformed hides the dialog
     * through this field, so it must point at the dialog that is open.
     */
    private static MigrationDialog dialog;
    /**
     * Starts true and is only ever set to true in this class, so showDialog returns true.
     */
    private static boolean value = true;

    private JPanel pnlTable = null;

    private JPanel pnlButtons = null;

    private JButton btnOK = null;

    private JLabel jLabel = null;

    private JScrollPane jScrollPane = null;

    private JTable tblMigrations = null;

    private JButton btnSelectAll = null;

    private JButton btnDeselectAll = null;

    /**
     * Supplies the table rows and receives the selection states when OK is pressed.
     */
    private MigrationRule rule = null;

    /**
     * Creates the dialog.
     * 
     * @param owner
     *            The MainFrame of the HOPPLA-Client
     * @param rule
     *            The MigrationRule for which the files should be selected
     */
    private MigrationDialog(final Frame owner, final MigrationRule rule) {
        // The dialog is modal, which is what lets showDialog block in setVisible until the dialog
        // is hidden.
        super(owner, LocaleUtil.getString("Migration.Title"), true);
        this.rule = rule;
        initialize();
    }

    /**
     * Displays the MigrationDialog.
     * 
     * @param owner
     *            The owner component of this dialog
     * @param rule
     *            The MigrationRule for which the files should be selected
     * 
     * @return The stored dialog result, which is always true.
     */
    public static boolean showDialog(final Component owner, final MigrationRule rule) {
        // Finds the Frame that holds owner so the dialog is centred on and blocks the client
        // window.
        final Frame frame = JOptionPane.getFrameForComponent(owner);
        dialog = new MigrationDialog(frame, rule);
        // Blocks until OK hides the dialog or the window is closed; closing the window hides a
        // JDialog by default but skips the OK handler, so the MigrationFile selections stay as
        // they were.
        dialog.setVisible(true);
        dialog.dispose();
        return value;
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Fixed size; the table grows with the content pane through the weights in getPnlTable.
        setSize(748, 722);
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
            // instead of building a second one.
            this.jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            this.jContentPane.add(getPnlTable(), null);
            this.jContentPane.add(getPnlButtons(), null);
        }
        return this.jContentPane;
    }

    /**
     * This method initializes pnlTable
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlTable() {
        if (null == this.pnlTable) {
            final GridBagConstraints constraintsLabel = new GridBagConstraints();
            constraintsLabel.anchor = GridBagConstraints.WEST;
            constraintsLabel.gridx = 0;
            constraintsLabel.gridy = 0;
            constraintsLabel.fill = GridBagConstraints.HORIZONTAL;
            constraintsLabel.insets = new Insets(20, 20, 10, 0);
            final GridBagConstraints constraintsTable = new GridBagConstraints();
            constraintsTable.fill = GridBagConstraints.HORIZONTAL;
            // The table row takes all spare height, but with fill HORIZONTAL the scroll pane only
            // stretches sideways.
            constraintsTable.weighty = 1.0;
            constraintsTable.anchor = GridBagConstraints.WEST;
            constraintsTable.insets = new Insets(0, 20, 0, 20);
            constraintsTable.gridy = 1;
            constraintsTable.gridwidth = 2;
            constraintsTable.weightx = 1.0;
            this.jLabel = new JLabel();
            this.jLabel.setText(LocaleUtil.getString("Migration.Label"));
            this.pnlTable = new JPanel();
            this.pnlTable.setLayout(new GridBagLayout());
            this.pnlTable.add(this.jLabel, constraintsLabel);
            this.pnlTable.add(getJScrollPane(), constraintsTable);
        }
        return this.pnlTable;
    }

    /**
     * This method initializes pnlButtons
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlButtons() {
        if (null == this.pnlButtons) {
            final GridBagConstraints constraintsDeselectAll = new GridBagConstraints();
            constraintsDeselectAll.gridx = 1;
            constraintsDeselectAll.insets = new Insets(10, 10, 10, 10);
            constraintsDeselectAll.gridy = 0;
            final GridBagConstraints constraintsSelectAll = new GridBagConstraints();
            constraintsSelectAll.gridx = 0;
            constraintsSelectAll.insets = new Insets(10, 0, 10, 10);
            constraintsSelectAll.gridy = 0;
            final GridBagConstraints constraintsOK = new GridBagConstraints();
            constraintsOK.insets = new Insets(10, 10, 10, 10);
            constraintsOK.gridx = 2;
            // Placement follows gridx, not the order of add: Select all at 0, Deselect all at 1,
            // OK at 2.
            this.pnlButtons = new JPanel();
            this.pnlButtons.setLayout(new GridBagLayout());
            this.pnlButtons.add(getBtnOK(), constraintsOK);
            this.pnlButtons.add(getBtnSelectAll(), constraintsSelectAll);
            this.pnlButtons.add(getBtnDeselectAll(), constraintsDeselectAll);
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
            this.jScrollPane.setViewportView(getTblMigrations());
        }
        return this.jScrollPane;
    }

    /**
     * This method initializes tblMigrations
     * 
     * @return javax.swing.JTable
     */
    private JTable getTblMigrations() {
        if (null == this.tblMigrations) {
            // Model index of the version path column; the tooltip compares it after converting the
            // view column.
            final int VERSION_COLUMN = 1;
            this.tblMigrations = new JTable() {

                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText(final MouseEvent e) {
                    String tip = null;
                    final Point p = e.getPoint();
                    final int rowIndex = rowAtPoint(p);
                    final int colIndex = columnAtPoint(p);
                    // Converts the view column to the model column so the tooltip still follows
                    // the path column after the user drags columns around.
                    final int realColumnIndex = convertColumnIndexToModel(colIndex);

                    // rowIndex is -1 if the point is not over a row
                    if (rowIndex >= 0 && realColumnIndex == VERSION_COLUMN) {
                        // The view row is used directly as an index into the rule's files; this
                        // matches because rows are added in the order of getFiles() and no row
                        // sorter is set.
                        final Version v = MigrationDialog.this.rule.getFiles().get(rowIndex).getVersion();
                        tip = v.getFileRepresentation().getAbsolutePath();

                    }
                    return tip;
                }
            };
            this.tblMigrations.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            this.tblMigrations.setRowSelectionAllowed(false);
            this.tblMigrations.setFillsViewportHeight(true);
            this.tblMigrations.setModel(new DefaultTableModel(new Object[][] {}, new String[] {
                    LocaleUtil.getString("Migration.TblCheck"), LocaleUtil.getString("Migration.TblVersion"),
                    LocaleUtil.getString("Migration.TblSize"), LocaleUtil.getString("Migration.TblDuration") }) {
                private static final long serialVersionUID = 1L;
                @SuppressWarnings("rawtypes")
                Class[] types = new Class[] { Boolean.class, String.class, Integer.class, String.class };
                // Only the check box column can be edited; path, size and duration are read-only.
                boolean[] canEdit = new boolean[] { true, false, false, false };

                @SuppressWarnings("rawtypes")
                @Override
                public Class getColumnClass(final int columnIndex) {
                    return this.types[columnIndex];
                }

                @Override
                public boolean isCellEditable(final int rowIndex, final int columnIndex) {
                    return this.canEdit[columnIndex];
                }
            });

            final DefaultTableModel model = (DefaultTableModel) this.tblMigrations.getModel();

            // fill the table with the values
            for (final MigrationFile mf : this.rule.getFiles()) {
                // Each row starts from the file's current selection, so reopening the dialog shows
                // earlier choices.
                final Object[] data = new Object[] { mf.isSelected(), mf.getVersion().getFileRepresentation().getAbsolutePath(),
                        MiscUtils.getSizeAsString(this.rule.getVersionSize(mf.getVersion())),
                        MiscUtils.getDurationAsString(this.rule.getVersionDuration(mf.getVersion()).longValue()) };
                model.addRow(data);
            }

            // The widths are relative weights: with a sum of 7.2 and a preferred table width of
            // 720, the columns get 20, 400, 200 and 100 pixels.
            setPreferredColumnWidths(new double[] { 0.2, 4, 2, 1 });
        }

        return this.tblMigrations;
    }

    /**
     * Sets the preferred widths of the visible table columns.
     * 
     */
    private void setPreferredColumnWidths(final double[] percentages) {
        // Runs after the rows are added, so the preferred size reflects the filled table;
        // getTblMigrations returns the already assigned field here and does not rebuild it.
        final Dimension tableDim = getTblMigrations().getPreferredSize();

        double total = 0;
        // The array must hold at least one weight per column; only the first columnCount entries
        // count toward the total.
        for (int i = 0; i < getTblMigrations().getColumnModel().getColumnCount(); i++) {
            total += percentages[i];
        }

        for (int i = 0; i < getTblMigrations().getColumnModel().getColumnCount(); i++) {
            final TableColumn column = getTblMigrations().getColumnModel().getColumn(i);

            // Each column gets its share of the width, truncated to whole pixels, e.g. 720 * (4 /
            // 7.2) = 400.
            column.setPreferredWidth((int) (tableDim.width * (percentages[i] / total)));
        }
    }

    /**
     * This method initializes btnSelectAll
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnSelectAll() {
        if (null == this.btnSelectAll) {
            this.btnSelectAll = new JButton();
            this.btnSelectAll.setMnemonic(KeyEvent.VK_UNDEFINED);
            this.btnSelectAll.setText(LocaleUtil.getString("Backup.SelectAll"));
            this.btnSelectAll.setActionCommand("SELECT ALL");
            this.btnSelectAll.addActionListener(this);
        }
        return this.btnSelectAll;
    }

    /**
     * This method initializes btnDeselectAll
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnDeselectAll() {
        if (null == this.btnDeselectAll) {
            this.btnDeselectAll = new JButton();
            this.btnDeselectAll.setText(LocaleUtil.getString("Backup.DeselectAll"));
            this.btnDeselectAll.setActionCommand("DESELECT ALL");
            this.btnDeselectAll.addActionListener(this);
        }
        return this.btnDeselectAll;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only OK copies the check states into the MigrationFile objects; the select buttons
        // change just the table.
        if ("OK".equals(e.getActionCommand())) { //$NON-NLS-1$
            final DefaultTableModel model = (DefaultTableModel) this.tblMigrations.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                // Table row i maps to file i because the rows were added in the order of
                // getFiles().
                final MigrationFile mf = this.rule.getFiles().get(i);
                mf.setSelected((Boolean) model.getValueAt(i, 0));
            }
            MigrationDialog.value = true;
            // Hiding the modal dialog makes setVisible in showDialog return, which then disposes
            // it.
            MigrationDialog.dialog.setVisible(false);
        } else if ("SELECT ALL".equals(e.getActionCommand())) { //$NON-NLS-1$
            final DefaultTableModel model = (DefaultTableModel) this.tblMigrations.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                // Ticks every row in the table only; the choice reaches the rule's files once OK
                // is pressed.
                model.setValueAt(true, i, 0);
            }
        } else if ("DESELECT ALL".equals(e.getActionCommand())) { //$NON-NLS-1$
            final DefaultTableModel model = (DefaultTableModel) this.tblMigrations.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                model.setValueAt(false, i, 0);
            }
        }
    }
}
