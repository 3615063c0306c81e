/*
 * Stand-in for WizardDisplayer of the Swing wizard library (org.netbeans.api.wizard), which no
 * registry serves. Written from its caller clientgui/projectwizard/ProjectWizard: shows a wizard
 * in a modal dialog.
 */
package org.netbeans.api.wizard;

import org.netbeans.spi.wizard.Wizard;

public final class WizardDisplayer {

    private WizardDisplayer() {
    }

    /** Returns the wizard's result on Finish, or null when it was cancelled. */
    public static Object showWizard(Wizard wizard) {
        return wizard.show();
    }
}
