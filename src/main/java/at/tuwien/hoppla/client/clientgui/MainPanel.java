package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.acquisition.MailParameters;
import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.administration.WorkFlow;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.backup.BackupWorker;
import at.tuwien.hoppla.client.clientgui.backup.SelectStorageDialog;
import at.tuwien.hoppla.client.clientgui.backup.UpdateWorker;
import at.tuwien.hoppla.client.clientgui.backup.WorkflowDialog;
import at.tuwien.hoppla.client.clientgui.projectwizard.PnlMailAccount;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.PreferencesUtil;
import at.tuwien.hoppla.client.clientgui.util.ProgressDialog;
import at.tuwien.hoppla.client.clientgui.view.CollectionBrowserWorker;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen: a project combo box, the selected project's summary, and buttons that start the
 * view, backup and migrate workflows on it.
 */
public class MainPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel lblProjects = null;
	private JComboBox cmbProjects = null;
	private JPanel pnlButtons = null;
	private JButton btnView = null;
	private JButton btnBackup = null;
	private JButton btnMigrate = null;
	private JButton btnBackupMigrate = null;

	private ProjectSummary projSum = null;
	private AdminManagerImp adminMgr = null;
	private List<Project> projectList = null;
	private Frame parentWindow;

	/**
	 * @return the parentWindow
	 */
	public Frame getParentWindow() {
		return parentWindow;
	}

	/**
	 * Log output appears under HopplaClient's logger name, not MainPanel's.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(HopplaClient.class);

	public MainPanel(AdminManagerImp admin, Frame parentWindow) {
		this.parentWindow = parentWindow;
		// Must run before initialize, because building the combo box iterates projectList and
		// initialize checks its size.
		initProjectList(admin);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		lblProjects = new JLabel(LocaleUtil.getString("Main.SelectProject"));
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(20, 50, 20, 50);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(getProjectPanel(), gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 20, 20, 20);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		this.add(getPnlSummary(), gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 20, 20, 20);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(getPnlButtons(), gbc);

		/* buttons are only enabled if there are projects */
		if (projectList.size() > 0) {
			enablePnlButtons(true);
		} else {
			enablePnlButtons(false);
		}
	}

	public List<Project> getProjectList() {
		return this.projectList;
	}

	/**
	 * @return panel holding the project label and the project combo box
	 */
	private JPanel getProjectPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		p.add(lblProjects, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 20, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		p.add(getCmbProjects(), gbc);
		return p;
	}

	private void initProjectList(AdminManagerImp admin) {
		// save reference to AdministrationManager if not done previously
		if (adminMgr == null) {
			adminMgr = admin;
		}
		// retrieve list with all projects if not already loaded
		if (projectList == null) {
			// retrieve list with all projects if not set yet
			projectList = adminMgr.getAllProjects();
			// leave list empty if no projects could be loaded
			if (projectList == null) {
				projectList = new LinkedList<Project>();
			}
		}
	}

	/**
	 * Returns the JComboBox filled with all projects, creating it on first call
	 * 
	 * @return JComboBox
	 */
	private JComboBox getCmbProjects() {
		if (cmbProjects == null) {
			cmbProjects = new JComboBox();
			cmbProjects.setEditable(false);
			cmbProjects.setBounds(new Rectangle(175, 21, 385, 24));
			cmbProjects.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						// Combo item i is always the label of projectList.get(i), since both are
						// filled in the same order and addProject appends to both, so the index
						// maps straight back to the project.
						projectSelected(getSelectedProject());
					}
				}
			});
			Iterator<Project> it = projectList.iterator();
			while (it.hasNext()) {
				// Only labels go into the combo box; the Project objects stay in projectList.
				cmbProjects.addItem(it.next().getLabel());
			}
			/* select last used project */
			if (projectList.size() > 0) {
				// A stored index outside projectList (-1 is stored when the program last ended
				// with no project) selects the nearest project. Selecting fires the item listener,
				// which creates and fills the summary panel.
				this.selectProject(projectList.get(Math.max(0, Math.min(projectList.size() - 1,
						PreferencesUtil.getIntPref("Main.LastSelectedProject")))));
			}
		}
		return this.cmbProjects;
	}

	/**
	 * This method initializes the project summary panel
	 * 
	 * @return ProjectSummary
	 */
	private ProjectSummary getPnlSummary() {
		if (projSum == null) {
			projSum = new ProjectSummary();
		}
		return projSum;
	}

	/**
	 * This method initializes pnlButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlButtons() {
		if (pnlButtons == null) {
			pnlButtons = new JPanel();
			pnlButtons.setLayout(new FlowLayout());
			pnlButtons.add(getBtnView(), null);
			pnlButtons.add(getBtnBackup(), null);
			pnlButtons.add(getBtnMigrate(), null);
			pnlButtons.add(getBtnBackupMigrate(), null);
		}
		return pnlButtons;
	}

	/**
	 * Returns the btnView JButton with specified text.
	 * 
	 * @return JButton
	 */
	private JButton getBtnView() {
		if (btnView == null) {
			btnView = new JButton();
			btnView.setName("btnView");
			btnView.setText(LocaleUtil.getString("Main.ViewCollection"));
			btnView.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					startCollectionBrowser(getSelectedProject());
				}
			});
		}
		return btnView;
	}

	/**
	 * Returns the btnBackup JButton with specified text.
	 * 
	 * @return JButton
	 */
	private JButton getBtnBackup() {
		if (btnBackup == null) {
			btnBackup = new JButton();
			btnBackup.setName("btnBackup");
			// The trailing dots mark buttons that open a further dialog before any work starts.
			btnBackup.setText(LocaleUtil.getString("Main.Backup") + " ...");
			btnBackup.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// Workflow code 1 is backup only; 2 is migrate only and 0 is both.
					startBackupMigrateWorker(getSelectedProject(), BackupWorker.BACKUP);
				}
			});
		}
		return btnBackup;
	}

	/**
	 * Returns the btnMigrate JButton with specified text.
	 * 
	 * @return JButton
	 */
	private JButton getBtnMigrate() {
		if (btnMigrate == null) {
			btnMigrate = new JButton();
			btnMigrate.setName("btnMigrate");
			btnMigrate.setText(LocaleUtil.getString("Main.Migrate") + " ...");
			btnMigrate.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					startBackupMigrateWorker(getSelectedProject(), BackupWorker.MIGRATE);
				}
			});
		}
		return btnMigrate;
	}

	/**
	 * Returns the btnBackupMigrate JButton with specified text.
	 * 
	 * @return JButton
	 */
	private JButton getBtnBackupMigrate() {
		if (btnBackupMigrate == null) {
			btnBackupMigrate = new JButton();
			btnBackupMigrate.setName("btnBackupMigrate");
			btnBackupMigrate.setText(LocaleUtil
					.getString("Main.BackupMigrate") + " ...");
			btnBackupMigrate
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(
								java.awt.event.ActionEvent evt) {
							startBackupMigrateWorker(getSelectedProject(), BackupWorker.COMPLETE);
						}
					});
		}
		return btnBackupMigrate;
	}

	/**
	 * Called when a new project is selected.
	 * 
	 * @param p
	 */
	private void projectSelected(Project p) {
		if (p != null) {
			getPnlSummary().setValues(p);
		}
	}

	/**
	 * Starts the collection browser for the selected project.
	 * 
	 * @param project
	 */
	private void startCollectionBrowser(Project project) {

		LOGGER.debug("----- start collection browser for project "
				+ project.getLabel() + " -----");
		ProgressDialog dbProgressDialog = new ProgressDialog(parentWindow,
				LocaleUtil.getString("View.Title"),
				LocaleUtil.getString("View.LoadingCollectionData"), false,
				false);

		// do the time consuming database query in a background thread
		CollectionBrowserWorker w = new CollectionBrowserWorker(parentWindow,
				true, project);
		w.addPropertyChangeListener(dbProgressDialog);
		w.execute();
		// get() below blocks until the background query has finished; its result is the browser
		// window, which is then shown.
		dbProgressDialog.setVisible(true);

		try {
			// get results from Collection Browser and display it
			w.get().setVisible(true);
		} catch (InterruptedException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.toString(),
					LocaleUtil.getString("View.Title"), JOptionPane.ERROR_MESSAGE);
		} catch (ExecutionException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, String.valueOf(e.getCause()),
					LocaleUtil.getString("View.Title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * <p>
	 * Parameter {@code workflow} is BackupWorker.COMPLETE (backup and migrate), BACKUP or MIGRATE.
	 * 
	 * @param project
	 * @param workflow
	 */
	private void startBackupMigrateWorker(Project project, int workflow) {
		String title = null;
		switch (workflow) {
		case BackupWorker.COMPLETE:
			title = LocaleUtil.getString("Main.BackupMigrate");
			break;
		case BackupWorker.BACKUP:
			title = LocaleUtil.getString("Main.Backup");
			break;
		case BackupWorker.MIGRATE:
			title = LocaleUtil.getString("Main.Migrate");
			break;
		default:
			break;
		}

		// get user selected storages
		SelectStorageDialog d = new SelectStorageDialog(parentWindow,
				project.getStorageMedia(), title);
		d.setVisible(true);

		if (!d.isCancelled()) {
			Collection<StorageMedium> storages = d.getStorages();
			// A cancelled password prompt aborts the workflow before any worker starts.
			if (requirePassword(project)) {

				WorkflowDialog pd = null;
				switch (workflow) {
				case BackupWorker.COMPLETE:
					LOGGER.debug("----- start storage and migration workflow for project "
							+ project.getLabel() + " -----");
					pd = new WorkflowDialog(this,
							LocaleUtil.getString("Main.BackupMigrateTitle")
									+ " " + project.getLabel(),
							LocaleUtil.getString("Main.BackupMigrateMessage")
									+ " " + project.getLabel(), workflow);
					break;
				case BackupWorker.BACKUP:
					LOGGER.debug("----- start storage workflow for project "
							+ project.getLabel() + " -----");
					pd = new WorkflowDialog(this,
							LocaleUtil.getString("Main.BackupTitle") + " "
									+ project.getLabel(),
							LocaleUtil.getString("Main.BackupMessage") + " "
									+ project.getLabel(), workflow);
					break;
				case BackupWorker.MIGRATE:
					LOGGER.debug("----- start migration in archive workflow for project "
							+ project.getLabel() + " -----");
					pd = new WorkflowDialog(
							this,
							LocaleUtil
									.getString("Main.MigrateOnArchiveTitle")
									+ " " + project.getLabel(),
							LocaleUtil.getString("Main.MigrateOnArchiveMessage")
									+ " " + project.getLabel(), workflow);
					break;
				default:
					break;
				}

				// workflow must be 0, 1 or 2 so that pd has been set above.
				BackupWorker w = new BackupWorker(this, project, storages, workflow);
				w.addPropertyChangeListener(pd);
				w.execute();
				pd.setVisible(true);
			}
		}
	}

	/**
	 * Asks the user for the password of each source whose password is not saved.
	 * 
	 * @param project
	 * @return false if the user cancelled a password dialog
	 */
	private boolean requirePassword(Project project) {
		for (Source s : project.getSources()) {
			if (s.getAccess() != AcquisitionPlugin.MAIL) {
				continue;
			}
			MailParameters mp = new MailParameters(s.getSourceAccessParameter());
			if (!mp.isSavePassword()) {
				PnlMailAccount ma = new PnlMailAccount();
				ma.setUsername(mp.getUsername());

				int option = JOptionPane.showConfirmDialog(this, ma,
						LocaleUtil.getString("Main.EnterPassword1") + " "
								+ mp.getUsername()
								+ LocaleUtil.getString("Main.EnterPassword2")
								+ " " + mp.getHost(),
						JOptionPane.OK_CANCEL_OPTION);
				// Closing the prompt without a button is treated like CANCEL and aborts the
				// workflow.
				if (option == JOptionPane.OK_OPTION) {
					mp.setPassword(new String(ma.getPassword()));
					mp.setSavePassword(ma.getSavePwd());
					mp.setUsername(ma.getUsername());
					// The entered password is stored in the source even when it is not to be
					// saved; updateSelectedProject blanks it before the project is written.
					s.setSourceAccessParameter(mp.getParameters());

				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @return The project selected in the project combo box.
	 */
	public Project getSelectedProject() {
		// cmbProjects must already exist and have a selection; an index of -1 makes get throw. The
		// buttons that call this are disabled while the list is empty.
		int index = cmbProjects.getSelectedIndex();
		Project project = projectList.get(index);
		// Every save clears the one database session, which detaches the listed projects. A
		// detached project is read again, as updateSelectedProject does with the saved one, so
		// every job can load its sources, media and collection.
		if (!adminMgr.getDBManagerImp().getSession().contains(project)) {
			List<Project> projects = adminMgr.loadProject(project.getLabel());
			if (projects != null && !projects.isEmpty()) {
				project = projects.get(0);
				projectList.set(index, project);
			}
		}
		return project;
	}

	public int getSelectedProjectIndex() {
		return cmbProjects.getSelectedIndex();
	}

	/**
	 * Adds an additional project to the project list and selects it.
	 * 
	 * @param project
	 */
	public void addProject(Project project) {
		if (project != null) {
			projectList.add(project);
			getCmbProjects().addItem(project.getLabel());
			selectProject(project);
		}
	}

	/**
	 * Selects the specified project.
	 * 
	 * @param project
	 */
	public void selectProject(Project project) {
		if (projectList.size() > 0 && project != null) {
			// indexOf depends on Project equality; a project not in the list yields -1, which
			// clears the combo selection.
			getCmbProjects().setSelectedIndex(projectList.indexOf(project));
			enablePnlButtons(true);
		}
	}

	/**
	 * Updates the currently selected project in the JComboBox and the projectList after editing.
	 */
	public void updateSelectedProject(WorkFlow wf) {
		Project p = getSelectedProject();
		LOGGER.debug("----- save project " + p.getLabel() + " -----");

		// clear unsaved passwords
		for (Source s : p.getSources()) {
			if (s.getAccess() == AcquisitionPlugin.MAIL) {
				MailParameters mp = new MailParameters(
						s.getSourceAccessParameter());
				if (!mp.isSavePassword() && mp.getPassword() != null
						&& !mp.getPassword().isEmpty()) {
					mp.setPassword("");
					s.setSourceAccessParameter(mp.getParameters());
				}
			}
		}

		String label = p.getLabel();
		// The index is taken before the reload and used to replace the entry in place, so combo
		// items and projectList stay aligned. The label is unchanged, so the combo text still
		// matches.
		int index = this.getSelectedProjectIndex();
		ProgressDialog dbProgressDialog = new ProgressDialog(
				this.getParentWindow(), LocaleUtil.getString("Main.Title"),
				LocaleUtil.getString("Main.UpdateProgress"), false, false);
		UpdateWorker w = new UpdateWorker(adminMgr, p, wf);
		w.addPropertyChangeListener(dbProgressDialog);
		w.execute();
		dbProgressDialog.setVisible(true);

		// reload project from db
		List<Project> projects = this.adminMgr.loadProject(label);
		// check if project could be loaded from db
		if (projects != null && !projects.isEmpty()) {
			Project db_p = projects.get(0);
			// update local copy in projectList
			this.projectList.remove(index);
			this.projectList.add(index, db_p);
			// update displayed values
			projectSelected(db_p);
		}
	}
	
	/**
	 * Enables/disables the main buttons for "View", "Backup", "Migrate" and "Backup & Migrate".
	 * @param b
	 */
	private void enablePnlButtons(boolean b) {
		// Before getPnlButtons has created the panel this does nothing, because the getters would
		// build the buttons too early.
		if (pnlButtons != null) {
			this.getBtnView().setEnabled(b);
			this.getBtnBackup().setEnabled(b);
			this.getBtnMigrate().setEnabled(b);
			this.getBtnBackupMigrate().setEnabled(b);
		}
	}
}
