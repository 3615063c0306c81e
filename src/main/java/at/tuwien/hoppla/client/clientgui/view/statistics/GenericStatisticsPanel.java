/*
 * Builds a Swing panel where the user picks an X attribute, a Y measure and an optional Z
 * attribute from three combo boxes, then draws a JFreeChart bar chart over a filtered copy of the
 * given nodes. The constructor keeps only version and migration nodes, builds the controls,
 * selects the first entry of each box and draws once; after that a chart is drawn only when the
 * draw button is pressed. drawChart picks the nested Amount, AvgFileSize or TotalSize helper by
 * the Y name. It asks that helper for a flat map per X key, or a nested map per X key and Z key,
 * and turns the map into a category dataset. Values outside the most frequent keys are merged
 * under the localized miscellaneous label, which the dataset builders add after the other keys of
 * each map. The X and Z boxes are kept from offering the same attribute by rebuilding one whenever
 * the other fires an action.
 */
package at.tuwien.hoppla.client.clientgui.view.statistics;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionAttributes;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treenodes.MigrationNode;
import at.tuwien.hoppla.client.clientgui.view.treenodes.VersionNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Panel that draws a bar chart over the version and migration nodes of a collection,
 * grouped by a selectable X attribute, an optional Z attribute and a selectable Y measure
 */
public class GenericStatisticsPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Working copy of the constructor's vector that holds only VersionNode and MigrationNode
	 * entries; the same vector is handed to each statistic helper on every draw.
	 */
	private Vector<CollectionNode> data = null;

	private JPanel jchartPnl = null;
	private JComboBox cmbX = null;
	private JComboBox cmbY = null;
	private JComboBox cmbZ = null;
	
	/**
	 * Attributes offered on the X and Z boxes, in display order; the Z box shows this list minus
	 * the current X choice, preceded by the empty entry.
	 */
	private static CollectionAttributes[] attributes = 
		{CollectionAttributes.EXTENSION,
		 CollectionAttributes.FORMAT,
		 CollectionAttributes.INGEST_DATE,
		 CollectionAttributes.MIMETYPE};
	
	/**
	 * Each helper requests X_VAL_DELIMITTER - 1 (9) most frequent X keys and Z_VAL_DELIMITTER - 1
	 * (4) most frequent Z keys; every other value is counted under the miscellaneous label, which
	 * adds one more category or series.
	 */
	private static int X_VAL_DELIMITTER = 10;
	private static int Z_VAL_DELIMITTER = 5;
	/**
	 * Sentinel for no Z attribute: it heads the Z box, the renderer shows it as blank, and
	 * drawChart and the helpers' getZValues treat it like null.
	 */
	private static CollectionAttributes empty = CollectionAttributes.LAST_VERSION;
	
	public GenericStatisticsPanel(Vector<CollectionNode> data) {
		// Copies into a new vector, so removing unsupported nodes below leaves the caller's vector
		// untouched.
		this.data = new Vector<CollectionNode>(); 
		this.data.addAll(data);
		Iterator<CollectionNode> iter = this.data.iterator();
		while (iter.hasNext()) {
			CollectionNode n = iter.next();
			// Drops every node that is neither a VersionNode nor a MigrationNode; the iterator's
			// remove is used because removing through the vector during the loop would throw
			// ConcurrentModificationException.
			if (!(n instanceof VersionNode) && !(n instanceof MigrationNode))
				iter.remove();
		}
		// initialize must run first because it creates the combo boxes and jchartPnl that the next
		// lines and drawChart use.
		initialize();
		cmbX.setSelectedIndex(0);
		cmbY.setSelectedIndex(0);
		cmbZ.setSelectedIndex(0);
		drawChart();
	}

	/**
	 * Creates the three combo boxes, the draw button and the chart area, and lays them out with
	 * GridBagLayout: all controls in row 0, columns 0 to 6, and the chart scroll pane below them
	 * across all seven columns.
	 */
	private void initialize() {
		cmbY = new JComboBox();
		cmbY.setPreferredSize(new Dimension(180, 24));
		// The Y box holds the localized names as plain strings; drawChart compares the selected
		// string with these same names to choose the helper.
		cmbY.addItem(Amount.getName());
		cmbY.addItem(AvgFileSize.getName());
		cmbY.addItem(TotalSize.getName());
		
		cmbX = new JComboBox();
		cmbX.setPreferredSize(new Dimension(180, 24));
		for (CollectionAttributes attr : attributes)
			cmbX.addItem(attr);
		// X entries are CollectionAttributes objects, so this renderer shows their localized names
		// rather than the default renderer's toString text.
		CmbBoxRenderer rx = new CmbBoxRenderer();
		cmbX.setRenderer(rx);
		// Selecting an X attribute rebuilds the Z box without that attribute.
		cmbX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmbActionPerformed(evt);
			}
		});

		cmbZ = new JComboBox();
		cmbZ.setPreferredSize(new Dimension(180, 24));
		// By now cmbX already selects its first added attribute, as a JComboBox does when items go
		// into an empty model, so the Z box starts without that attribute.
		cmbZ.addItem(empty);
		for (CollectionAttributes attr : attributes) {
			if (attr != cmbX.getSelectedItem())
				cmbZ.addItem(attr);
		}
		CmbBoxRenderer rz = new CmbBoxRenderer();
		cmbZ.setRenderer(rz);
		// Selecting a Z attribute rebuilds the X box without it; choosing the empty entry leaves
		// all attributes in X.
		cmbZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmbActionPerformed(evt);
			}
		});
		
		// Combo changes only adjust the offered choices; the chart is redrawn solely through this
		// button.
		JButton btnDraw = new JButton(LocaleUtil.getString("Statistics.DrawBarChart"));
		btnDraw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				drawChart();
			}
		});
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 0;
		this.add(new JLabel("X: "), gbc);
		// A zero left inset puts each combo box right beside its label.
		gbc.insets = new Insets(10, 0, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 1;
		this.add(cmbX, gbc);

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 2;
		this.add(new JLabel("Y: "), gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 0, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 3;
		this.add(cmbY, gbc);

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 4;
		this.add(new JLabel("Z: "), gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 0, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 5;
		gbc.anchor = GridBagConstraints.WEST;
		this.add(cmbZ, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 0;
		gbc.gridx = 6;
		gbc.anchor = GridBagConstraints.EAST;
		this.add(btnDraw, gbc);

		// jchartPnl is the container drawChart clears and refills; wrapping it in a scroll pane
		// with weight 1 in both directions lets it take all the space left below the controls.
		jchartPnl = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 1;
		gbc.gridwidth = 7;
		
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(new JScrollPane(jchartPnl), gbc);
	}
	
	/**
	 * Rebuilds whichever box did not fire the event, so it never offers the attribute just chosen
	 * in the firing box. The other box's previous selection is restored if it is still in the
	 * list; otherwise a non-editable JComboBox rejects it and keeps the first entry added, which
	 * is the empty entry for Z or the first remaining attribute for X. Example: with X = EXTENSION
	 * and Z = FORMAT, changing X to FORMAT rebuilds Z as empty, EXTENSION, INGEST_DATE, MIMETYPE,
	 * and Z falls back to empty.
	 */
	private void cmbActionPerformed(ActionEvent e) {
		JComboBox cb = (JComboBox)e.getSource();
		CollectionAttributes sel = (CollectionAttributes)cb.getSelectedItem();
		
		JComboBox cbOther = (cb == cmbX) ? cmbZ : cmbX;
		CollectionAttributes selOther = (CollectionAttributes)cbOther.getSelectedItem();
		
		cbOther.removeAllItems();
		if (cbOther == cmbZ)
			cbOther.addItem(empty);
		for (CollectionAttributes attr : attributes) {
			if (attr != sel)
				cbOther.addItem(attr);
		}
		cbOther.setSelectedItem(selOther);
	}
	
	/**
	 * Replaces the current chart with one built from the three selections. At most one of values
	 * and zValues gets filled: the flat map when Z is empty or null, the nested map otherwise.
	 */
	private void drawChart() {
		jchartPnl.removeAll();
		CollectionAttributes xTitle = (CollectionAttributes)cmbX.getSelectedItem();
		String yTitle = (String)cmbY.getSelectedItem();
		CollectionAttributes zTitle = (CollectionAttributes)cmbZ.getSelectedItem();
		
		HashMap<Object, Number> values = null;
		HashMap<Object, HashMap<Object, Number>> zValues = null; 
				
		if (yTitle.equals(Amount.getName())) {
			Amount amount = null;
			// A Z attribute other than the empty entry switches to the nested per-X, per-Z map,
			// which the dataset turns into one series per Z key.
			if (zTitle != null && zTitle != empty) {
				amount = new Amount(xTitle, zTitle, this.data);
				zValues = amount.getZValues();
			}
			else {
				amount = new Amount(xTitle, this.data);
				values = amount.getValues();
			}
		}
		else if (yTitle.equals(AvgFileSize.getName())) {
			AvgFileSize avgFileSize = null;
			if (zTitle != null && zTitle != empty) {
				avgFileSize = new AvgFileSize(xTitle, zTitle, this.data);
				zValues = avgFileSize.getZValues();
			}
			else {
				avgFileSize = new AvgFileSize(xTitle, this.data);
				values = avgFileSize.getValues();
			}
		}
		else if (yTitle.equals(TotalSize.getName())) {
			TotalSize totalSize = null;
			if (zTitle != null && zTitle != empty) {
				totalSize = new TotalSize(xTitle, zTitle, this.data);
				zValues = totalSize.getZValues();
			}
			else {
				totalSize = new TotalSize(xTitle, this.data);
				values = totalSize.getValues();
			}
		}
		
		// getDataset returns a fresh dataset even when both maps are null, and the chart is then
		// drawn with no bars.
		DefaultCategoryDataset dataset = this.getDataset(values, zValues);

		if (dataset != null) {
			// The legend flag is true only in the nested case, because the flat case has a single
			// series named by the empty string.
			JFreeChart chart = ChartFactory.createBarChart("", xTitle.getLocaleName(), 
					yTitle, dataset, PlotOrientation.VERTICAL, zValues != null, true, false);
			
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			BarRenderer renderer = (BarRenderer) plot.getRenderer();
			renderer.setDrawBarOutline(false);
			
			// Paints for series 0 to 5, each running from a standard colour to a dark shade of the
			// same hue; series from index 6 on keep the renderer's default paint.
			GradientPaint gp0 = new GradientPaint(
					0.0f, 0.0f, Color.blue, 
					0.0f, 0.0f, new Color(0, 0, 64)
					);
			GradientPaint gp1 = new GradientPaint(
					0.0f, 0.0f, Color.green, 
					0.0f, 0.0f, new Color(0, 64, 0)
					);
			GradientPaint gp2 = new GradientPaint(
					0.0f, 0.0f, Color.red, 
					0.0f, 0.0f, new Color(64, 0, 0)
					);
			GradientPaint gp3 = new GradientPaint(
					0.0f, 0.0f, Color.yellow, 
					0.0f, 0.0f, new Color(64, 64, 0)
					);
			GradientPaint gp4 = new GradientPaint(
					0.0f, 0.0f, Color.cyan, 
					0.0f, 0.0f, new Color(0, 64, 64)
					);
			GradientPaint gp5 = new GradientPaint(
					0.0f, 0.0f, Color.magenta, 
					0.0f, 0.0f, new Color(64, 0, 64)
					);
			
			renderer.setSeriesPaint(0, gp0);
			renderer.setSeriesPaint(1, gp1);
			renderer.setSeriesPaint(2, gp2);
			renderer.setSeriesPaint(3, gp3);
			renderer.setSeriesPaint(4, gp4);
			renderer.setSeriesPaint(5, gp5);
			
			CategoryAxis domainAxis = plot.getDomainAxis();
			// Tilts category labels upward by π/6, which is 30 degrees.
			domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
	
			ChartPanel chartPnl = new ChartPanel(chart, true, true, true, true, true);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			jchartPnl.add(chartPnl, gbc);
		}
		// validate lays out jchartPnl again so the removed or added chart panel is shown.
		jchartPnl.validate();
	}
	
	/**
	 * Builds the flat dataset as a single series keyed by the empty string, with one category per
	 * X key. The miscellaneous key is held back until after the loop so it is added last; since
	 * DefaultCategoryDataset keeps key insertion order, it becomes the last category. Example:
	 * {pdf=4, Miscellaneous=2, txt=3} gives pdf and txt in HashMap order, then Miscellaneous.
	 */
	private DefaultCategoryDataset getDataset(HashMap<Object, Number> values,
			HashMap<Object, HashMap<Object, Number>> zValues){
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		Object miscKey = null;
		if (values != null) {
			dataset = new DefaultCategoryDataset();
			for (Object o : values.keySet()) {
				// Comparing against the localized label matches the bucket key because the helpers
				// use that same string for it.
				if (o.equals(LocaleUtil.getString("Statistics.Miscellaneous"))) {
					miscKey = o;
					continue;
				}
				dataset.setValue(values.get(o), "", o.toString());
			}
			if (miscKey != null)
				dataset.setValue(values.get(miscKey), "", miscKey.toString());
		}
		else if (zValues != null) {
			dataset = new DefaultCategoryDataset();
			this.putZValuesIntoDataset(zValues, dataset);
		}
		return dataset;
	}

	/**
	 * Adds the nested map column by column: each outer X key becomes a category, each inner Z key
	 * a series, and the miscellaneous X column is added after all others.
	 */
	private void putZValuesIntoDataset(
			HashMap<Object, HashMap<Object, Number>> zValues,
			DefaultCategoryDataset dataset) {
		Object miscKeyX = null;
		for (Object o : zValues.keySet()) {
			if (o.equals(LocaleUtil.getString("Statistics.Miscellaneous"))) {
				miscKeyX = o;
				continue;
			}
			putListIntoDataset(zValues.get(o), dataset, o);
		}
		if (miscKeyX != null)
			putListIntoDataset(zValues.get(miscKeyX), dataset, miscKeyX);
	}

	/**
	 * Adds one X column's Z values as separate series, saving the miscellaneous Z entry for the
	 * end of this column. Row keys are registered in first-seen order across columns, so a Z key
	 * that first appears in a later column can still come after the miscellaneous series.
	 */
	private void putListIntoDataset(HashMap<Object, Number> values, DefaultCategoryDataset dataset, Object columnKey) {
		Object miscKeyZ = null;
		for (Object p : values.keySet()) {
			if (p.equals(LocaleUtil.getString("Statistics.Miscellaneous"))) {
				miscKeyZ =p ;
				continue;
			}
			dataset.setValue(values.get(p), p.toString(), columnKey.toString());
		}
		if (miscKeyZ != null)
			dataset.setValue(values.get(miscKeyZ), miscKeyZ.toString(), columnKey.toString());
	}

	/**
	 * Renders the CollectionAttributes entries of the X and Z boxes by their localized names and
	 * shows the empty sentinel as blank text. One label instance is reused for every cell, so each
	 * call resets its colours, text and font.
	 */
	private class CmbBoxRenderer extends JLabel implements ListCellRenderer  {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, 
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// JLabel is transparent by default, so without this the selection background would not
			// be painted.
			setOpaque(true);
			
			// Compares by identity with LAST_VERSION, the value held in empty, so only the
			// sentinel is shown blank.
			if (value != CollectionAttributes.LAST_VERSION)
				setText(((CollectionAttributes)value).getLocaleName());
			else
				setText("     "); // blank text keeps the row height for the empty entry
			setFont(list.getFont());

			return this;
		}
	}
	
	/**
	 * Counts nodes per X key, or per X key and Z key; nodes whose X attribute is null are skipped
	 * entirely.
	 */
	private static class Amount {
		public static String getName() {
			return LocaleUtil.getString("Statistics.Amount");
		}
	
		private CollectionAttributes attrX = null;
		private CollectionAttributes attrZ = null;
		private Vector<CollectionNode> data = null;
		
		public Amount(CollectionAttributes attr, Vector<CollectionNode> data) {
			attrX = attr;
			this.data = data;
		}
		
		public Amount(CollectionAttributes aX, CollectionAttributes aZ, Vector<CollectionNode> data) {
			attrX = aX;
			attrZ = aZ;
			this.data = data;
		}
		
		public HashMap<Object, Number> getValues() {
			if (attrX == null)
				return null;
			
			// Asks StatisticUtils for the 9 most frequent X values; any other non-null value is
			// counted under the miscellaneous label.
			List<Object> mostFrequent = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			
			HashMap<Object, Number> retVal = new HashMap<Object, Number>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o != null) {
					Object key = o;
					if (!mostFrequent.contains(o))
						key = LocaleUtil.getString("Statistics.Miscellaneous");
					// Counts are stored as Integer and read back through intValue before
					// incrementing. Example: nodes with extensions pdf, pdf, txt and one null give
					// {pdf=2, txt=1} when both are among the frequent keys.
					Integer num = 0;
					if (retVal.containsKey(key))
						num = retVal.get(key).intValue();
					num++;
					retVal.put(key, num);
				}
			}
			
			return retVal;
		}
		
		/**
		 * Returns null when no real Z attribute is set; drawChart calls this only when a real one
		 * is chosen.
		 */
		public HashMap<Object, HashMap<Object, Number>> getZValues() {
			if (attrZ == empty || attrZ == null)
				return null;
			
			List<Object> mostFrequentX = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			List<Object> mostFrequentZ = StatisticUtils.getMostFrequentKeys(attrZ, data, Z_VAL_DELIMITTER - 1);
			
			HashMap<Object, HashMap<Object, Number>> retVal = new HashMap<Object, HashMap<Object, Number>>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o == null)
					continue;
				Object key = o;
				if (!mostFrequentX.contains(o))
					key = LocaleUtil.getString("Statistics.Miscellaneous");
				
				// The inner map is fetched or created and then stored again under the X key even
				// when the node's Z value is null, so an X key can map to an empty inner map;
				// putListIntoDataset then adds no column for it.
				HashMap<Object, Number> h = null;
				if (retVal.containsKey(key))
					h = retVal.get(key);
				else
					h = new HashMap<Object, Number>();
			
				Object p = n.getAttribute(attrZ);
				if (p != null) {
					Object keyZ = p;
					if (!mostFrequentZ.contains(p))
						keyZ = LocaleUtil.getString("Statistics.Miscellaneous");
					Integer num = 0;
					if (h.containsKey(keyZ))
						num = h.get(keyZ).intValue();
					num++;
					h.put(keyZ, num);
				}
				retVal.put(key, h);
			}
			
			return retVal;
		}
	}
	
	/**
	 * Same grouping as Amount, but sums n.getSize() per key instead of counting nodes.
	 */
	private static class TotalSize {
		public static String getName() {
			return LocaleUtil.getString("Statistics.TotalSize");
		}
	
		private CollectionAttributes attrX = null;
		private CollectionAttributes attrZ = null;
		private Vector<CollectionNode> data = null;
		
		public TotalSize(CollectionAttributes attr, Vector<CollectionNode> data) {
			attrX = attr;
			this.data = data;
		}
		
		public TotalSize(CollectionAttributes aX, CollectionAttributes aZ, Vector<CollectionNode> data) {
			attrX = aX;
			attrZ = aZ;
			this.data = data;
		}
		
		public HashMap<Object, Number> getValues() {
			if (attrX == null)
				return null;
			
			List<Object> mostFrequent = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			
			HashMap<Object, Number> retVal = new HashMap<Object, Number>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o != null) {
					Object key = o;
					if (!mostFrequent.contains(o))
						key = LocaleUtil.getString("Statistics.Miscellaneous");
					// Sums accumulate as Long. Example: sizes 1000 and 2500 grouped under pdf give
					// pdf=3500.
					Long num = 0l;
					if (retVal.containsKey(key))
						num = retVal.get(key).longValue();
					num += n.getSize();
					retVal.put(key, num);
				}
			}
			
			return retVal;
		}
		
		public HashMap<Object, HashMap<Object, Number>> getZValues() {
			if (attrZ == empty || attrZ == null)
				return null;
			
			List<Object> mostFrequentX = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			List<Object> mostFrequentZ = StatisticUtils.getMostFrequentKeys(attrZ, data, Z_VAL_DELIMITTER - 1);
			
			HashMap<Object, HashMap<Object, Number>> retVal = new HashMap<Object, HashMap<Object, Number>>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o == null)
					continue;
				Object key = o;
				if (!mostFrequentX.contains(o))
					key = LocaleUtil.getString("Statistics.Miscellaneous");
				
				HashMap<Object, Number> h = null;
				if (retVal.containsKey(key))
					h = retVal.get(key);
				else
					h = new HashMap<Object, Number>();
				
				Object p = n.getAttribute(attrZ);
				if (p != null){
					Object keyZ = p;
					if (!mostFrequentZ.contains(p))
						keyZ = LocaleUtil.getString("Statistics.Miscellaneous");
					Long num = 0l;
					if (h.containsKey(keyZ))
						num = h.get(keyZ).longValue();
					num += n.getSize();
					h.put(keyZ, num);
				}
				retVal.put(key, h);
			}
			
			return retVal;
		}
	}
	
	/**
	 * Averages n.getSize() per key by keeping a count and a total per key in File objects, then
	 * converting each to its average once all nodes are read.
	 */
	private static class AvgFileSize {
		public static String getName() {
			return LocaleUtil.getString("Statistics.AvgSize");
		}
		
		/**
		 * Running count and size total for one group; the constructor already counts the first
		 * file, so a File starts with a count of one.
		 */
		private class File {
			private int fileAmount = 0;
			private long totalSize = 0;
			
			public File(long size) {
				this.increase(size);
			}
			
			public void increase(long size) {
				fileAmount++;
				totalSize += size;
			}
			
			/**
			 * Integer division truncates: sizes 100 and 101 over two files give 100, not 100.5;
			 * the guard returns 0 for a zero count.
			 */
			public long getAvgSize() {
				long avg = 0;
				if (fileAmount > 0)
					avg = totalSize / fileAmount;
				return avg;
			}
		}
	
		private CollectionAttributes attrX = null;
		private CollectionAttributes attrZ = null;
		private Vector<CollectionNode> data = null;
		
		public AvgFileSize(CollectionAttributes attr, Vector<CollectionNode> data) {
			attrX = attr;
			this.data = data;
		}
		
		public AvgFileSize(CollectionAttributes aX, CollectionAttributes aZ, Vector<CollectionNode> data) {
			attrX = aX;
			attrZ = aZ;
			this.data = data;
		}
		
		public HashMap<Object, Number> getValues() {
			if (attrX == null)
				return null;
			
			List<Object> mostFrequent = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			
			HashMap<Object, Number> retVal = new HashMap<Object, Number>();
			HashMap<Object, File> files = new HashMap<Object, File>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o != null) {
					Object key = o;
					if (!mostFrequent.contains(o))
						key = LocaleUtil.getString("Statistics.Miscellaneous");
					if (files.containsKey(key))
						files.get(key).increase(n.getSize());
					else
						files.put(key, new File(n.getSize()));
				}
			}
			for (Object o : files.keySet())
				retVal.put(o, files.get(o).getAvgSize());
			
			return retVal;
		}

		/**
		 * Unlike Amount and TotalSize, an X key is stored in fileMap only once a node with a
		 * non-null Z value is seen, so X keys without any Z values are absent from the result.
		 */
		public HashMap<Object, HashMap<Object, Number>> getZValues() {
			if (attrZ == empty || attrZ == null)
				return null;
			
			List<Object> mostFrequentX = StatisticUtils.getMostFrequentKeys(attrX, data, X_VAL_DELIMITTER - 1);
			List<Object> mostFrequentZ = StatisticUtils.getMostFrequentKeys(attrZ, data, Z_VAL_DELIMITTER - 1);
			
			HashMap<Object, HashMap<Object, Number>> retVal = new HashMap<Object, HashMap<Object, Number>>();
			HashMap<Object, HashMap<Object, File>> fileMap = new HashMap<Object, HashMap<Object, File>>();
			for (CollectionNode n : data) {
				Object o = n.getAttribute(attrX);
				if (o == null)
					continue;
				Object key = o;
				if (!mostFrequentX.contains(o))
					key = LocaleUtil.getString("Statistics.Miscellaneous");
				
				HashMap<Object, File> h = null;
				if (fileMap.containsKey(key))
					h = fileMap.get(key);
				else
					h = new HashMap<Object, File>();
			
				Object p = n.getAttribute(attrZ);
				if (p != null){
					Object keyZ = p;
					if (!mostFrequentZ.contains(p))
						keyZ = LocaleUtil.getString("Statistics.Miscellaneous");
					if (h.containsKey(keyZ))
						h.get(keyZ).increase(n.getSize());
					else
						h.put(keyZ, new File(n.getSize()));
					fileMap.put(key, h);
				}
			}
			// This second pass replaces each File with its average, giving the same nested shape
			// as the other helpers' getZValues.
			for (Object o : fileMap.keySet()) {
				HashMap<Object, Number> h = new HashMap<Object, Number>();
				for (Object p : fileMap.get(o).keySet())
					h.put(p, fileMap.get(o).get(p).getAvgSize());
				retVal.put(o, h);
			}
			
			return retVal;
		}
	}

}
