/*
 * Stand-in for WizardException of the Swing wizard library (org.netbeans.spi.wizard), which no
 * registry serves. Written from its caller clientgui/projectwizard/ProjectWizard: what
 * WizardResultProducer.finish may throw; the wizard then shows its message and stays open.
 */
package org.netbeans.spi.wizard;

public class WizardException extends Exception {

    private static final long serialVersionUID = 1L;
}
