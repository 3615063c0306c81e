/*
 * Lists the format information of a collection for both JAXB and JPA. The list is marshalled as
 * formatInformation entries inside a formatInformations wrapper, and stored through a one-to-many
 * relation whose persistence operations cascade to each FormatInformationImpl.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.FormatInformation;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
@Entity
public class CollectionProfileImpl implements CollectionProfile
{
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	@Override
	@XmlElementWrapper(name = "formatInformations")
	@XmlElements(@XmlElement(name = "formatInformation", type = FormatInformationImpl.class))
	public List<FormatInformation> getFormatInformations()
	{
		return formatInformations;
	}

	/**
	 * Keeps the given list itself, unlike the constructor, which copies it.
	 */
	public void setFormatInformations(List<FormatInformation> formatInformations)
	{
		this.formatInformations = formatInformations;
	}

	@OneToMany(cascade = CascadeType.ALL, targetEntity = FormatInformationImpl.class)
	private List<FormatInformation>	formatInformations	= new ArrayList<FormatInformation>();

	public CollectionProfileImpl(List<FormatInformation> formatInfos)
	{
		// Copies the entries into a new list so later changes to formatInfos do not affect this
		// profile.
		formatInformations = new ArrayList<FormatInformation>(formatInfos);
	}

	/**
	 * for JAXB
	 */
	public CollectionProfileImpl()
	{
	}

}
