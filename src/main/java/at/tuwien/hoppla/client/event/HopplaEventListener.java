/*
 * Callback that dispatchEvent invokes on each listener registered for the domain.
 */
package at.tuwien.hoppla.client.event;

import java.util.EventListener;

public interface HopplaEventListener extends EventListener{
	
	void receiveEvent(EventInfo info);
}
