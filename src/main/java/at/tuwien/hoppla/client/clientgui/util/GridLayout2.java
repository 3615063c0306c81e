package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A GridLayout whose columns and rows are not all of one size: each column is
 * as wide as its widest component and each row as high as its highest one.
 * Space beyond the preferred size is shared in proportion to these sizes.
 */
public class GridLayout2 extends GridLayout {

	private static final long serialVersionUID = 1L;

	public GridLayout2(int rows, int cols) {
		super(rows, cols);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int n = parent.getComponentCount();
			if (n == 0) {
				return;
			}
			int[] dims = gridDims(n);
			int[] w = new int[dims[1]];
			int[] h = new int[dims[0]];
			sizes(parent, w, h, true);
			Insets insets = parent.getInsets();
			Dimension pd = preferredLayoutSize(parent);
			int pw = pd.width - insets.left - insets.right;
			int ph = pd.height - insets.top - insets.bottom;
			double sw = (pw > 0) ? (parent.getWidth() - insets.left - insets.right) / (double) pw : 1.0;
			double sh = (ph > 0) ? (parent.getHeight() - insets.top - insets.bottom) / (double) ph : 1.0;
			for (int c = 0; c < w.length; c++) {
				w[c] = (int) (sw * w[c]);
			}
			for (int r = 0; r < h.length; r++) {
				h[r] = (int) (sh * h[r]);
			}
			int y = insets.top;
			for (int r = 0; r < h.length; r++) {
				int x = insets.left;
				for (int c = 0; c < w.length; c++) {
					int i = r * w.length + c;
					if (i < n) {
						parent.getComponent(i).setBounds(x, y, w[c], h[r]);
					}
					x += w[c] + getHgap();
				}
				y += h[r] + getVgap();
			}
		}
	}

	/** Number of rows and columns for n components, as GridLayout counts them. */
	private int[] gridDims(int n) {
		int rows = getRows();
		int cols = getColumns();
		if (rows > 0) {
			cols = (n + rows - 1) / rows;
		} else {
			rows = (n + cols - 1) / cols;
		}
		return new int[] { rows, cols };
	}

	private void sizes(Container parent, int[] w, int[] h, boolean preferred) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
			int r = i / w.length;
			int c = i % w.length;
			w[c] = Math.max(w[c], d.width);
			h[r] = Math.max(h[r], d.height);
		}
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int n = parent.getComponentCount();
			if (n == 0) {
				return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
			}
			int[] dims = gridDims(n);
			int[] w = new int[dims[1]];
			int[] h = new int[dims[0]];
			sizes(parent, w, h, preferred);
			int width = (w.length - 1) * getHgap();
			for (int c = 0; c < w.length; c++) {
				width += w[c];
			}
			int height = (h.length - 1) * getVgap();
			for (int r = 0; r < h.length; r++) {
				height += h[r];
			}
			return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
		}
	}
}
