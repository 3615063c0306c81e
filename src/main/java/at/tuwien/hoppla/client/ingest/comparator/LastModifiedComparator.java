package at.tuwien.hoppla.client.ingest.comparator;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.filter.Comparator;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comparator to compare the {@link Element} last modified date.
 */
public class LastModifiedComparator implements Comparator{

	private static final Logger LOG = LoggerFactory.getLogger(LastModifiedComparator.class);

	/**
	 * This returns true, if the last modified date of the first {@link Element} 
	 * is newer than the second one.
	 * I.e. if first.LastModifiedDate.after(second.LastModifiedDate) is true then this
	 * method will return true.
	 */
	@Override
	public boolean hasChanged(Element first, Element second) {
		boolean hasChanged;
		// Strictly after: equal or older dates mean unchanged, so the element is not re-ingested.
		if(first.getLastModifiedDate().after(second.getLastModifiedDate()))
			hasChanged = true;
		else
			hasChanged = false;
		
		LOG.debug("Element "+ first.getName()+" has changed: "+hasChanged);
		return hasChanged;
	}

	@Override
	public Map<String, String> getConfig() {
		// This comparator takes no configuration, so an empty map is returned.
		Map<String, String> configs = new HashMap<String, String>();
		return configs;
	}

}
