package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.projectwizard.ProjectWizard;
import at.tuwien.hoppla.client.clientgui.util.GenericFrame;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main window of the client. Every getX method builds its component on the first call and caches
 * it in a field, so each component exists once. Construction is spread across these getters, so
 * their call order matters. All of it runs on the Swing event thread, as arranged in main.
 */
public class HopplaClient 
{
	/** The frame */
    private GenericFrame jFrame = null;
    /** The content pane of the frame */
    private JPanel jContentPane = null;
    /** The menu bar of the frame */
    private JMenuBar jJMenuBar = null;
    /** The file menu of the main menu bar */
    private JMenu fileMenu = null;
    /** The view menu of the main menu bar */
    private JMenu viewMenu = null;
    /** The help menu of the main menu bar */
    private JMenu helpMenu = null;
    /** The menu item exit */
    private JMenuItem exitMenuItem = null;
    /** The menu item display log */
    private JCheckBoxMenuItem displayLogMenuItem = null;
    /** The menu item about */
    private JMenuItem aboutMenuItem = null;
    /** The menu item new project */
    private JMenuItem newProjectMenuItem = null;
    /** The menu item edit project */
    private JMenuItem editProjectMenuItem = null;
    /** The menu item validate storages */
    private JMenuItem validateStoragesMenuItem = null;
    /** The menu item tool admin */
    private JMenuItem toolAdminMenuItem = null;
    /** The menu item properties */
    private JMenuItem propertiesMenuItem = null;
    /** The about dialog */
    private JDialog aboutDialog = null;
    /** The content pane of the about dialog */
    private JPanel aboutContentPane = null;
    /** The info panel for the about dialog */
    private JPanel infoPanel = null;
    /** The panel containing the link to the Hoppla homepage */
    private JPanel linkPanel = null;
    /** The version label for the about dialog */
    private JLabel aboutVersionLabel = null;
    /** The split pane to hold and chain the two split components */
    private JSplitPane jSplitPane = null;
    /** The last divider location of the jSplitPane */
    private int lastDividerLocation = 0;
    /** The main panel */
    private MainPanel mainPanel = null;
    /** The log panel */
    private LogPanel logPanel;
    /** The logger instance */
    private static final Logger LOGGER = LoggerFactory.getLogger(HopplaClient.class);
    /** The locale file name */
    private static final String localeFileName = "clientgui";    
    /** The AdminManager singleton class */
    private final AdminManagerImp adminMgr = AdminManagerImp.getInstance();
    private ProjectWizard wiz = null;
    
    /**
     * This method initializes and starts the main application
     * 
     * @param args
     */
    public static void main(final String[] args) 
    {
        // set the Swing Event dispatcher thread
        SwingUtilities.invokeLater(new Runnable() 
        {
            @Override
			public void run() 
            {
                // The constructor runs first, so the locale file and preferences are ready before
                // getJFrame reads any string or preference.
                final HopplaClient application = new HopplaClient();
                application.getJFrame().setVisible(true);
            }
        });
    }

    /**
     * Constructor: This method reads the locale properties and loads the user 
     * preferences
     */
    public HopplaClient()
    {
        // init locale bundle
        LOGGER.debug("----- initializing locale strings -----");
        // This must come before any LocaleUtil.getString call, and every getter below uses one.
        LocaleUtil.setLocaleFileName(localeFileName);

        // try to load previously stored user preferences
        LOGGER.debug("----- loading user preferences -----");
        // Window bounds, state, divider location and log visibility are all read from these
        // preferences when the frame is built.
        PreferencesUtil.loadPreferences(getClass());        
    }
    
    /**
     * This method initializes the main JFrame
     * 
     * @return GenericFrame
     */
    private GenericFrame getJFrame() 
    {
        if (jFrame == null) 
        {
            // The field is assigned before the frame is configured. getJContentPane then reaches
            // getMainPanel, which calls getJFrame again; the second call returns this partly built
            // frame instead of recursing without end.
            jFrame = new GenericFrame();
            
            // set some default values
            jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            jFrame.setResizable(true);
            // The menu bar is built before the content pane. The edit and validate items then
            // already exist when the selection check below disables them.
            jFrame.setJMenuBar(getJMenuBar());
            jFrame.setContentPane(getJContentPane());
            // set window title
            jFrame.setTitle(LocaleUtil.getString("Main.Title"));
            // set bounds and state according to user preferences
            jFrame.setBounds(new Rectangle(
            		PreferencesUtil.getIntPref("Main.WindowX"),
            		PreferencesUtil.getIntPref("Main.WindowY"),
            		PreferencesUtil.getIntPref("Main.WindowW"),
            		PreferencesUtil.getIntPref("Main.WindowH")));
            // The bounds are set before the extended state. A maximized frame still gets the
            // stored normal bounds to restore to.
            jFrame.setExtendedState(PreferencesUtil.getIntPref("Main.State"));
            // add a window listener to the frame
            jFrame.addWindowListener(new WindowAdapter()
            {
                @Override
				public void windowClosing(final WindowEvent evt) 
                {
                    exitApplication();
                }
            });

            // If no project is selected,
            // disable menu items for project maintenance
            if (getMainPanel().getSelectedProjectIndex() < 0)
            {
            	getEditProjectMenuItem().setEnabled(false);
            	getValidateStoragesMenuItem().setEnabled(false);
            }            
        }
        return jFrame;
    }

    /**
     * This method initializes the content pane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() 
    {
        if (jContentPane == null) 
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            // add the log panel to the content pane, if the user wants
            // to display it
            if (PreferencesUtil.getBooleanPref("Main.DisplayLogPanel"))
            {
                // The main panel lives either inside the split pane or directly in the content
                // pane, never both, because a Swing component has one parent.
                jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
            }
            else
            {
                jContentPane.add(getMainPanel(), BorderLayout.CENTER);
            }            
        }
        return jContentPane;
    }

    /**
     * This method initializes the jSplitPane
     * 
     * @return javax.swing.JSplitPane
     */
    private JSplitPane getJSplitPane() 
    {
        if (jSplitPane == null) 
        {
            jSplitPane = new JSplitPane();
            jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            jSplitPane.setTopComponent(getMainPanel());
            jSplitPane.setBottomComponent(getLogPanel());
            jSplitPane.setDividerLocation(PreferencesUtil.getIntPref("Main.DividerLocation"));
            // This is seeded from what the split pane reports, so hiding the log before ever
            // moving the divider keeps a valid value.
            lastDividerLocation = jSplitPane.getDividerLocation();            
        }
        return jSplitPane;
    }

    /**
     * This method initializes the main menu bar
     * 
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getJMenuBar() 
    {
        if (jJMenuBar == null) 
        {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add(getFileMenu());
            jJMenuBar.add(getViewMenu());
            jJMenuBar.add(getHelpMenu());
        }
        return jJMenuBar;
    }

    /**
     * This method initializes the file menu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() 
    {
        if (fileMenu == null) 
        {
            fileMenu = new JMenu();
            fileMenu.setText(LocaleUtil.getString("Main.MenuFile"));
            fileMenu.add(getNewProjectMenuItem());
            fileMenu.add(getEditProjectMenuItem());
            fileMenu.add(getValidateStoragesMenuItem());
            fileMenu.addSeparator();
            fileMenu.add(getToolAdminMenuItem());
            fileMenu.addSeparator();
            fileMenu.add(getPropertiesMenuItem());
            fileMenu.addSeparator();
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    /**
     * This method initializes the view menu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getViewMenu()
    {
        if (viewMenu == null)
        {
            viewMenu = new JMenu();
            viewMenu.setText(LocaleUtil.getString("Main.MenuView"));
            viewMenu.add(getDisplayLogMenuItem());
        }
        return viewMenu;
    }
    
    /**
     * This method initializes the help menu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getHelpMenu() 
    {
        if (helpMenu == null) 
        {
            helpMenu = new JMenu();
            helpMenu.setText(LocaleUtil.getString("Main.MenuHelp"));
            helpMenu.add(getAboutMenuItem());
        }
        return helpMenu;
    }
    
    /**
     * This method initializes the exit menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitMenuItem() 
    {
        if (exitMenuItem == null) 
        {
            exitMenuItem = new JMenuItem();
            exitMenuItem.setText(LocaleUtil.getString("Main.Exit"));
            exitMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    exitApplication();
                }
            });
        }
        return exitMenuItem;
    }

    /**
     * This method initializes the display log menu item
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getDisplayLogMenuItem()
    {
        if (displayLogMenuItem == null)
        {
            displayLogMenuItem = new JCheckBoxMenuItem();
            displayLogMenuItem.setText(LocaleUtil.getString("Main.DisplayLog"));
            // get the last state from the preferences
            displayLogMenuItem.setSelected(PreferencesUtil.getBooleanPref("Main.DisplayLogPanel"));
            displayLogMenuItem.addItemListener(new ItemListener()
			{
                /**
                 * This method swap the main panel with the split pane containing
                 * the main panel on top and the log panel in the bottom 
                 * component 
                 */
				@Override
				public void itemStateChanged(final ItemEvent e)
				{
					// Selected means the log panel is shown. The main panel is taken out of the
					// content pane and placed on top of the split pane, and the divider returns to
					// where it was last hidden.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						// jContentPane is used directly because the frame, and with it the content
						// pane, is built before any menu event can fire.
						jContentPane.remove(getMainPanel());
						getJSplitPane().setTopComponent(getMainPanel());
						getJSplitPane().setBottomComponent(getLogPanel());
						getJSplitPane().setDividerLocation(lastDividerLocation);
						jContentPane.add(getJSplitPane(),BorderLayout.CENTER);
					}
					else
					{
						// The divider location is saved before the split pane is removed, so
						// showing the log again restores it.
						lastDividerLocation = getJSplitPane().getDividerLocation();
						jContentPane.remove(getJSplitPane());
						jContentPane.add(getMainPanel(), BorderLayout.CENTER);
					}
					// This re-runs layout after the child swap; without it the swapped panel may
					// not appear until the next resize.
					jContentPane.validate();
				}
			});
        }
        return displayLogMenuItem;
    }
    
    /**
     * This method initializes the about menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getAboutMenuItem() 
    {
        if (aboutMenuItem == null) 
        {
            aboutMenuItem = new JMenuItem();
            aboutMenuItem.setText(LocaleUtil.getString("Main.HelpAbout"));
            aboutMenuItem.addActionListener(new ActionListener() 
            {

                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    final JDialog aboutDialog = getAboutDialog();
                    // The dialog is packed on every opening, because the dialog itself is cached.
                    aboutDialog.pack();
                    aboutDialog.setLocationRelativeTo(getJFrame());
                    aboutDialog.setVisible(true);
                }
            });
        }
        return aboutMenuItem;
    }

    /**
     * This method initializes the about dialog
     * 
     * @return javax.swing.JDialog
     */
    private JDialog getAboutDialog() 
    {
        if (aboutDialog == null) 
        {
            // The dialog is modal. The field is assigned before getAboutContentPane runs, because
            // that method calls aboutDialog.getRootPane(); calling it before the dialog exists
            // would throw.
            aboutDialog = new JDialog(getJFrame(), true);
            aboutDialog.setTitle(LocaleUtil.getString("Main.HelpAbout"));
            aboutDialog.setContentPane(getAboutContentPane());
        }
        return aboutDialog;
    }

    /**
     * This method initializes the jContentPane of the about dialog
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getAboutContentPane() 
    {
        if (aboutContentPane == null) 
        {
            aboutContentPane = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 20, 20, 20);
            gbc.gridx = 0;
            gbc.gridy = 0;
            aboutContentPane.add(getApplicationInfo(), gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(0, 0, 20, 0);
            gbc.gridx = 0;
            gbc.gridy = GridBagConstraints.RELATIVE;
            JButton okBtn = new JButton(LocaleUtil.getString("General.OK"));
            okBtn.addActionListener(new ActionListener() 
            {
    
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    // This only hides the dialog; the cached instance is shown again next time.
                    aboutDialog.setVisible(false);
                }
            });
            // Enter in the about dialog presses OK.
            aboutDialog.getRootPane().setDefaultButton(okBtn);
            aboutContentPane.add(okBtn, gbc);
        }
        return aboutContentPane;
    }


    /**
     * This method initializes the info panel for the about dialog
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getApplicationInfo() 
    {
        if (infoPanel == null) 
        {
            infoPanel = new JPanel(new GridBagLayout());
            Icon hopplaIcon = new ImageIcon(ClassLoader
                    .getSystemResource(LocaleUtil
                            .getString("General.ApplicationIcon")));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 20, 20, 20);
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The icon spans two rows in column 0, beside the acronym and the description in
            // column 1. The version and the link then span the full width below.
            gbc.gridheight = 2;
            infoPanel.add(new JLabel(hopplaIcon), gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 20, 10, 20);
            gbc.gridx = 1;
            gbc.gridy = 0;
            infoPanel.add(new JLabel(
                    LocaleUtil.getString("General.Acronym")), gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(0, 20, 20, 20);
            gbc.gridx = 1;
            gbc.gridy = GridBagConstraints.RELATIVE;
            infoPanel.add(new JLabel(LocaleUtil
                    .getString("General.Description")), gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 20 ,20, 20);
            gbc.gridx = 0;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            infoPanel.add(getAboutVersionLabel(), gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 20, 20, 20);
            gbc.gridx = 0;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // The link row takes all extra vertical space, so the rows above stay packed to the
            // top.
            gbc.weighty = 1.0;
            infoPanel.add(getHopplaLink(), gbc);
        }
        return infoPanel;
    }

    /**
     * This method initializes the version label for the about dialog
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getAboutVersionLabel() 
    {
        if (aboutVersionLabel == null) 
        {
            aboutVersionLabel = new JLabel(LocaleUtil.getString("Main.HelpVersion")
                    + " " + LocaleUtil.getString("General.Version"));
            aboutVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return aboutVersionLabel;
    }

    /**
     * This method initializes the panel containing the link to the Hoppla homepage
     * 
     * @return javax.swing.JPanel
     */
    
    private JPanel getHopplaLink() 
    {
        if (linkPanel == null) 
        {
            linkPanel = new JPanel(new GridBagLayout());            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 0;
            gbc.gridy = 0;
            // This text is fixed and not taken from the locale bundle.
            linkPanel.add(new JLabel("For more information please visist the "), gbc);
            
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 1;
            gbc.gridy = 0;
            // This plain label with the homepage text stays as is when the desktop cannot open a
            // browser.
            final JLabel label = new JLabel("Hoppla Homepage: " + LocaleUtil.getString("General.Homepage"));
            label.setToolTipText(LocaleUtil.getString("General.Homepage"));
            // The label becomes a clickable link only when the platform supports Desktop browsing.
            if(Desktop.isDesktopSupported())
            {
              final Desktop desktop = Desktop.getDesktop();
              if (desktop.isSupported(Desktop.Action.BROWSE))
              {
                //change JLabel to html
            	label.setText("<html><body><a href=>Hoppla Homepage</a></body></html>");
            	label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            	label.addMouseListener(new MouseAdapter() {
                            @Override
				public void mouseClicked(final MouseEvent e) 
                            {
                              // Every click count reported here is at least one, so each click
                              // opens the page.
                              if(e.getClickCount()>0)
                              {
                                URI uri = null;
                                  try 
                                  {
                                	  // The URI is built from the locale string on every click. A
                                	  // parse or browse failure prints a stack trace and changes
                                	  // nothing else.
                                	  uri = new URI(LocaleUtil.getString("General.Homepage"));
                                	  desktop.browse(uri);
                                  } 
                                  catch (IOException ioe) 
                                  {
                                      ioe.printStackTrace();
                                  } 
                                  catch (URISyntaxException use) 
                                  {
                                      use.printStackTrace();
                                  }
                              }
                           }
                        });
              }
            }
            
            
            linkPanel.add(label, gbc);
        }
        return linkPanel;
    }
    
    /**
     * This method initializes the new project menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getNewProjectMenuItem() 
    {
        if (newProjectMenuItem == null) 
        {
            newProjectMenuItem = new JMenuItem();
            newProjectMenuItem.setText(LocaleUtil.getString("Main.NewProject"));
            // Ctrl+N. The third argument makes the accelerator fire on key release.
            newProjectMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_N, ActionEvent.CTRL_MASK, true));
            newProjectMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    newProject();
                }
            });
        }
        return newProjectMenuItem;
    }
    
    /**
     * This method initializes the edit project menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getEditProjectMenuItem() 
    {
        if (editProjectMenuItem == null) 
        {
            editProjectMenuItem = new JMenuItem();
            editProjectMenuItem.setText(LocaleUtil.getString("Main.EditProject"));
            editProjectMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_E, ActionEvent.CTRL_MASK, true));
            editProjectMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    editProject();
                }
            });
        }
        return editProjectMenuItem;
    }
    
    /**
     * This method initializes the validate storages menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getValidateStoragesMenuItem() 
    {
        if (validateStoragesMenuItem == null) 
        {
            validateStoragesMenuItem = new JMenuItem();
            validateStoragesMenuItem.setText(
                    LocaleUtil.getString("Main.ValidateStorages") + " ...");
            validateStoragesMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_V, ActionEvent.CTRL_MASK, true));
            validateStoragesMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    validateStorages();
                }
            });
        }
        return validateStoragesMenuItem;
    }

    /**
     * This method initializes the tool admin menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getToolAdminMenuItem() 
    {
        if (toolAdminMenuItem == null) 
        {
            toolAdminMenuItem = new JMenuItem();
            toolAdminMenuItem.setText(LocaleUtil.getString("Main.ToolAdmin") + " ...");
            toolAdminMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_T, ActionEvent.CTRL_MASK, true));
            toolAdminMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    toolAdmin();
                }
            });
        }
        return toolAdminMenuItem;
    }

    /**
     * This method initializes the properties menu item
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getPropertiesMenuItem() 
    {
        if (propertiesMenuItem == null) 
        {
            propertiesMenuItem = new JMenuItem();
            propertiesMenuItem.setText(LocaleUtil.getString("Main.Properties") + " ...");
            propertiesMenuItem.addActionListener(new ActionListener() 
            {
                @Override
				public void actionPerformed(final ActionEvent e) 
                {
                    properties();
                }
            });
        }
        return propertiesMenuItem;
    }

    /**
     * Return the main panel
     * 
     * @return MainPanel
     */
    private MainPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            // The panel gets the frame as its owner. This first runs while the frame is still
            // being built, inside getJFrame.
            mainPanel = new MainPanel(adminMgr, getJFrame());
        }
        return mainPanel;
    }

    /** 
     * Return the log panel
     * 
     * @return LogPanel
     */
    private LogPanel getLogPanel()
    {
        if (logPanel == null)
        {
            logPanel = new LogPanel();
        }
        return logPanel;
    }    

    /**
     * Close db session, store the user preferences, and exit the application
     */
    private void exitApplication()
    {
        LOGGER.debug("----- close db session -----");
        // The order is: close the session, store preferences, then exit. Nothing after System.exit
        // runs.
        adminMgr.closeSession();
        LOGGER.debug("----- store user preferences -----");
        storeUserPreferences();
        LOGGER.debug("----- exit application -----");
        System.exit(0);
    }
    
    /** 
     * Store user preferences
     */
    private void storeUserPreferences() 
    {
        LOGGER.debug("----- store user preferences -----");
        // Normal bounds are stored rather than the current ones, so a maximized window is restored
        // to its earlier size. The maximized state is kept separately in Main.State.
        PreferencesUtil.setIntPref("Main.WindowX",
                (int) getJFrame().getNormalBounds().getX());
        PreferencesUtil.setIntPref("Main.WindowY",
                (int) getJFrame().getNormalBounds().getY());
        PreferencesUtil.setIntPref("Main.WindowW", 
                (int) getJFrame().getNormalBounds().getWidth());
        PreferencesUtil.setIntPref("Main.WindowH", 
                (int) getJFrame().getNormalBounds().getHeight());
        PreferencesUtil.setIntPref("Main.State", getJFrame().getExtendedState());
        // This stores -1 when no project is selected.
        PreferencesUtil.setIntPref("Main.LastSelectedProject", 
                getMainPanel().getSelectedProjectIndex());
        PreferencesUtil.setBooleanPref("Main.DisplayLogPanel", 
                getDisplayLogMenuItem().isSelected());
        // If the log panel was never shown, this builds the split pane here, which also moves the
        // main panel into it. This runs just before exit.
        PreferencesUtil.setIntPref("Main.DividerLocation", 
                getJSplitPane().getDividerLocation());
    }

    /**
     * Create a new project and memorize it as the selected project
     */
    private void newProject()
    {
        LOGGER.debug("----- start project wizard -----");
        // One wizard is shared between new and edit. The first use constructs it; later uses
        // reopen it through showWizard. A null argument starts a new project.
        if (wiz == null)
        {
            wiz = new ProjectWizard();
        }
        else 
        {
            wiz.showWizard(null);
        }
        
        Project newProject = wiz.getProject();
        // A null result leaves the panel and the menu items unchanged.
        if (newProject != null)
        {
        	getMainPanel().addProject(newProject);
        	getMainPanel().updateSelectedProject(null);
        	// A project now exists, so the items disabled at start become usable.
        	getEditProjectMenuItem().setEnabled(true);
        	getValidateStoragesMenuItem().setEnabled(true);
        }    	
    }

    /**
     * Edit the selected project and update the project label
     */
    private void editProject()
    {
    	// edit the selected project
    	Project selectedProject = getMainPanel().getSelectedProject();

        LOGGER.debug("----- start project wizard for project " + 
        		  selectedProject.getLabel() + " -----");
        if (wiz == null)
        {
            // If edit is the first wizard use, the wizard is constructed with the project instead
            // of being shown through showWizard.
            wiz = new ProjectWizard(selectedProject);
        } 
        else
        {
            wiz.showWizard(selectedProject);
        }
        
        Project editedProject = wiz.getProject();
        if (editedProject != null)
        {
        	// The edited project is selected again so the panel and its label show the changes.
        	getMainPanel().selectProject(editedProject);
        	getMainPanel().updateSelectedProject(null);
        }
    }

    /**
     * Validate the storages belonging to the selected project
     */
    private void validateStorages()
    {
        // The jFrame field is non-null here, because this is reached only through the frame's
        // menu.
        ValidateStoragesDialog.showDialog(jFrame, 
        		getMainPanel().getSelectedProject());
    }

    /**
     * Open the Tool Admin Dialog
     */
    private void toolAdmin()
    {
        ToolAdminDialog.showDialog(jFrame);
    }

    /**
     * Open the Properties Dialog
     */
    private void properties()
    {
        PropertiesDialog.showDialog(jFrame);
    }
}
