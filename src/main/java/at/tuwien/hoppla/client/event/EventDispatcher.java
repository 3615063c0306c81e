package at.tuwien.hoppla.client.event;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class gives you the possibility to send event to modules which registered a listener.
 */
public final class EventDispatcher {

	/**
	 * Holds one mapping per domain: registerListener reuses an existing mapping instead of adding
	 * a second one, and dispatchEvent relies on this when it stops at the first match.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(EventDispatcher.class);
	private static EventDispatcher uniqueInstance;
	private List<EventMapping> mappings;

	private EventDispatcher() {
		this.mappings = new ArrayList<EventMapping>();
	}

	/**
	 * Returns always the same instance of the EventDispatcher.
	 */
	public static synchronized EventDispatcher getInstance() {
		// Lazy creation is guarded by the method lock, so concurrent first calls still get one
		// instance.
		if (uniqueInstance == null) {
			uniqueInstance = new EventDispatcher();
		}
		return uniqueInstance;
	}

	/**
	 * Register a listener to the hoppla dispatcher for the given domain. The
	 * listener can be different for each domain or the same.
	 * 
	 * @param domain
	 *            the domain for which the given listener will be used.
	 * @param listener
	 *            the listener which will be fired at arriving event.
	 * 
	 * @see EventDispatcher#removeListener(String, EventListener)
	 */
	public synchronized void registerListener(final String domain,
			final HopplaEventListener listener) {

		if (domain != null && listener != null) {

			boolean registered = false;
			for (EventMapping m : this.mappings) {
				if (m.getDomain().equals(domain)) {

					// The same listener is kept once per domain; registering it again does
					// nothing.
					if (!m.getListeners().contains(listener)) {
						m.getListeners().add(listener);
					}

					registered = true;
					break;
				}
			}

			// first listener on this domain
			if (!registered) {
				EventMapping mapping = new EventMapping(domain,
						new ArrayList<HopplaEventListener>());
				mapping.getListeners().add(listener);
				this.mappings.add(mapping);
				registered = true;
			}

			if (registered) {
				LOG.debug("Hoppla registered the listener {} to the {} domain successfully",
						listener.getClass().toString(), domain);
			}

		} else {
			LOG.warn("Doman and/or listener cannot be null, skipping registration");
		}
	}

	/**
	 * Removes the listener from the hoppla dispatcher on the given domain.
	 * 
	 * @param domain
	 *            the domain for which the listener won't be fired anymore.
	 * @param listener
	 *            the listener which will be removed.
	 * 
	 * @see EventDispatcher#registerListener(String, HopplaEventListener)
	 */
	public synchronized void removeListener(final String domain,
			final EventListener listener) {

		if (domain != null && listener != null) {
			for (EventMapping m : this.mappings) {

				if (m.getDomain().equals(domain)) {
					// Matches by equals; removing an absent listener or from an unknown domain
					// changes nothing.
					m.getListeners().remove(listener);
					LOG.debug("Hoppla removed the {} listener from the {} domain",
							listener.getClass().toString(), domain);
				}
			}
		} else {
			LOG.warn("Doman and/or listener cannot be null, skipping removal");
		}
	}

	/*
	 * Method used to fire a change.
	 */
	public synchronized void dispatchEvent(final String domain,
			final int eventType, final Event<?> event) {

		// Listeners run synchronously on the caller's thread while this lock is held. A listener
		// must not register or remove on the same domain from receiveEvent, since that changes the
		// list being iterated. An unknown or null domain dispatches nothing.
		for (EventMapping m : this.mappings) {
			if (m.getDomain().equals(domain)) {

				// One EventInfo instance is shared by every listener of the domain.
				EventInfo ei = new EventInfo(eventType, event, domain);
				for (HopplaEventListener l : m.getListeners()) {
					l.receiveEvent(ei);
				}
				break;
			}
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(
				"You cannot clone a singleton class");
	}
}
