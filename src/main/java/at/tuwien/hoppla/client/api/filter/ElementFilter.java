/*
 * Declares a test for whether a given Element is filtered out, plus the filter's settings as a
 * string-to-string map.
 */
package at.tuwien.hoppla.client.api.filter;

import at.tuwien.hoppla.client.api.datamodel.Element;

import java.util.Map;

public interface ElementFilter {
	public boolean isFilteredOut(Element element);
	public Map<String, String> getConfig();
}
