/*
 * Decides whether two elements differ by comparing, for each checksum algorithm, the hash strings
 * stored in the system properties of each element's last version. Only algorithms with a hash on
 * both sides are compared, and any mismatch among them reports a change.
 */
package at.tuwien.hoppla.client.ingest.comparator;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.filter.Comparator;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashValueComparator implements Comparator {

	private static final Logger LOG = LoggerFactory.getLogger(HashValueComparator.class);

	@Override
	public Map<String, String> getConfig() {
		// There are no settings, so a new empty map is returned on each call.
		Map<String, String> configs = new HashMap<String, String>();
		return configs;
	}

	@Override
	public boolean hasChanged(Element first, Element second) {
		Map<String, String> firstSysProps = first.getLastVersion().getProperties().getSystemProperties();
		Map<String, String> secondSysProps = second.getLastVersion().getProperties().getSystemProperties();
		int compared = 0;
		boolean changed = false;
		for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
			String firstHash = firstSysProps.get(alg.name());
			String secondHash = secondSysProps.get(alg.name());
			// An algorithm missing on either side counts neither as compared nor as changed.
			if (firstHash != null && secondHash != null) {
				if (!firstHash.equals(secondHash))
					changed = true;
				compared++;
			}
		}
		if (compared == ChecksumAlgorithm.values().length) {
			return changed;
		} else if (compared > 0 && compared < ChecksumAlgorithm.values().length) {
			LOG.warn("Hoppla compared only {} of the hash values for element {}", compared, first.getName());
			return changed;
		} else if (compared == 0) {
			LOG.warn("Hoppla couldn't compare any of the hash values due to the elements ({}) missing system properties", first.getName());
			// With no hash on both sides, the elements are treated as unchanged.
			return false;
		}
		return false;
	}

}
