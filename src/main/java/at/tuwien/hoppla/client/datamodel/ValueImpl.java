/*
 * A property that also carries one string value. Because it extends PropertyImpl it can hold
 * nested values as well, and under JPA's default single-table inheritance it shares its parent's
 * table.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Value;

import javax.persistence.Entity;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementation of the value interface
 * 
 * 
 */
@Entity
@XmlAccessorType(XmlAccessType.NONE)
@XmlType
public class ValueImpl extends PropertyImpl implements Value
{
	
	private static final long serialVersionUID = -41238108679302609L;
	
	private String value;
	
	public ValueImpl(String value)
	{
		this.setValue(value);
	}
	
	public ValueImpl()
	{
	}
	
	public ValueImpl(String name, String value)
	{
		this.setName(name);
		this.setValue(value);
	}
	
	/**
	 * @return the value
	 */
	@Override
	@XmlElement(name = "value")
	public String getValue()
	{
		return value;
	}
	
	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("");
		
		// Nested values take precedence: when they are present, the parent's listing is printed
		// and value is left out. Otherwise the result is " with value: " plus value, for example "
		// with value: 12".
		if (super.getValues() != null)
		{
			buffer.append(super.toString());
		}
		else
		{
			buffer.append(" with value: " + value);
		}
		
		return buffer.toString();
	}
	
}
