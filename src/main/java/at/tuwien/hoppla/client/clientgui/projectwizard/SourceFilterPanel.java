package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.utils.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXDatePicker;

/**
 * This class provides the panel which allows the user to define constraints to filter
 * the file source. It is used for both stages, while the intended usage is to use the
 * subclasses 'AcquisitionFilterPanel' and 'IngestFilterPanel' which contain the corresponding
 * stage-specific UI components.
 */
public class SourceFilterPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private JLabel lblMinSize = null;
	private JSpinner spnMinSize = null;
	
	private JLabel lblMaxSize = null;
	private JSpinner spnMaxSize = null;
	
	private String title = null;
	
	private JXDatePicker dateBefore = null;
	private JXDatePicker dateAfter = null;
	
	private JLabel lblBefore = null;
	private JLabel lblAfter = null;
	
	/**
	 * One checkbox panel per property name. It is filled by initProperties and stays null until
	 * that runs.
	 */
	private HashMap<String,CheckboxPanel> propertyPanels = null;
	
	private ConstraintImpl constraint = null;
    
	/***** CONSTRUCTORS *****/
	public SourceFilterPanel(Constraint c, String title)
	{
		// c may be null, and then the spinners and date pickers take their defaults. A non-null c
		// must be a ConstraintImpl. getConstraint needs a non-null constraint, set here or through
		// setConstraint.
		this.title = title;
		constraint = (ConstraintImpl)c;
		initialize();
	}
	
	/**
	 * Returns a Constraint-object which contains all selected constraints
	 * @return constraint object
	 */
	public Constraint getConstraint()
	{
		// The spinner models are built with Long values, so getValue returns a Long and these
		// casts hold.
		constraint.setMinSize((Long)spnMinSize.getValue());
		constraint.setMaxSize((Long)spnMaxSize.getValue());
		
		// Removes in place from the collection the constraint returns, so the stored constraint
		// loses every property whose value set is empty.
		Iterator<Property> it = constraint.getFileTypes().iterator();
		//remove Properties with empty value sets
		while (it.hasNext())
		{
			Property p = it.next();
			if (p.getValues().isEmpty())
				it.remove();
		}
		
		constraint.setAfter(dateAfter.getDate());
		constraint.setBefore(dateBefore.getDate());
		
		return constraint;
	}
	
	/**
	 * Sets the Constraint-object
	 * @param c constraint
	 */
	public void setConstraint(Constraint c)
	{
		// Replaces only the object getConstraint writes into. The spinners and date pickers keep
		// the values from the constructor's constraint. Checkbox selections are read from c the
		// next time a popup opens.
		constraint = (ConstraintImpl)c;
	}
	
	private void initialize()
	{
		// Rows 0 to 3 hold min size, max size, before and after. Column 0 has the labels and
		// column 1 the fields, whose weightx of 1 gives them all extra width. initProperties
		// continues at row 4.
		GridBagConstraints gbcAfterField = new GridBagConstraints();
		gbcAfterField.fill = GridBagConstraints.HORIZONTAL;
		gbcAfterField.gridy = 3;
		gbcAfterField.weightx = 1.0;
		gbcAfterField.insets = new Insets(10, 10, 10, 10);
		gbcAfterField.anchor = GridBagConstraints.WEST;
		gbcAfterField.gridx = 1;
		
		GridBagConstraints gbcAfterLabel = new GridBagConstraints();
		gbcAfterLabel.gridx = 0;
		gbcAfterLabel.insets = new Insets(10, 10, 10, 10);
		gbcAfterLabel.anchor = GridBagConstraints.WEST;
		gbcAfterLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcAfterLabel.gridy = 3;
		lblAfter = new JLabel();
		lblAfter.setText(LocaleUtil.getString("Wizard.SourceFilterAfter"));
		
		GridBagConstraints gbcBeforeField = new GridBagConstraints();
		gbcBeforeField.fill = GridBagConstraints.HORIZONTAL;
		gbcBeforeField.gridy = 2;
		gbcBeforeField.weightx = 1.0;
		gbcBeforeField.insets = new Insets(10, 10, 10, 10);
		gbcBeforeField.anchor = GridBagConstraints.WEST;
		gbcBeforeField.gridx = 1;
		
		GridBagConstraints gbcBeforeLabel = new GridBagConstraints();
		gbcBeforeLabel.gridx = 0;
		gbcBeforeLabel.insets = new Insets(10, 10, 10, 10);
		gbcBeforeLabel.anchor = GridBagConstraints.WEST;
		gbcBeforeLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcBeforeLabel.gridy = 2;
		lblBefore = new JLabel();
		lblBefore.setText(LocaleUtil.getString("Wizard.SourceFilterBefore"));
		
		GridBagConstraints gbcMaxField = new GridBagConstraints();
		gbcMaxField.fill = GridBagConstraints.HORIZONTAL;
		gbcMaxField.gridy = 1;
		gbcMaxField.weightx = 1.0;
		gbcMaxField.insets = new Insets(10, 10, 10, 10);
		gbcMaxField.anchor = GridBagConstraints.WEST;
		gbcMaxField.gridx = 1;
		
		GridBagConstraints gbcMaxLabel = new GridBagConstraints();
		gbcMaxLabel.gridx = 0;
		gbcMaxLabel.insets = new Insets(10, 10, 10, 10);
		gbcMaxLabel.anchor = GridBagConstraints.WEST;
		gbcMaxLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcMaxLabel.gridy = 1;
		lblMaxSize = new JLabel();
		lblMaxSize.setText(LocaleUtil.getString("Wizard.SourceFilterMaxSize"));
		
		GridBagConstraints gbcMinField = new GridBagConstraints();
		gbcMinField.fill = GridBagConstraints.HORIZONTAL;
		gbcMinField.gridy = 0;
		gbcMinField.weightx = 1.0;
		gbcMinField.insets = new Insets(10, 10, 10, 10);
		gbcMinField.anchor = GridBagConstraints.WEST;
		gbcMinField.gridx = 1;
		
		GridBagConstraints gbcMinLabel = new GridBagConstraints();
		gbcMinLabel.gridx = 0;
		gbcMinLabel.insets = new Insets(10, 10, 10, 10);
		gbcMinLabel.anchor = GridBagConstraints.WEST;
		gbcMinLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcMinLabel.gridy = 0;
		lblMinSize = new JLabel();
		lblMinSize.setText(LocaleUtil.getString("Wizard.SourceFilterMinSize"));
		
		this.setLayout(new GridBagLayout());
		this.add(lblMinSize, gbcMinLabel);
		this.add(getSpnMinSize(), gbcMinField);
		this.add(lblMaxSize, gbcMaxLabel);
		this.add(getSpnMaxSize(), gbcMaxField);
		this.add(lblBefore, gbcBeforeLabel);
		this.add(getDateBefore(), gbcBeforeField);
		this.add(lblAfter, gbcAfterLabel);
		this.add(getDateAfter(), gbcAfterField);
		
		this.setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), new Color(51, 51, 51)));
	}
	
	protected void initProperties(Collection<Property> props)
	{
		// Rows 0 to 3 are taken by the fields set up in initialize. Each property adds one row.
		int yLocation = 4;
		
		//loop over all properties
		for (Property p : props)
		{
			//add label for property
			GridBagConstraints gbLabel = new GridBagConstraints();
			gbLabel.gridx = 0;
			gbLabel.insets = new Insets(10, 10, 10, 10);
			gbLabel.anchor = GridBagConstraints.WEST;
			gbLabel.fill = GridBagConstraints.HORIZONTAL;
			gbLabel.gridy = yLocation;
			JLabel label = new JLabel();
			// The label text is looked up under "PropertyLabel." plus the property name.
			label.setText(LocaleUtil.getString("PropertyLabel." + p.getName()));
			this.add(label,gbLabel);

			//add "Select" button for property
			GridBagConstraints gbButton = new GridBagConstraints();
			gbButton.gridx = 1;
			gbButton.insets = new Insets(10, 10, 10, 10);
			gbButton.anchor = GridBagConstraints.WEST;
			gbButton.fill = GridBagConstraints.HORIZONTAL;
			gbButton.gridy = yLocation;
			this.add(getBtnProperty(p),gbButton);

			yLocation++;
			
			//define the set of checkbox values
			Vector<String> chkItems = new Vector<String>();
	        ArrayList<Value> chkVal = new ArrayList<Value>();
	        //add extensions to the ArrayList of possible values
			if (p.getName().equalsIgnoreCase("extension"))
			{
				// Union of the extensions of all formats, with duplicates dropped, then sorted in
				// String order. Example: formats with [pdf, txt] and [txt, doc] give doc, pdf,
				// txt. The property name is matched case-insensitively.
				for(String k : Utilities.getFormats().keySet())
				{
					for (String ext : Utilities.getFormats().get(k))
					{
						if (!chkItems.contains(ext)){
							chkItems.add(ext);
						}
					}
				}
				Collections.sort(chkItems);
				for (String s : chkItems)
				{
					ValueImpl v = new ValueImpl(s);
					chkVal.add(v);
				}	
			}
			//add DROID values to the ArrayList of possible values
			else if (p.getName().equalsIgnoreCase("droid"))
			{
		        // Entries come in order of format name. Each shows as "name (key)", while the
		        // value stored is the key. A name shared by several keys appears once, as
		        // sortByValue keeps only one key per name.
		        Map<String,String> sortedMap = sortByValue(Utilities.getFormatNames());
				for (String k : sortedMap.keySet())
				{
					String name = Utilities.getFormatNames().get(k) + " (" + k + ")";     
					if (!chkItems.contains(name))
					{
						chkItems.add(name);
						ValueImpl v = new ValueImpl(k);
						v.setName(name);
						chkVal.add(v);	
					}
				}
			}

			//create Property-object with the given values
			PropertyImpl chkProps = new PropertyImpl();
			// Property names other than extension and droid get an empty value list.
			chkProps.setValues(chkVal);

			//create selection-panel (checkbox panel) for given values
			CheckboxPanel panel = new CheckboxPanel(chkProps);
			if (propertyPanels == null)
			{
				propertyPanels = new HashMap<String,CheckboxPanel>();
			}
			// A later property with the same name replaces the earlier panel, while both rows stay
			// in the layout.
			propertyPanels.put(p.getName(), panel);
		}
	}
	
	/**
	 * Returns the entries ordered by value. Equal values collapse in the TreeSet, and indexOf
	 * finds the first key holding that value, so each distinct value keeps one key. Example:
	 * {a=Zip, b=Ace, c=Zip} gives {b=Ace, a=Zip}.
	 */
	private static Map<String,String> sortByValue(Map<String,String> map) 
	{
        Map<String,String> result = new LinkedHashMap<String,String>();
        List<String> mapKeys = new ArrayList<String>(map.keySet());
        List<String> mapValues = new ArrayList<String>(map.values());
        TreeSet<String> sortedSet = new TreeSet<String>(mapValues);
        Object[] sortedArray = sortedSet.toArray();
        int size = sortedArray.length;
  
        for (int i=0; i<size ; i++)
            result.put(mapKeys.get(mapValues.indexOf(sortedArray[i])),(String) sortedArray[i]);
       return result;
    }

	
	/**
	 * Initialize the spinner for minimal file size.
	 * If a constraint object is set and minimal file size exists in this constraint,
	 * this value is used as default. Else, 0 Bytes (no minimum) will be selected 
	 * @return SpinNumberModel for minimal file size
	 */
	private JSpinner getSpnMinSize() {
		if (spnMinSize == null) {
			// The range is 0 to Long.MAX_VALUE, with a step of 1024 per click. SpinnerNumberModel
			// throws IllegalArgumentException if the starting value lies outside that range, so a
			// negative stored size fails here.
			SpinnerModel model = new SpinnerNumberModel((Long) (constraint != null ? constraint.getMinSize() : 0), (Long) 0L, (Long) Long.MAX_VALUE, (Long) 1024L); 
			spnMinSize = new JSpinner(model);
		}

		return spnMinSize;
	}

	/**
	 * Initialize the spinner for maximal file size.
	 * If a constraint object is set and maximal file size exists in this constraint,
	 * this value is used as default. Else, 2^63-1 Bytes (no maximum) will be selected
	 * @return SpinNumberModel for maximal file size
	 */
	private JSpinner getSpnMaxSize() {
		if (spnMaxSize == null) {
			// Same range and step as the minimum. Without a constraint, the upper bound itself is
			// the default.
			SpinnerModel model = new SpinnerNumberModel((Long) (constraint != null ? constraint.getMaxSize() : Long.MAX_VALUE), (Long) 0L, (Long) Long.MAX_VALUE, (Long) 1024L); 
			spnMaxSize = new JSpinner(model);
		}
		return spnMaxSize;
	}
		
	/**
	 * Initialize the date-picker for restricting files by the maximal modification date
	 * @return configured JXDatePicker
	 */
	private JXDatePicker getDateBefore() {
		if (dateBefore == null){
			dateBefore = new JXDatePicker();
			// The epoch date, new Date(0), is used only when no constraint is set.
			dateBefore.setDate(constraint != null ? constraint.getBefore() : new Date(0));
		}
		
		return dateBefore;
	}
	
	/**
	 * Initialize the date-picker for restricting files by the minimal modification date
	 * @return configured JXDatePicker
	 */
	private JXDatePicker getDateAfter() {
		if (dateAfter == null){
			dateAfter = new JXDatePicker();
			dateAfter.setDate(constraint != null ? constraint.getAfter() : new Date(0));
		}
		
		return dateAfter;
	}
	
	/**
	 * Returns a button for the property checkbox-lists.
	 * On click, this button opens a popup with checkboxes
	 * @param p Property for which the checkboxes are to be displayed
	 * @return JButton to open properties' value selection popup
	 */
	private JButton getBtnProperty(final Property p) {
		// A new button is made per call. The listener keeps p, so each button opens its own
		// property's panel.
		final JButton button = new JButton();
		button.setText(LocaleUtil.getString("General.Select") + " ...");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				selectProperty(p, button);
			}
		});
		return button;
	}
	
	/**
	 * Creates, initializes and displays the checkbox-list popup
	 * @param p property for whose value the selection popup is opened
	 * @param invoker the button which invoked the popup - needed for positioning
	 */
	private void selectProperty(Property p, JButton invoker)
	{
		JPopupMenu popup = new JPopupMenu();
		
		// The checkbox panel is reused across openings. checkItems resets it from the current
		// constraint each time.
		CheckboxPanel panel = propertyPanels.get(p.getName());
		
		checkItems(panel, p.getName());
		
		popup.add(panel);
		// getLocationOnScreen needs the invoker on screen, which holds for a button just clicked.
		// The popup opens at the button's position with a fixed 300 by 600 size.
		popup.setLocation(invoker.getLocationOnScreen());
		popup.setPopupSize(300,600);
		popup.setInvoker(invoker);
		popup.setVisible(true);
	}
	
	/**
	 * Sets the selection of the checkbox values according to the property constraints
	 * @param panel checkbox panel
	 * @param property property-string which describes for which property the checkboxes are created
	 */
	private void checkItems(CheckboxPanel panel, String property)
	{
		// Everything starts unchecked, so a property missing from the constraint opens with
		// nothing selected. Names are matched case-sensitively here.
		panel.selectAllValues(false);
		
		Collection<Property> c = constraint.getFileTypes();
		for(Property p : c)
		{
			if (p.getName().equals(property))
			{
				panel.setValues(p.getValues());
			}
		}
	}
}
