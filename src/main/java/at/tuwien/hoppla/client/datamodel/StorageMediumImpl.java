/*
 * Holds the state that its subclasses share and leaves the medium-specific work to them:
 * availability, progress, integrity checks, unstored elements, storing a source and opening
 * manifestations. Single-table inheritance stores every subclass in one table. Label, type, root
 * folder, first use, capacity and estimated lifetime are persisted, while free space,
 * distributions and the stored source live only in memory. Manifestations are not held here but
 * are fetched on each call through the administration manager singleton, using this medium's id.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class StorageMediumImpl implements Serializable, StorageMedium
{

	private static final long serialVersionUID = 7839436486714275572L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	private Date firstUse;

	private String label;

	private StoragePlugin type;

	private String rootFolder;

	private long capacity;

	/**
	 * Not persisted, so on a loaded instance it reads 0 until it is set again.
	 */
	@Transient
	private long freeSpace;

	private long estLifetime;

	@Transient
	private Collection<StorageMedium> distributions;

	@Transient
	private transient Source stored; // source is not saved in database --> is transient

	/**
	 * Declared final so subclasses cannot change the lookup. Before the entity is persisted its id
	 * is still the default 0, and that is the id passed.
	 */
	public final Collection<Manifestation> getManifestations()
	{
		return AdminManagerImp.getInstance().getManifestations(this.id);
	}


	// Getters and setters
	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setType(StoragePlugin type)
	{
		this.type = type;
	}

	public StoragePlugin getType()
	{
		return type;
	}

	public void setRootFolder(String rootFolder)
	{
		this.rootFolder = rootFolder;
	}

	public String getRootFolder()
	{
		return rootFolder;
	}

	/**
	 * setFirstUse, setDistributions and setStored are protected, so only subclasses and classes in
	 * this package can change those fields.
	 */
	protected void setFirstUse(Date firstUse)
	{
		this.firstUse = firstUse;
	}

	public Date getFirstUse()
	{
		return firstUse;
	}

	public long getEstLifetime()
	{
		return estLifetime;
	}

	public void setEstLifetime(long estLifetime)
	{
		this.estLifetime = estLifetime;
	}

	public void setCapacity(long capacity)
	{
		this.capacity = capacity;
	}
	
	public long getCapacity()
	{
		return capacity;
	}

	public void setFreeSpace(long freeSpace)
	{
		this.freeSpace = freeSpace;
	}
	
	public long getFreeSpace()
	{
		return freeSpace;
	}

	public Collection<StorageMedium> getDistributions()
	{
		return distributions;
	}

	protected void setDistributions(Collection<StorageMedium> dist)
	{
		distributions = dist;
	}


	protected void setStored(Source stored)
	{
		this.stored = stored;
	}

	public Source getStored()
	{
		return this.stored;
	}

	public abstract boolean isAvailable();

	public abstract int getProgress();

	public abstract boolean checkIntegrity();

	public abstract Collection<Element> getNotStoredElements();

	public abstract Source store(Source collection);

	public abstract File openManifestation(Manifestation manifestation, Project project, String parameter);

}
