/*
 * Combines several filter setups so they act as one. setup hands the same config map to each
 * filter. getConfig merges all their configs into one map, and isFilteredOut removes an element
 * only when every filter removes it. Filters are kept in the order they were passed to the
 * constructor and then to addFilter.
 */
package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.filter.ElementFilterSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * act as a bridge to activate multiple filters at once during operations
 * 
 */
public class ElementFilterAggregator implements ElementFilterSetup {

	private static final String AGGREGATOR_FILTERS = "aggregator.filters";
	private final List<ElementFilterSetup> filters;

	public ElementFilterAggregator() {
		filters = new ArrayList<ElementFilterSetup>();
	}

	/**
	 * The varargs are copied into an ArrayList because the list from Arrays.asList has a fixed
	 * size, and addFilter must be able to append to it.
	 */
	public ElementFilterAggregator(ElementFilterSetup... filters) {
		super();
		this.filters = new ArrayList<ElementFilterSetup>(Arrays.asList(filters));
	}

	@Override
	public Map<String, String> getConfig() {
		Map<String, String> concatenatedConfig = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		for (ElementFilterSetup filter : filters) {
			// Class names are joined with no separator, so filters A and B are stored as "AB"
			// under AGGREGATOR_FILTERS.
			sb.append(filter.getClass().getName());
			Map<String, String> config = filter.getConfig();
			for (String configKey : config.keySet()) {
				// A key already supplied by an earlier filter aborts the merge rather than letting
				// the later value win.
				if (concatenatedConfig.containsKey(configKey)) {
					throw new IllegalStateException("The config parameters collide in " + filter.getClass().getCanonicalName());
				}
				concatenatedConfig.put(configKey, config.get(configKey));
			}
		}
		concatenatedConfig.put(AGGREGATOR_FILTERS, sb.toString());
		return concatenatedConfig;
	}

	public void addFilter(ElementFilterSetup filter) {
		filters.add(filter);
	}

	@Override
	public boolean isFilteredOut(Element element) {
		// With no filters the loop never runs and true is returned, so every element counts as
		// filtered out.
		for (ElementFilterSetup filter : filters) {
			if (!filter.isFilteredOut(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setup(Map<String, String> config) {
		for (ElementFilterSetup filter : filters) {
			filter.setup(config);
		}
	}

}
