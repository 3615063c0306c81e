/*
 * Stand-in for Wizard of the Swing wizard library (org.netbeans.spi.wizard), which no registry
 * serves. Written from its callers in clientgui/projectwizard: the pages of WizardPage.createWizard
 * shown one at a time in a modal dialog with Back, Next, Finish and Cancel.
 */
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Wizard {

    private final WizardPage[] pages;

    private final WizardPage.WizardResultProducer producer;

    private final Map<String, Object> settings = new HashMap<String, Object>();

    private final CardLayout cards = new CardLayout();

    private final JButton back = new JButton("< Back");

    private final JButton next = new JButton("Next >");

    private final JButton finish = new JButton("Finish");

    private final JButton cancel = new JButton("Cancel");

    private JDialog dialog;

    private JPanel center;

    private int current;

    private Object result;

    Wizard(WizardPage[] pages, WizardPage.WizardResultProducer producer) {
        this.pages = pages;
        this.producer = producer;
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navigate(e.getSource());
            }
        };
        back.addActionListener(listener);
        next.addActionListener(listener);
        finish.addActionListener(listener);
        cancel.addActionListener(listener);
    }

    /** The step id of the page shown. */
    public String getCurrentStep() {
        return pages[current].stepId;
    }

    /**
     * Shows the wizard from its first page and blocks until it is closed (for WizardDisplayer).
     * Returns what the result producer's finish gave, or null when the wizard was cancelled.
     */
    public Object show() {
        dialog = new JDialog((Frame) null, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                navigate(cancel);
            }
        });
        center = new JPanel(cards);
        for (WizardPage page : pages) {
            center.add(page, page.stepId);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        dialog.getContentPane().add(center, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        result = null;
        showPage(0);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return result;
    }

    private void showPage(int index) {
        current = index;
        cards.show(center, pages[index].stepId);
        dialog.setTitle(pages[index].description);
        back.setEnabled(index > 0);
        next.setEnabled(index < pages.length - 1);
        finish.setEnabled(index == pages.length - 1);
    }

    private void navigate(Object source) {
        if (source == back) {
            showPage(current - 1);
        } else if (source == cancel) {
            if (producer.cancel(settings)) {
                dialog.dispose();
            }
        } else if (pages[current].allowNext(getCurrentStep(), settings, this)
                == WizardPanelNavResult.PROCEED) {
            if (source == next) {
                showPage(current + 1);
            } else {
                try {
                    result = producer.finish(settings);
                    dialog.dispose();
                } catch (WizardException e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage());
                }
            }
        }
    }
}
