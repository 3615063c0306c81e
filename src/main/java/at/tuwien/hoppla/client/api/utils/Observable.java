/*
 * Declares adding and removing Swing ChangeListeners and a method to notify them of updates.
 */
package at.tuwien.hoppla.client.api.utils;

import javax.swing.event.ChangeListener;

public interface Observable {

	public void notifyUpdateListeners();
	public void addUpdateListener(ChangeListener listener);
	public void removeUpdateListener(ChangeListener listener);
}
