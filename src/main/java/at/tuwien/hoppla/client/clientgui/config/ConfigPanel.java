/*
 * Lays out one attribute editor per attribute definition of a configuration, one per grid row. It
 * converts between those editors and a Property named by the configuration ID, whose values are
 * keyed by attribute ID. setValues pushes a stored property into the editors. getProp validates
 * the editors and builds a new property, or returns null and records the failing attribute for
 * getFailedAttribute.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

public class ConfigPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private ConfigurationDefinition config = null;
    /**
     * Editors in definition order, which is also the order of the values getProp produces.
     */
    private Vector<AttributePanel> aps = null;
    /**
     * Attribute whose check last failed in getProp; a later successful call does not clear it.
     */
    private AttributeDefinition failedAttribute = null;

    public ConfigPanel(ConfigurationDefinition config) {
        this.config = config;
        initialize();
    }

    private void initialize() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = null;
        if (this.aps == null) {
            this.aps = new Vector<AttributePanel>();
        } else {
            this.aps.clear();
        }

        AttributePanel ap = null;
        int y = 0;
        for (AttributeDefinition ad : config.getAttributeDefinitions(-1)) {
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = y;
            // Incrementing y gives each attribute its own grid row.
            y++;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(10, 10, 0, 0);
            gbc.fill = GridBagConstraints.HORIZONTAL;

            // Editor class by type: STRING, CHARACTER and BYTE share the string editor, LONG,
            // INTEGER and SHORT the integer editor, DOUBLE and FLOAT the double editor, FILE and
            // DIRECTORY the file editor.
            switch (ad.getType()) {
                case AttributeDefinition.STRING:
                case AttributeDefinition.CHARACTER:
                case AttributeDefinition.BYTE:
                    ap = new StringAttributePanel(ad);
                    break;
                case AttributeDefinition.LONG:
                case AttributeDefinition.INTEGER:
                case AttributeDefinition.SHORT:
                    ap = new IntegerAttributePanel(ad);
                    break;
                case AttributeDefinition.DOUBLE:
                case AttributeDefinition.FLOAT:
                    ap = new DoubleAttributePanel(ad);
                    break;
                case AttributeDefinition.BOOLEAN:
                    ap = new BooleanAttributePanel(ad);
                    break;
                case AttributeDefinition.FILE:
                case AttributeDefinition.DIRECTORY:
                    ap = new FileAttributePanel(ad);
                    break;
                case AttributeDefinition.PASSWORD:
                    ap = new PasswordAttributePanel(ad);
                    break;
            }

            add(ap, gbc);
            aps.add(ap);
        }
    }

    @Override
    public String getName() {
        return config.getName();
    }

    public String getDescription() {
        return config.getDescription();
    }

    public void setValues(Property p) {
        // A property for another configuration, or one with no name, leaves every editor
        // untouched.
        if (p == null || p.getName() == null || !p.getName().equals(config.getID())) {
            return;
        }

        for (Value pp : p.getValues()) {
            setAttributeValue(pp);
        }
    }

    private void setAttributeValue(Value v) {
        // Matches by attribute ID and stops at the first match; values naming no known attribute
        // are dropped.
        for (AttributePanel ap : aps) {
            if (ap.getAd().getID().equals(v.getName())) {
                // Cardinality 0 or 1 takes the single string value; any other cardinality takes
                // the value collection.
                if (ap.getAd().getCardinality() == 0 ||
                        ap.getAd().getCardinality() == 1)
                    ap.setAttributeValue(v.getValue());
                else
                    ap.setAttributeValues(v.getValues());
                break;
            }
        }
    }

    public Property getProp() {
        // First pass checks the REQUIRED definitions via List.contains (equals) before anything is
        // built, so a failure returns early with no partial property.
        List<AttributeDefinition> adRequired = Arrays.asList(config.getAttributeDefinitions(ConfigurationDefinition.REQUIRED));
        for (AttributePanel ap : aps) {
            if (adRequired.contains(ap.getAd()) && (ap.getAttributeValue() == null || ap.getAttributeValue().isEmpty())) {
                failedAttribute = ap.getAd();
                return null;
            }
        }

        PropertyImpl prop = new PropertyImpl();
        prop.setName(config.getID());
        ArrayList<Value> values = new ArrayList<Value>();
        ValueImpl v = null;
        for (AttributePanel ap : aps) {
            v = new ValueImpl();
            AttributeDefinition ad = ap.getAd();
            v.setName(ad.getID());
            // Cardinality 0 is mandatory too: an empty value returns null even if the attribute is
            // not among the REQUIRED definitions.
            if (ad.getCardinality() == 0) {
                if (ap.getAttributeValue() == null || ap.getAttributeValue().isEmpty()) {
                    failedAttribute = ap.getAd();
                    return null;
                }
                v.setValue(ap.getAttributeValue());
            } else if (ad.getCardinality() == 1) {
                v.setValue(ap.getAttributeValue());
            } else {
                // Multi-valued attributes are stored as a collection under one Value named by the
                // attribute ID.
                v.setValues(ap.getAttributeValues());
            }
            values.add(v);
        }
        prop.setValues(values);

        return prop;
    }

    public AttributeDefinition getFailedAttribute() {
        return failedAttribute;
    }
}
