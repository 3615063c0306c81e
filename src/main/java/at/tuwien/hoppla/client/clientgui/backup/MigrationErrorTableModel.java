/*
 * Serves a three-column table of migration errors with rule name, failure count and an empty Files
 * cell, built from MigrationErrorRow objects set through setRows. setRows must be called before a
 * table asks for the row count, because getRowCount reads the size of rows.
 */
package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Represents the table model for migration errors displayed in the summary panel.
 * 
 */
public class MigrationErrorTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private static String[] ColumnNames = { LocaleUtil.getString("WFSummary.Rule"),
            LocaleUtil.getString("WFSummary.Amount"), LocaleUtil.getString("WFSummary.Files"), };

    public static int RULE_COLUMN = 0;
    public static int AMOUNT_COLUMN = 1;
    public static int FILES_COLUMN = 2;

    private Vector<MigrationErrorRow> rows;

    public Vector<MigrationErrorRow> getRows() {
        return this.rows;
    }

    public void setRows(final Vector<MigrationErrorRow> rows) {
        this.rows = rows;
        // Tells attached tables to reread every cell and the row count.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return MigrationErrorTableModel.ColumnNames.length;
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        Object retVal = null;

        if (columnIndex == MigrationErrorTableModel.RULE_COLUMN) {
            retVal = this.rows.get(rowIndex).getRule().getName();
        } else if (columnIndex == MigrationErrorTableModel.AMOUNT_COLUMN) {
            retVal = this.rows.get(rowIndex).getAmount();
        } else if (columnIndex == MigrationErrorTableModel.FILES_COLUMN) {
            // The Files cell holds no text; its content depends on whatever renderer or editor the
            // table uses.
            retVal = ""; //$NON-NLS-1$
        }

        return retVal;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getColumnClass(final int columnIndex) {
        Class retVal = null;
        // Every column reports String, whatever value getValueAt returns.
        retVal = String.class;
        return retVal;
    }

    @Override
    public String getColumnName(final int col) {
        return ColumnNames[col];
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the Files column is editable, so only its cells ever get an editor.
        if (columnIndex == MigrationErrorTableModel.FILES_COLUMN) {
            return true;
        }
        return false;
    }

}
