/*
 * Names a collection of values and persists them as an entity, and JAXB also maps the property to
 * XML. Each value is a Value that may carry nested values of its own, and toString walks the
 * values, letting each one render itself.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementation of the property interface
 * 
 * 
 */
@XmlType
@Entity
public class PropertyImpl implements Serializable, Property
{
	
	private static final long serialVersionUID = 2041820958510320650L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	@XmlTransient
	private long id;
	
	private String name;
	/**
	 * Cascade ALL means persisting or removing the property does the same to its values. The field
	 * stays null after the no-argument constructor.
	 */
	@OneToMany(cascade = { javax.persistence.CascadeType.ALL }, targetEntity = ValueImpl.class)
	private Collection<Value> values;
	
	public PropertyImpl()
	{
	}
	
	public PropertyImpl(String key, Collection<Value> values)
	{
		setName(key);
		setValues(values);
	}
	
	public PropertyImpl(String key, Value value)
	{
		setName(key);
		// Arrays.asList gives a fixed-size list, so adding to or removing from getValues()
		// afterwards throws UnsupportedOperationException.
		setValues(Arrays.asList(new Value[]{ value }));
	}
	
	/**
	 * @return the name
	 */
	@Override
	@XmlElement(name = "key")
	public String getName()
	{
		return name;
	}
	
	/**
	 * @return the values
	 */
	@Override
	@XmlElementWrapper(name = "values")
	@XmlElements(@XmlElement(type = ValueImpl.class, name = "value"))
	public Collection<Value> getValues()
	{
		return values;
	}
	
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(Collection<Value> values)
	{
		this.values = values;
	}
	
	/**
	 * For each value that has nested values, writes a header line naming this property and that
	 * value, then appends the value's own text. For a property holding one plain ValueImpl "x" the
	 * result is " with value: x". A null values collection throws NullPointerException.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("");
		
		for (Value v : values)
		{
			if (v.getValues() != null)
			{
				buffer.append("\nProperty: " + name + "\n\thas sub property " + v.getName());
			}
			
			buffer.append(v.toString());
		}
		
		return buffer.toString();
	}
}
