package at.tuwien.hoppla.client.clientgui.view.treenodes;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A panel showing a node and all nodes below it as a fully expanded tree, with
 * the nodes' own icons (the versions of an element, the migrations of a
 * version).
 */
public class NodeTreeView extends JPanel {

	private static final long serialVersionUID = 1L;

	public NodeTreeView(CollectionNode node) {
		super(new BorderLayout());
		JTree tree = new JTree(node);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				setIcon(((CollectionNode) value).getIcon(expanded));
				return this;
			}
		});
		// expanding a row adds the rows below it, so the count grows while this runs
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
}
