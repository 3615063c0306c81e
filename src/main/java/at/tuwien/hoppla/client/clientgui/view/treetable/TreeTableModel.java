/*
 * Extends a Swing TreeModel with table columns, so each tree node supplies one cell value per
 * column index, with optional editing through setValueAt.
 */
package at.tuwien.hoppla.client.clientgui.view.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
	public int getColumnCount();
	public String getColumnName (int spalteIndex);
	public Class getColumnClass(int spalteIndex);
	public Object getValueAt (Object knoten, int spalteIndex);
	public boolean isCellEditable(Object knoten, int spalteIndex);
	public void setValueAt (Object wert, Object knoten, int spalteIndex);

}
