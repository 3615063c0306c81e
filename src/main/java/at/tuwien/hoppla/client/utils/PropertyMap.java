package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;

import java.util.HashMap;

/**
 * This wrapper class helps with the conversion from a Property object to a
 * Map.
 * 
 */
public class PropertyMap extends HashMap<String, String> {

	public PropertyMap(final Property property) {

		for (Value v : property.getValues()) {
			// A later value with the same name replaces an earlier one.
			this.put(v.getName(), v.getValue());
		}
	}

}
