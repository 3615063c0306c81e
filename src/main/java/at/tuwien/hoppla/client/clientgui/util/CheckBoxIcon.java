package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Check box icon for the mixed state: a box with a filled square in it, shown
 * when only some of the values behind a check box are selected. It has the
 * size of the look and feel's check box icon.
 */
public class CheckBoxIcon implements Icon {

	private final int size;

	public CheckBoxIcon() {
		Icon icon = UIManager.getIcon("CheckBox.icon");
		size = (icon != null) ? icon.getIconWidth() : 13;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(Color.WHITE);
		g.fillRect(x, y, size - 1, size - 1);
		g.setColor(c.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
		g.drawRect(x, y, size - 1, size - 1);
		g.fillRect(x + 3, y + 3, size - 6, size - 6);
	}

	public int getIconWidth() {
		return size;
	}

	public int getIconHeight() {
		return size;
	}
}
