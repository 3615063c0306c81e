package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Helpers for JTables.
 */
public class TableUtils {

	/**
	 * Sets the preferred widths of the table's columns as shares of the table's
	 * preferred width. The shares are weights normalised by their sum; the array
	 * needs one entry per column.
	 */
	public static void setPreferredColumnWidths(JTable table, double[] percentages) {
		Dimension tableDim = table.getPreferredSize();
		double total = 0d;
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			total += percentages[i];
		}
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth((int) (tableDim.width * (percentages[i] / total)));
		}
	}
}
