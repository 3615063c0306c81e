package at.tuwien.hoppla.client.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A class that implements the ConfigurationDefinition interface by using
 * a ResourceBundle
 */
public class ConfigurationDefinitionImpl implements ConfigurationDefinition {
	// instance variables
	public static final int PID = 0;
	public static final char LOCALE_SEP = '_';
	String _name;
	String _id;
	String _description;
	int _type;
	/**
	 * Raw Vectors. setResourceBundle casts every element to AttributeDefinitionImpl.
	 */
	Vector _required = new Vector(7);	// of type AttributeDefinition
	Vector _optional = new Vector(7);	// of type AttributeDefinition
	Icon _icon;
	ResourceBundle bundle;
	
    /**
     * No prefix is used here, so the keys are id.name and id.description.
     */
    private String getLocalized(String name) {
        return bundle.getString(name);
    }
	
	/**
	 * Constructor.
	 * 
	 * @param key of {@link String}
	 * @param bundle for {@link java.util.ResourceBundle}
	 */
	public ConfigurationDefinitionImpl(String key, ResourceBundle bundle) {
	    _id = key;
        this.bundle = bundle;
	}

	/**
	 * Method {@link #getName()}
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return getLocalized(_id+".name");
	}

	/**
	 * setName {@link String}
	 * 
	 * @param name of id 
	 */
	void setName(String name) {
		_name = name;
	}

	/**
	 * {@link #getID()}
	 */
	@Override
	public String getID() {
		return _id;
	}

	/**
	 * {@link #getDescription()}
	 */
	@Override
	public String getDescription() {
		return getLocalized(_id+".description");
	}

	/**
	 * setDescription {@link String}
	 * 
     * @param description id
     */
    void setDescription(String description) {
		_description = description;
	}

	/**
	 * {@link #getAttributeDefinitions(int)}
	 */
	@Override
	public AttributeDefinition[] getAttributeDefinitions(int filter) {
		// REQUIRED gives the required attributes, OPTIONAL the optional ones, and any other value both,
		// required first. With the SSH definition's four required and one optional attribute, the
		// default case returns five, password last.
		AttributeDefinition[] atts;
		switch (filter) {
		case REQUIRED:
			atts = new AttributeDefinition[_required.size()];
			_required.toArray(atts);
			break;
		case OPTIONAL:
			atts = new AttributeDefinition[_optional.size()];
			_optional.toArray(atts);
			break;
		default:
			atts = new AttributeDefinition[_required.size() + _optional.size()];
			Enumeration e = _required.elements();
			// i runs across both lists, so optional entries follow required ones without gaps.
			int i=0;
			while (e.hasMoreElements()) {
				atts[i++] = (AttributeDefinition) e.nextElement();
			}
			e = _optional.elements();
			while (e.hasMoreElements()) {
				atts[i++] = (AttributeDefinition) e.nextElement();
			}
		}
		return atts;
	}

	/**
	 * {@link #addAttributeDefinition(AttributeDefinitionImpl, boolean)}
	 */
	public ConfigurationDefinitionImpl addAttributeDefinition(AttributeDefinitionImpl ad, boolean isRequired) {
        // Bundle and prefix are set here so the attribute's keys resolve as id.attributeId.*. An
        // attribute added to two definitions keeps the last one's.
        ad.setBundle(bundle);
        ad.setPrefix(_id);
	    if (isRequired) {
			_required.addElement(ad);
		} else {
			_optional.addElement(ad);
		}
        return this;
	}

	/**
     * {@link #addAttributeDefinition(AttributeDefinitionImpl)}
     */
    public ConfigurationDefinitionImpl addAttributeDefinition(AttributeDefinitionImpl ad) {
        // Always added as required, whatever the attribute's own isRequired value.
        addAttributeDefinition(ad, true);
        return this;
    }
    
	/**
	 * {@link #getIcon(int)}
	 */
	@Override
	public InputStream getIcon(int sizeHint) throws IOException {
		return null;
	}
	
	/**
	 * {@link #setIcon(Icon)}
	 */
	public void setIcon(Icon icon) {
		_icon = icon;
	}
	
	/**
	 * int getType
	 * @return _type 
	 */
	int getType() {
		return _type;
	}
	
	/**
	 * void setType
	 * @param type int
	 */
	void setType(int type) {
		_type = type;
	}
	
	/**
     * set the ResourceBundle
     * 
     * @param bundle to set
     */
	public void setResourceBundle(ResourceBundle bundle) {
		// Pushes the new bundle to attributes already added; later ones receive it in
		// addAttributeDefinition.
		this.bundle = bundle;
		// TODO use isRequired flag to update only the proper collection
		Enumeration allADReqs = _required.elements();
		while (allADReqs.hasMoreElements()) {
			AttributeDefinitionImpl ad = (AttributeDefinitionImpl)allADReqs.nextElement();
			ad.setBundle(bundle);
		}
		Enumeration allADOpts = _optional.elements();
		while (allADOpts.hasMoreElements()) {
			AttributeDefinitionImpl ad = (AttributeDefinitionImpl)allADOpts.nextElement();
			ad.setBundle(bundle);
		}
	}
}
