/*
 * Stand-in for WizardPanelNavResult of the Swing wizard library (org.netbeans.spi.wizard), which
 * no registry serves. Written from its callers in clientgui/projectwizard: the answer of
 * WizardPage.allowNext.
 */
package org.netbeans.spi.wizard;

public enum WizardPanelNavResult {
    PROCEED, REMAIN_ON_PAGE
}
