/*
 * Filter panel for a constraint's acquisition file types. It passes the constraint's file-type
 * properties to initProperties, and when there are none it first adds one empty property named
 * extension with an empty value list.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;

import java.util.ArrayList;
import java.util.Collection;

public class AcquisitionFilterPanel extends SourceFilterPanel {

	private static final long serialVersionUID = 1L;
	
	public AcquisitionFilterPanel(Constraint c, String title) {
		super(c, title);
		initProperties(getProperties(c));

	}
	
	private Collection<Property> getProperties(Constraint c) {
		Collection<Property> props = c.getFileTypes();
		if (props.isEmpty()) {
			PropertyImpl property = new PropertyImpl();
			property.setName("extension");
			property.setValues(new ArrayList<>());
			props.add(property);			
		}
		return props;
	}
	

}
