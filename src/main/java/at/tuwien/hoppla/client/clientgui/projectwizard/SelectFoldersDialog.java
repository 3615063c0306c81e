package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * User interface to allow users to exclude folders in their set of sources.
 */
public class SelectFoldersDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each showDialog call replaces this with a new modal dialog.
	 */
	private static SelectFoldersDialog dialog = null;
	private String root = null;
	/**
	 * Shared by all instances. showDialog returns this very list, so a later call clears and
	 * refills the collection a caller still holds.
	 */
	private static ArrayList<String> excludedFolders;
	private JPanel mainPnl = null;
	private NewFolderTree treePnl = null;
	private JPanel shiftPnl = null;
	private JList listPnl = null;
	private JPanel buttonPnl = null;
	private JButton btnRight = null;
	private JButton btnLeft = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	private Font font = null;
	
	/**
	 * This class presents a UI that allows to exclude sub folders from a root folder.
	 * @param parentWindow parent window
	 * @param root starting point 
	 */
	private SelectFoldersDialog(Frame parentWindow, String root) {
		// Modal, so setVisible(true) in showDialog blocks until ok or cancel hides the dialog.
		super(parentWindow, true);
		
		this.root = root;
		// Replaced by a new empty list on every construction. The initial folders are added only
		// afterwards, by showDialog.
		this.excludedFolders = new ArrayList<String>();
		
		// setup content and title
		this.setContentPane(getPnl());
		this.setTitle(LocaleUtil.getString("Wizard.SourceExcludeFolders"));
		// Sizes the dialog to mainPnl's preferred 600 x 400.
		this.pack();
	}
	
	/**
	 * show the dialog
	 * @param owner parent frame
	 * @param root starting point
	 * @param initFolders folders to be put into the exclude field at the start
	 * @return list of all excluded folders that will also be in the field after closing window
	 */
	public static Collection<String> showDialog (Component owner, String root, List<String> initFolders) {
		Frame frame = JOptionPane.getFrameForComponent(owner);
		dialog = new SelectFoldersDialog(frame, root);
		dialog.setLocationRelativeTo(owner);
		// initFolders must be an ArrayList or null, because of the cast. Null simply leaves the
		// list empty.
		dialog.setExcludedFolders((ArrayList<String>) initFolders);
		dialog.pack();
		// Blocks here until OK or Cancel hides the dialog.
		dialog.setVisible(true);
		dialog.dispose();
		// After OK this holds exactly the list entries, so initial folders outside root are
		// dropped. After Cancel or closing the window, it still holds every initial folder.
		return excludedFolders;
	}
	
	public String getRoot() {
		return root;
	}

	/**
	 * Set the root or source. Changes the content of the folder tree on
	 * left side.
	 * 
	 * @param root the root to set
	 */
	public void setRoot(String root) {
		// The comparison ignores case, so a root that differs only in case keeps the current tree.
		// Setting treePnl to null makes the next getTreePnl call build a tree for the new root.
		// root must not be null.
		if (!root.equalsIgnoreCase(this.root)) {
			
			this.root = root;
			this.treePnl = null;
		}
	}

	public ArrayList<String> getExcludedFolders() {
		return excludedFolders;
	}


	/**
	 * Set folders that are excluded. Overrides current 
	 * settings in exclude list.
	 * 
	 * @param excludeFolders the folders to be excluded
	 */
	public void setExcludedFolders(ArrayList<String> excludeFolders) {
		// overwrite list of excluded folders with given list
		this.excludedFolders.clear();
		// A null argument leaves the list empty.
		if (excludeFolders != null) {
			for (String s : excludeFolders)
				this.excludedFolders.add(s);
		}
		
		// update list on screen
		DefaultListModel model = (DefaultListModel) listPnl.getModel();
		model.removeAllElements();
		for (String s : this.excludedFolders) {
			// Only folders whose path starts with the current root are shown. The rest stay in
			// excludedFolders until ok() rebuilds it from the shown list.
			if (s.startsWith(this.getRoot())) {
				model.addElement(s);
			}
		}
	}


	/**
	 * setup the main panel for the dialog
	 * @return main panel
	 */
    private JPanel getPnl() {
        if (mainPnl == null) {
            mainPnl = new JPanel(new GridBagLayout());
            
            // tree panel
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(20, 20, 10, 20);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 1;
            // Must be added before the list panel: getTreePnl stores the tree's font, and
            // getListPnl applies it to the list.
            mainPnl.add(getTreePnl(), gridBagConstraints);
            
            // shift pnl
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(20, 20, 10, 20);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weighty = 1;
            mainPnl.add(getShiftPnl(), gridBagConstraints);
            
            // list pnl
            // I wrap the list in a scroll pane since it can serve as a background for the
            // list.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(20, 20, 10, 20);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 1;
            mainPnl.add(new JScrollPane(getListPnl()), gridBagConstraints);
            
            // button pnl at the bottom
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(20, 20, 20, 20);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridwidth = 3;
            // Spans all three columns below the tree, the arrow buttons and the list.
            mainPnl.add(getButtonPnl(), gridBagConstraints);
            
           mainPnl.setPreferredSize(new Dimension(600, 400)); 
        }
        return mainPnl;
    }
    
    
    /**
     * setup the panel with the folder structure tree
     * @return tree panel
     */
    private NewFolderTree getTreePnl() {
    	if (treePnl == null) {
    		treePnl = new NewFolderTree(root);
    		// Read here so that getListPnl can give the list the same font as the tree.
    		font = treePnl.getFont();
    	}
		return treePnl;
    }
    
    /**
     * setup shift button panel.
     * @return pnl
     */
    private JPanel getShiftPnl() {
    	if (shiftPnl == null) {
    		shiftPnl = new JPanel(new GridBagLayout());
    		
    		GridBagConstraints gridBagConstraints = new GridBagConstraints();
    		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    		gridBagConstraints.gridy = 0;
    		shiftPnl.add(getBtnRight(), gridBagConstraints);
    		
    		gridBagConstraints = new GridBagConstraints();
    		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    		gridBagConstraints.gridy = 1;
    		shiftPnl.add(getBtnLeft(), gridBagConstraints);
    	}
    	return shiftPnl;
    }
    
    /**
     * right button
     * @return button
     */
    private JButton getBtnRight() {
    	if (btnRight == null) {
    		btnRight = new JButton(">");
    		btnRight.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					shiftRight();
				}
			});
    	}
    	return btnRight;
    }
    
    /**
     * shift selected folders from left to right
     */
    private void shiftRight() {
    	DefaultListModel model = (DefaultListModel) listPnl.getModel();
    	// The duplicate check compares exact strings, so paths that differ only in case are both
    	// added. With nothing selected, nothing is added.
    	for (String s : getTreePnl().getSelectedFolders())
    		// if element not in list yet, then add it -> this avoids double selection
    		if (!model.contains(s))
    			model.addElement(s);
    }
    
    /**
     * left button
     * @return button
     */
    private JButton getBtnLeft() {
    	if (btnLeft == null) {
    		btnLeft = new JButton("<");
    		btnLeft.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					shiftLeft();
				}
			});
    	}
    	return btnLeft;
    }
    
    /**
     * shift elements selected in list from right to left
     */
    private void shiftLeft() {
    	DefaultListModel model = (DefaultListModel) listPnl.getModel();
    	int [] indices = listPnl.getSelectedIndices();
    	// Sorting lets the loop below remove from the highest index down, whatever order the
    	// selection was made in. An empty selection removes nothing.
    	Arrays.sort(indices);
    	// remove elements but I have to be careful and start at the end of the list
    	// in order to keep indices valid.
    	for (int i = indices.length-1; i >= 0; i--) {
    		model.remove(indices[i]);
    	}
    }
    
    /**
     * setup the list panel so that it is ready for the dialog use.
     * @return Panel
     */
    private JList getListPnl() {
    	if (listPnl == null) {
    		DefaultListModel model = new DefaultListModel();
    		listPnl = new JList(model);
    		// If the tree has not been built yet, font is still null and the list keeps its
    		// default font.
    		if (font != null)
    			listPnl.setFont(font);
    	}
		return listPnl;
    }
    
    /**
     * setup the button panel so that it is ready for use
     * @return pnl
     */
    private JPanel getButtonPnl() {
		if (buttonPnl == null) {
			buttonPnl = new JPanel(new GridBagLayout());
			
			GridBagConstraints buttonPnlConstraints = new GridBagConstraints();
			buttonPnlConstraints.insets = new Insets(10, 10, 10, 10);
			buttonPnlConstraints.gridx = 0;
			buttonPnl.add(getBtnOK(), buttonPnlConstraints);
			
			buttonPnlConstraints = new GridBagConstraints();
			buttonPnlConstraints.insets = new Insets(10, 0, 10, 10);
			buttonPnlConstraints.gridx = 1;
			buttonPnl.add(getBtnCancel(), buttonPnlConstraints);
		}
		return buttonPnl;
	}    
    
    /**
     * Setup the button so that it is ready for use
     * @return button
     */
    private JButton getBtnOK() {
        if (btnOK == null) {
            btnOK = new JButton();
            // VK_UNDEFINED leaves the button without a mnemonic.
            btnOK.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnOK.setText(LocaleUtil.getString("General.OK"));
            // Default button of the dialog, so Enter confirms.
            this.getRootPane().setDefaultButton(btnOK);
            btnOK.addActionListener(new java.awt.event.ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent evt) {
                    ok();
                }
            });
        }
        return btnOK;
    }
    
    /**
     * Setup a button so that it is ready for use.
     * @return button
     */
    private JButton getBtnCancel() {
    	if (btnCancel == null) {
    		btnCancel = new JButton();
    		btnCancel.setMnemonic(KeyEvent.VK_UNDEFINED);
    		btnCancel.setText(LocaleUtil.getString("General.Cancel"));
    		btnCancel.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					cancel();
				}
			});
    	}
    	return btnCancel;
    }
    
    /**
     * Done configuration, return the chosen folders. Apply and quit dialog
     */
    private void ok() {
    	// Rebuilt only from the list contents, in list order.
    	this.excludedFolders.clear();
    	DefaultListModel model = (DefaultListModel) listPnl.getModel();
    	for (int i = 0; i < model.getSize(); i++)
    		this.excludedFolders.add((String) model.get(i));
    	this.setVisible(false);
    }
    
    /**
     * cancel dialog and do not apply any changes.
     */
    private void cancel() {
    	// excludedFolders stays unchanged, so showDialog returns the folders it was given.
    	this.setVisible(false);
    	
    }
    
//  A tree control to list folder structures.
	class NewFolderTree extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JTree tree;
	    private final JScrollPane scrollPane;
	    private DefaultMutableTreeNode rootNode = null;
		
		/**
		 * The whole directory tree under root is read recursively before the tree is shown, so a
		 * large root delays opening the dialog.
		 */
		public NewFolderTree(String root) {
			super();
			
			this.rootNode = new DefaultMutableTreeNode(root);
            addSubDirs(this.rootNode);
            tree = new JTree(this.rootNode);
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            // Folders without subfolders are leaves and would otherwise get the file icon. Using
            // the closed-folder icon keeps every node looking like a folder.
            renderer.setLeafIcon(renderer.getClosedIcon());
            tree.setCellRenderer(renderer);
            scrollPane = new JScrollPane(tree);
 
            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            layout.setVerticalGroup(layout.createSequentialGroup().addComponent(scrollPane));
            layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(scrollPane));
 			 
		}
		
		/**
		 * @return List of the current selected folders.
		 */
    	public List<String> getSelectedFolders() {
    		ArrayList<String> list = new ArrayList<String>();
    		
            TreePath paths[] = tree.getSelectionPaths();
            // nothing selected
            if (paths == null)
                return list;
            for (int i = 0; i < paths.length; i++) {
            	String filepath = "";
            	for (int n = 0; n < paths[i].getPathCount(); n++) {
            		// The path is rebuilt from node names joined by File.separator, and the root
            		// node holds the full root string. Example: root "/home/u" with nodes "docs",
            		// "a" gives "/home/u/docs/a".
            		filepath += paths[i].getPathComponent(n).toString(); 
            		// No separator is added after the last component.
            		if (n < paths[i].getPathCount() -1)
            			filepath += File.separator;
            	}
               	list.add(filepath);
            }
            return list;
    	}
    	
        /**
         * Add the sub directories to the given folder-node.
         *
         * @param addToThisNode node that receives the sub directories
         */
        private void addSubDirs(DefaultMutableTreeNode addToThisNode) {
            // The directory is the root string plus each node name, each followed by
            // File.separator. Example: root "/home/u" with node "docs" gives "/home/u/docs/".
            Object[] uop = addToThisNode.getUserObjectPath();
            String curDir = "";
            for (int i = 0; i < uop.length; i++) {
                curDir += uop[i].toString() + File.separator;
            }
            File file = new File(curDir);
            // listFiles returns null for a path that is not a readable directory; such a node
            // simply gets no children.
            if (file != null && file.listFiles() != null) {
            	for (File f : file.listFiles()) {
            		if (f != null && !f.getPath().equalsIgnoreCase(curDir) && f.isDirectory()
            				&& !pointsToAncestor(f, uop)
            				// do not add excluded folders to lists
            				&&  (excludedFolders == null || !excludedFolders.contains(f.getPath())) ) {
            			DefaultMutableTreeNode n = new DefaultMutableTreeNode(f.getName());
            			addToThisNode.add(n);
            			// Recursion depth equals the directory depth below root.
            			addSubDirs(n);
            		}
            	}
            }

        }

        /**
         * @return true if f resolves to the same directory as a node on the given path
         */
        private boolean pointsToAncestor(File f, Object[] uop) {
            try {
                String target = f.getCanonicalPath();
                String dir = "";
                for (Object o : uop) {
                    dir += o.toString() + File.separator;
                    if (new File(dir).getCanonicalPath().equals(target))
                        return true;
                }
            } catch (IOException e) {
                // path cannot be resolved; treat it as an ordinary folder
            }
            return false;
        }
	}
	
	
}
