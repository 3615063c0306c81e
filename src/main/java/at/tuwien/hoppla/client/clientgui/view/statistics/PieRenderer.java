package at.tuwien.hoppla.client.clientgui.view.statistics;

import java.awt.Color;
import java.util.List;

import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * Paints the sections of a pie chart with the given colors, in the order of
 * the data set's keys; the colors start over when there are more keys.
 */
public class PieRenderer {

	private final Color[] colors;

	public PieRenderer(Color[] colors) {
		this.colors = colors;
	}

	public void setColor(PiePlot plot, PieDataset dataset) {
		List<?> keys = dataset.getKeys();
		for (int i = 0; i < keys.size(); i++) {
			plot.setSectionPaint((Comparable<?>) keys.get(i), colors[i % colors.length]);
		}
	}
}
