package at.tuwien.hoppla.client.clientgui.backup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Button in the details column of the migration rules table: opens the
 * migration dialog, where the files of the row's rule are selected. The value
 * of the editor is the row index, so a listener can update that row when
 * editing stops.
 */
public class ButtonEditor extends AbstractCellEditor implements TableCellEditor 
{
	private static final long serialVersionUID = 1L;
	protected JButton button;
	private Vector<MigrationRule> rules = null;
	private int selectedRow = 0;

	public ButtonEditor(Vector<MigrationRule> rules)
	{
		this.rules = rules;
		button = new JButton();
		button.setOpaque(true);
		button.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e)
			{
				startMigrationDialog(button);
			}
		});
	}

	/**
	 * The table passes the click that starts the edit on to the button, whose
	 * action opens the migration dialog, so a single click on the details cell
	 * shows it.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		button.setText("...");
		selectedRow = row;
		return button;
	}

	private void startMigrationDialog(Component owner)
	{
		MigrationDialog.showDialog(owner, rules.get(selectedRow));
		fireEditingStopped();
	}

	public Object getCellEditorValue()
	{
		return selectedRow;
	}

	public boolean isCellEditable(EventObject anEvent) 
	{
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) 
	{
		return false;
	}
}
