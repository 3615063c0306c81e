package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * First wizard step, named "ProjectSettings". It holds the project name and description and keeps
 * the wizard on this page until the name is non-blank and not used by another project.
 */
public class ProjectSettings extends WizardPage {

    private String initialProjectName = null;	// Holds the project name on the page initialization
    private static final long serialVersionUID = -5979495536808380220L;

    /**
     * @return Description of the wizard page for presentation in a wizard list.
     */
    public static String getDescription() {
        return LocaleUtil.getString("Wizard.Step1");
    }

    /**
     * Create wizard page
     */
    public ProjectSettings(String name, String description) {
        super("ProjectSettings", LocaleUtil.getString("Wizard.Step1"));
        initComponents();

        ProjNameFld.setText(name);
        ProjDescrArea.setText(description);

        // Remembered so that keeping the project's own name is not reported as a duplicate by
        // nameUnique.
        initialProjectName = name;
    }

    /**
     * @return Return the current project name
     */
    public String getProjectName() {
        // Trimmed, so surrounding spaces never reach the project label and a name of only spaces
        // counts as empty.
        return ProjNameFld.getText().trim();
    }

    /**
     * @param name Name to be put into the Project Name field
     */
    public void setProjectName(String name) {
        // Also resets the name that nameUnique treats as the project's own. When the page is
        // reused for another project, that project's name is then accepted again.
        initialProjectName = name;
        ProjNameFld.setText(name);
    }

    /**
     * @return Return the current project description
     */
    public String getProjectDescription() {
        return ProjDescrArea.getText();
    }

    /**
     * @param description Description to be put into the Project Description field
     */
    public void setProjectDescription(String description) {
        ProjDescrArea.setText(description);
    }

    /**
     * Check the user inputs before leaving the wizard page
     */
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map map, Wizard wizard) {
        // The blank check runs first, so an empty name never reaches the lookup over all projects.
        if (ProjNameFld.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.MissingProjectName"));
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        }

        // Queries every project in the system each time Next is pressed on this page.
        if (!nameUnique()) {
            JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.NonUniqueProjectName"));
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        }

        return WizardPanelNavResult.PROCEED;
    }

    /*
     * Check if the project name is unique in the system.
     * Return false if the name currently being edited exists already.
     */
    private boolean nameUnique() {
        // If the name of the opened project has not been changed then it must be unique
        if ((initialProjectName != null) && (initialProjectName.equalsIgnoreCase(ProjNameFld.getText().trim())))
            return true;

        // Otherwise there must be a name change -> check it
        AdminManagerImp adminMgr = AdminManagerImp.getInstance();
        // With no initial name (a new project), every typed name is checked here. The match
        // ignores case, so "Demo" clashes with an existing "demo".
        for (Project p : adminMgr.getAllProjects()) {
            if (p.getLabel().equalsIgnoreCase(ProjNameFld.getText().trim())) {
                return false;
            }
        }
        return true;
    }

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        ProjNameFld = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        ProjDescrArea = new javax.swing.JTextArea();

        jLabel1.setText(LocaleUtil.getString("Wizard.ProjectName"));

        ProjNameFld.setName("Project Name"); // NOI18N

        jLabel2.setText(LocaleUtil.getString("Wizard.ProjectDescription"));

        ProjDescrArea.setColumns(20);
        ProjDescrArea.setRows(5);
        ProjDescrArea.setName("Project Description"); // NOI18N
        jScrollPane1.setViewportView(ProjDescrArea);

        // Two columns, labels and fields. The name field prefers 400 px width and stretches; the
        // description area prefers 250 px height.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(27, 27, 27)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2))
                                .addGap(22, 22, 22)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING,false)
                        .addComponent(jScrollPane1)
                        .addComponent(ProjNameFld, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                                .addContainerGap(32, 32))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(41, 41, 41)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(ProjNameFld, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(49, 49, 49)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel2)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 250, Short.MAX_VALUE))
                                .addContainerGap(50, 50))
        );
    }// </editor-fold>//GEN-END:initComponents


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea ProjDescrArea;
    private javax.swing.JTextField ProjNameFld;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
	// End of variables declaration//GEN-END:variables
}
