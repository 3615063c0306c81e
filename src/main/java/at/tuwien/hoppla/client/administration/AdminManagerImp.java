/*
 * Loads projects, elements, folders and manifestations with Hibernate queries, and saves a whole
 * project tree in one transaction while reporting progress to Swing change listeners.
 * updateProject first counts every element under each source's root folder into counter, then
 * persists the root folders, their subfolders and finally the elements, raising saved and
 * recomputing progress after each element. The counters and listener list are static and shared
 * through the single instance from getInstance, so only one save should report progress at a time.
 * Listeners read getProgress when notified, and the counters go back to zero after every save
 * attempt.
 */
package at.tuwien.hoppla.client.administration;

import at.tuwien.hoppla.client.api.administration.AdminManager;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.hibernate.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminManagerImp implements AdminManager
{

	private static final Logger LOG = LoggerFactory.getLogger(AdminManagerImp.class);
	/**
	 * Percentage from 0 to 100 of elements saved so far in the current save, computed by
	 * calcProgress.
	 */
	private static transient int progress;
	/**
	 * Total number of elements in the project being saved, summed before any element is written so
	 * progress has a fixed denominator.
	 */
	private static transient long counter;
	private static transient long saved;
	/**
	 * Created only inside getInstance; since the constructor is private, any instance already has
	 * a non-null list here.
	 */
	private static Collection<ChangeListener> listeners;
	private static AdminManagerImp uniqueInstance;
	private transient DBManagerImp dbManager;

	/**
	 * Returns a singleton instance of this class.
	 * 
	 * @return the singleton instance.
	 */
	public static synchronized AdminManagerImp getInstance()
	{
		// The first call also initialises the shared counters and the listener list; later calls
		// return the same object.
		if (uniqueInstance == null)
		{
			progress = 0;
			counter = 0;
			saved = 0;
			listeners = new ArrayList<ChangeListener>();
			uniqueInstance = new AdminManagerImp();
		}
		return uniqueInstance;
	}

	public List<Project> getAllProjects()
	{
		return getDBManagerImp().getSession().createQuery("from ProjectImpl").list();
	}

	public List<Project> loadProject(String label)
	{
		Query hibernateQuery = getDBManagerImp().getSession().createQuery("from ProjectImpl p where p.label = :label");
		hibernateQuery.setParameter("label", label);

		return hibernateQuery.list();
	}

	public Collection<Element> getElements(long id)
	{
		// Matches elements whose parent folder has this id.
		Query query = getDBManagerImp().getSession().createQuery("from ElementImpl e where e.parentFolder.id =" + id);
		return query.list();
	}

	public Collection<Folder> getFolders(long id)
	{
		Query query = getDBManagerImp().getSession().createQuery("from FolderImpl f where f.parentFolder.id ='" + id + "'");
		return query.list();
	}

	public Collection<Manifestation> getManifestations(long id)
	{
		// Selects manifestations whose medium has the given id.
		Query query = getDBManagerImp().getSession().createQuery("from ManifestationImpl m where m.medium.id=" + id);
		return query.list();
	}

	public int updateProject(Project project)
	{
		LOG.debug("Saving project [{}]", project.getLabel());
		// The project, its folders and its elements are written in one transaction, so a failure
		// part-way leaves none of them committed.
		getDBManagerImp().getSession().beginTransaction();
		try
		{
			getDBManagerImp().getSession().saveOrUpdate(project);
			
			saveProjectSubTree(project);
			
			getDBManagerImp().getSession().getTransaction().commit();
		}
		catch (RuntimeException e)
		{
			getDBManagerImp().getSession().getTransaction().rollback();
			// After the rollback the exception is passed on unchanged, so callers see the failure
			// rather than a return value.
			throw e;
		}
		finally
		{
			// Counters are cleared after every save attempt, so the next save starts from zero.
			reset();
		}
		LOG.info("Hoppla saved project [{}] in the database.", project.getLabel());
		// A value of 1 is returned only on success; failures surface as the rethrown exception.
		return 1;
	}

	private void saveProjectSubTree(Project project)
	{
		// Counting must finish for every source before saving starts, otherwise progress would be
		// computed against a partial total and could exceed 100.
		for (Source s : project.getSources())
		{
			getNumberOfElements(s.getRoot());
		}
		for (Source s : project.getSources())
		{
			getDBManagerImp().getSession().saveOrUpdate(s.getRoot());
			// Folders are saved before elements because saveElements clears the session after each
			// folder.
			saveFolders(s.getRoot());
			saveElements(s.getRoot());
		}
	}

	private void saveFolders(Folder parent)
	{
		for (Folder childFolder : parent.getFolders())
		{
			getDBManagerImp().getSession().saveOrUpdate(childFolder);
			saveFolders(childFolder);
		}
	}

	/**
	 * Recurses into child folders first, so elements are written bottom-up, deepest folders before
	 * their parents. The element collection is fetched before recursing and saved afterwards.
	 * Example: a root with 3 elements and one subfolder with 5 gives counter 8; the subfolder's 5
	 * saves report 12, 25, 37, 50, 62, and the root's 3 report 75, 87, 100.
	 */
	private void saveElements(Folder parent)
	{
		Collection<Element> elements = parent.getElements();
		for (Folder child : parent.getFolders())
		{
			saveElements(child);
		}

		for (Element childElement : elements)
		{
			getDBManagerImp().getSession().saveOrUpdate(childElement);
			saved++;
			calcProgress(saved, counter);
			notifyUpdateListeners();
		}
		// Flushing writes the pending inserts and updates for this folder, and clear then evicts
		// everything from the session so saved elements no longer stay in its first-level cache;
		// the garbage collector is then requested and the folder's element list is emptied.
		getDBManagerImp().getSession().flush();
		getDBManagerImp().getSession().clear();
		System.gc();
		parent.clearElements();
	}

	/**
	 * Gets the DBManagerImp.
	 */
	public synchronized DBManagerImp getDBManagerImp()
	{
		// The DB manager is created lazily on first use and then reused for every query and save.
		if (dbManager == null)
		{
			dbManager = new DBManagerImp();
		}
		return dbManager;
	}

	/**
	 * Closes the session of the DBManagerImp, if one exists.
	 */
	public void closeSession()
	{
		// Does nothing if no DB manager was ever created, so it can be called before any query.
		if (dbManager != null)
		{
			dbManager.closeSession();
		}
	}

	private AdminManagerImp()
	{}

	/**
	 * @return the progress
	 */
	public int getProgress()
	{
		return progress;
	}

	// adds the number of elements below the given folder to counter
	private long getNumberOfElements(Folder root)
	{
		// Adds this folder's elements and then recurses into each subfolder, so the shared counter
		// ends up as the total for the whole subtree; the value returned is the running total, not
		// just this subtree's count.
		counter += root.getElements().size();
		for (Folder folder : root.getFolders())
		{
			getNumberOfElements(folder);
		}

		return counter;
	}

	private void calcProgress(long done, long all)
	{
		// Casting truncates toward zero, e.g. 2 of 3 gives 66. It is only called after an element
		// has been counted, so all is at least 1.
		progress = (int) ((double) done / all * 100);
	}

	private void reset()
	{
		progress = 0;
		counter = 0;
		saved = 0;
	}

	public void addUpdateListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Each listener gets a new event with this manager as source and is called on the thread doing
	 * the save.
	 */
	public void notifyUpdateListeners()
	{
		if (!listeners.isEmpty())
		{
			ChangeEvent evt = new ChangeEvent(this);
			for (ChangeListener listener : listeners)
			{
				listener.stateChanged(evt);
			}
		}
	}

	public void removeUpdateListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}

}
