package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.administration.AdminManagerImp;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * A folder of a collection. The stored tree is linked through the parent folder of each folder and
 * element; the child lists hold only what was added in memory, and the collection views add to
 * them the children stored in the database.
 */
@Entity
public class FolderImpl implements Folder
{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id;

	private String name;
	private String label;

	@ManyToOne(targetEntity = FolderImpl.class)
	private Folder parentFolder;

	@Transient
	private final List<Folder> folders = new ArrayList<Folder>();

	@Transient
	private final List<Element> elements = new ArrayList<Element>();

	public FolderImpl()
	{
	}

	public FolderImpl(String name, Folder parent)
	{
		this(name, null, parent);
	}

	public FolderImpl(String name, String label, Folder parent)
	{
		this.name = name;
		this.label = label;
		parentFolder = parent;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Folder getParentFolder()
	{
		return parentFolder;
	}

	public void setParentFolder(Folder parentFolder)
	{
		this.parentFolder = parentFolder;
	}

	public Collection<Folder> getFolders()
	{
		return folders;
	}

	public Collection<Element> getElements()
	{
		return elements;
	}

	public void clearElements()
	{
		elements.clear();
	}

	public Collection<Element> getCollectionElements()
	{
		List<Element> all = new ArrayList<Element>(elements);
		if (id != 0)
		{
			for (Element stored : AdminManagerImp.getInstance().getElements(id))
			{
				if (!all.contains(stored))
					all.add(stored);
			}
		}
		return all;
	}

	public Collection<Folder> getCollectionFolders()
	{
		List<Folder> all = new ArrayList<Folder>(folders);
		if (id != 0)
		{
			for (Folder stored : AdminManagerImp.getInstance().getFolders(id))
			{
				if (!all.contains(stored))
					all.add(stored);
			}
		}
		return all;
	}

	public void addFolder(Folder folder)
	{
		folder.setParentFolder(this);
		folders.add(folder);
	}

	public void addElement(Element element)
	{
		element.setParentFolder(this);
		elements.add(element);
	}

	/**
	 * @return true if the folder holds neither elements nor folders.
	 */
	public boolean isEmpty()
	{
		return getCollectionElements().isEmpty() && getCollectionFolders().isEmpty();
	}

	/**
	 * Returns the source of the project whose root folder is the root above this folder.
	 */
	public Source getSource(Project project)
	{
		Folder root = this;
		while (root.getParentFolder() != null)
		{
			root = root.getParentFolder();
		}
		for (Source source : project.getSources())
		{
			Folder sourceRoot = source.getRoot();
			if (sourceRoot == root || (sourceRoot instanceof FolderImpl && ((FolderImpl) root).id != 0
					&& ((FolderImpl) sourceRoot).id == ((FolderImpl) root).id))
			{
				return source;
			}
		}
		return null;
	}

	public int compareTo(Folder o)
	{
		return this.getName().compareTo(o.getName());
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Folder && ((Folder) obj).getName().equals(this.getName());
	}

	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
