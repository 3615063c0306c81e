/*
 * Persists a source: a label, a root folder tree, the access parameter and plugin used to reach
 * it, separate acquisition and ingest constraints, and the names of subfolders to exclude. The
 * three-argument constructor creates empty constraints and an empty exclusion list. The
 * no-argument constructor leaves those null, so objects built that way need the setters before
 * those getters are relied on. rootPath and root are set on their own, and neither constructor
 * fills them.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.CollectionOfElements;

@Entity
public class SourceImpl implements Serializable, Source
{

	private static final long serialVersionUID = 8584576151721986211L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	private String rootPath;

	private String label;

	/**
	 * The four one-to-one links cascade ALL, so saving or deleting the source also saves or
	 * deletes the folder tree, the access parameter and both constraints.
	 */
	@OneToOne(targetEntity = FolderImpl.class, cascade = { javax.persistence.CascadeType.ALL })
	private Folder root;

	@OneToOne(targetEntity = PropertyImpl.class, cascade = { javax.persistence.CascadeType.ALL })
	private Property sourceAccessParameter;

	@OneToOne(targetEntity = ConstraintImpl.class, cascade = { javax.persistence.CascadeType.ALL })
	private Constraint ingestConstraint;

	@OneToOne(targetEntity = ConstraintImpl.class, cascade = { javax.persistence.CascadeType.ALL })
	private Constraint acquisitionConstraint;
	
	/**
	 * Stored as plain strings in a separate element collection and loaded eagerly together with
	 * the source.
	 */
	@CollectionOfElements(fetch = FetchType.EAGER)
	private Collection<String> excludedSubFolders;

	private AcquisitionPlugin access;

	/**
	 * Used by the persistence provider when loading, and leaves both constraints and
	 * excludedSubFolders null.
	 */
	public SourceImpl()
	{
	}

	public SourceImpl(String label, Property accessParameter, AcquisitionPlugin access)
	{
		this.label = label;
		this.sourceAccessParameter = accessParameter;
		this.access = access;
				
		// initialize constraints
		this.ingestConstraint = new ConstraintImpl();
		// Each constraint gets its own ConstraintImpl instance, so changing one does not affect
		// the other.
		this.acquisitionConstraint = new ConstraintImpl();
		
		excludedSubFolders = new ArrayList<String>();
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * retrieves the root folder of the source
	 */
	@Override
	public Folder getRoot()
	{
		return root;
	}

	/**
	 * sets the source root folder
	 */
	public void setRoot(Folder root)
	{
		this.root = root;
	}

	public AcquisitionPlugin getAccess()
	{
		return access;
	}

	public void setAccess(AcquisitionPlugin access)
	{
		this.access = access;
	}

	public Property getSourceAccessParameter()
	{
		return this.sourceAccessParameter;
	}

	public void setSourceAccessParameter(Property accessParameter)
	{
		this.sourceAccessParameter = accessParameter;
	}

	public String getRootPath()
	{
		return this.rootPath;
	}

	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	public Constraint getAcquisitionConstraint()
	{
		return this.acquisitionConstraint;
	}

	public Constraint getIngestConstraint()
	{
		return this.ingestConstraint;
	}

	public void setAcquisitionConstraint(Constraint acquisition)
	{
		this.acquisitionConstraint = acquisition;
	}

	public void setIngestConstraint(Constraint ingest)
	{
		this.ingestConstraint = ingest;
	}

	public Collection<String> getExcludedSubFolders()
	{
		return this.excludedSubFolders;
	}

	/**
	 * Stores the caller's collection reference rather than copying its entries, so later changes
	 * by the caller show up here.
	 */
	public void setExcludedSubFolders(Collection<String> folders)
	{
		this.excludedSubFolders = folders;
	}

}
