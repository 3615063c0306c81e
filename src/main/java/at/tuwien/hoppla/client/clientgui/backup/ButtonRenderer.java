package at.tuwien.hoppla.client.clientgui.backup;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Button in the details column of the migration rules table, which leads to
 * the files of a rule, and in the configuration column of the project wizard's
 * storage table, which opens the storage's configuration dialog.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public ButtonRenderer() 
	{
		// The button must be opaque for its background to be painted inside the table cell.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) 
	{
		setText("...");
		return this;
	}
}
