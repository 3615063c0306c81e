/*
 * Integer codes for the eventType argument that EventInfo carries.
 */
package at.tuwien.hoppla.client.event;

public final class EventType {

	public static final int CALL_EVENT = 1;
	public static final int USER_EVENT = 2;
	public static final int ERROR_EVENT = 3;

	private EventType() {
	}
}
