/*
 * JPA entity for a named item inside a folder, carrying its versions, its audit trail and an
 * in-memory companion object. Identity, equality, hash code and ordering all use the name only.
 * The latest version, which also gives the last-modified date, is found by sorting the version
 * list in place, and an element without versions throws when asked for it.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.AuditRecord;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@Entity
public class ElementImpl implements Element
{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	private String label;
	private String name; // ElementID

	@ManyToOne(targetEntity = FolderImpl.class)
	private Folder parentFolder;

	/**
	 * Persistence operations on the element cascade to its audit records.
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity = AuditRecordImpl.class)
	private final List<AuditRecord> auditrecord = new ArrayList<AuditRecord>();
	/**
	 * The relation is owned by the element field of VersionImpl, so a version's own reference
	 * decides the stored link.
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity = VersionImpl.class, mappedBy = "element")
	private final List<Version> versions = new ArrayList<Version>();

	/**
	 * Not persisted; it only lives as long as this object in memory.
	 */
	@Transient
	private Object companion;

	public ElementImpl()
	{
	}

	public ElementImpl(String label, String name, Folder parent)
	{
		this.label = label;
		this.name = name;
		parentFolder = parent;
	}

	public Collection<AuditRecord> getAuditTrail()
	{
		return auditrecord;
	}

	public Date getLastModifiedDate()
	{
		// Throws IllegalStateException through getLastVersion when no version has been added.
		return getLastVersion().getProperties().getSourceLastModified();
	}

	/**
	 * Checks whether at least one {@link Version} is present. Internal helper
	 * method. 
	 */
	private void checkVersions()
	{
		if (this.versions.size() == 0)
		{
			throw new IllegalStateException("Every Element needs to have at least one version");
		}
	}

	public Collection<Version> getVersions()
	{
		return this.versions;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public Folder getParentFolder()
	{
		return parentFolder;
	}

	@Override
	public void setParentFolder(Folder parent)
	{
		parentFolder = parent;
	}

	/**
	 * Orders elements by name, using the same key as equals and hashCode.
	 */
	@Override
	public int compareTo(Element o)
	{
		return this.getName().compareTo(o.getName());
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two elements with the same name are equal even if their ids, labels or folders differ.
		boolean equals = false;
		if (obj instanceof Element && ((Element) obj).getName().equals(this.getName()))
			equals = true;
		else
			equals = false;
		return equals;
	}

	@Override
	public int hashCode()
	{
		String n = this.getName();
		// A null name gives hash code 0, keeping hashCode usable before a name is set.
		return n == null ? 0 : n.hashCode();
	}

	public void addVersion(Version version)
	{
		this.versions.add(version);
	}

	/**
	 * Sorts the versions and returns the last one.
	 * @return The last {@link Version} of this {@link Element}.
	 */
	public Version getLastVersion()
	{
		this.checkVersions();
		// Sorting reorders the stored list itself using the versions' natural order, so
		// getVersions afterwards reflects the sorted order.
		Collections.sort(versions);
		return versions.get(versions.size() - 1);
	}

	@Override
	public String toString()
	{
		return getName();
	}

	public Object getCompanion()
	{
		return companion;
	}

	public void setCompanion(Object companion)
	{
		this.companion = companion;
	}

	@Override
	public Source getSource(Project p)
	{
		// Delegates to the parent folder, so a parent must have been set.
		return getParentFolder().getSource(p);
	}

}
