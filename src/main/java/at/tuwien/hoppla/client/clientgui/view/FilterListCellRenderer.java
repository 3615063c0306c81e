package at.tuwien.hoppla.client.clientgui.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Renders {@link FilterItem}.
 * <p>
 * Renders the object as follows:
 * <ul>
 * <li>left aligned</li>
 * <li>plain font</li>
 * <li>text color blue</li>
 * <li>with spaces to the left and right of the metadata value</li>
 * </ul>  
 */
class FilterListCellRenderer implements ListCellRenderer {

	private static final long serialVersionUID = 1L;
	protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String s = value.toString();
		Boolean enabled= true;
		
		if(value instanceof FilterItem){
			FilterItem item = (FilterItem) value;
			s=item.toStringAndNumber();
			// A count of exactly 0 switches to isEnabledWhenNull. Any other count uses isEnabled.
			// A null count throws on unboxing.
			if(item.getNumber()==0){
				//no entry found, return value if enabled when null
				enabled=item.isEnabledWhenNull();
			}else{
				enabled = item.isEnabled();
			}
		} 
		
		renderer.setText(s);
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		
		Border border;
		
		// This leaves 10 pixels of empty space left and right of each value.
		border=BorderFactory.createEmptyBorder(0, 10, 0, 10);
		renderer.setBorder(border);
		
		if (isSelected) {
			renderer.setBackground(list.getSelectionBackground());
			renderer.setForeground(Color.BLUE);
		}
		else {
			renderer.setBackground(list.getBackground());
			renderer.setForeground(Color.BLUE);
		}
		
		renderer.setEnabled(enabled);
		
		Font font = list.getFont();
		// Only a non-plain list font is replaced by a plain derivation, so plain fonts are reused
		// as they are.
		if(!list.getFont().isPlain()){
			font = list.getFont().deriveFont(Font.PLAIN);
		}
		
		renderer.setFont(font);

		renderer.setOpaque(true); // otherwise the background is not painted
		return renderer;
	}
}
