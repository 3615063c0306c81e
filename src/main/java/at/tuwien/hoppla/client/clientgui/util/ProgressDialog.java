/*
 * Shows a modal dialog with a headline label, a progress bar and an optional cancel button, driven
 * by property change events. A "progress" event sets the bar, and a "done" event hides and
 * disposes the dialog. Pressing cancel does not close the dialog; it only sends a
 * ProgressDialogCancelEvent to the registered listeners and leaves the response to them. The
 * window close button is ignored, so the dialog goes away only through "done" or a direct call to
 * setVisible or dispose.
 */
package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This is default implementation of a progress dialog that follows "progress" and "done"
 * property changes and can be displayed by invoking <code>setVisible(true)</code>.
 */

public class ProgressDialog extends JDialog implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JLabel jLabel = null;
    private JButton btnCancel = null;
    private JProgressBar jProgressBar = null;

    /**
     * Holds the cancel listeners. The add and remove methods update it, and fireEvent reads it.
     */
    private EventListenerList listeners = new EventListenerList();

    public ProgressDialog(Frame owner, String title,
	String headline, boolean ind, boolean canCancel)
    {
	// The third argument makes the dialog modal. pack runs after initialize so the size fits the
	// finished content.
	super(owner, title, true);
	initialize(headline, ind, canCancel);
	pack();
    }

    public ProgressDialog(Dialog owner, String title,
	String headline, boolean ind, boolean canCancel)
    {
	super(owner, title, true);
	initialize(headline, ind, canCancel);
	pack();
    }

    private void initialize(String headline, boolean ind, boolean canCancel)
    {
	// Ignoring close means the window's own close button cannot dismiss the dialog while work is
	// running.
	this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	this.setContentPane(getJContentPane(canCancel));
	getJProgressBar().setValue(0);
	getJProgressBar().setIndeterminate(ind);
	// jLabel is created inside getJContentPane, so this line must come after setContentPane;
	// otherwise it would throw a NullPointerException.
	jLabel.setText(headline);
    }

    private JPanel getJContentPane(boolean canCancel)
    {
	// The panel is built only once, so canCancel matters only on the first call. The label, bar
	// and optional button sit in rows 0, 1 and 2, each spanning three columns.
	if (jContentPane == null)
	{
	    GridBagConstraints cancelConstraints = new java.awt.GridBagConstraints();
	    cancelConstraints.gridx = 0;
	    cancelConstraints.anchor = java.awt.GridBagConstraints.CENTER;
	    cancelConstraints.insets = new java.awt.Insets(10, 10, 20, 10);
	    cancelConstraints.gridwidth = 3;
	    cancelConstraints.gridy = 2;

	    GridBagConstraints progressConstraints = new java.awt.GridBagConstraints();
	    progressConstraints.gridx = 0;
	    progressConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    progressConstraints.insets = new java.awt.Insets(10, 10, 20, 10);
	    progressConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    progressConstraints.gridwidth = 3;
	    progressConstraints.gridy = 1;

	    GridBagConstraints labelConstraints = new java.awt.GridBagConstraints();
	    labelConstraints.gridx = 0;
	    labelConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    labelConstraints.insets = new java.awt.Insets(20, 10, 10, 10);
	    labelConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    labelConstraints.gridwidth = 3;
	    labelConstraints.gridy = 0;

	    jLabel = new JLabel();

	    jContentPane = new JPanel();
	    jContentPane.setLayout(new GridBagLayout());
	    jContentPane.add(jLabel, labelConstraints);
	    jContentPane.add(getJProgressBar(), progressConstraints);
	    if(canCancel)
	    {
		jContentPane.add(getBtnCancel(), cancelConstraints);
	    }
	}
	return jContentPane;
    }

    private JProgressBar getJProgressBar()
    {
	if (jProgressBar == null)
	{
	    jProgressBar = new JProgressBar();
	}
	return jProgressBar;
    }

    private JButton getBtnCancel()
    {
	if (btnCancel == null)
	{
	    btnCancel = new JButton();
	    btnCancel.setName("btnCancel");
	    btnCancel.setText(LocaleUtil.getString("General.Cancel"));
	    btnCancel.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed(java.awt.event.ActionEvent evt)
		{
		    cancel();
		}
	    });
	}
	return btnCancel;
    }

    private void cancel()
    {
	final ProgressDialogCancelEvent event = new ProgressDialogCancelEvent(this);
	// Listener calls are queued onto the event dispatch thread and run after the current button
	// action finishes.
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		ProgressDialog.this.fireEvent(event);
	    }
	});
    }

    private void fireEvent(ProgressDialogCancelEvent anEvent)
    {
	// getListeners returns a new array, so a listener may remove itself during the loop.
	ProgressDialogCancelListener[] eventListeners = listeners.getListeners(ProgressDialogCancelListener.class);
	for (ProgressDialogCancelListener listener : eventListeners)
	{
	    listener.progressPaneCancelPressed(anEvent);
	}
    }

    public void propertyChange(PropertyChangeEvent e)
    {
	if (e.getPropertyName().equals("progress"))
	{
	    // The new value must be an Integer, otherwise the cast throws ClassCastException. Other
	    // property names are ignored.
	    Integer value = (Integer)e.getNewValue();
	    getJProgressBar().setValue(value.intValue());
	}
	else if (e.getPropertyName().equals("done"))
	{
	    setVisible(false);
	    dispose();
	}
    }

    public void addProgressDialogCancelListener(ProgressDialogCancelListener aListener)
    {
	listeners.add(ProgressDialogCancelListener.class, aListener);
    }

    public void removeProgressDialogCancelListener(ProgressDialogCancelListener aListener)
    {
	listeners.remove(ProgressDialogCancelListener.class, aListener);
    }

}
