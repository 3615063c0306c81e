package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon of a given size that paints nothing; it keeps the place of an icon
 * that is shown later.
 */
public class BlankIcon implements Icon {

	private final int width;
	private final int height;

	public BlankIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
