/*
 * Builds an ingest filter panel from a constraint's file-type properties. When the constraint
 * holds fewer than two, it first adds empty "extension" and "droid" properties to that collection,
 * then passes the result to the parent panel's initProperties.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;

import java.util.ArrayList;
import java.util.Collection;

public class IngestFilterPanel extends SourceFilterPanel {

	private static final long serialVersionUID = 1L;

	public IngestFilterPanel(Constraint c, String title) {
		super(c, title);
		initProperties(getProperties(c));
	}
	
	/**
	 * With no properties, both defaults are added. With exactly one, a "droid" entry (in any case)
	 * gets an "extension" partner, and any other name gets a "droid" partner. Two or more pass
	 * through unchanged. Additions go straight into the collection that getFileTypes returned.
	 */
	private Collection<Property> getProperties(Constraint c) {
		Collection<Property> props = c.getFileTypes();

		//at least provide default properties "extension" and "droid"
		if(props.isEmpty()) {
			PropertyImpl p = new PropertyImpl();
			p.setName("extension");
			p.setValues(new ArrayList<Value>());
			props.add(p);
			p = new PropertyImpl();
			p.setName("droid");
			p.setValues(new ArrayList<Value>());
			props.add(p);
		} else if (c.getFileTypes().size() == 1) {
			//if we have a once loaded source, we might have only
			//one property set... check for it
			boolean addExtension = false;
			for (Property prop : c.getFileTypes()) {
				if (prop.getName().equalsIgnoreCase("droid"))
					addExtension = true;
			}

			PropertyImpl p = new PropertyImpl();
			if (addExtension) {
				p.setName("extension");
			} else {
				p.setName("droid");				
			}
			p.setValues(new ArrayList<Value>());
			props.add(p);
		}
		return props;
	}
}
