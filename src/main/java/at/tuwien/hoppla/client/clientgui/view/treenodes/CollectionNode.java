/*
 * Abstract Swing TreeNode for the collection view, holding descriptive metadata per node, a parent
 * link and an ordered list of children. Subclasses supply clone, property panes and storage media.
 * Several operations recurse over the subtree: flattening, sorting, first/last flag propagation,
 * deep copy and restore. Progress counters, the failed-recovery list and change listeners are
 * static, so every node of every tree shares them. resetProgress sets the total before a restore
 * run, and each restored child then advances the shared count and notifies listeners.
 * showProperties builds a dialog through the subclass's addPropertyPanes, which lays out rows with
 * the grid helpers here: labels in column 0 and values in column 1.
 */
package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionAttributes;
import at.tuwien.hoppla.client.clientgui.view.SortOrder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;

/**
 * base class providing hierarchical data
 */
public abstract class CollectionNode implements TreeNode, Progressable, Observable {
	/**
	 * The metadata fields are read by getAttribute for sorting and statistics and are copied one
	 * by one in copyNode.
	 */
	protected String name = null;
	protected String pathname = null;
	protected String type = null;
	protected String format = null;
	protected String droidFormat = null;
	protected String extension = null;
	protected String owner = null;
	protected String mimetype = null;
	protected int nrVersions = 0;
	protected int nrMigrations = 0;
	protected int nrManifestations = 0;
	protected Date ingestDate = null;
	protected Date lastModifiedDate = null;
	protected Date migrationDate = null;
	protected Long size = 0L;
	protected Long totalSize = 0L;
	protected Icon icon = null;
	protected Icon openIcon = null;
	/**
	 * List order is the display order; TreeNode indices refer to it, and sortChildren reorders it
	 * in place.
	 */
	protected List<CollectionNode> children = new LinkedList<CollectionNode>();
	protected CollectionNode parent = null;
	protected boolean isLeaf = false;
	protected boolean isReadable = true;
	protected boolean isWriteable = true;
	protected boolean isFirst = false;
	protected boolean isLast = false;
	protected boolean isExpanded = false;
	protected boolean isFirstExpanded = true;

	/**
	 * Static, so shared by all nodes: progress holds a percentage derived from created (done) over
	 * counter (total).
	 */
	protected static int progress;
	protected static long counter;
	protected static long created;
	protected static Vector<String> failedRecoveryList = null;
	/**
	 * Static, so a listener registered on any node is notified by updates from every node.
	 */
	protected static Collection<ChangeListener> listeners;

	/**
	 * Icons are loaded once at class initialisation from resource paths looked up through
	 * LocaleUtil keys; the closed and open project icons use the same key.
	 */
	protected static final Icon projectClosedIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.Project")));
	protected static final Icon projectOpenIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.Project")));
	protected static final Icon sourceHDIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.HDPlugin")));
	protected static final Icon sourceMailIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.MailPlugin")));
	protected static final Icon folderClosedIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.FolderClosed")));
	protected static final Icon folderOpenIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.FolderOpen")));
	protected static final Icon elementFolderIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ElementFolder")));
	protected static final Icon elementLeafIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ElementLeaf")));
	protected static final Icon versionLeafIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.VersionLeaf")));
	protected static final Icon versionFolderIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.VersionFolder")));
	protected static final Icon migrationLeafIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.MigrationLeaf")));
	protected static final Icon migrationFolderIcon = new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.MigrationFolder")));

	/**
	 * Set by copyNode to the node a copy came from; setExpanded forwards to it so expansion on a
	 * copy reaches the source.
	 */
	protected CollectionNode originalNode = null;

	public String toString() {
		return name;
	}

	public String getPathname() {
		return pathname;
	}

	public String getOwner() {
		return owner;
	}

	public String getMimetype() {
		return mimetype;
	}

	public int getNrVersions() {
		return nrVersions;
	}

	public int getNrMigrations() {
		return nrMigrations;

	}

	public int getNrManifestations() {
		return nrManifestations;
	}

	public Icon getIcon(boolean folder_open) {
		// Leaves always get icon, whatever folder_open says.
		if (!isLeaf && folder_open) {
			return openIcon;
		} else {
			return icon;
		}
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public boolean isReadable() {
		return isReadable;
	}

	public boolean isWriteable() {
		return isWriteable;
	}

	public boolean isFirstVersion() {
		return isFirst;
	}

	public boolean isLastVersion() {
		return isLast;
	}

	public void setFirstVersion(boolean value) {
		// Applies the flag to the whole subtree; children() enumerates a snapshot copy of the
		// list.
		isFirst = value;
		if (getChildCount() >= 0) {
			for (Enumeration<?> e = children(); e.hasMoreElements();) {
				CollectionNode n = (CollectionNode) e.nextElement();
				n.setFirstVersion(value);
			}
		}
	}

	public void setLastVersion(boolean value) {
		isLast = value;
		if (getChildCount() >= 0) {
			for (Enumeration<?> e = children(); e.hasMoreElements();) {
				CollectionNode n = (CollectionNode) e.nextElement();
				n.setLastVersion(value);
			}
		}
	}

	public Long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public String getFormat() {
		return format;
	}

	public String getDROIDFormat() {
		return droidFormat;
	}

	public String getExtension() {
		return extension;
	}

	public Date getIngestDate() {
		return ingestDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public Date getMigrationDate() {
		return migrationDate;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public boolean setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
		// Follows the chain of originalNode links, so a copy of a copy also updates every node it
		// derives from.
		if (originalNode != null) {
			originalNode.setExpanded(isExpanded);
		}
		return false;
	}

	public boolean isFirstExpanded() {
		return isFirstExpanded;
	}

	public void setFirstExpanded(boolean isFirstExpanded) {
		this.isFirstExpanded = isFirstExpanded;
	}

	/**
	 * returns flattened collection
	 * 
	 * @return flatCollection
	 */
	public Vector<CollectionNode> getFlatCollection() {
		// Builds a new Vector on each call in pre-order: this node first, then each child followed
		// by its descendants. For a root R with children A (holding A1) and B, the result is [R,
		// A, A1, B].
		Vector<CollectionNode> flatCollection = null;
		if (flatCollection == null) {
			flatCollection = new Vector<CollectionNode>();
			flatCollection.add(this);
			addChildrenToFlatCollection(flatCollection);
		}
		return flatCollection;
	}

	public void sortChildren(CollectionAttributes sortKrit, SortOrder order) {
		// UP sorts ascending by the attribute's comparator, and DOWN sorts the same way and then
		// reverses. For any other order the children keep their order, but the recursion below
		// still runs.
		if (order == SortOrder.UP) {
			Collections.sort(getChildren(), sortKrit.getComparator());
		}
		if (order == SortOrder.DOWN) {
			Collections.sort(getChildren(), sortKrit.getComparator());
			Collections.reverse(getChildren());
		}

		Iterator<CollectionNode> it = getChildren().iterator();
		while (it.hasNext()) {
			it.next().sortChildren(sortKrit, order);
		}

	}

	/**
	 * adds all children to flat collection (recursive ... carefully)
	 * 
	 * @param v
	 */
	protected void addChildrenToFlatCollection(Vector<CollectionNode> v) {
		Iterator<CollectionNode> it = getChildren().iterator();
		while (it.hasNext()) {
			CollectionNode n = it.next();
			// Adding a node before descending into it is what gives the pre-order.
			v.add(n);
			n.addChildrenToFlatCollection(v);
		}
	}

	public Object getAttribute(CollectionAttributes c) {
		Object o = null;
		// Attribute constants not listed here leave o as null; boolean flags are autoboxed to
		// Boolean.
		switch (c) {
		case TREENAME:
			o = toString();
			break;
		case NAME:
			o = toString();
			break;
		case PATHNAME:
			o = getPathname();
			break;
		case SIZE:
			o = getSize();
			break;
		case TYPE:
			o = getType();
			break;
		case FORMAT:
			o = getFormat();
			break;
		case EXTENSION:
			o = getExtension();
			break;
		case INGEST_DATE:
			o = getIngestDate();
			break;
		case NR_VERSIONS:
			o = getNrVersions();
			// A count of zero is returned as null, so getMostFrequentKeys, which skips nulls,
			// leaves out nodes without versions or manifestations.
			if (getNrVersions() == 0) {
				o = null;
			}
			break;
		case NR_MANIFESTATIONS:
			o = getNrManifestations();
			if (getNrManifestations() == 0) {
				o = null;
			}
			break;
		case LAST_MODIFIED:
			o = getLastModifiedDate();
			break;
		case OWNER:
			o = getOwner();
			break;
		case READABLE:
			o = isReadable();
			break;
		case WRITEABLE:
			o = isWriteable();
			break;
		case FIRST_VERSION:
			o = isFirstVersion();
			break;
		case LAST_VERSION:
			o = isLastVersion();
			break;
		case MIMETYPE:
			o = getMimetype();
			break;
		}
		return o;
	}

	public void setParent(CollectionNode parent) {
		this.parent = parent;
	}

	/**
	 * Copies scalar metadata and shares the same Date and Icon references. parent, children and
	 * totalSize are not copied, and toNode remembers this node as its originalNode.
	 */
	protected void copyNode(CollectionNode toNode) {
		toNode.extension = extension;
		toNode.format = format;
		toNode.droidFormat = droidFormat;
		toNode.icon = icon;
		toNode.ingestDate = ingestDate;
		toNode.isFirst = isFirst;
		toNode.isLast = isLast;
		toNode.isLeaf = isLeaf;
		toNode.isReadable = isReadable;
		toNode.isWriteable = isWriteable;
		toNode.lastModifiedDate = lastModifiedDate;
		toNode.migrationDate = migrationDate;
		toNode.name = name;
		toNode.nrManifestations = nrManifestations;
		toNode.nrVersions = nrVersions;
		toNode.nrMigrations = nrMigrations;
		toNode.openIcon = openIcon;
		toNode.owner = owner;
		toNode.mimetype = mimetype;
		toNode.pathname = pathname;
		toNode.size = size;
		toNode.type = type;
		toNode.isExpanded = isExpanded;
		toNode.isFirstExpanded = isFirstExpanded;
		toNode.originalNode = this;

	}

	public List<CollectionNode> getChildren() {
		return children;
	}

	public void setChildren(List<CollectionNode> children) {
		this.children = children;
	}

	public Enumeration<?> children() {
		// The enumeration runs over a new Vector, so changing children during the enumeration does
		// not affect it.
		Vector<CollectionNode> v = new Vector<CollectionNode>(children);
		return v.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(TreeNode node) {
		// Uses equals matching and returns -1 when node is not a child, which TreeNode callers
		// read as absent.
		return children.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Returns a copy of this CollectionNode without its parent and children.
	 * CollectionNodes in which TreeNodes are embedded must implement this
	 * method.
	 * 
	 * @return copy of this CollectionNode without its parent and children
	 */
	public abstract CollectionNode clone();

	/**
	 * Returns a deep copy of this CollectionNode-Tree which keeps the
	 * reference to the parent of this node.
	 * 
	 * @return copy of this CollectionNode including copies of all children
	 */
	public CollectionNode cloneTree() {
		// clone() must return a node with an empty children list, because copies are appended to
		// it. Each child copy is then given retVal as its parent.
		CollectionNode retVal = clone();
		// The copied root keeps the original parent, but that parent's children list is not
		// changed, so the copy is not reachable from it.
		retVal.parent = this.parent;
		for (CollectionNode child : this.children) {
			CollectionNode childClone = child.cloneTree();
			// Each copied child points to the copied parent, so the copy forms its own tree below
			// its root.
			childClone.parent = retVal;
			retVal.children.add(childClone);
		}
		return retVal;
	}

	public boolean openManifestation(Project p) {
		return false;
	}

	/**
	 * restore object to path (generic method)
	 * 
	 * @param p
	 * @param source
	 * @param path
	 */
	public void restore(Project p, String source, String path) {
		// For each child, after its subtree is restored, the shared done count rises by one,
		// progress is recomputed and listeners are notified. With resetProgress(4), the second
		// child brings progress to 50.
		for (CollectionNode child : children) {
			child.restore(p, source, path);
			created++;
			calcProgress(created, counter);
			notifyUpdateListeners();
		}
	}

	/**
	 * Stays null until resetProgress has been called.
	 */
	public static Vector<String> getFailedRecoveryList() {
		return failedRecoveryList;
	}

	/**
	 * Shows the properties of the element in a dialog
	 */
	public void showProperties(JComponent owner) {
		// The dialog is owned by the frame containing owner; it is packed before adjustMaximumSize
		// so the size is computed from the added panes.
		PropertiesDialog d = new PropertiesDialog(JOptionPane.getFrameForComponent(owner));
		d.setTitle(LocaleUtil.getString("View.ShowPropertiesTitle") + " " + getType() + " " + name);
		addPropertyPanes(d);
		d.pack();
		d.adjustMaximumSize();
		d.setVisible(true);
	}

	public abstract void addPropertyPanes(PropertiesDialog d);

	protected JPanel getPropertyPanel(Property prop, String title) {
		JPanel p = new JPanel(new GridBagLayout());
		int i = 0;
		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 30, 0, 0); // top, left, bottom, right
		gbc.gridy = i;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		// With a title, the title row takes row 0 and the values panel goes to row 1; without one,
		// the values panel takes row 0.
		if (title != null) {
			addPropertyValue(p, i++, title, "");
		}

		gbc.gridy = i;
		p.add(getValuesPanel(prop.getValues()), gbc);
		return p;
	}

	/**
	 * @param v_list
	 * @return panel listing the given values
	 */
	protected JPanel getValuesPanel(Collection<Value> v_list) {
		JPanel p = new JPanel(new GridBagLayout());
		int i = 0;

		// null entries are skipped without leaving a gap, because i grows only when a row is
		// added. A value with nested values gets a name row and then a nested panel indented 30
		// more pixels per level. A value with neither shows the NotDefined text.
		for (Value v : v_list) {
			if (v != null) {
				if (v.getValues() != null && !v.getValues().isEmpty()) {
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.insets = new Insets(0, 30, 0, 0);
					if (v.getName() != null) {
						addPropertyValue(p, i++, v.getName(), "");
					}
					gbc.gridy = i++;
					gbc.gridx = 0;
					gbc.anchor = GridBagConstraints.WEST;
					p.add(getValuesPanel(v.getValues()), gbc);
				} else if (v.getValue() == null || v.getValue().isEmpty()) {
					addPropertyValue(p, i++, v.getName(), LocaleUtil.getString("NodeProp.NotDefined"));
				} else {
					addPropertyValue(p, i++, v.getName(), v.getValue());
				}
			}
		}
		return p;
	}

	protected void addPropertyValue(JPanel p, int index, String label, String value) {
		addPropertyValue(p, index, label, value, 30);
	}

	/**
	 * The label sits in column 0 with leftIndent. The value sits in column 1 with weightx 1, so it
	 * takes the extra width and labels keep their preferred width. A null label leaves only the
	 * value in that row.
	 */
	protected void addPropertyValue(JPanel p, int index, String label, String value, int leftIndent) {
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(10, leftIndent, 0, 0); // top, left, bottom,
		// right
		gbc.gridy = index;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		if (label != null) {
			p.add(new JLabel(label + ": "), gbc);
		}

		gbc = new GridBagConstraints();

		gbc.insets = new Insets(10, 0, 0, 10);
		gbc.gridy = index;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;

		p.add(new JLabel(value), gbc);
	}

	protected void addPropertySeparator(JPanel p, int index) {
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
		gbc.gridy = index;
		// gridwidth 2 makes the separator span both the label and value columns.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		p.add(new JSeparator(), gbc);
	}

	protected void fillPanel(JPanel p, int index) {
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(10, 0, 10, 0); // top, left, bottom, right
		gbc.gridy = index;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// The empty label with weighty 1 takes all extra vertical space, keeping the earlier rows
		// packed at the top.
		gbc.weighty = 1.0;

		p.add(new JLabel(), gbc);
	}

	protected Long getTotalSize() {
		return totalSize;
	}

	public static void resetProgress(long c) {
		// Call before a restore run: it sets the total, zeroes the done count and starts a fresh
		// failed list; progress itself changes only at the next calcProgress.
		counter = c;
		created = 0;
		failedRecoveryList = new Vector<String>();
	}

	public int getProgress() {
		return progress;
	}

	protected void calcProgress(long done, long all) {
		// Reads the static fields and truncates: 1 of 3 done gives (1/3.0)*100 = 33.3, stored as
		// 33.
		progress = (int) (((double) created / counter) * 100);
	}

	public void addUpdateListener(ChangeListener listener) {
		// The shared list is created lazily; a listener added twice is notified twice.
		if (listeners == null) {
			listeners = new ArrayList<ChangeListener>();
		}
		listeners.add(listener);
	}

	public void notifyUpdateListeners() {
		if (listeners != null && !listeners.isEmpty()) {
			// One ChangeEvent with this node as its source is sent to every registered listener.
			ChangeEvent evt = new ChangeEvent(this);
			for (ChangeListener listener : listeners) {
				listener.stateChanged(evt);
			}
		}
	}

	public void removeUpdateListener(ChangeListener listener) {
		if (listeners != null && !listeners.isEmpty()) {
			listeners.remove(listener);
		}
	}

	/**
	 * returns the name of the source of node as specified within the SourceNode
	 * of the project: note: this is not necessarily the name specified for the
	 * storage medium within the configuration of the operating system!
	 * 
	 * @param node
	 * @return name of the source or null if node has no SourceNode ancestor
	 */
	public static String getSourceName(TreeNode node) {
		// Walks up through the parents, with node itself counted if it is a SourceNode. It returns
		// that SourceNode's name, or null when node is null or has no such ancestor.
		while ((node != null) && !(node instanceof SourceNode)) {
			node = node.getParent();
		}
		String source = null;
		if (node instanceof SourceNode) {
			source = ((SourceNode) node).name;
		}
		return source;
	}

	/**
	 * returns list of {@link StorageMedium}s that are used by object
	 * 
	 * @return list of {@link StorageMedium}s
	 */
	public abstract List<StorageMedium> getStorageMedia();
}
