/*
 * Holds characteristics reported for a service id and maps them both to XML, as serviceId followed
 * by a wrapped list of characteristic elements, and to a JPA entity. Only the id and serviceId are
 * persisted, because the characteristic list is marked transient for JPA.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder =
{ "serviceId", "characteristics" })
@Entity
public class CharacterisationInformationImpl implements CharacterisationInfomation, Serializable
{
	private static final long serialVersionUID = 2671567650045000694L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	private long serviceId;

	// Not stored by JPA; it is only kept in memory and written to or read from XML through
	// getCharacteristics.
	@Transient
	private List<Property> characterisationInformations = new ArrayList<Property>();

	// The given list is kept as it is, so later add and addAll calls change the caller's list too,
	// and a null list makes them throw.
	public CharacterisationInformationImpl(long serviceId, List<Property> characteristics)
	{
		this.serviceId = serviceId;
		this.characterisationInformations = characteristics;
	}

	/**
	 * for JAXB
	 */
	public CharacterisationInformationImpl()
	{
	}

	@XmlElement(required = true)
	public long getServiceId()
	{
		return serviceId;
	}

	public void setServiceId(long serviceId)
	{
		this.serviceId = serviceId;
	}

	// Each list entry is marshalled as a characteristic element inside a characteristics wrapper,
	// and unmarshalled as a PropertyImpl.
	@XmlElementWrapper(name = "characteristics")
	@XmlElements(@XmlElement(name = "characteristic", type = PropertyImpl.class))
	public List<Property> getCharacteristics()
	{
		return characterisationInformations;
	}

	public void add(Property characteristic)
	{
		characterisationInformations.add(characteristic);
	}

	public void addAll(List<Property> characteristic)
	{
		characterisationInformations.addAll(characteristic);
	}
}
