/*
 * Shows a project's collection either as an expandable tree table or as a flat sortable table,
 * with a filter panel above whichever view is current. Both views are built over the same root
 * node but keep separate models, filter items, version filters, search strings and selected-node
 * lists. The component shown in the lower scroll pane decides which set every action reads or
 * writes. Header clicks sort, right clicks open popups for node actions or for hiding and
 * inserting columns, and selection changes enable or disable the open, restore and properties
 * actions. Filter list picks, version checkboxes or toggles, and search input all end in one
 * refiltering step for the current view, while window geometry, the chosen view and each view's
 * column layout are read from preferences on build and written back on close.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.util.GenericFrame;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialog;
import at.tuwien.hoppla.client.clientgui.view.CollectionFilter.VersionFilter;
import at.tuwien.hoppla.client.clientgui.view.statistics.StatisticsDialog;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * All listeners run on the Swing event thread and read fields such as the menu items and popup
 * menus at event time, so they can be registered before initComponents creates those fields.
 */
public class CollectionBrowser extends GenericFrame {

	private static final long serialVersionUID = 7034554808274693050L;

	/**
	 * Passed to the tree model, to nodes when opening manifestations, and to the recovery worker.
	 */
	private final Project project;

	/**
	 * The constructor must build the tree first because createCollectionTree also assigns
	 * collectionTreeModel, whose root the table and both filter panels are built from.
	 */
	private JTreeTable collectionTree;				
	private CollectionTreeModel collectionTreeModel;

	/**
	 * Flat view built on its own CollectionTableModel over the same root as the tree model.
	 */
	private JTable collectionTable;

	/**
	 * Each view has its own filter panel; setView puts the matching one into the upper scroll
	 * pane.
	 */
	private CollectionFilterPanel tableFilterPanel;  
	private CollectionFilterPanel treeFilterPanel; 

	/**
	 * Attribute filters handed to each view's model. The filter panel's list listener holds a
	 * reference to the same vector, which the constructor fills only after the panel exists, so
	 * the vector must be filled in place and never replaced.
	 */
	private Vector<AttributeFilter> tableFilterItems = new Vector<AttributeFilter>();
	private Vector<AttributeFilter> treeFilterItems = new Vector<AttributeFilter>();
	/**
	 * Version and search state are kept per view so switching views restores the filters last used
	 * there; a null search string means no text filter.
	 */
	private VersionFilter treeVersionFilter = VersionFilter.ALL;	
	private VersionFilter tableVersionFilter = VersionFilter.ALL;
	private String tableSearchString = null;
	private String treeSearchString = null;

	/**
	 * Nodes selected in each view, rebuilt by the selection listener and read by the open, restore
	 * and properties actions. They are not cleared when the selection becomes empty; those actions
	 * are disabled instead.
	 */
	private Vector<CollectionNode> tableSelectedNodes = new Vector<CollectionNode>(); 
	private Vector<CollectionNode> treeSelectedNodes = new Vector<CollectionNode>(); 

	/**
	 * View index, not model index, of the header column last right-clicked; the hide and insert
	 * column actions apply it to whichever view is current.
	 */
	private int selectedColumn = 0;

	/**
	 * Both popup menus are shared by the tree and the table; each right-click listener shows the
	 * same instance.
	 */
	private JPopupMenu CollectionElementPopupMenu;
	private JPopupMenu TableHeaderPopupMenu;
	private JMenuItem FileExit;			
	private JMenuItem FileShowProperties;
	private JMenuItem FileOpenElement;
	private JMenuItem FileRestoreElement;
	private JMenuItem MenuShowProperties;
	private JMenuItem MenuOpenElement;
	private JMenuItem MenuRestoreElement;
	private JMenuItem MenuHideColumn;
	private JMenu MenuShowColumn;

	private JMenu jMenu1;
	private JMenuItem ViewShowTree;
	private JMenuItem ViewShowStatistics;
	private JMenuItem ViewMenuFilter;
	
	/**
	 * One checkbox per CollectionAttributes constant, added in values() order so an item's index
	 * equals its attribute's ordinal; the version filter code relies on that.
	 */
	private Vector<JMenuItem> ViewFilterList;

	private JMenu jMenu2;
	private JMenuBar jMenuBar1;					

	private JPanel jPanel1;
	private JSplitPane jSplitPane1;

	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;

	/**
	 * Order matters: the tree comes first to create collectionTreeModel, the table and filter
	 * panels then use its root, and initComponents runs last because setView reads the views,
	 * filter panels and filter state.
	 */
	public CollectionBrowser(Frame parent, boolean modal, Project project, ChangeListener l) {
		this.project = project;

		this.collectionTree = createCollectionTree(l);
		this.collectionTable = createCollectionTable((CollectionNode)this.collectionTreeModel.getRoot());

		this.tableFilterPanel = createFilterPanel((CollectionNode)this.collectionTreeModel.getRoot(), tableFilterItems);
		// Fills the vector that the panel's listener already captured.
		this.tableFilterItems.addAll(tableFilterPanel.getFilterItems());
		this.treeFilterPanel = createFilterPanel((CollectionNode)this.collectionTreeModel.getRoot(), treeFilterItems);
		this.treeFilterItems.addAll(treeFilterPanel.getFilterItems());

		initComponents();
	}

	/**
	 * Creates the tree model and stores it in collectionTreeModel as a side effect, then sets up
	 * columns, renderers, sorting, popup menus, selection and expansion listeners.
	 */
	private JTreeTable createCollectionTree(ChangeListener l) {
		this.collectionTreeModel = new CollectionTreeModel(project, l);
		JTreeTable treetable = new JTreeTable(this.collectionTreeModel);

		CollectionColumnModel columnModel = new CollectionColumnModel();
		treetable.setColumnModel(columnModel);
		// createDefaultColumnsFromModel must follow setColumnModel so the columns land in the
		// CollectionColumnModel, which the renderer setup and the show/hide code look up by model
		// index.
		treetable.createDefaultColumnsFromModel();

		setTableColumnRenderers(columnModel);

		treetable.getTree().setCellRenderer(new CollectionTreeRenderer());

		this.createTablePopupMenu(treetable);    

		this.createTableHeaderPopupMenu(treetable);      

		// Several rows may be selected, but the selection listener enables the actions only for a
		// single node.
		treetable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);


		treetable.setFillsViewportHeight(true);

		// Left-clicking a header sorts by the clicked column's model index; the view index is
		// converted because columns can be hidden or moved. Sorting disturbs the displayed tree,
		// so expandTree reopens the nodes flagged expanded.
		treetable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					CollectionBrowser.this.collectionTreeModel.sortCollection(
							treetable.convertColumnIndexToModel(treetable.columnAtPoint(p)));
					expandTree();
				}
			}
		});

		// Header renderer draws each title with the header's own colours and font plus an arrow
		// for the model's sort state of that column; both icons are loaded once per renderer from
		// resource paths looked up by locale key.
		TableCellRenderer renderer = new DefaultTableCellRenderer() {	

			private static final long serialVersionUID = 1L;

			private final Icon upArrow = new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ArrowUp")));
			private final Icon downArrow = new ImageIcon(
					ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ArrowDown")));

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null) {
						setForeground(header.getForeground());
						setBackground(header.getBackground());
						setFont(header.getFont());
					}
				}
				// A null header value shows as an empty title.
				setText((value == null) ? "" : value.toString());
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				setHorizontalTextPosition(JLabel.LEADING);

				// The sort state is looked up by model column index, so the arrow follows the
				// column after it is moved.
				switch (CollectionBrowser.this.collectionTreeModel.getSortedState(table.convertColumnIndexToModel(column))){
				case UP:
					setIcon(upArrow);
					break;
				case DOWN:
					setIcon(downArrow);
					break;
				case UNDEF:
					setIcon(null);
					break;
				}
				return this;
			}
		};
		treetable.getTableHeader().setDefaultRenderer(renderer);

		addTableSelectionListener(treetable);

		// Keeps node expansion flags in step with the tree: a collapse clears the node's flag and
		// an expand hands the full path to the model, so expandTree can later rebuild the same
		// expansion after a reload or sort.
		treetable.getTree().addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				CollectionNode node = (CollectionNode)event.getPath().getLastPathComponent();
				node.setExpanded(false);
			}
			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				Object[] path = event.getPath().getPath();				
				CollectionBrowser.this.collectionTreeModel.expandPath(path);	
			}
		});
		return treetable;
	}

	/**
	 * Expands in list order; getExpandedNodes lists a parent before its children, so each parent
	 * is open before its child is expanded.
	 */
	private void expandPaths(List<TreePath> paths) {
		for (Iterator<TreePath> it = paths.iterator(); it.hasNext();) {
			this.collectionTree.getTree().expandPath(it.next());
		}
	}

	/**
	 * Depth-first walk that adds the parent and recurses only into children flagged expanded.
	 * Example: root with expanded child A holding expanded grandchild A1, and collapsed child B,
	 * gives root, root/A, root/A/A1; B and everything below it are left out.
	 */
	private void getExpandedNodes(TreePath parent, List<TreePath> list) {
		list.add(parent);
		CollectionNode node = (CollectionNode)parent.getLastPathComponent();

		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				CollectionNode n =(CollectionNode)e.nextElement();              
				TreePath path = parent.pathByAddingChild(n);

				if (n.isExpanded()) {
					getExpandedNodes(path, list);
				}
			}
		}
	}

	/**
	 * Rebuilds the visible expansion from the nodes' own flags; nothing is expanded when the root
	 * itself is not flagged expanded.
	 */
	private void expandTree() {
		List<TreePath> list = new LinkedList<TreePath>();
		CollectionNode root = (CollectionNode)this.collectionTreeModel.getRoot();
		if (root.isExpanded()) {
			TreePath parent = new TreePath(root);
			getExpandedNodes(parent, list);
			expandPaths(list);
		}
	}

	/**
	 * Builds the flat view with the same column setup and popups as the tree, but sorting goes
	 * through its own CollectionTableModel and needs no re-expansion.
	 */
	private JTable createCollectionTable(CollectionNode root) {
		final CollectionTableModel model = new CollectionTableModel(root);
		final JTable table = new JTable(model);

		CollectionColumnModel columnModel = new CollectionColumnModel();
		table.setColumnModel(columnModel);
		table.createDefaultColumnsFromModel();

		setTableColumnRenderers(columnModel);

		this.createTablePopupMenu(table);    

		this.createTableHeaderPopupMenu(table);      

		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		table.setFillsViewportHeight(true);
		table.setShowGrid(false);

		// A left click sorts the captured model by the clicked column's model index; the header
		// renderer then shows the new arrow.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					model.sortCollection(table.convertColumnIndexToModel(table.columnAtPoint(p)));
				}
			}
		});

		TableCellRenderer renderer = new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			private final Icon upArrow = new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ArrowUp")));
			private final Icon downArrow = new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ArrowDown")));

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null) {
						setForeground(header.getForeground());
						setBackground(header.getBackground());
						setFont(header.getFont());
					}
				}
				setText((value == null) ? "" : value.toString());
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				setHorizontalTextPosition(JLabel.LEADING);

				CollectionTableModel model = (CollectionTableModel)table.getModel();
				switch (model.getSortedState(table.convertColumnIndexToModel(column))){
				case UP:
					setIcon(upArrow);
					break;
				case DOWN:
					setIcon(downArrow);
					break;
				case UNDEF:
					setIcon(null);
					break;
				}
				return this;
			}

		};
		table.getTableHeader().setDefaultRenderer(renderer);

		addTableSelectionListener(table);

		return table;
	}

	/**
	 * Installs renderers by model index, so they stay on the right column whatever the visible
	 * order. Size values are expected as Long and shown via MiscUtils.getSizeAsString,
	 * right-aligned; version and manifestation counts are expected as Integer and centred, sharing
	 * one renderer instance. A null value shows as an empty cell.
	 */
	private void setTableColumnRenderers(CollectionColumnModel columnModel) {
		TableColumn sizeColumn = columnModel.getColumnByModelIndex(CollectionAttributes.SIZE.ordinal());

		sizeColumn.setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public void setValue(Object value) {
				this.setText(value == null ? "" : MiscUtils.getSizeAsString((Long)value));
				this.setHorizontalAlignment(JLabel.RIGHT);
			}
		});

		DefaultTableCellRenderer nr_renderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public void setValue(Object value) {
				this.setText(value == null ? "" : ((Integer)value).toString());
				this.setHorizontalAlignment(JLabel.CENTER);
			}
		};

		TableColumn versionsColumn = columnModel.getColumnByModelIndex(CollectionAttributes.NR_VERSIONS.ordinal());
		TableColumn manifestationsColumn = 
			columnModel.getColumnByModelIndex(CollectionAttributes.NR_MANIFESTATIONS.ordinal());

		versionsColumn.setCellRenderer(nr_renderer);
		manifestationsColumn.setCellRenderer(nr_renderer);
	}

	/**
	 * A right click selects only the row under the pointer, so the popup actions work on that
	 * single row and are enabled for it.
	 */
	private void createTablePopupMenu(JTable table) {
		final JTable t = table;
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = t.rowAtPoint(p);

					ListSelectionModel model = t.getSelectionModel();
					// Replacing the selection triggers the selection listener, which updates the
					// enabled actions before the popup appears.
					model.setSelectionInterval(rowNumber, rowNumber);

					CollectionBrowser.this.CollectionElementPopupMenu.show(t, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * A right click records the clicked column's view index, rebuilds the insert-column submenu
	 * for this table, and shows the shared header popup on the header.
	 */
	private void createTableHeaderPopupMenu(JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					CollectionBrowser.this.selectedColumn = table.columnAtPoint(p);

					initShowColumnsMenu(table);					

					JTableHeader header = (JTableHeader)e.getSource();
					CollectionBrowser.this.TableHeaderPopupMenu.show(header, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Lists only attributes whose column is hidden and which are hideable. Each item's name is the
	 * enum constant name, which MenuShowColumnActionPerformed matches to find the column. It is
	 * rebuilt on every right click so it reflects columns hidden or shown since.
	 */
	private void initShowColumnsMenu(JTable table) {
		CollectionColumnModel colModel = (CollectionColumnModel)table.getColumnModel();
		this.MenuShowColumn.removeAll();

		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			if (colModel.isColumnVisible(colModel.getColumnByModelIndex(i)) == false &&
					CollectionAttributes.values()[i].isHideable() == true) {
				JMenuItem item = new JMenuItem();
				item.setText(CollectionAttributes.values()[i].getLocaleName());
				item.setName(CollectionAttributes.values()[i].name());
				item.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						MenuShowColumnActionPerformed(evt);
					}
				});
				this.MenuShowColumn.add(item);
			}
		}
	}

	/**
	 * One listener serves both views; it tells them apart by comparing the event's selection model
	 * with each view's selection model at event time.
	 */
	private void addTableSelectionListener(JTable table) {
		ListSelectionListener lsl = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				// Intermediate events during a drag selection are ignored; only the final state
				// updates the actions.
				if(lsm.getValueIsAdjusting()) {
					return;
				}


				// All six actions are disabled first, so an early return or a selection of more
				// than one node leaves them disabled.
				CollectionBrowser.this.FileOpenElement.setEnabled(false);
				CollectionBrowser.this.MenuOpenElement.setEnabled(false);
				CollectionBrowser.this.FileRestoreElement.setEnabled(false);
				CollectionBrowser.this.MenuRestoreElement.setEnabled(false);
				CollectionBrowser.this.FileShowProperties.setEnabled(false);
				CollectionBrowser.this.MenuShowProperties.setEnabled(false);

				int minIndex = lsm.getMinSelectionIndex();
				int maxIndex = lsm.getMaxSelectionIndex();  

				// An empty selection reports -1; the selected-node lists keep their old contents,
				// but no enabled action can reach them.
				if (minIndex == -1 || maxIndex == -1) {
					return;
				}

				// For the flat table, walk the selected index range and keep only rows really
				// selected, since the selection may have gaps; each row index is turned into a
				// node by the table model.
				if (lsm == CollectionBrowser.this.collectionTable.getSelectionModel()) {
					CollectionBrowser.this.tableSelectedNodes.clear();
					for(int i = minIndex; i <= maxIndex; i++) {
						if (lsm.isSelectedIndex(i)) {
							CollectionBrowser.this.tableSelectedNodes.add(((CollectionTableModel)table.getModel()).getNodeAt(i));
						}
					}
					// Exactly one node enables properties and restore. Open also needs a
					// manifestation count above zero: a count of 0 or a missing attribute leaves
					// it disabled.
					if (CollectionBrowser.this.tableSelectedNodes.size() == 1) {
						CollectionNode node = CollectionBrowser.this.tableSelectedNodes.elementAt(0);
						Object nrManifestations = 
							node.getAttribute(CollectionAttributes.NR_MANIFESTATIONS);
						if (nrManifestations != null && ((Integer)nrManifestations).intValue() > 0) {
							CollectionBrowser.this.FileOpenElement.setEnabled(true);
							CollectionBrowser.this.MenuOpenElement.setEnabled(true);
						}
						CollectionBrowser.this.FileShowProperties.setEnabled(true);
						CollectionBrowser.this.MenuShowProperties.setEnabled(true);
						CollectionBrowser.this.FileRestoreElement.setEnabled(true);
						CollectionBrowser.this.MenuRestoreElement.setEnabled(true);
					}
				} else {
					// For the tree, nodes come from the tree's selection paths instead of row
					// indices; a null array means nothing is selected and the list stays empty.
					if (lsm == CollectionBrowser.this.collectionTree.getSelectionModel()) {
						CollectionBrowser.this.treeSelectedNodes.clear();
						TreePath[] paths = CollectionBrowser.this.collectionTree.getTree().getSelectionPaths();
						if (paths != null) {
							for (int i = 0; i < paths.length; i++) {
								TreePath path = paths[i];
								CollectionNode node = (CollectionNode)path.getLastPathComponent();      
								CollectionBrowser.this.treeSelectedNodes.add(node);
							}
						}
						if (CollectionBrowser.this.treeSelectedNodes.size() == 1) {
							CollectionNode node = CollectionBrowser.this.treeSelectedNodes.elementAt(0);							
							Object nrManifestations = 
								node.getAttribute(CollectionAttributes.NR_MANIFESTATIONS);
							if (nrManifestations != null && ((Integer)nrManifestations).intValue() > 0) {
								CollectionBrowser.this.FileOpenElement.setEnabled(true);
								CollectionBrowser.this.MenuOpenElement.setEnabled(true);
							}
							CollectionBrowser.this.FileShowProperties.setEnabled(true);
							CollectionBrowser.this.MenuShowProperties.setEnabled(true);
							CollectionBrowser.this.FileRestoreElement.setEnabled(true);
							CollectionBrowser.this.MenuRestoreElement.setEnabled(true);  
						}             
					}
				}
			}
		};

		table.getSelectionModel().addListSelectionListener(lsl);
	}

	/**
	 * The listener captures filterItems by reference, so it sees the items the constructor adds
	 * after this method returns.
	 */
	private CollectionFilterPanel createFilterPanel(CollectionNode root, final Vector<AttributeFilter> filterItems) {
		ListSelectionListener lsl = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				JList list = (JList)e.getSource();
				Object[] sel = list.getSelectedValues();
				// An empty list selection is ignored and the filters keep their previous state.
				// Otherwise all selected entries are taken to belong to one attribute, that of the
				// first entry.
				if (sel.length > 0) {
					CollectionAttributes attr = ((FilterItem)sel[0]).getAttribute();
					// Every item of that attribute is reset before the new picks are marked, so
					// deselected entries stop filtering. Example: X and Y of one attribute were
					// selected and the user now picks only Y; X is cleared here and only Y is set
					// again below.
					for (Iterator<AttributeFilter> it1 = filterItems.iterator(); it1.hasNext();) {
						AttributeFilter af = it1.next();
						if (af.getAttribute() == attr) {
							for (Iterator<FilterItem> it2 = af.getFilterItems().iterator(); it2.hasNext();) {
								FilterItem f = it2.next();
								f.setEnabledWhenNull(true);
								f.setSelected(false);
							}
						}
					}

					for (int i = 0; i < sel.length; i++) {
						FilterItem f = (FilterItem)sel[i];
						// Only entries that report enabled are marked; others stay unselected even
						// when picked in the list.
						if (f.isEnabled()) {
							f.setSelected(true);
						}
					}

					filterSelectionChanged();
				}
			}
		};
		CollectionFilterPanel filterPanel = new CollectionFilterPanel(root, lsl);
		return filterPanel;
	}

	/**
	 * Reapplies text, version and attribute filters to the current view's model, in that order,
	 * then refreshes it. The table just fires a data change; the tree model is reloaded, which
	 * collapses the display, so expandTree reopens the flagged nodes.
	 */
	private void filterSelectionChanged() {
		if (jScrollPane1.getViewport().getView() == collectionTable) {
			CollectionTableModel tableModel = (CollectionTableModel)collectionTable.getModel();
			tableModel.filterString(tableSearchString);
			tableModel.filterVersion(tableVersionFilter);
			tableModel.filterCollection(tableFilterItems);			

			tableModel.fireTableDataChanged();
			tableFilterPanel.repaint();
		} else {
			collectionTreeModel.filterString(treeSearchString);
			collectionTreeModel.filterVersion(treeVersionFilter);
			collectionTreeModel.filterCollection(treeFilterItems);

			collectionTreeModel.reload();
			expandTree();
			treeFilterPanel.repaint();
		}
	}

	/**
	 * Creates menus, popups, toolbar and layout, then applies stored preferences before pack.
	 * fetchUserPreferences must come after getJToolBar and the filter menu are built, because
	 * setView changes the tree button and the filter checkboxes.
	 */
	private void initComponents() {
		this.CollectionElementPopupMenu = new JPopupMenu();
		this.TableHeaderPopupMenu = new JPopupMenu();
		this.MenuShowProperties = new JMenuItem();
		this.MenuOpenElement = new JMenuItem();    
		this.MenuRestoreElement = new JMenuItem();
		this.jPanel1 = new JPanel();        
		this.jScrollPane1 = new JScrollPane();        
		this.jMenuBar1 = new JMenuBar();		        
		this.jMenu1 = new JMenu();
		this.FileShowProperties = new JMenuItem();    
		this.FileOpenElement = new JMenuItem();  
		this.FileRestoreElement = new JMenuItem();  
		this.FileExit = new JMenuItem();
		this.jMenu2 = new JMenu();
		this.ViewShowTree = new JMenuItem(); 
		this.ViewShowStatistics = new JMenuItem();
		this.ViewMenuFilter = new JMenu();

		this.jScrollPane2 = new JScrollPane();

		// The upper pane holds the filter panel and the lower pane the current view; the view
		// inside jScrollPane1 is what every action tests to pick tree or table state.
		this.jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, jScrollPane2, jScrollPane1);
		this.MenuHideColumn = new JMenuItem();
		this.MenuShowColumn = new JMenu();

		setTitle(LocaleUtil.getString("View.Title"));

		this.jScrollPane2.setBorder(BorderFactory.createTitledBorder(null, LocaleUtil.getString("View.FilterLabel"), 
			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), 
			new java.awt.Color(51, 51, 51)));

		this.MenuShowProperties.setText(LocaleUtil.getString("View.ShowProperties"));
		this.MenuShowProperties.setEnabled(false);		
		this.MenuShowProperties.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MenuShowPropertiesActionPerformed(evt);
			}
		});
		this.CollectionElementPopupMenu.add(this.MenuShowProperties);

		this.MenuOpenElement.setText(LocaleUtil.getString("View.OpenElement"));
		this.MenuOpenElement.setEnabled(false);
		this.MenuOpenElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MenuOpenElementActionPerformed(evt);
			}
		});
		this.CollectionElementPopupMenu.add(this.MenuOpenElement);    

		this.MenuRestoreElement.setText(LocaleUtil.getString("View.RestoreElement"));
		this.MenuRestoreElement.setEnabled(false);
		this.MenuRestoreElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MenuRestoreElementActionPerformed(evt);
			}
		});
		this.CollectionElementPopupMenu.add(this.MenuRestoreElement);


		this.MenuHideColumn.setText(LocaleUtil.getString("View.HideColumn"));
		this.MenuHideColumn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MenuHideColumnActionPerformed(evt);
			}
		});
		this.TableHeaderPopupMenu.add(this.MenuHideColumn);
		this.MenuShowColumn.setText(LocaleUtil.getString("View.InsertColumn"));
		this.TableHeaderPopupMenu.add(this.MenuShowColumn);

		// Closing is routed through exitBrowser so preferences are stored before dispose.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setLocationByPlatform(true);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitBrowser();
			}
		});		

		// Row 1 holds the split pane and takes all extra width and height; row 0 holds the
		// toolbar, stretches only horizontally and keeps a 10 pixel gap below it.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();       
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;		
		gridBagConstraints1.ipadx = 133;
		gridBagConstraints1.ipady = 77;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 0);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);

		GridBagLayout jPanel1Layout = new GridBagLayout();
		this.jPanel1.setLayout(jPanel1Layout);		
		this.jPanel1.add(getJToolBar(), gridBagConstraints);		
		this.jPanel1.add(this.jSplitPane1, gridBagConstraints1); 

		this.jMenu1.setText(LocaleUtil.getString("Main.MenuFile"));

		this.FileShowProperties.setText(LocaleUtil.getString("View.ShowProperties"));
		this.FileShowProperties.setEnabled(false);
		this.FileShowProperties.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FileShowPropertiesActionPerformed(evt);
			}
		});
		this.jMenu1.add(this.FileShowProperties);

		this.FileOpenElement.setText(LocaleUtil.getString("View.OpenElement"));
		this.FileOpenElement.setEnabled(false);
		this.FileOpenElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FileOpenElementActionPerformed(evt);
			}
		});
		this.jMenu1.add(this.FileOpenElement);

		this.FileRestoreElement.setText(LocaleUtil.getString("View.RestoreElement"));
		this.FileRestoreElement.setEnabled(false);
		this.FileRestoreElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FileRestoreElementActionPerformed(evt);
			}
		});
		this.jMenu1.add(this.FileRestoreElement);

		this.FileExit.setText(LocaleUtil.getString("View.Exit"));
		this.FileExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FileExitActionPerformed(evt);
			}
		});
		this.jMenu1.add(this.FileExit);
		this.jMenuBar1.add(this.jMenu1);

		this.jMenu2.setText(LocaleUtil.getString("Main.MenuView"));

		// This item's text is set by setView, since it names the view not currently shown.
		this.ViewShowTree.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewShowAsTreeActionPerformed(evt);
			}
		});
		this.jMenu2.add(this.ViewShowTree);

		this.jMenu2.add(new JSeparator());

		this.ViewMenuFilter.setText(LocaleUtil.getString("View.Filter"));

		this.ViewFilterList = new Vector<JMenuItem>();

		// One checkbox per attribute in values() order, so list index equals ordinal; setView
		// hides all but the first- and last-version items.
		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setText(CollectionAttributes.values()[i].getLocaleName()); 
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ViewFilterActionPerformed(evt);
				}
			});
			this.ViewFilterList.add(item);
			this.ViewMenuFilter.add(item);
		}		

		this.jMenu2.add(this.ViewMenuFilter);

		this.ViewShowStatistics.setText(LocaleUtil.getString("View.ShowStatistics"));
		this.ViewShowStatistics.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ViewShowStatistics(evt);
				}
			});
		this.jMenu2.add(new JSeparator());
		this.jMenu2.add(this.ViewShowStatistics);
		this.jMenuBar1.add(this.jMenu2);
		this.setJMenuBar(this.jMenuBar1);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 
						Short.MAX_VALUE)
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 
						Short.MAX_VALUE)
					.addContainerGap())
		);

		fetchUserPreferences();

		pack();
	}

	/**
	 * Builds the toolbar once and returns the same instance on later calls. The view button's icon
	 * and tooltip are set by setView. Pressing Enter in the search field and clicking the search
	 * button run the same search action.
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			btnTreeView = new JButton();
			btnTreeView.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ViewShowAsTreeActionPerformed(evt);
				}
			});
			jToolBar.add(btnTreeView);
			jToolBar.add(new javax.swing.JToolBar.Separator());
			tglOldestVersion = new JToggleButton();
			tglOldestVersion.setIcon(new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.OldestVersion"))));
			tglOldestVersion.setToolTipText(LocaleUtil.getString("Collection.FirstVersion"));
			tglOldestVersion.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ToggleFirstVersion(evt);
				}
			});
			jToolBar.add(tglOldestVersion);

			tglNewestVersion = new JToggleButton();
			tglNewestVersion.setIcon(new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.NewestVersion"))));
			tglNewestVersion.setToolTipText(LocaleUtil.getString("Collection.LastVersion"));
			tglNewestVersion.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ToggleLastVersion(evt);
				}
			});
			jToolBar.add(tglNewestVersion);
			jToolBar.add(new javax.swing.JToolBar.Separator());
			txtSearch = new JTextField();
			txtSearch.setToolTipText(LocaleUtil.getString("View.SearchString"));
			txtSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					SearchActionPerformed(evt);
				}
			});
			jToolBar.add(txtSearch);
			btnSearch = new JButton();
			btnSearch.setIcon(new ImageIcon(
				ClassLoader.getSystemResource(LocaleUtil.getString("Icon.Search"))));
			btnSearch.setToolTipText(LocaleUtil.getString("View.Search"));
			btnSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					SearchActionPerformed(evt);
				}
			});
			jToolBar.add(btnSearch);
		}
		return jToolBar;
	}

	/**
	 * Saves window geometry and extended state, which view is shown, and each view's visible
	 * columns as NAME:width- entries in view order. Example: a table showing SIZE at 80 pixels
	 * then NR_VERSIONS at 40 stores SIZE:80-NR_VERSIONS:40-.
	 */
	private void storeUserPreferences() {		
		PreferencesUtil.setIntPref("View.WindowX", (int) getNormalBounds().getX());
		PreferencesUtil.setIntPref("View.WindowY", (int) getNormalBounds().getY());
		PreferencesUtil.setIntPref("View.WindowW", (int) getNormalBounds().getWidth());
		PreferencesUtil.setIntPref("View.WindowH", (int) getNormalBounds().getHeight());
		PreferencesUtil.setIntPref("View.State", getExtendedState());

		if (jScrollPane1.getViewport().getView() == collectionTree) {
			PreferencesUtil.setBooleanPref("View.ShowAsTree", true);
		} else {
			PreferencesUtil.setBooleanPref("View.ShowAsTree", false);
		}

		String treeColStr = new String();

		Enumeration<TableColumn> treeCols = 
			((CollectionColumnModel)this.collectionTree.getColumnModel()).getColumns();
		while (treeCols.hasMoreElements()) {
			TableColumn col = treeCols.nextElement();
			String widthStr = Integer.valueOf(col.getWidth()).toString();
			// The constant name is stored rather than the ordinal, and setViewLayout turns it back
			// with valueOf.
			String attrStr = CollectionAttributes.values()[col.getModelIndex()].name();
			treeColStr += attrStr + ":" + widthStr + "-";
		}
		PreferencesUtil.setPref("Tree.Layout", treeColStr);

		String tableColStr = new String();

		Enumeration<TableColumn> tableCols = 
			((CollectionColumnModel)this.collectionTable.getColumnModel()).getColumns();
		while (tableCols.hasMoreElements()) {
			TableColumn col = tableCols.nextElement();
			String widthStr = Integer.valueOf(col.getWidth()).toString();
			String attrStr = CollectionAttributes.values()[col.getModelIndex()].name();
			tableColStr += attrStr + ":" + widthStr + "-";
		}
		PreferencesUtil.setPref("Table.Layout", tableColStr);
	}

	/**
	 * Preferred size, view choice and column layouts are applied before setBounds and
	 * setExtendedState. setView runs first, so the filter panel and divider match the stored view.
	 */
	private void fetchUserPreferences() {
		setPreferredSize(new Dimension(
			PreferencesUtil.getIntPref("View.WindowW"),
			PreferencesUtil.getIntPref("View.WindowH")
		));

		this.setView(PreferencesUtil.getBooleanPref("View.ShowAsTree"));
		setViewLayout(PreferencesUtil.getPref("Tree.Layout"), collectionTree);
		setViewLayout(PreferencesUtil.getPref("Table.Layout"), collectionTable);

		setBounds(new Rectangle(
			PreferencesUtil.getIntPref("View.WindowX"), 
			PreferencesUtil.getIntPref("View.WindowY"), 
			PreferencesUtil.getIntPref("View.WindowW"), 
			PreferencesUtil.getIntPref("View.WindowH")
		));

		setExtendedState(PreferencesUtil.getIntPref("View.State"));
	}

	/**
	 * Hides every column, then shows only those listed in the layout string, one after another in
	 * string order, each with its stored preferred width. Tracing SIZE:80-NR_VERSIONS:40-:
	 * splitting on - gives two entries because split drops the trailing empty piece, and each
	 * entry split on : gives name and width.
	 */
	private void setViewLayout(String layout, JTable table) {
		CollectionColumnModel colModel = (CollectionColumnModel)table.getColumnModel();
		for (int i = 0; i < table.getModel().getColumnCount(); i++) {
			TableColumn column = colModel.getColumnByModelIndex(i);
			colModel.setColumnVisible(column, false, false);	
		}

		Vector<Integer> visibleColumns = new Vector<Integer>();

		String[] cols = layout.split("-");
		for (int i = 0; i < cols.length; i++) {
			String[] col = cols[i].split(":");
			String attr = col[0];
			String wStr = col[1];
			Integer width = Integer.parseInt(wStr.trim());
			CollectionAttributes[] values = CollectionAttributes.values();
			int index = 0;
			// Finds the ordinal of the named constant, which is the column's model index.
			for (index = 0; index < values.length; index++) {
				if (values[index] == CollectionAttributes.valueOf(attr)) {
					visibleColumns.add(index);
					break;
				}
			}
			TableColumn column = colModel.getColumnByModelIndex(index);
			column.setPreferredWidth(width);
			colModel.setColumnVisible(column, true, true);
		}
	}

	/**
	 * Uses the first selected node of the current view; the actions calling this are enabled only
	 * while exactly one node is selected.
	 */
	private void showProperties() {
		CollectionNode node = null;
		if (jScrollPane1.getViewport().getView() == collectionTree) {
			node = treeSelectedNodes.firstElement();
		} else {
			node = tableSelectedNodes.firstElement();
		}
		node.showProperties(getRootPane());
	}

	private void MenuShowPropertiesActionPerformed(ActionEvent evt) {
		showProperties();
	}

	private void FileShowPropertiesActionPerformed(ActionEvent evt) {
		showProperties();
	}

	private void FileOpenElementActionPerformed(ActionEvent evt) {
		openElement();
	}

	private void FileRestoreElementActionPerformed(ActionEvent evt) {
		restoreElement();
	}

	private void FileExitActionPerformed(ActionEvent evt) {
		exitBrowser();
	}

	/**
	 * Tries every selected node of the current view and shows one error dialog for each node whose
	 * manifestation could not be opened.
	 */
	private void openElement() {
		Iterator<CollectionNode> it;
		if (jScrollPane1.getViewport().getView() == this.collectionTree) {
			it = treeSelectedNodes.iterator();
		} else {
			it = tableSelectedNodes.iterator();
		}
		while (it.hasNext()) {
			CollectionNode node = it.next();
			if (node.openManifestation(project) == false) {
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), 
					LocaleUtil.getString("Error.FileNotOpened"), LocaleUtil.getString("View.Title"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Asks for a target directory; cancelling does nothing. The current view's selected nodes are
	 * recovered by a RecoveryWorker that reports progress to the dialog through property changes.
	 */
	private void restoreElement() {		
		String path = null;

		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogTitle(LocaleUtil.getString("Main.Title"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = fc.showDialog(this, LocaleUtil.getString("General.Select"));

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			path = fc.getSelectedFile().getPath();

			Vector<CollectionNode> selectedNodes;

			if (jScrollPane1.getViewport().getView() == this.collectionTree){
				selectedNodes = treeSelectedNodes;
			} else {
				selectedNodes = tableSelectedNodes;
			}

			ProgressDialog pd = new ProgressDialog(this,
				LocaleUtil.getString("View.Title"),
				LocaleUtil.getString("View.RestoreElement"),
				false, false);

			RecoveryWorker w = new RecoveryWorker(selectedNodes, path, project);

			w.addPropertyChangeListener(pd);
			w.execute();

			pd.setVisible(true);

			Collection<String> failedRecoveryList = null;

			try {
				// get waits for the worker's result, a collection of strings for failed
				// recoveries. If the wait is interrupted or the worker threw, the stack trace is
				// printed, the list stays null and no error dialog appears.
				failedRecoveryList = w.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

			if (failedRecoveryList != null && !failedRecoveryList.isEmpty()) {
				RecoveryErrorDialog.showDialog(this, failedRecoveryList);
			}
		}
	}

	private void MenuOpenElementActionPerformed(ActionEvent evt) {
		openElement();
	}

	private void MenuRestoreElementActionPerformed(ActionEvent evt) {
		restoreElement();
	}

	/**
	 * Hides the column last right-clicked in the current view, only when its attribute is
	 * hideable.
	 */
	private void MenuHideColumnActionPerformed(java.awt.event.ActionEvent evt) {
		CollectionColumnModel colModel;
		if (jScrollPane1.getViewport().getView() == this.collectionTree) {
			colModel = (CollectionColumnModel)this.collectionTree.getColumnModel();
		} else {
			colModel = (CollectionColumnModel)this.collectionTable.getColumnModel();
		}		

		CollectionAttributes attr;
		attr = getColumnAttribute(colModel, this.selectedColumn);

		if (attr.isHideable()) {
			TableColumn column = colModel.getColumn(this.selectedColumn, true);
			colModel.setColumnVisible(column, false, false);
		}
	}

	/**
	 * Maps a view index to its attribute by comparing the visible column object with each
	 * attribute's column by identity; returns null when none matches.
	 */
	private CollectionAttributes getColumnAttribute(CollectionColumnModel colModel, int visibleIndex) {
		TableColumn visibleColumn = colModel.getColumn(visibleIndex);
		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			TableColumn attrColumn = colModel.getColumnByModelIndex(i);
			if (attrColumn == visibleColumn) {
				return CollectionAttributes.values()[i];
			}
		}
		return null;
	}

	/**
	 * Finds the attribute named by the clicked item, makes its column visible, then moves the last
	 * visible column to the clicked position. Example: five visible columns after showing and
	 * column 2 clicked, so the column moves from index 4 to 2.
	 */
	private void MenuShowColumnActionPerformed(java.awt.event.ActionEvent evt) {
		CollectionColumnModel colModel;
		if (jScrollPane1.getViewport().getView() == this.collectionTree){
			colModel = (CollectionColumnModel)this.collectionTree.getColumnModel();
		} else {
			colModel = (CollectionColumnModel)this.collectionTable.getColumnModel();
		}

		String attrName = ((JMenuItem)evt.getSource()).getName();
		for (int i = 0; i < CollectionAttributes.values().length; i++) {
			if (attrName.equals(CollectionAttributes.values()[i].name())) {
				TableColumn attrColumn = colModel.getColumnByModelIndex(i);
				colModel.setColumnVisible(attrColumn, true, true);
				colModel.moveColumn(colModel.getColumnCount() - 1, this.selectedColumn);
			}
		}
	}

	private void ViewFilterActionPerformed(ActionEvent evt) {
		setVersionFilters();
	}

	/**
	 * Reads the first- and last-version checkboxes and maps them: neither gives ALL, only last
	 * gives LAST, only first gives FIRST, both give FIRST_AND_LAST. The result goes to the current
	 * view's filter, the view is refiltered, and the toolbar toggles are set to match.
	 */
	private void setVersionFilters () {
		VersionFilter vf = VersionFilter.ALL;
		boolean firstSelected = false;
		boolean lastSelected = false;

		for (Iterator<JMenuItem> it = this.ViewFilterList.iterator(); it.hasNext();) {
			JMenuItem item = it.next();
			// The item's list index is its attribute's ordinal, as the filter menu is built in
			// values() order.
			CollectionAttributes fa = CollectionAttributes.values()[this.ViewFilterList.indexOf(item)];

			if (fa == CollectionAttributes.FIRST_VERSION) {
				if (item.isSelected() == true) {
					firstSelected = true;
				} else {
					firstSelected = false;
				}
			} else if (fa == CollectionAttributes.LAST_VERSION) {
				if (item.isSelected() == true) {
					lastSelected = true;
				} else {
					lastSelected = false;
				}
			}
		}

		if (firstSelected == false) {
			if (lastSelected == false) {
				vf = VersionFilter.ALL;
			} else {
				vf = VersionFilter.LAST;
			}
		} else if (lastSelected == false) {
			vf = VersionFilter.FIRST;
		} else {
			vf = VersionFilter.FIRST_AND_LAST;
		}

		if (jScrollPane1.getViewport().getView() == this.collectionTree) {
			treeVersionFilter = vf;
		} else {
			tableVersionFilter = vf;
		}

		filterSelectionChanged();

		tglNewestVersion.setSelected(lastSelected);
		tglOldestVersion.setSelected(firstSelected);
	}

	/**
	 * Copies the toggle's state into the first-version checkbox and recomputes the filters, so
	 * toolbar and menu agree.
	 */
	private void ToggleFirstVersion(java.awt.event.ActionEvent evt) {
		for (Iterator<JMenuItem> it = this.ViewFilterList.iterator(); it.hasNext();) {
			JMenuItem item = it.next();
			CollectionAttributes fa = CollectionAttributes.values()[this.ViewFilterList.indexOf(item)];

			if (fa == CollectionAttributes.FIRST_VERSION) {
				item.setSelected(tglOldestVersion.isSelected());      
				setVersionFilters();
			}
		}

	}

	/**
	 * Same as ToggleFirstVersion, for the last-version checkbox and toggle.
	 */
	private void ToggleLastVersion(java.awt.event.ActionEvent evt) {
		for (Iterator<JMenuItem> it = this.ViewFilterList.iterator(); it.hasNext();) {
			JMenuItem item = it.next();
			CollectionAttributes fa = CollectionAttributes.values()[this.ViewFilterList.indexOf(item)];

			if (fa == CollectionAttributes.LAST_VERSION) {
				item.setSelected(tglNewestVersion.isSelected());
				setVersionFilters();
			}
		}
	}

	/**
	 * Stores the field text as the current view's search string, an empty field becoming null,
	 * meaning no text filter, then refilters; the other view keeps its own string.
	 */
	private void SearchActionPerformed(ActionEvent evt) {
		if (jScrollPane1.getViewport().getView() == this.collectionTree) {
			treeSearchString = this.txtSearch.getText();
			if (treeSearchString.length() == 0) {
				treeSearchString = null;
			}
		} else {
			tableSearchString = this.txtSearch.getText();
			if (tableSearchString.length() == 0) {
				tableSearchString = null;
			}
		}
		filterSelectionChanged();
	}

	/**
	 * Puts the chosen view and its filter panel into the panes and sets the divider to that
	 * panel's height. The menu item and toolbar button are labelled for the other view. Only the
	 * version checkboxes stay visible, checked from that view's stored filter.
	 */
	private void setView(boolean asTree) {
		if (asTree) {
			this.ViewShowTree.setText(LocaleUtil.getString("View.ShowAsTable"));
			btnTreeView.setIcon(new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.ListView"))));
			btnTreeView.setToolTipText(LocaleUtil.getString("View.ShowAsTable"));
			jScrollPane1.setViewportView(this.collectionTree);
			jScrollPane2.setViewportView(this.treeFilterPanel);
			jSplitPane1.setDividerLocation(this.treeFilterPanel.getFilterPanelHeight());
			setTreeFilterButtonsVisible();
		} else {
			this.ViewShowTree.setText(LocaleUtil.getString("View.ShowAsTree"));	
			btnTreeView.setIcon(new ImageIcon(ClassLoader.getSystemResource(LocaleUtil.getString("Icon.TreeView"))));
			btnTreeView.setToolTipText(LocaleUtil.getString("View.ShowAsTree"));
			jScrollPane1.setViewportView(this.collectionTable);
			jScrollPane2.setViewportView(this.tableFilterPanel);
			jSplitPane1.setDividerLocation(this.tableFilterPanel.getFilterPanelHeight());
			setTableFilterButtonsVisible();
		}
	}

	/**
	 * Hides all filter checkboxes except first and last version and restores their state from
	 * tableVersionFilter.
	 */
	private void setTableFilterButtonsVisible() {
		for (Iterator<JMenuItem> it = ViewFilterList.iterator(); it.hasNext();) {
			JMenuItem item = it.next();
			item.setVisible(false);
		}
		this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setVisible(true);
		this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setVisible(true);
		setVersionFilterButtonsSelected(tableVersionFilter);
	}

	/**
	 * Tree counterpart of setTableFilterButtonsVisible, restoring from treeVersionFilter.
	 */
	private void setTreeFilterButtonsVisible() {
		for (Iterator<JMenuItem> it = ViewFilterList.iterator(); it.hasNext();) {
			JMenuItem item = it.next();
			item.setVisible(false);
		}
		this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setVisible(true);
		this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setVisible(true);
		setVersionFilterButtonsSelected(treeVersionFilter);	
	}

	/**
	 * Sets the menu checkboxes from a stored filter and keeps the toolbar toggle buttons in
	 * step with them.
	 */
	private void setVersionFilterButtonsSelected(VersionFilter vf) {
		switch(vf) {
		case ALL:
			this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setSelected(false);
			this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setSelected(false);
			break;
		case FIRST:
			this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setSelected(true);
			this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setSelected(false);
			break;
		case LAST:
			this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setSelected(false);
			this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setSelected(true);
			break;
		case FIRST_AND_LAST:
			this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).setSelected(true);
			this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).setSelected(true);
			break;
		default:
			break;
		}
		// The toggles are read back from the checkboxes, so in the default case they follow
		// whatever the checkboxes already show.
		tglOldestVersion.setSelected(this.ViewFilterList.get(CollectionAttributes.FIRST_VERSION.ordinal()).isSelected());
		tglNewestVersion.setSelected(this.ViewFilterList.get(CollectionAttributes.LAST_VERSION.ordinal()).isSelected());

	}

	/**
	 * Preferences are stored before dispose, while the current view and column models are still in
	 * place.
	 */
	private void exitBrowser() {
		storeUserPreferences();
		dispose();
	}

	/**
	 * Switches to the tree when the table is shown and to the table otherwise.
	 */
	private void ViewShowAsTreeActionPerformed(java.awt.event.ActionEvent evt) {
		setView(jScrollPane1.getViewport().getView() == collectionTable);
	}

	/**
	 * Hands the statistics dialog the tree model's unfiltered root rather than the root the views
	 * show.
	 */
	private void ViewShowStatistics(java.awt.event.ActionEvent evt) {
		StatisticsDialog.showDialog(this, this.collectionTreeModel.getUnfilteredRoot());
	}


	/**
	 * Toolbar controls are created lazily by getJToolBar; these null initialisers run before the
	 * constructor body, so they do not overwrite the controls built there.
	 */
	private JToolBar jToolBar = null;
	private JButton btnTreeView = null;
	private JToggleButton tglOldestVersion = null;
	private JToggleButton tglNewestVersion = null;
	private JTextField txtSearch = null;
	private JButton btnSearch = null;

	/**
	 * Draws each tree node with the icon the node supplies for its expanded or collapsed state and
	 * one common tooltip; the default renderer is called first for text, colours and selection
	 * look.
	 */
	class CollectionTreeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 5852844152466509970L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			setIcon(((CollectionNode)value).getIcon(expanded));
			setToolTipText(LocaleUtil.getString("View.NodeTip"));
			return this;
		}
	}
}
