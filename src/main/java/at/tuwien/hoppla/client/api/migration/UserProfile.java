package at.tuwien.hoppla.client.api.migration;

import java.util.Map;

/**
 * Map.get returns null for a media type that has no entry, so callers must handle absent types.
 */
public interface UserProfile {
	/**
	 * Returns the importance (0..1) for the Media Types which are identified
	 * from file fingerprinting
	 *
	 * @return a map of media types to their importance
	 */
	public Map<String, Double> getMediaTypeImportance();
}
