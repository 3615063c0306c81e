/*
 * Accumulates counts and sizes. Counters are either set or raised one step at a time, per-format
 * tallies are kept in two maps, and failed migrations are collected in a list. mergeSummaries
 * folds another summary into this one, so partial summaries can be combined into a total. The
 * counters and element sizes are persisted, while the format maps and the failed-migration list
 * are transient and exist only in memory. print extends the toString text with a listing of both
 * format maps.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.Execution;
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
import javax.persistence.Transient;

/**
 * Database entity for summaries
 * 
 */
@Entity
public class SummaryImpl implements Summary, Serializable
{

	private static final long serialVersionUID = 2601979225930128190L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;
	
	private long elmntCnt;
	
	private long newElmntCnt;
	
	private long newVerCnt;
	
	private long presVerCnt;
	
	private long verToPresCnt;
	
	/**
	 * Grows only through increaseSize and mergeSummaries, and has no setter.
	 */
	private long size;
	
	/**
	 * Transient, so the map is not written to the database, and a loaded summary starts with it
	 * empty.
	 */
	@Transient
	private Map<String, Integer> elementFormats = new HashMap<String, Integer>(); // <Formatname, Count>;
	
	@Transient
	private Map<String, Integer> versionFormats = new HashMap<String, Integer>(); // <Formatname, Count>;
	
	@Transient
	private Collection<Execution> failedMigrations = new ArrayList<Execution>();
	
	/**
	 * Set directly or through mergeSummaries, which keeps the larger of the two values.
	 */
	private long largestElementSize;
	
	private long smallestElementSize;
	

	@Override
	public long getElementsCount()
	{
		return elmntCnt;
	}

	@Override
	public long getNewElementsCount()
	{
		return newElmntCnt;
	}

	@Override
	public long getNewVersionsCount()
	{
		return newVerCnt;
	}

	@Override
	public long getPreservedVersionsCount()
	{
		return presVerCnt;
	}

	@Override
	public long getSize()
	{
		return size;
	}

	
	@Override
	public long getVersionsToPreserveCount()
	{
		return verToPresCnt;
	}

	
	// Setters and getters
	
	public void setElementsCount(long nrOfElements)
	{
		elmntCnt = nrOfElements;
	}

	public void incerementNewElementsCount()
	{
		newElmntCnt++;
	}

	public void incrementNewVersionsCount()
	{
		newVerCnt++;
	}

	public void incrementPreservedVersionsCount()
	{
		presVerCnt++;
	}

	public void incrementVersionsToPreserveCount()
	{
		verToPresCnt++;
	}

	public void increaseSize(long addSize)
	{
		size += addSize;
	}

	/**
	 * Counts one more occurrence of key. An absent key or a stored 0 becomes 1 and any other count
	 * n becomes n+1, so two calls on a new key give 2.
	 */
	public void increaseElementFormat(String key)
	{
		Integer value = elementFormats.get(key);
		
		if (value == null || value == 0)
		{
			elementFormats.put(key, 1);
		}
		else
		{
			elementFormats.put(key, value + 1);
		}
	}

	/**
	 * Uses the same counting as increaseElementFormat, applied to the version format map.
	 */
	public void increaseVersionFormat(String key)
	{
		Integer value = versionFormats.get(key);
		
		if (value == null || value == 0)
		{
			versionFormats.put(key, 1);
		}
		else
		{
			versionFormats.put(key, value + 1);
		}
	}
	
	
	public void addFailedMigration(Execution failed)
	{
		failedMigrations.add(failed);
	}
	
	@Override
	public Map<String, Integer> getElementFormats()
	{
		return elementFormats;
	}

	@Override
	public Map<String, Integer> getVersionFormats()
	{
		return versionFormats;
	}

	@Override
	public Collection<Execution> getFailedMigrations()
	{
		return failedMigrations;
	}
	
	@Override
	public long getLargestElementSize()
	{
		return largestElementSize;
	}

	@Override
	public long getSmallestElementSize()
	{
		return smallestElementSize;
	}
	
	
	public void setLargestElementSize(long size)
	{
		largestElementSize = size;
	}

	public void setSmallestElementSize(long size)
	{
		smallestElementSize = size;
	}
	
	
	/**
	 * Merges the given summary with the information of this object
	 * 
	 * @param summary the summary to add to this summary
	 */
	public void mergeSummaries(Summary summary)
	{
		// The counters and the size are simply added, so a long overflow would wrap around.
		// summary must be non-null and must return non-null maps and a non-null collection, or a
		// NullPointerException follows.
		elmntCnt += summary.getElementsCount();
		newElmntCnt += summary.getNewElementsCount();
		newVerCnt += summary.getNewVersionsCount();
		verToPresCnt += summary.getVersionsToPreserveCount();
		presVerCnt += summary.getPreservedVersionsCount();
		size +=	summary.getSize();
		
		failedMigrations.addAll(summary.getFailedMigrations());
		
		// Merge the formats
		for (String key : summary.getElementFormats().keySet())
		{
			// Counts are summed key by key, and keys found only in summary are copied over.
			// Example: this {a=2} merged with {a=3, b=1} gives {a=5, b=1}.
			if (elementFormats.get(key) != null)
			{
				elementFormats.put(key, elementFormats.get(key) + summary.getElementFormats().get(key));
			}
			else
			{
				elementFormats.put(key, summary.getElementFormats().get(key));
			}
		}
		for (String key : summary.getVersionFormats().keySet())
		{
			if (versionFormats.get(key) != null)
			{
				versionFormats.put(key, versionFormats.get(key) + summary.getVersionFormats().get(key));
			}
			else
			{
				versionFormats.put(key, summary.getVersionFormats().get(key));
			}
		}
		
		// Merge element sizes
		if (largestElementSize < summary.getLargestElementSize())
		{
			// largest becomes the maximum of both sides, and since it starts at 0, any positive
			// size from summary replaces the starting value.
			largestElementSize = summary.getLargestElementSize();
		}
		// A 0 means no size is known yet, on either side. Example: 0 then 40 gives 40, 40 then 10
		// gives 10, and 40 then 0 gives 40.
		if (summary.getSmallestElementSize() != 0
				&& (smallestElementSize > summary.getSmallestElementSize() || smallestElementSize == 0))
		{
			smallestElementSize = summary.getSmallestElementSize();
		}
	}

	
	// Printing
	@Override
	public String toString()
	{
		// Prints only the scalar counters and size, while print adds the format listing.
		return  "Nr. Elements: "+elmntCnt+
				"\nNr. new Elements: "+newElmntCnt+
				"\nNr. new Versions: "+newVerCnt+
				"\nNr. to preserve: "+verToPresCnt+
				"\nNr. preserved: "+presVerCnt+
				"\nNr. Size new V and E(bytes): "+size;
	}
	
	
	public String print()
	{
		return  "Nr. Elements: "+elmntCnt+
				"\nNr. new Elements: "+newElmntCnt+
				"\nNr. new Versions: "+newVerCnt+
				"\nNr. to preserve: "+verToPresCnt+
				"\nNr. preserved: "+presVerCnt+
				"\nNr. Size new V and E(bytes): "+size+"\n"+
				this.formatsToString();
	}
	
	
	/**
	 * Lists each map under its own heading, one "format: count" line per key, in HashMap iteration
	 * order, which is unspecified. With both maps empty, only the two headings remain.
	 */
	private String formatsToString()
	{
		StringBuffer result = new StringBuffer("New Element Formats:");
		String dots = ": ";
		
		for (String key: elementFormats.keySet())
		{
			result.append("\n"+key+dots+ elementFormats.get(key));
		}
		
		result.append("\nNew Version Formats:");
		
		for (String key: versionFormats.keySet())
		{
			result.append("\n"+key+dots+ versionFormats.get(key));
		}
		
		return result.toString();
	}
	


}
