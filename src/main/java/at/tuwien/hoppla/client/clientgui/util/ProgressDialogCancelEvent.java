package at.tuwien.hoppla.client.clientgui.util;

import java.util.EventObject;

/**
 * This event is created when the user selects cancel on the progress dialog.
 * 
 */
public class ProgressDialogCancelEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The source is the ProgressDialog whose cancel button was pressed.
     */
    public ProgressDialogCancelEvent(Object source)
    {
	super(source);
    }
}
