/*
 * Contract for a configurable component: it takes a locale, lists its ConfigurationDefinitions,
 * and accepts Property objects to check or apply as updates.
 */
package at.tuwien.hoppla.client.api.config;

import at.tuwien.hoppla.client.api.datamodel.Property;

import java.util.Locale;

public interface Configurable {
	void setLocale(Locale locale);
	
	ConfigurationDefinition[] getConfigurations();
	
	String getTypeDescription();
	
	boolean allowsCheckConfiguration();
	
	void checkConfiguration(Property config);
	
    void updated(Property property);
}
