package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Model providing collection data to collection table
 */

public class CollectionTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final Vector<String> columnNames = new Vector<String>();
	private final Vector<Class<?>> columnClasses = new Vector<Class<?>>();
	private final Vector<SortOrder> columnSortOrder = new Vector<SortOrder>();
	// cache of all collection nodes
	private Vector<CollectionNode> data = new Vector<CollectionNode>();
	// cache of filtered collection nodes
	private Vector<CollectionNode> displayedData = null;
	// filter mode
	private CollectionFilter collectionFilter = null;

	/**
	 * One column per CollectionAttributes value in declaration order; a column index is always
	 * mapped back through values()[index]. Rows are flattened from cloneTree(), not from root
	 * itself.
	 */
	public CollectionTableModel(CollectionNode root) {
		super();
		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			columnNames.add(CollectionAttributes.values()[i].getLocaleName());
			columnClasses.add(CollectionAttributes.values()[i].getColumnClass());
			columnSortOrder.add(SortOrder.UNDEF);
		}
		CollectionNode clonedRoot = root.cloneTree();
		data = clonedRoot.getFlatCollection();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		// displayedData stays null until filterCollection runs; until then every row in data is
		// shown.
		return (displayedData != null) ? displayedData.size() : data.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (displayedData != null) {
			return displayedData.get(rowIndex).getAttribute(CollectionAttributes.values()[columnIndex]);
		} else {
			return data.get(rowIndex).getAttribute(CollectionAttributes.values()[columnIndex]);
		}
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses.get(column);
	}

	/**
	 * returns CollectionNode by specified row
	 * 
	 * @param index
	 * @return node at the given row
	 */

	public CollectionNode getNodeAt(int index) {
		if (displayedData != null) {
			return displayedData.get(index);
		} else {
			return data.get(index);
		}
	}

	/**
	 * Sort collection by specified column (in ascending or descending order)
	 * 
	 * @param column
	 */

	public void sortCollection(int column) {
		// UNDEF sorts with the column's comparator; after that, UP and DOWN only reverse the list.
		// Reversing is enough because the loop below resets every other column to UNDEF, so a
		// column in UP or DOWN is the one the list is currently sorted by.
		switch (columnSortOrder.get(column)) {
		case UNDEF:
			columnSortOrder.set(column, SortOrder.UP);
			Collections.sort(data, CollectionAttributes.values()[column].getComparator());
			if (displayedData != null) {
				Collections.sort(displayedData, CollectionAttributes.values()[column].getComparator());
			}
			break;
		case DOWN:
			columnSortOrder.set(column, SortOrder.UP);
			Collections.reverse(data);
			if (displayedData != null) {
				Collections.reverse(displayedData);
			}
			break;
		case UP:
			columnSortOrder.set(column, SortOrder.DOWN);
			Collections.reverse(data);
			if (displayedData != null) {
				Collections.reverse(displayedData);
			}
			break;
		default:
			break;
		}
		// A different column clicked next starts again from UNDEF and gets a full sort.
		for (int i = 0; i < columnSortOrder.size(); i++) {
			if (i != column) {
				columnSortOrder.set(i, SortOrder.UNDEF);
			}
		}
		this.fireTableDataChanged();
	}

	/**
	 * Returns current sorting state for specified column
	 * 
	 * @param column
	 * @return sort order of the column
	 */

	public SortOrder getSortedState(int column) {
		return columnSortOrder.get(column);
	}

	/**
	 * Applies filter on collection concerning versions of documents
	 * 
	 * @param vf
	 */

	public void filterVersion(CollectionFilter.VersionFilter vf) {
		// Created lazily over data; all three filter methods share this one instance.
		if (collectionFilter == null) {
			collectionFilter = new CollectionFilter(data);
		}
		// Only records the setting; displayedData changes on the next filterCollection call.
		collectionFilter.setVersionFilter(vf);
	}

	/**
	 * Applies filter on collection concerning free search
	 * 
	 * @param wildcard
	 *            string to be searched
	 */

	public void filterString(String wildcard) {
		if (collectionFilter == null) {
			collectionFilter = new CollectionFilter(data);
		}
		// Only records the search string; rows change on the next filterCollection call.
		collectionFilter.setSearchString(wildcard);
	}

	/**
	 * Applies filter on collection for attribute dependent filtering
	 * 
	 * @param filterList
	 */

	public void filterCollection(Vector<AttributeFilter> filterList) {
		if (collectionFilter == null) {
			collectionFilter = new CollectionFilter(data);
		}
		// Replaces displayedData; no table event is fired here.
		displayedData = collectionFilter.filterCollection(filterList);
	}

}
