package at.tuwien.hoppla.client.event;

/**
 * Class that stores relevant information about an event
 */
public class EventInfo {

	/**
	 * Public final fields; the event is passed through as given and may be null.
	 */
	public final int eventType;
	public final Event<?> event;
	public final String domain;

	public EventInfo(int eventType, Event<?> event, String domain) {
		this.eventType = eventType;
		this.event = event;
		this.domain = domain;
	}
}
