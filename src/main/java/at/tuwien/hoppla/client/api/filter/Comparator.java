package at.tuwien.hoppla.client.api.filter;

import at.tuwien.hoppla.client.api.datamodel.Element;

import java.util.Map;

/**
 * Shares its simple name with java.util.Comparator, so code importing both must fully qualify one.
 */
public interface Comparator {
	/**
	 * @return true if the elements are different
	 */
	public boolean hasChanged(Element e1, Element e2);

	public Map<String, String> getConfig();
}
