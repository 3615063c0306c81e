package at.tuwien.hoppla.client.clientgui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Wraps a table cell editor and adds a "..." button beside it. The button
 * cancels the inline edit and calls editCell, where a subclass edits the
 * cell's value in its own way (a chooser, a dialog).
 */
public abstract class ActionTableCellEditor implements TableCellEditor, ActionListener
{
    private final TableCellEditor editor;
    private final JButton button = new JButton("...");
    private JTable table;
    private int row;
    private int column;

    public ActionTableCellEditor(TableCellEditor aEditor)
    {
	editor = aEditor;
	button.setMargin(new Insets(0, 0, 0, 0));
	button.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable aTable, Object value, boolean isSelected, int aRow,
	    int aColumn)
    {
	table = aTable;
	row = aRow;
	column = aColumn;
	JPanel panel = new JPanel(new BorderLayout());
	panel.add(editor.getTableCellEditorComponent(aTable, value, isSelected, aRow, aColumn));
	panel.add(button, BorderLayout.EAST);
	return panel;
    }

    public void actionPerformed(ActionEvent e)
    {
	editor.cancelCellEditing();
	editCell(table, row, column);
    }

    /**
     * Edits the value of the given cell.
     */
    protected abstract void editCell(JTable aTable, int aRow, int aColumn);

    public Object getCellEditorValue()
    {
	return editor.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent)
    {
	return editor.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
	return editor.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing()
    {
	return editor.stopCellEditing();
    }

    public void cancelCellEditing()
    {
	editor.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener l)
    {
	editor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
	editor.removeCellEditorListener(l);
    }
}
