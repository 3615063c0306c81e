package at.tuwien.hoppla.client.event;

import java.util.List;

/**
 * 
 * Class that holds mapping informations. This class define a domain of the 
 * mapping and a list of the mapped listeners.
 *
 */
public class EventMapping {

	private String domain;
	private List<HopplaEventListener> listeners;

	/**
	 * @param domain
	 *            domain for this mapping
	 * @param listeners
	 *            listeners
	 */
	public EventMapping(final String domain,
			final List<HopplaEventListener> listeners) {
		this.domain = domain;
		// The list is stored, not copied. The dispatcher adds to and removes from it directly, so
		// it must be modifiable.
		this.listeners = listeners;
	}

	/**
	 * @return the listeners
	 */
	public List<HopplaEventListener> getListeners() {
		return this.listeners;
	}

	/**
	 * 
	 * @return the domain
	 */
	public String getDomain() {
		return this.domain;
	}

}
