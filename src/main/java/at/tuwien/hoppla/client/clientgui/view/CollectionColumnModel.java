package at.tuwien.hoppla.client.clientgui.view;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model of the collection views whose columns can be hidden and shown
 * again. It keeps every column, visible or not; the columns of the
 * DefaultTableColumnModel are the visible ones.
 */
public class CollectionColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	/** All columns, in the order they were added (model order). */
	private final Vector<TableColumn> allColumns = new Vector<TableColumn>();

	/**
	 * Hides or shows a column. A column that is shown is placed last when
	 * atEnd is true, else at its place in the model order among the visible
	 * columns.
	 */
	public void setColumnVisible(TableColumn column, boolean visible, boolean atEnd) {
		if (!visible) {
			super.removeColumn(column);
		} else if (!isColumnVisible(column)) {
			super.addColumn(column);
			if (!atEnd) {
				int index = 0;
				for (TableColumn c : allColumns) {
					if (c == column) {
						break;
					}
					if (isColumnVisible(c)) {
						index++;
					}
				}
				moveColumn(getColumnCount() - 1, index);
			}
		}
	}

	public boolean isColumnVisible(TableColumn column) {
		return tableColumns.contains(column);
	}

	/** The column of the given model index, visible or not; null if there is none. */
	public TableColumn getColumnByModelIndex(int modelIndex) {
		for (TableColumn column : allColumns) {
			if (column.getModelIndex() == modelIndex) {
				return column;
			}
		}
		return null;
	}

	/** The column at the given index among the visible columns, or else among all columns. */
	public TableColumn getColumn(int index, boolean onlyVisible) {
		return onlyVisible ? getColumn(index) : allColumns.elementAt(index);
	}

	@Override
	public void addColumn(TableColumn column) {
		allColumns.add(column);
		super.addColumn(column);
	}

	@Override
	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}
}
