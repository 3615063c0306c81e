/*
 * Decides whether a version passes a set of filters: size bounds, expected file types, metadata
 * constraints and a last-modified time window. meetsConstraint checks these in that order and
 * stops at the first that fails. Dates are kept as epoch milliseconds, with null meaning no bound,
 * and the fields themselves are what JAXB maps to XML.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.MetadataConstraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ConstraintImpl implements Constraint
{
	private static final long	serialVersionUID	= 1972720912295560211L;
	private static final Logger	LOG					= LoggerFactory.getLogger(ConstraintImpl.class);

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	@XmlTransient
	private long id;

	@OneToMany(cascade = CascadeType.ALL, targetEntity = MetadataConstraintImpl.class)
	@XmlElementWrapper(name = "metadataConstraints")
	@XmlElements(@XmlElement(type = MetadataConstraintImpl.class, name = "metadataConstraint"))
	private List<MetadataConstraint> metadataConstraints = new ArrayList<MetadataConstraint>();

	/**
	 * With the default bounds of 0 and Long.MAX_VALUE, every non-negative size passes.
	 */
	private long minSize = 0;

	private long maxSize = Long.MAX_VALUE;

	/**
	 * Epoch milliseconds; null means no upper time bound. after is the matching lower bound.
	 */
	private Long before = null;

	private Long after = null;

	/**
	 * Expected formats; an empty or null collection means any format is accepted.
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity = PropertyImpl.class)
	@XmlElementWrapper(name = "expectedFileTypes")
	@XmlElements(@XmlElement(type = PropertyImpl.class, name = "entry"))
	private Collection<Property> fileTypes = new ArrayList<Property>();

	public ConstraintImpl()
	{

	}

	public Collection<Property> getFileTypes()
	{
		return fileTypes;
	}

	public void setFileTypes(Collection<Property> fileTypes)
	{
		// A null argument becomes an empty list, so getFileTypes never returns null after this
		// setter.
		if (fileTypes == null) this.fileTypes = new ArrayList<Property>();
		else this.fileTypes = fileTypes;
	}

	public void setMinSize(long minSize)
	{
		this.minSize = minSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public void setBefore(Date before)
	{
		if (before == null) this.before = null;
		else this.before = before.getTime();
	}

	public void setAfter(Date after)
	{
		if (after == null) this.after = null;
		else this.after = after.getTime();
	}

	public Date getBefore()
	{
		Date d = null;
		if (before != null) d = new Date(before);
		return d;

	}

	public Date getAfter()
	{
		Date d = null;
		if (after != null) d = new Date(after);
		return d;
	}

	public void setMetadataConstraints(List<MetadataConstraint> metadataConstraints)
	{
		this.metadataConstraints = metadataConstraints;
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	public List<MetadataConstraint> getMetadataConstraints()
	{
		// Returns a read-only view; changes must go through setMetadataConstraints.
		return Collections.unmodifiableList(metadataConstraints);
	}

	public long getMinSize()
	{
		return minSize;
	}

	@Override
	public boolean meetsConstraint(Version version)
	{
		return meetSizeConstraint(version) && meetFileTypeConstraint(version) && meetMetadataConstraint(version) && meetDateTimeConstraint(version);
	}

	private boolean meetMetadataConstraint(Version version)
	{
		boolean metadataFits = true;
		// Every constraint must hold, and an empty list passes. Once one fails, the &&
		// short-circuits and the remaining constraints are not evaluated.
		for (MetadataConstraint constraint : metadataConstraints)
		{
			metadataFits = metadataFits && constraint.meetsConstraint(version);
		}
		return metadataFits;
	}

	private boolean meetSizeConstraint(Version version)
	{
		long size = version.getProperties().getSize();
		// Both bounds are inclusive, e.g. minSize 10 and maxSize 20 accept sizes 10 and 20.
		boolean sizeFits = size >= minSize && size <= maxSize;
		return sizeFits;
	}

	private boolean meetDateTimeConstraint(Version version)
	{
		// The last-modified date is read before the bounds are checked, so the version needs one
		// even when no bounds are set.
		long lastModifiedDate = version.getProperties().getSourceLastModified().getTime();
		// Both bounds are exclusive: with after 1000 and before 2000, a time of 1000 or 2000 fails
		// and 1500 passes.
		if (after == null && before == null) return true;
		else if ((after != null && before != null) && lastModifiedDate > after && lastModifiedDate < before) return true;
		else if (after == null && before != null && lastModifiedDate < before) return true;
		else if (before == null && after != null && lastModifiedDate > after) return true;
		else return false;
	}

	/**
	 * Passes when some format property of the version has the same name as an expected file type
	 * and shares at least one value with it. Example: expected mime with values pdf and tiff
	 * against a version format mime with value tiff passes, while a format with another name does
	 * not.
	 */
	private boolean meetFileTypeConstraint(Version version)
	{
		boolean formatFits = false;
		if (fileTypes != null && !fileTypes.isEmpty())
		{
			for (Property property : version.getProperties().getFormats())
			{
				for (Property p : this.fileTypes)
				{
					if (p.getName().equals(property.getName()))
					{
						for (Value value : property.getValues())
						{
							boolean fits = false;
							for (Value v : p.getValues())
							{
								if (value.getValue().equals(v.getValue()))
								{
									fits = true;
									break;
								}
							}
							if (fits)
							{
								formatFits = true;
								break;
							}
						}
					}
					if (formatFits) break;
				}
				// Returns as soon as one format matches, so the remaining formats of the version
				// are not examined.
				if (formatFits) return formatFits;
			}
		}
		else
		{
			formatFits = true;
		}
		return formatFits;
	}
}
