/*
 * Extends ElementFilter with a setup step that receives a string-to-string configuration map.
 */
package at.tuwien.hoppla.client.api.filter;

import java.util.Map;

public interface ElementFilterSetup extends ElementFilter {
	public void setup(Map<String, String> config);
}
