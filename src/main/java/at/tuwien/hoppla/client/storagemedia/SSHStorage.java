/*
 * Persists a storage medium as a JPA entity and mirrors source folder trees onto a remote
 * directory over SFTP, using a JSch channel from SSHConfiguration. setConfig keeps the connection
 * properties and uploads an identification file, and checkIntegrity later downloads that file and
 * parses it. store walks down to <path>/<source label>/<root path names>, then recreates the
 * folder tree and uploads each element's last version plus its migrations under timestamped names.
 * openAccess opens one long-lived channel that openManifestation reuses to retrace that same
 * layout and fetch single files into the temporary folder, until closeAccess disconnects it.
 */
package at.tuwien.hoppla.client.storagemedia;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.config.SSHConfiguration;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.storagemedia.utils.IdentificationFileCreator;
import at.tuwien.hoppla.client.storagemedia.utils.MediumIntegrityChecker;
import at.tuwien.hoppla.client.utils.DurationMeter;
import at.tuwien.hoppla.client.utils.ProgressMeter;
import at.tuwien.hoppla.client.utils.PropertyMap;
import at.tuwien.hoppla.client.utils.Utilities;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.PostLoad;
import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stored under the discriminator "SSH"; every transient field below is rebuilt at runtime and not
 * saved with the entity.
 */
@Entity
@DiscriminatorValue("SSH")
public class SSHStorage extends StorageMediumImpl
{
	
	private static final long serialVersionUID = 4021251932786397645L;
	private static Logger log = LoggerFactory.getLogger(SSHStorage.class);
	@Transient
	private ArrayList<ChangeListener> changeListener = new ArrayList<ChangeListener>();
	/**
	 * Built from config and not persisted, so after loading from the database it stays null until
	 * createChannel or store rebuilds it.
	 */
	@Transient
	private PropertyMap mediumAccessParameter;
	@Transient
	private ProgressMeter progressMeter;
	@Transient
	private DurationMeter durationMeter;
	/**
	 * Shared across the whole recursive walk of one store call: once any element fails, every
	 * folder and element visited afterwards is dropped from the source tree instead of uploaded.
	 */
	@Transient
	private boolean isFaulty = false;
	/**
	 * The only persisted connection setting, saved and deleted together with this medium; hashCode
	 * and equals compare nothing else.
	 */
	@OneToOne(cascade=CascadeType.ALL, targetEntity=PropertyImpl.class)
	Property config;
	
	public SSHStorage()
	{
		super();
		setDistributions(new ArrayList<>());
	}
	
	@PostLoad
	public void postLoad()
	{
		System.out.println("postLoad!");
	}
	
	public SSHStorage(Property config)
	{
		this();
		setConfig(config);
	}
	
	/**
	 * A null argument is ignored and keeps the previous config, while any connection or upload
	 * failure is rethrown as a RuntimeException.
	 */
	public void setConfig(Property p)
	{
		if(p == null)
		{
			return;
		}
		
		this.config = p;
		
		// Label, root folder and type are set before the identification file is written, so
		// IdentificationFileCreator receives this medium with them already filled in.
		this.mediumAccessParameter = new PropertyMap(this.config);
		setLabel("SSH-Storage");
		setRootFolder(mediumAccessParameter.get("path"));
		setType(StoragePlugin.SSH);
		
		ChannelSftp ch = null;
		
		try
		{
			ch = createChannel();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			IdentificationFileCreator.createFile(this, new OutputStreamWriter(bos));
			// The name is relative, so the file lands in whatever directory the fresh channel
			// starts in, and checkIntegrity reads it back by the same relative name.
			ch.put(new ByteArrayInputStream(bos.toByteArray()), ".storage_medium.xml");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if(ch != null)
			{
				SSHConfiguration.disconnect(ch);
			}
		}
	}
	
	public Property getConfig()
	{
		return this.config;
	}
	
	/**
	 * Either returns true or throws: a missing or unparsable identification file surfaces as a
	 * RuntimeException, never as false.
	 */
	public boolean checkIntegrity()
	{
		ChannelSftp ch = null;
		
		try
		{
			ch = createChannel();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ch.get(".storage_medium.xml", bos);
			MediumIntegrityChecker.parseFile(this, new ByteArrayInputStream(bos.toByteArray()));
			return true;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if(ch != null)
			{
				SSHConfiguration.disconnect(ch);
			}
		}
	}
	
	public boolean isAvailable()
	{
		return true;
	}
	
	@Transient
	private List<Element> notStoredElements = new ArrayList<Element>();
	@Transient
	private ChannelSftp internalChannel;
	
	public Collection<Element> getNotStoredElements()
	{
		return new ArrayList<Element>();
	}
	
	/**
	 * Returns the same source object, whose tree is pruned to what was uploaded, or has its root
	 * elements cleared if setup or the walk throws.
	 */
	public Source store(Source source)
	{
		new SourceImpl(source.getLabel(), source.getSourceAccessParameter(), source.getAccess());

		durationMeter = new DurationMeter();
		progressMeter = new ProgressMeter(source.getRoot());
		
		this.notStoredElements.clear();
		
		ChannelSftp channel = null;

		try
		{
			Folder root = source.getRoot();
			
			// Rebuilds the transient parameter map for an instance loaded from the database, which
			// has only config.
			if(mediumAccessParameter == null && this.config != null)
			{
				mediumAccessParameter = new PropertyMap(this.config);
			}
			
			PropertyMap params = mediumAccessParameter;
			
			channel = createChannel();			
			
			// Leaves the channel in <path>/<label>, creating any missing directory on the way.
			gotoFirstLevel(channel, params.get("path"), source.getLabel());
			
			// For a root path of /home/u/docs this descends into home, then u, then docs, so
			// different local roots under one label stay apart.
			List<String> localPath = getParents(new File(source.getRootPath()));
			
			for(String pathElement : localPath)
			{			
				if(!exists(channel, pathElement))
				{
					channel.mkdir(pathElement);
				}
				channel.cd(pathElement);		
			}
						
			// Reset per call, because a failure in an earlier store would otherwise prune this
			// whole tree.
			this.isFaulty = false;
			handleFolder(channel, root);
		}
		catch(Exception e)
		{
			log.debug("SSH Exception", e);
			// Only the root's direct elements are cleared; subfolders already uploaded stay in the
			// tree.
			source.getRoot().getElements().clear();
			return source;
		}
		finally
		{
			durationMeter.finished();
			if(channel != null)
			{
				SSHConfiguration.disconnect(channel);
			}
		}
		
		return source;
	}
	
	/**
	 * Also used by openManifestation, so reading resolves the same directories that store created,
	 * and creates them if absent.
	 */
	private void gotoFirstLevel(ChannelSftp channel, String stringPath, String label) throws Exception
	{
		String[] path = parsePath(stringPath);
		createAndChangeToPath(channel, path);
		
		if(!exists(channel, label))
		{
			channel.mkdir(label);
		}
		
		channel.cd(label);
	}
	
	/**
	 * Splits on slashes after turning backslashes into slashes: "/home/u/data" gives ["/", "home",
	 * "u", "data"], "C:\\x" gives ["C:", "x"], and a trailing slash adds an empty last segment
	 * ("a/b/" gives ["a", "b", ""]).
	 */
	private String[] parsePath(String inputPath)
	{
		String path = inputPath.replace("\\", "/");
		ArrayList<String> result = new ArrayList<String>();
		int idx = 0;
		if(path.startsWith("/"))
		{
			result.add("/");
			idx = 1;
		}
		
		int nextSeperator = 0;
		
		while(nextSeperator != -1)
		{
			nextSeperator = path.indexOf("/", idx);
			if(nextSeperator != -1)
			{
				result.add(path.substring(idx, nextSeperator));
			}
			else
			{
				result.add(path.substring(idx));
			}
			idx = nextSeperator + 1;
		}
		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Despite the name, the result includes the file's own name: it lists every name from the
	 * outermost down, then drops the first one.
	 */
	public static List<String> getParents(File file)
	{
		LinkedList<String> list = new LinkedList<String>();
		list.addFirst(file.getName());
		File parent = file.getParentFile();
		while(parent != null)
		{	
			list.addFirst(parent.getName());
			parent = parent.getParentFile();
		}
		
		// For an absolute path the first name is the filesystem root's empty name, so /home/u/docs
		// yields [home, u, docs]; for a relative path the first real directory is dropped.
		list.remove(0);
		
		return list;
	}
	
	/**
	 * Valid only after store has run at least once, since both meters are created there.
	 */
	public long getDuration()
	{
		return this.durationMeter.getTime();
	}
	
	public int getProgress()
	{
		return progressMeter.getProgress();
	}
	
	public void notifyUpdateListeners()
	{
		for(ChangeListener l : changeListener)
		{
			l.stateChanged(new ChangeEvent(this));
		}
	}
	
	public void addUpdateListener(ChangeListener listener)
	{
		this.changeListener.add(listener);
	}
	
	public void removeUpdateListener(ChangeListener listener)
	{
		this.changeListener.remove(listener);
	}
	
	/**
	 * Rebuilds the parameter map from config if needed, so it also fills mediumAccessParameter for
	 * openManifestation once openAccess has run.
	 */
	private ChannelSftp createChannel() throws JSchException, IOException
	{
		if(mediumAccessParameter == null && this.config != null)
		{
			mediumAccessParameter = new PropertyMap(this.config);
		}
		
		PropertyMap params = mediumAccessParameter;
		
		return SSHConfiguration.createChannel(params);
	}
	
	/**
	 * Starts at the server root for absolute paths; otherwise names are relative to the channel's
	 * current directory.
	 */
	private void createAndChangeToPath(ChannelSftp channel, String[] path) throws JSchException, SftpException
	{
		int idx = 0;
		if("/".equals(path[0]))
		{
			channel.cd("/");
			idx = 1;
		}
		for(; idx < path.length; idx++)
		{
			String name = path[idx];			
			if(!exists(channel, name))
			{
				channel.mkdir(name);
			}
			channel.cd(name);
		}
	}
	
	/**
	 * Lists the current directory and matches names exactly, so the check covers files as well as
	 * directories.
	 */
	private boolean exists(ChannelSftp channel, String name) throws JSchException, SftpException
	{
			@SuppressWarnings("unchecked")
			Vector<ChannelSftp.LsEntry> entries = channel.ls(".");
			for(ChannelSftp.LsEntry entry : entries)
			{
				if(entry.getFilename().equals(name))
				{
					return true;
				}
			}
			return false;
	}
	
	/**
	 * Expects the channel to already be inside the directory for inputFolder and always steps back
	 * up one level at the end, so each storeFolder's cd into a child is matched by one cd "..".
	 */
	private void handleFolder(ChannelSftp channel, Folder inputFolder) throws SftpException, JSchException
	{	

		// Iterates over a copy because both the fault path here and storeElement remove entries
		// from the live lists.
		for(Folder folder : new ArrayList<Folder>(inputFolder.getFolders()))
		{			
			if(isFaulty)
			{
				inputFolder.getFolders().remove(folder);
				continue;
			}
			storeFolder(channel, inputFolder, folder);
		}
		
		for(Element element : new ArrayList<Element>(inputFolder.getElements()))
		{
			if(isFaulty)
			{
				inputFolder.getElements().remove(element);
				continue;
			}
			storeElement(channel, inputFolder, element);
		}
		
		channel.cd("..");
				
	}
	
	/**
	 * Creates the directory only if missing, so a repeated store merges into the existing tree.
	 */
	private void storeFolder(ChannelSftp channel, Folder inputFolder, Folder folder) throws SftpException, JSchException
	{
				
		String name = folder.getName();
		
		if(!exists(channel, name))
		{
			channel.mkdir(name);
		}		
		
		channel.cd(name);
		
		handleFolder(channel, folder);
	}
	
	/**
	 * Any failure, including a missing last version, removes the element from its folder and sets
	 * isFaulty instead of propagating.
	 */
	private void storeElement(ChannelSftp channel, Folder inputFolder, Element element) throws SftpException
	{
		try
		{
			String name = element.getName();
			Version lastVersion = element.getLastVersion();
			Date ingestDate = lastVersion.getIngestDate();
			
			String timestampedName = element.getName();
			
			// The directory info file keeps its plain name so each store overwrites it; every
			// other file gets a name stamped with the last version's ingest date, which lets
			// versions sit side by side.
			if(!element.getName().equals("hoppla_directoryInfo.xml"))
			{
				timestampedName = Utilities.getTimestampedFileName(name, ingestDate);
			}
			File file = lastVersion.getFileRepresentation();
			channel.put(file.getAbsolutePath(), timestampedName);
			// First use is recorded only once, after the first successful upload to this medium.
			if(getFirstUse() == null)
			{
				setFirstUse(new Date());
			}
			List<Migration> migrations = lastVersion.getMigrations();
			
			for(Migration migration : new ArrayList<Migration>(migrations))
			{
				try
				{
					// Migrations are stamped with their own ingest date, as every reader names
					// them; one that fails to upload is removed from the list while the element
					// still counts as stored.
					String migName = Utilities.getTimestampedFileName(migration.getMigrationName(), migration.getIngestDate());
					channel.put(migration.getFileRepresentation().getAbsolutePath(), migName);
				}
				catch(Exception e)
				{
					migrations.remove(migration);
				}
			}
			
			progressMeter.processedOneElement();
		}
		catch(Exception e)
		{
			// The element is removed after a partial upload, so its progress is never counted.
			inputFolder.getElements().remove(element);
			this.isFaulty = true;
		}
	}
	
	/**
	 * Must precede openManifestation: it opens the channel that is kept open, and it fills
	 * mediumAccessParameter.
	 */
	@Override
	public void openAccess()
	{
		try
		{
			internalChannel = createChannel();
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * The local copy is a new file in the temporary folder, left to the caller.
	 */
	@Override
	public File openManifestation(Manifestation manifestation, Project project, String sourceName)
	{		
		if(internalChannel == null)
		{
			throw new RuntimeException("openManifest requires successful call of openAccess() method ");
		}
		
		Version version = manifestation.getVersion();
		String name = null;
		Element element = version.getElement();
		
		// A migration is stored under its migration name, while any other version uses the
		// element's name; both are stamped with the version's ingest date below.
		if(version instanceof Migration)
		{
			name = ((Migration) version).getMigrationName(); 
		}
		else
		{
			name = element.getName();
		}
		
		if(sourceName == null)
		{
			sourceName = manifestation.getSource(project).getLabel();
		}
				
		Source source = project.getSource(sourceName);
		
		LinkedList<Folder> folders = new LinkedList<Folder>();
		Folder parent = element.getParentFolder();
		while(parent != null)
		{
			folders.addFirst(parent);
			parent = parent.getParentFolder();
		}
		
		// Drops the source's root folder, whose contents store uploads directly into the last root
		// path directory.
		folders.remove(0);
		
		try
		{
			// The channel is reused across calls, so returning to home first makes a relative
			// "path" resolve the same way every time.
			internalChannel.cd(internalChannel.getHome());
			gotoFirstLevel(internalChannel, mediumAccessParameter.get("path"), sourceName);
			List<String> localPath = getParents(new File(source.getRootPath()));
			for(String pathElement : localPath)
			{
				internalChannel.cd(pathElement);
			}

			for(Folder f : folders)
			{
				internalChannel.cd(f.getName());
			}
			String filename = Utilities.getTimestampedFileName(name, version.getIngestDate());
			// The random UUID prefix keeps repeated downloads of the same stamped name from
			// overwriting each other.
			File local = new File(Utilities.getTemporaryFolder(), UUID.randomUUID().toString() + "_" + filename);			
			internalChannel.get(filename, local.getAbsolutePath());
			return local;
		}
		catch(Exception e)
		{
			// A file missing on this medium gives null, as on a hard disk.
			if(e instanceof SftpException && ((SftpException) e).id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
			{
				return null;
			}
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void closeAccess()
	{
		if(internalChannel != null)
		{
			SSHConfiguration.disconnect(internalChannel);
		}
	}

	/**
	 * Derived only from config, in line with equals: two media with equal configs hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((config == null) ? 0 : config.hashCode());
		return result;
	}

	/**
	 * Two SSH media are equal when both configs are null or equal, whatever their other fields
	 * hold.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}
		SSHStorage other = (SSHStorage) obj;		
		if(config == null)
		{
			if(other.config != null)
			{
				return false;
			}
		}
		else if(!config.equals(other.config))
		{
			return false;
		}
		
		return true;
	}
}
