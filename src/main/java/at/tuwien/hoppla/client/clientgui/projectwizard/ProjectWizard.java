package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;

import java.awt.Component;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Project Wizard: main class which holds all wizard info and allow to invoke the wizard.
 * The wizard works on a project (whether a new project or an existing one) and
 * requires a non-empty project name before leaving the first step.
 */
public class ProjectWizard extends JDialog implements WizardPage.WizardResultProducer {

	private static final long serialVersionUID = 1L;

	// The main project that will be working on and will be returned from the wizard at the finish.
	private Project project;
	
	/**
	 * Returns null after the user confirmed a cancel.
	 */
	public Project getProject() {
		return project;
	}

	// The main wizard that wraps all the steps, each step (page) will have a message/info from the user.
	private Wizard wiz;

	private ProjectSettings pageProjectSettings;
	private SourceDefinition pageSourceDefinition;
	private StorageDefinition pageStorageDefinition;
	private PreservationLevelDefinition pagePreservationLevelDefinition;

	// -------------------- Start of constructors and the showing wizards functions -------------------

	/**
	 * That's the basic constructor it will create a new project and start the wizard to add information to it.
	 */
	public ProjectWizard() {
		project = new ProjectImpl();
		// initWizard already displays the wizard, so constructing a ProjectWizard opens it right
		// away.
		initWizard();
	}

	/**
	 * This constructor is almost the same as the basic one, but the only difference is that it will use/display the project
	 * that is given to it when the wizard is invoked (not a blank new project like the basic one).
	 * 
	 * @param project the project to start the wizard with
	 */
	public ProjectWizard(Project project) {
		this.project = project;
		initWizard();
	}

	/**
	 * Allows to reuse the same wizard to add more sources to an existing project.
	 * But if the passed project is null, it will be the same as the basic constructor (that will create a brand new project)
	 * 
	 * @param project the project to show, or null for a new one
	 */
	public void showWizard(Project project) {
		// create a new project if it did not give one
		if (project == null) {
			this.project = new ProjectImpl();
		} else {
			this.project = project;
		}

        // The pages are built once in initWizard and reused, so they are refilled from the chosen
        // project before each display.
        pageProjectSettings.setProjectName(this.project.getLabel());
        pageProjectSettings.setProjectDescription(this.project.getDescription());
		pageSourceDefinition.setSources(this.project.getSources());
		pageStorageDefinition.setStorages(this.project.getStorageMedia());
		pagePreservationLevelDefinition.setUp(this.project.getUserProfile());

		WizardDisplayer.showWizard(wiz);
	}

	// --------------------- The wizard construction and show functions ---------------------

	private void initWizard() {
        pageProjectSettings = new ProjectSettings(project.getLabel(), project.getDescription());
		pageSourceDefinition = new SourceDefinition(project.getSources(), this);
		pageStorageDefinition = new StorageDefinition(project.getStorageMedia());
		pagePreservationLevelDefinition = new PreservationLevelDefinition(project.getUserProfile());
		
		// The array order is the step order: settings, sources, storage, preservation levels.
		WizardPage[] contents = {
				pageProjectSettings, pageSourceDefinition, pageStorageDefinition, pagePreservationLevelDefinition
		};

		// we "create" the wizard and display it till we have all data in the project
		wiz = WizardPage.createWizard(contents, this);

		// show the wizard to the user now..
		WizardDisplayer.showWizard(wiz);
	}

	// ---------------------- functions that handle the exit from the wizard ------------------

	public Object finish(Map settings) throws WizardException {
		// Copy all gathered info to the external Project object

        project.setLabel(pageProjectSettings.getProjectName());
        project.setDescription(pageProjectSettings.getProjectDescription());
        project.setSources(pageSourceDefinition.getSources());
        project.setStorageMedia(pageStorageDefinition.getStorages());
        project.setStorageMedia(pageStorageDefinition.getStorages());
        ((ProjectImpl) project).setUserProfile(pagePreservationLevelDefinition.getUp());

		// The same project instance is returned, so a project given to the constructor or
		// showWizard is changed in place. The cast above requires the project to be a ProjectImpl.
		return project;
	}

	/**
	 * Returning true ends the wizard and false keeps it open. A confirmed cancel sets project to
	 * null, so getProject then returns null.
	 */
	public boolean cancel(Map settings) {
		// if the cancel confirmed then nullify the project and return true
		// else just return false to keep going with the wizard..

		Component parent = null;
		if ("ProjectSettings".equals(wiz.getCurrentStep())) {
            parent = pageProjectSettings;
		} else if ("SourceDefinition".equals(wiz.getCurrentStep())) {
			parent = pageSourceDefinition;
		} else if ("StorageDefinition".equals(wiz.getCurrentStep())) {
			parent = pageStorageDefinition;
		} else if ("PreservationLevelDefinition".equals(wiz.getCurrentStep())) {
			parent = pagePreservationLevelDefinition;
		}

		// If the current step matches none of the four names, parent stays null and the dialog is
		// shown on the default frame.
		int result = JOptionPane.showConfirmDialog(parent, 
				LocaleUtil.getString("General.AskCancel"), 
				LocaleUtil.getString("General.Cancel"), JOptionPane.OK_CANCEL_OPTION);

		// user confirmed. so, get out of wizard and nullify the project
		if (result == JOptionPane.OK_OPTION) {
			project = null;
		}

		// user says no. so, keep going with the wizard steps.
		return result == JOptionPane.OK_OPTION;
	}

} // end of class
