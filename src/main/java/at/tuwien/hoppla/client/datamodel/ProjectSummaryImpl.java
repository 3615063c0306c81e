/*
 * Persists per-project statistics: totals for the last ingest, the element count and element
 * sizes, plus two maps of child entities keyed by a long date, one of summaries and one of
 * collection profiles. The maps have no setters and their getters hand out the live maps, so
 * callers change them in place and the cascade settings carry those changes to the database.
 * getProfile and getFormatInformations both look up a profile by date, with the long boxed to Long
 * for the map lookup.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.ProjectSummary;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;

/**
 * Database entity for project summaries.
 * 
 */
@Entity
public class ProjectSummaryImpl implements ProjectSummary, Serializable
{

	private static final long serialVersionUID = -8275701825923968474L;

	/**
	 * The provider generates the id, and the column is marked neither insertable nor updatable, so
	 * a value set from Java is not written.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;
	
	private long lastIngest;
	
	private long elementsCount;
	
	private long elementsSize;
	
	private long smallestElementSize;
	
	private long largestElementSize;
	
	/**
	 * Cascade ALL plus DELETE_ORPHAN means saving or deleting this summary does the same to its
	 * entries, and an entry removed from the map is deleted from the database.
	 */
	@Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@OneToMany(targetEntity = SummaryImpl.class)
	private Map<Long, Summary> actionHistory = new HashMap<Long, Summary>();

	@Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@OneToMany(targetEntity = CollectionProfileImpl.class)
	private Map<Long, CollectionProfile> profiles = new HashMap<Long, CollectionProfile>();
	
	
	/* Getters and setters */
	
	public long getLastIngest()
	{
		return lastIngest;
	}

	public void setLastIngest(long lastIngest)
	{
		this.lastIngest = lastIngest;
	}

	public long getElementsCount()
	{
		return elementsCount;
	}

	public void setElementsCount(long elementsCount)
	{
		this.elementsCount = elementsCount;
	}

	public long getElementsSize()
	{
		return elementsSize;
	}

	public void setElementsSize(long elementsSize)
	{
		this.elementsSize = elementsSize;
	}
	
	public long getSmallestElementSize()
	{
		return smallestElementSize;
	}

	public void setSmallestElementSize(long smallestElementSize)
	{
		this.smallestElementSize = smallestElementSize;
	}

	public long getLargestElementSize()
	{
		return largestElementSize;
	}

	public void setLargestElementSize(long largestElementSize)
	{
		this.largestElementSize = largestElementSize;
	}

	public Map<Long, Summary> getActionHistory()
	{
		return actionHistory;
	}

	public Map<Long, CollectionProfile> getProfiles()
	{
		return profiles;
	}

	/**
	 * Returns null when no profile is stored under that date.
	 */
	public CollectionProfile getProfile(long date)
	{
		return profiles.get(date);
	}

	/**
	 * Keeps only the format information in the profile for date whose service matches, ignoring
	 * case, so "abc" matches "ABC". It returns a new list, which is empty when nothing matches.
	 * With no profile under date, profile is null and the loop throws a NullPointerException.
	 */
	public Collection<FormatInformation> getFormatInformations(long date, String service)
	{
		CollectionProfile profile = profiles.get(date);
		Collection<FormatInformation> result = new ArrayList<FormatInformation>();
		
		for (FormatInformation fi: profile.getFormatInformations())
		{
			// Did we get information from the correct service?
			if (fi.getFormatService().equalsIgnoreCase(service))
			{
				result.add(fi);
			}
		}
		
		return result;
	}
}
