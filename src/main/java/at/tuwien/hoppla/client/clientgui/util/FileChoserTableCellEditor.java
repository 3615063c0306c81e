/*
 * Edits a table cell that holds a directory path, using a file chooser that only accepts
 * directories and is reused for every edit.
 */
package at.tuwien.hoppla.client.clientgui.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FileChoserTableCellEditor extends ActionTableCellEditor
{
    private JFileChooser chooser;

    public FileChoserTableCellEditor(TableCellEditor aEditor, String aTitle)
    {
	super(aEditor);
	initFileChooser(aTitle);
    }

    /**
     * Opens the chooser at the cell's current path when one is set. The chosen directory's path is
     * written back into the table only if the user approves, so cancelling leaves the cell
     * unchanged.
     */
    protected void editCell(JTable aTable, int aRow, int aColumn)
    {
	Object value = aTable.getValueAt(aRow, aColumn);
	if (value != null)
	{
	    chooser.setCurrentDirectory(new File((String)value));

	}
	if (chooser.showDialog(aTable,
	    LocaleUtil.getString("General.Select")) == JFileChooser.APPROVE_OPTION)
	{
	    aTable.setValueAt(chooser.getSelectedFile().toString(), aRow, aColumn);
	}
    }

    private void initFileChooser(String aTitle)
    {
	chooser = new JFileChooser();
	chooser.setAcceptAllFileFilterUsed(false);
	chooser.setDialogTitle(aTitle);
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
}
