/*
 * Pairs a list of characteristic properties with a characterisation rule id and persists both,
 * cascading all operations to the properties.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class VersionCharacteristicImpl implements VersionCharacteristic
{
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private long characRuleId;

	@OneToMany(cascade = { javax.persistence.CascadeType.ALL }, targetEntity = PropertyImpl.class)
	private List<Property> characteristics;


	public VersionCharacteristicImpl()
	{
	}

	public VersionCharacteristicImpl(long characRuleId, List<Property> characteristics)
	{
		this.characRuleId = characRuleId;
		this.characteristics = characteristics;
	}

	@Override
	public long getCharacterisationRuleId()
	{
		return characRuleId;
	}

	@Override
	public List<Property> getCharacteristics()
	{
		// Returns a read-only view rather than a copy, so later changes to the list passed to the
		// constructor still show through. After the no-argument constructor the list is null, and
		// this call throws a NullPointerException.
		return Collections.unmodifiableList(this.characteristics);
	}

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer("");
		
		
		return buffer.toString();
	}
}
