package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.GridLayout2;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

/**
 * One row per entry in filterAttributes: a label in the left column and that attribute's values
 * panel in the right one.
 */
public class CollectionFilterPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static CollectionAttributes[] filterAttributes = { CollectionAttributes.TYPE, CollectionAttributes.FORMAT,
			CollectionAttributes.EXTENSION, CollectionAttributes.SIZE, CollectionAttributes.INGEST_DATE };

	/**
	 * Pixels per row; getFilterPanelHeight gives 5 attributes × 32 = 160.
	 */
	private static int LINE_HEIGHT = 32; // does not scale, has to be adapted if
											// filterAttributes are modified
	private CollectionNode root;
	private ListSelectionListener listener = null;
	Vector<AttributeFilter> filterItems = null;

	public Vector<AttributeFilter> getFilterItems() {
		return filterItems;
	}

	public void setRoot(CollectionNode root) {
		this.root = root;
	}

	public CollectionFilterPanel(CollectionNode root, ListSelectionListener listener) {
		super();
		this.root = root;
		this.listener = listener;
		initialize();
	}

	public int getFilterPanelHeight() {
		return filterAttributes.length * LINE_HEIGHT;
	}

	private void initialize() {
		if (filterItems == null) {
			filterItems = new Vector<AttributeFilter>();
		}

		// Two columns, so each label must be added directly before its values panel to land on the
		// same row.
		this.setLayout(new GridLayout2(0, 2));
		for (int i = 0; i < filterAttributes.length; i++) {
			final CollectionAttributes a = filterAttributes[i];

			final JLabel attributeLabel = new JLabel();
			attributeLabel.setText(a.getLocaleName() + ": ");

			add(attributeLabel);

			Vector<FilterItem> listOfItems = new Vector<FilterItem>();
			addItems(listOfItems, root, a);
			// Only FORMAT and EXTENSION are sorted, by each item's string; the other attributes
			// keep the order in which addItems first met each value.
			if ((a == CollectionAttributes.FORMAT) || (a == CollectionAttributes.EXTENSION)) {
				Collections.sort(listOfItems, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {

						FilterItem c1 = (FilterItem) o1;
						FilterItem c2 = (FilterItem) o2;
						return (c1.compareTo(c2.toString()));
					}
				});
			}

			// Packing runs after sorting, so it receives the items already in order.
			Vector<FilterItem> packedItems = a.packFilterItems(listOfItems);

			final FilterValuesPanel filterValues = new FilterValuesPanel(packedItems);

			// The filter holds the same packedItems vector that the values panel shows.
			AttributeFilter af = new AttributeFilter(a, packedItems);
			filterItems.add(af);
			filterValues.setItemListener(listener);

			add(filterValues);

			// add mouse selection listener behavior
			// clicking left mouse button on the attribute label selects
			// all items in attribute filter

			attributeLabel.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Left button only; each attribute appears once in filterAttributes, so only
					// its own panel is selected.
					if (e.getButton() == MouseEvent.BUTTON1) {
						for (int i = 0; i < filterItems.size(); i++) {

							if (filterItems.get(i).getAttribute() == a) {
								filterValues.selectAllItems();
							}
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}

			});

		}
	}

	/**
	 * Walks n and all its descendants depth-first, counting how often each value occurs. Items
	 * that are equal are merged into the first one and its number is raised. A null value gets
	 * the attribute's undefined item, if it has one; a null item is skipped, but that node's
	 * children are still visited.
	 */
	private void addItems(Vector<FilterItem> listOfItems, CollectionNode n, CollectionAttributes a) {
		FilterItem data;
		Object value;

		value = n.getAttribute(a);
		data = a.asFilterItem(value);
		if (data != null) {
			if (listOfItems.contains(data)) {
				data = listOfItems.get(listOfItems.indexOf(data));
				data.setNumber(data.getNumber() + 1);
			} else {
				data.setNumber(1);
				listOfItems.add(data);
			}
		}
		for (CollectionNode node : n.getChildren()) {
			addItems(listOfItems, node, a);
		}

	}

}
