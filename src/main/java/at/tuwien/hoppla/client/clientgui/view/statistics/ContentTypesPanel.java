package at.tuwien.hoppla.client.clientgui.view.statistics;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionAttributes;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treenodes.ElementNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class ContentTypesPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/** The attributes for which the amount of collection nodes is counted. */
	private static CollectionAttributes[] attributes = {
			CollectionAttributes.EXTENSION,
			CollectionAttributes.FORMAT,
			CollectionAttributes.MIMETYPE}; 
	
	/** The colors for the diagrams. */
	private static Color[] colors = new Color[] {
			Color.blue,
			Color.green,
			Color.red,
			Color.gray,
			Color.yellow,
			Color.cyan,
			Color.lightGray,
			Color.magenta,
			Color.darkGray,
			Color.orange};
	
	/** The vector with all collection node data ({@link ElementNode}). */
	private Vector<CollectionNode> data = null;
	
	/** The panel with the piechart. */
	private JPanel jchartPnl = null;
	
	/** The combo box with the shown attributes. */
	private JComboBox cmb = null;

	/**
	 * Creates the panel which shows statistical data.
	 * 
	 * @param data the collection data.
	 */
	public ContentTypesPanel(Vector<CollectionNode> data) {
		super();
		
		// Works on a copy, so removing non-element nodes leaves the caller's vector unchanged.
		this.data = new Vector<CollectionNode>();
		this.data.addAll(data);
		Iterator<CollectionNode> iter = this.data.iterator();
		while (iter.hasNext()) {
			CollectionNode node = iter.next();
			if (!(node instanceof ElementNode)) {
				iter.remove();
			}
		}
		
		initialize();
		// Must run after initialize(), which creates jchartPnl.
		createPieChart(attributes[0]);
	}

	/**
	 * Initializes the layout of the panel.
	 */
	private void initialize() {
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = null;
		
		// top panel with attributes to show combo box
		JPanel cmbPanel = new JPanel(new GridBagLayout());
		
		cmb = new JComboBox();
		for(CollectionAttributes attribute:attributes){
			cmb.addItem(attribute);
		}
		// Swing fires this for the deselected item and then the selected one, so the chart is
		// built twice and ends on the new selection.
		cmb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
            	CollectionAttributes attr = (CollectionAttributes)event.getItem();
            	createPieChart(attr);
            }
        });
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		cmbPanel.add(new JLabel(LocaleUtil.getString("Statistics.SelectAttribute")), gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.insets = new Insets(10, 10, 10, 10);
		cmbPanel.add(cmb, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		this.add(cmbPanel, gbc);
		
		// chart panel
		jchartPnl = new JPanel(new GridBagLayout());
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(new JScrollPane(jchartPnl), gbc);
	}
	
	/**
	 * Creates a new piechart for the given attribute and shows it in the panel.
	 * Piechart has 3D effect and is rendered by {@link PieRenderer}
	 * 
	 * @param attribute the attribute for which the chart is created.
	 */
	private void createPieChart(CollectionAttributes attribute) {
		// Clears the previous chart so only one is shown. If there is no dataset, the panel stays
		// empty.
		jchartPnl.removeAll();
		
		PieDataset dataset = createDataset(attribute);
		if (dataset != null) {		
			UIDefaults defaults = UIManager.getLookAndFeelDefaults();			
			JFreeChart chart = ChartFactory.createPieChart3D("", dataset, true, true, false);
			chart.setBackgroundPaint(defaults.getColor("Panel.background"));
			chart.setBorderVisible(false);
			PiePlot plot = (PiePlot)chart.getPlot();
			plot.setSectionOutlinesVisible(true);
			plot.setNoDataMessage("No data available");
			plot.setBackgroundPaint(defaults.getColor("Panel.background"));
			plot.setOutlineVisible(false);

			PieRenderer renderer = new PieRenderer(colors);
			renderer.setColor(plot, dataset);
			ChartPanel chartPnl = new ChartPanel(chart, true, true, true, true, true);
			
		    GridBagConstraints gbc = new GridBagConstraints();
		    gbc.fill = GridBagConstraints.BOTH;
		    gbc.weightx = 1;
		    gbc.weighty = 1;
			jchartPnl.add(chartPnl, gbc);
		}
		// Needed after changing children so the layout is recomputed.
		jchartPnl.validate();
	}
	
	/**
	 * Creates the PieDataset for the piechart from the collection nodes.
	 * Takes only the {@link ElementNode}s for the dataset and counts them by
	 * their attribute value.
	 * 
	 * @param attribute the attribute for the going to be created dataset.
	 * @return the generated dataset.
	 */
	private PieDataset createDataset(CollectionAttributes attribute) {
		DefaultPieDataset dataset = new DefaultPieDataset();
		
		// data nodes are only element nodes
		HashMap<Object, Number> attrAmounts = new HashMap<Object, Number>();
		for (CollectionNode node : data) {
			// checking if the node has the required attribute
			String key = (String)node.getAttribute(attribute);
			if ((key == null) || (key.isEmpty())) {
				// Falls back to the first-version child's value. The loop does not break, so if
				// several children report being first, the last one wins.
				for (CollectionNode version : node.getChildren()) {
					if (version.isFirstVersion()) {
						key = (String)version.getAttribute(attribute);
					}
				}
				if ((key == null) || (key.isEmpty())) {
					// Nodes without any value are counted together under the localized "not
					// defined" label.
					key = LocaleUtil.getString("NodeProp.NotDefined");
				}
			}
			Integer amount = 0;
			if (attrAmounts.containsKey(key)) {
				amount = attrAmounts.get(key).intValue();
			}
			// A key seen for the first time starts at 0 and so is stored as 1.
			attrAmounts.put(key, amount + 1);
		}
		
		// add amount to dataset
		int totalAmount = data.size();
		// The limit passed is the number of colors, 10.
		attrAmounts = StatisticUtils.getReducedData(attrAmounts, colors.length);
		
		Object miscKey = null;
		Double miscValue = 0.0;
		for (Object key : attrAmounts.keySet()) {
			int amt = attrAmounts.get(key).intValue();
			// Percent is computed in floating-point arithmetic, so 1 of 3 nodes gives 33.33.
			// With no data the map is empty, so this line never divides by zero.
			double value = (amt * 100.0) / totalAmount;

			// Miscellaneous AttributeValue should always be the last
			if (key.equals(LocaleUtil.getString("Statistics.Miscellaneous"))){
				miscKey = key;
				miscValue = value;
			} else {
				dataset.setValue((String)key, value);				
			}
		}
		
		if (miscKey != null){
			dataset.setValue((String)miscKey, miscValue);
		}
		
		return dataset;
	}
}
