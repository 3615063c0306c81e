/*
 * Stand-in for WizardPage of the Swing wizard library (org.netbeans.spi.wizard), which no registry
 * serves. Written from its callers in clientgui/projectwizard: one step of a wizard, a panel with a
 * step id and a description, that may keep the wizard on it through allowNext.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JPanel;

public class WizardPage extends JPanel {

    private static final long serialVersionUID = 1L;

    final String stepId;

    final String description;

    public WizardPage(String stepId, String description) {
        this.stepId = stepId;
        this.description = description;
    }

    /** Asked when the user leaves this page with Next or Finish. */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    /** The pages are shown in the order of the array. */
    public static Wizard createWizard(WizardPage[] pages, WizardResultProducer producer) {
        return new Wizard(pages, producer);
    }

    /** Gives the wizard's result on Finish and decides whether Cancel closes it. */
    public interface WizardResultProducer {

        Object finish(Map settings) throws WizardException;

        boolean cancel(Map settings);
    }
}
