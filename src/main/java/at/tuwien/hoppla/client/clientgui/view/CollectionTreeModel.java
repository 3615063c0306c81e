/*
 * Feeds a tree table from a project's collection tree, with one column per CollectionAttributes
 * value in the enum's declared order. The constructor wraps the project in a ProjectNode as the
 * real root and keeps a cloned copy, filteredRoot, which getRoot returns while it is set, so
 * navigation runs over that copy. One CollectionFilter is created on the first filter call from
 * the flattened real root and is then reused. filterCollection turns the filter's result into a
 * new filteredRoot by copying each matching node together with its ancestors. sortCollection asks
 * both roots to sort their children and then fires a structure change.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treenodes.ProjectNode;
import at.tuwien.hoppla.client.clientgui.view.treetable.AbstractTreeTableModel;
import at.tuwien.hoppla.client.clientgui.view.treetable.TreeTableModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeListener;

/**
 * Model providing collection data to collection tree
 */

public class CollectionTreeModel extends AbstractTreeTableModel implements TreeTableModel {

	/** Names of the columns. */
	private final Vector<String> cNames = new Vector<String>();
	/**
	 * Column classes and sort state, one entry per attribute in the same order as cNames; after
	 * sortCollection every column except the sorted one is UNDEF.
	 */
	private final Vector<Class<?>> cTypes = new Vector<Class<?>>();
	private final Vector<SortOrder> columnSortOrder = new Vector<SortOrder>();
	private CollectionFilter collectionFilter = null;
	/**
	 * Set in the constructor and replaced by filterTree; getRoot returns it instead of root while
	 * it is non-null.
	 */
	private CollectionNode filteredRoot = null;

	public CollectionTreeModel(Project project, ChangeListener l) {
		super(new ProjectNode(project, l));
		// root is the field set by the super constructor; the filtered view starts as a full
		// clone, so filterTree can replace it without touching the real tree.
		filteredRoot = ((CollectionNode) root).cloneTree();
		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			cNames.add(CollectionAttributes.values()[i].getLocaleName());
			cTypes.add(CollectionAttributes.values()[i].getColumnClass());
			columnSortOrder.add(SortOrder.UNDEF);
		}
	}

	// /////////////////
	// Default impl.
	// ////////////////

	protected List<CollectionNode> getChildren(Object node) {
		CollectionNode collectionNode = (CollectionNode) node;
		return collectionNode.getChildren();
	}

	@Override
	public int getChildCount(Object node) {
		List<CollectionNode> children = getChildren(node);
		// A node whose child list is null counts as having no children.
		return (children == null) ? 0 : children.size();
	}

	@Override
	public Object getChild(Object node, int i) {
		return getChildren(node).get(i);
	}

	// returns either filteredRoot (if filtering of tree is performed)
	// or root
	@Override
	public Object getRoot() {
		if (filteredRoot != null) {
			return filteredRoot;
		} else {
			return root;
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((CollectionNode) node).isLeaf();
	}

	// /////////////////
	// Column related
	// ////////////////

	@Override
	public int getColumnCount() {
		return cNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return cNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return cTypes.get(column);
	}

	@Override
	public Object getValueAt(Object node, int column) {
		CollectionNode collectionNode = (CollectionNode) node;
		return collectionNode.getAttribute(CollectionAttributes.values()[column]);
	}

	// //////////////
	// marks all nodes of the path as expanded; if any node changed,
	// filters and sort order are applied again
	// //////////////

	public void expandPath(Object[] path) {
		boolean treeMustBeFiltered = false;
		for (int i = 0; i < path.length; i++) {
			// Every node on the path is marked expanded; a single true result from setExpanded is
			// enough to reapply the filters and sort order below.
			if (((CollectionNode) path[i]).setExpanded(true)) {
				treeMustBeFiltered = true;
			}
		}

		if (treeMustBeFiltered) {

			if (collectionFilter != null) {
				// Only a non-empty search string is passed back in; a null or empty one is
				// skipped.
				if ((collectionFilter.getSearchString() != null) && (!collectionFilter.getSearchString().isEmpty())) {
					filterString(collectionFilter.getSearchString());
				}
				if (collectionFilter.getVersionFilter() != null) {
					filterVersion(collectionFilter.getVersionFilter());
				}
			}
			for (int i = 0; i < getColumnCount(); i++) {
				SortOrder s = getSortedState(i);
				if (s != SortOrder.UNDEF) {
					// sortCollection flips the stored order, so it is flipped here first to keep
					// the same direction: a column stored UP is set to DOWN, and sortCollection
					// then sorts it UP again.
					if (columnSortOrder.get(i) == SortOrder.UP) {
						columnSortOrder.set(i, SortOrder.DOWN);
					} else {
						columnSortOrder.set(i, SortOrder.UP);
					}
					sortCollection(i);
				}
			}
		}
	}

	public void sortCollection(int column) {
		ProjectNode r = (ProjectNode) root;
		ProjectNode f = (ProjectNode) filteredRoot;
		// DOWN and UNDEF both lead to an ascending sort and UP leads to descending, so repeated
		// clicks alternate; each click sorts again instead of reversing the list.
		switch (columnSortOrder.get(column)) {
		case DOWN:
		case UNDEF:
			columnSortOrder.set(column, SortOrder.UP);
			r.sortChildren(CollectionAttributes.values()[column], SortOrder.UP);
			if (f != null) {
				f.sortChildren(CollectionAttributes.values()[column], SortOrder.UP);
			}
			break;

		case UP:
			columnSortOrder.set(column, SortOrder.DOWN);
			r.sortChildren(CollectionAttributes.values()[column], SortOrder.DOWN);
			if (f != null) {
				f.sortChildren(CollectionAttributes.values()[column], SortOrder.DOWN);
			}
			break;

		default:
			break;
		}
		for (int i = 0; i < columnSortOrder.size(); i++) {
			if (i != column) {
				columnSortOrder.set(i, SortOrder.UNDEF);
			}
		}
		this.reload();
	}

	public SortOrder getSortedState(int column) {
		return columnSortOrder.get(column);
	}

	/**
	 * Only stores the setting in the shared filter; filteredRoot is not rebuilt here.
	 */
	public void filterVersion(CollectionFilter.VersionFilter vf) {
		if (collectionFilter == null) {
			// The flat list is taken from the real root once, on the first call to any of the
			// three filter methods, and later calls reuse it.
			collectionFilter = new CollectionFilter(((CollectionNode) root).getFlatCollection());
		}
		collectionFilter.setVersionFilter(vf);
	}

	public void filterString(String wildcard) {
		if (collectionFilter == null) {
			collectionFilter = new CollectionFilter(((CollectionNode) root).getFlatCollection());
		}
		collectionFilter.setSearchString(wildcard);
	}

	public void filterCollection(Vector<AttributeFilter> filterList) {
		if (collectionFilter == null) {
			collectionFilter = new CollectionFilter(((CollectionNode) root).getFlatCollection());
		}
		Vector<CollectionNode> nodeList = collectionFilter.filterCollection(filterList);
		filterTree(nodeList);
	}

	private void filterTree(Vector<CollectionNode> list) {
		// Each match is followed up through getParent and added with all its ancestors, each only
		// once. For example, matches A/B/x and A/C/y give {x, B, A, y, C}.
		if (list.size() != 0) {
			Vector<CollectionNode> allNodes = new Vector<CollectionNode>();
			Iterator<CollectionNode> it = list.iterator();
			CollectionNode rootNode = null;
			while (it.hasNext()) {
				CollectionNode node = it.next();
				while (node != null) {
					if (!allNodes.contains(node)) {
						allNodes.add(node);
					}
					node = (CollectionNode) node.getParent();
				}

			}
			it = allNodes.iterator();
			while (it.hasNext()) {
				rootNode = it.next();
				if (rootNode.getParent() == null) {
					// The node with no parent becomes the new root; its clone is detached before
					// children are attached to it.
					filteredRoot = rootNode.clone();
					filteredRoot.setParent(null);
					break;
				}
			}
			buildTree(allNodes, rootNode, filteredRoot);
		} else {
			// No matches: the filtered tree becomes a clone of the root with an emptied child
			// list.
			filteredRoot = ((CollectionNode) root).clone();
			filteredRoot.getChildren().clear();
		}
	}

	/**
	 * For each original parent, scans the whole allNodes list for nodes whose parent it is, clones
	 * them, hangs the clones under newParent and recurses. It then replaces newParent's children
	 * with the clones it collected. Leaves are not visited.
	 */
	private void buildTree(Vector<CollectionNode> allNodes, CollectionNode parent, CollectionNode newParent) {
		if (parent != null) {
			if (!parent.isLeaf()) {
				Vector<CollectionNode> children = new Vector<CollectionNode>();
				Iterator<CollectionNode> it = allNodes.iterator();
				while (it.hasNext()) {
					CollectionNode node = it.next();
					if (node.getParent() == parent) {
						CollectionNode newChild = node.clone();
						newChild.setParent(newParent);
						children.add(newChild);
						buildTree(allNodes, node, newChild);
					}
				}
				newParent.setChildren(new LinkedList<CollectionNode>(children));
			}
		}
	}

	public void reload() {
		// Reports every child of the real root as changed, with indexes 0 to n-1.
		int n = this.getChildCount(root);
		int[] childIdx = new int[n];
		Object[] children = new Object[n];
		for (int i = 0; i < n; i++) {
			childIdx[i] = i;
			children[i] = this.getChild(root, i);
		}
		fireTreeStructureChanged(this, new Object[] { root }, childIdx, children);
	}

	/**
	 * Bypasses getRoot, so the caller always gets the real project tree and not the filtered copy.
	 */
	public CollectionNode getUnfilteredRoot() {
		return (CollectionNode) root;
	}

}
