/*
 * Receives notice that the cancel button of a ProgressDialog was pressed.
 */
package at.tuwien.hoppla.client.clientgui.util;

import java.util.EventListener;

public interface ProgressDialogCancelListener extends EventListener
{    
    void progressPaneCancelPressed(ProgressDialogCancelEvent event);
}
