/*
 * Shows filter items as one horizontal row of multi-selectable cells, drawn by
 * FilterListCellRenderer, with every item selected at the start. Callers react to the user
 * narrowing the selection through a listener added with setItemListener.
 */
package at.tuwien.hoppla.client.clientgui.view;

import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class FilterValuesPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private Vector<FilterItem> data;  
	private JList list=null;
	   
	   /**
	    * The list exists once the constructor has run initialize, so listeners can be added any
	    * time after construction.
	    */
	   public void setItemListener(ListSelectionListener listener){
		   list.addListSelectionListener(listener);
	   }
	   
	   public void selectAllItems(){
			   ListSelectionModel lsm = list.getSelectionModel();
			   // This selects from the first index to the last, so every item counts as chosen
			   // until the user deselects some.
			   lsm.setSelectionInterval(0, data.size()-1); //0-> first item, data.size()-1-> last item
		}
	   
	   public FilterValuesPanel (Vector<FilterItem> data)  {
	      this.data = data;
	      initialize();
	   }

	private void initialize() {
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		list = new JList(data);  
		list.setCellRenderer(new FilterListCellRenderer()); //for rendering (how the entries are shown in the list)
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectAllItems();
		
		// With HORIZONTAL_WRAP, a visible row count of 1 makes JList lay all cells out in a single
		// row.
		list.setVisibleRowCount(1); 
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);	
		list.setAlignmentX(Component.LEFT_ALIGNMENT);
		list.setBackground(this.getBackground());

		this.add(list);
		
		// The glue takes up spare width so the list stays on the left edge.
		this.add(Box.createHorizontalGlue());

	}
}
