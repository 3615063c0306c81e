package at.tuwien.hoppla.client.storagemedia;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.common.StorageMessages;
import at.tuwien.hoppla.client.config.AttributeDefinitionImpl;
import at.tuwien.hoppla.client.config.ConfigurationDefinitionImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.storagemedia.utils.IdentificationFileCreator;
import at.tuwien.hoppla.client.storagemedia.utils.MediumIntegrityChecker;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.PropertyMap;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class represents a storage on a hard drive.
 */
@Entity
@DiscriminatorValue("HD")
public class HDStorage extends StorageMediumImpl {

	private static final long serialVersionUID = 8148597423956150939L;

	private static final Logger LOG = LoggerFactory.getLogger(HDStorage.class);

	private static int storageId = 0;

	@OneToOne(cascade = CascadeType.ALL, targetEntity = PropertyImpl.class)
	private Property config;

	@Transient
	private transient String currentSrcLbl;
	@Transient
	private transient long nrOfElements;
	@Transient
	private transient int progress;
	@Transient
	private transient ProgressCounter progressCounter;
	@Transient
	private transient long done;
	@Transient
	private transient Collection<Element> notStored;
	@Transient
	private final transient Collection<ChangeListener> listeners;
	@Transient
	private transient long duration;

	/**
	 * Only used by jpa
	 */
	public HDStorage() {
		// Type, label, root and identification file are left to JPA to restore.
		super();
		setDistributions(new ArrayList<>());
		listeners = new ArrayList<ChangeListener>();
		notStored = new ArrayList<Element>();
	}

	/**
	 * Creates a medium and the identification file according to the path to the
	 * root folder.
	 * 
	 * @param root
	 *            rootFolder of the storage
	 */
	public HDStorage(String root) {
		super();
		setType(StoragePlugin.HD);
		setRootFolder(root);
		setFirstUse(new Date());
		// The counter is static, so labels run HD1, HD2, ... across all instances in the JVM.
		setLabel("HD" + ++storageId);
		setCapacity();
		// The identification file is built from this instance, so type, root, label and capacity
		// are set first.
		createIdentificationFile();
		setDistributions(new ArrayList<>());
		listeners = new ArrayList<ChangeListener>();
		notStored = new ArrayList<Element>();
	}

	/**
	 * Creates an HDStorage according to the values in the properties
	 * 
	 * @param configuration
	 *            Property containing storage specific values
	 */
	public HDStorage(Property configuration) {
		this(new PropertyMap(configuration).get("rootPath"));
		// The root is read from the "rootPath" key, the same name the configuration defines.
		config = configuration;
	}

	/**
	 * Creates an HDStorage according to the values in the properties and set the
	 * specified label.
	 * 
	 * @param props
	 *            Property containing storage specific values
	 * @param label
	 *            Label
	 */
	public HDStorage(Property props, String label) {
		this(props);
		setLabel(label);
	}

	public Source store(Source source) {
		// All progress fields belong to the instance, so two stores on one medium would mix their
		// counters.
		synchronized (this) {
			Date start = new Date();
			progress = 0;
			progressCounter = new ProgressCounter();
			// Replaced on every store, so getNotStoredElements reports only the last run.
			notStored = new ArrayList<Element>();
			Source tmpSource = source;
			File sourceFolder = new File(getRootFolder() + File.separator + tmpSource.getLabel());
			if (!sourceFolder.exists()) {
				sourceFolder.mkdir();
			}

			// Counted before copying so each stored element can be turned into a progress value.
			nrOfElements = progressCounter.getNumberOfElements(tmpSource.getRoot());
			currentSrcLbl = source.getLabel();
			processSourceCollection(tmpSource.getRoot(), tmpSource.getRootPath());
			resetCounter();
			Date end = new Date();
			duration = end.getTime() - start.getTime();
			return tmpSource;
		}
	}

	/**
	 * Sets the capacity of this medium to the total space of the rootFolder.
	 */
	public void setCapacity() {
		// Total size of the partition, not free space; File returns 0 when the path names no
		// partition.
		super.setCapacity(new File(getRootFolder()).getTotalSpace());

	}

	/**
	 * Returns the available capacity on the medium
	 * 
	 * @return free capacity
	 */
	public final long getFreeSpace() {
		return new File(getRootFolder()).getFreeSpace();

	}

	public boolean isAvailable() {
		return new File(getRootFolder()).exists();
	}

	/**
	 * Method that returns the current progress for the GUI
	 * 
	 * @return int progress
	 */
	public int getProgress() {
		return progress;
	}

	public Collection<Element> getNotStoredElements() {
		return notStored;
	}

	public void addUpdateListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void notifyUpdateListeners() {
		if (!listeners.isEmpty()) {
			ChangeEvent evt = new ChangeEvent(this);
			for (ChangeListener listener : listeners) {
				listener.stateChanged(evt);
			}
		}
	}

	public void removeUpdateListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public boolean checkIntegrity() {
		// True only when the root exists and the identification file matches; the file is not read
		// when the root is missing.
		return !isAvailable() || !checkIdentificationFile() ? false : true;
	}

	@Override
	public void closeAccess() {
		// do nothing
	}

	@Override
	public void openAccess() {
		// do nothing
	}

	@Override
	public File openManifestation(Manifestation manifestation, Project project, String source) {
		if (MediumIntegrityChecker.isManifestationOnMedium(manifestation, this)) {
			String path;
			Version version = manifestation.getVersion();
			if (version instanceof Migration) {
				Migration mig = (Migration) version;
				path = StorageMediumAccessor.buildPathToElement(mig.getElement(), mig, mig.getMigrationName());
			} else {
				path = StorageMediumAccessor.buildPathToElement(version.getElement(), version, version.getElement()
						.getName());
			}
			// Resolves against the root of the manifestation's own medium, not this instance's
			// root.
			File file = resolveFile(manifestation.getStorageMedium().getRootFolder(), path, project);
			if (file.exists() && file.isFile()) {
				return file;
			} else {
				return null;
			}
		} else {
			LOG.info("The Manifestation of the element " + manifestation.getVersion().getElement().getName()
					+ " is not stored on the passed medium");
			return null;
		}
	}

	private static File resolveFile(String rootFolder, String path, Project project) {
		File root = new File(rootFolder);
		String dots = ":";
		// A medium that is not plugged in has no folders to look in.
		if (!root.isDirectory())
			return root;

		for (File f : root.listFiles()) {
			if (f.isDirectory()) {
				for (Source s : project.getSources()) {
					if (s.getLabel().equals(f.getName())) {
						// Colons are removed from both parts so a drive letter becomes a plain
						// directory name.
						File file = new File(rootFolder + File.separator + f.getName() + File.separator
								+ s.getRootPath().replaceAll(":", "") + File.separator + path.replaceAll(":", ""));
						if (file.exists() && file.isFile()) {
							return file;
						}
					}
				}
			}
		}
		// Returning the root directory, not a file, makes the isFile check in openManifestation
		// yield null.
		return root;
	}

	public long getDuration() {
		return duration;
	}

	public Property getConfig() {
		return config;
	}

	public void setConfig(Property prop) {
		config = prop;
	}

	/**
	 * Checks the identification file and returns the result
	 * 
	 * @return true if the file can be found and the values match those of the
	 *         instance
	 */
	private boolean checkIdentificationFile() {
		// The identification file sits directly in the root folder.
		return MediumIntegrityChecker.checkHDIntegrity(getRootFolder() + File.separator + ".storage_medium.xml", this);
	}

	/**
	 * Creates the identification file for HD.
	 */
	private void createIdentificationFile() {
		IdentificationFileCreator.createFile(this);
	}

	/**
	 * Process the element collection which may contain other file collections,
	 * from which elements are stored on this medium
	 * 
	 * @param folder
	 *            element to be checked for possible subelements
	 */
	private void processSourceCollection(Folder folder, String rootSource) {
		Collection<Folder> folders = folder.getFolders();
		Collection<Element> elements = folder.getElements();
		Iterator<Element> elementIter = elements.iterator();
		Iterator<Folder> folderIter = folders.iterator();
		while (elementIter.hasNext()) {
			Element elmnt = elementIter.next();
			try {
				// The directory info file keeps its path relative to the temp folder and gets no
				// timestamp.
				if (elmnt.getName().equals("hoppla_directoryInfo.xml")) {
					storeDirectoryInfo(elmnt);
					LOG.debug(StorageMessages.storedSuccessfully(elmnt.getName()));
				} else {
					storeElement(elmnt, rootSource);
					LOG.debug(StorageMessages.storedSuccessfully(elmnt.getName()));
				}
				done++;
				progress = progressCounter.getProgress(done, nrOfElements);
				notifyUpdateListeners();
			} catch (IOException ioe) {
				notStored.add(elmnt);
				// A failed element is removed from its folder and the total shrinks, so the
				// returned source lists only stored elements and progress is measured against what
				// remains.
				elementIter.remove();
				LOG.error(StorageMessages.couldNotStore(elmnt.getName()));
				nrOfElements--;
			}
		}
		while (folderIter.hasNext()) {
			processSourceCollection(folderIter.next(), rootSource);
		}
	}

	/**
	 * Store the elements passed to the HDStorage.
	 * 
	 * @param store
	 *            Element to be stored on HDStorage
	 * @throws IOException
	 *             if the transfer is interrupted or not ended successfully
	 */
	private void storeElement(Element store, String rootSource) throws IOException {
		// Migrations are stored even when the element itself has no file.
		if (store.getLastVersion().getFileRepresentation() != null) {
			String path = new String(store.getLastVersion().getFileRepresentation().getPath());
			// A version that already has a copy on this medium is not copied again.
			if (!MediumIntegrityChecker.isRecordedOn(store.getLastVersion(), this)) {
				// The copy lands where openManifestation looks for it, whether the file comes from the
				// temp folder (Backup) or from another medium's copy (Migrate).
				File target = new File(getRootFolder(), StorageMediumAccessor.buildPath(currentSrcLbl, rootSource,
						StorageMediumAccessor.buildPathToElement(store, store.getLastVersion(), store.getName()))
						.getPath());

				File parent = target.getParentFile();
				if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
					// drop a drive colon that ended up inside the path
					String newPath = parent.getAbsolutePath();
					// Only a colon after index 2 is dropped, so a drive prefix such as "D:\"
					// stays; "D:\st\C:\x" becomes "D:\st\C\x".
					if (newPath.lastIndexOf(58) > 2) {
						newPath = newPath.substring(0, newPath.lastIndexOf(58))
								+ newPath.substring(newPath.lastIndexOf(58) + 1);
					}
					parent = new File(newPath);

					String newTarget = target.getAbsolutePath();
					if (newTarget.lastIndexOf(58) > 2) {
						newTarget = newTarget.substring(0, newTarget.lastIndexOf(58))
								+ newTarget.substring(newTarget.lastIndexOf(58) + 1);
					}

					target = new File(newTarget);
				}
				writeFile(path, parent, target);
			}
		}
		storeMigration(store, rootSource);
	}

	private void storeDirectoryInfo(Element xml) throws IOException {
		String path = xml.getLastVersion().getFileRepresentation().getPath();
		File target = new File(getRootFolder() + File.separator + currentSrcLbl,
				path.replaceFirst(Pattern.quote(Utilities.getTemporaryFolder().getPath() + File.separator), ""));
		File parent = target.getParentFile();
		writeFile(path, parent, target);
	}

	/**
	 * Stores the migrations belonging to the element.
	 * 
	 * @param migration
	 *            element whose migrations are to be stored
	 * @param rootSource
	 *            root path of the source
	 * @throws IOException
	 *             if the transfer is interrupted or not ended successfully
	 */
	private void storeMigration(Element migration, String rootSource) throws IOException {
		for (Migration mig : migration.getLastVersion().getMigrations()) {
			if (mig.getFileRepresentation() != null) {
				// When a migration has migrations of its own, only that next level is stored, not
				// the migration itself.
				if (mig.getMigrations().size() == 0) {
					// The element's parent folder gives the path of the migration below the source
					// root.
					storeMigration(mig, rootSource, buildPath(migration.getParentFolder(), ""));
				} else {
					for (Migration m : mig.getMigrations()) {
						storeMigration(m, rootSource, buildPath(migration.getParentFolder(), ""));
					}
				}
			}
		}
	}

	private void storeMigration(Migration mig, String rootSource, String backPath) throws IOException {
		String pa = "PA";
		String path = mig.getFileRepresentation().getPath();

		File target = null;

		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			// Drops the temp folder, "PA" and one more character, then everything up to the first
			// '-'; "tmp\PA\7-a.pdf" becomes "a.pdf".
			String tempPath = path.substring(Utilities.getTemporaryFolder().getPath().concat(File.separator)
					.concat(pa).length() + 1);
			target = new File(getRootFolder() + File.separator + currentSrcLbl + File.separator
					+ rootSource.replaceAll(":", "") + File.separator + backPath
					+ Utilities.getTimestampedFileName(tempPath.substring(tempPath.indexOf('-') + 1), mig
							.getIngestDate()));
		} else {

			// Drops the temp folder and "PA", then everything up to the first '-'.
			String tempPath = path.replaceFirst(
					Pattern.quote(Utilities.getTemporaryFolder().getPath().concat(File.separator).concat(pa)), "");
			target = new File(getRootFolder() + File.separator + currentSrcLbl + rootSource, backPath
					+ Utilities.getTimestampedFileName(tempPath.substring(tempPath.indexOf('-') + 1),
							mig.getIngestDate()));
		}
		File parent = target.getParentFile();
		writeFile(path, parent, target);
	}

	/**
	 * Returns a path in the form Path1/P2/P3/ just in relation to the rootPath
	 * of the source
	 * 
	 * @param folder
	 *            - on which this operation needs to work
	 * @param path
	 *            - relative path to this folder
	 * 
	 * @return String containing the relative path to the element/rootPath
	 */
	private String buildPath(Folder folder, String path) {
		if (folder.getParentFolder() != null) {
			path = buildPath(folder.getParentFolder(), folder.getName() + File.separator + path);
		} else {
			path += File.separator;
		}
		return path;
	}

	/**
	 * Transfers the data from one file to another.
	 * 
	 * @param path
	 *            Path to the Element to be stored
	 * @param parentDir
	 *            Parent directory of the target in which it is to be stored
	 * @param target
	 *            Destination of the element on this HD storage
	 * @throws IOException
	 */
	private void writeFile(String path, File parentDir, File target) throws IOException {
		// A folder that cannot be created raises IOException, which the caller records as not
		// stored.
		if (!parentDir.exists()) {
			if (parentDir.mkdirs() == false) {
				LOG.error(StorageMessages.couldNotCreateFolder(parentDir.getName()));
				throw new IOException(StorageMessages.couldNotCreateFolder(parentDir.getName()));
			} else {
				LOG.debug(StorageMessages.createdParentDirectory(parentDir.getName()));
			}
		}

		// Copies the whole source, replacing any existing target content.
		StorageMediumAccessor.copyFile(new File(path), target);
	}

	/**
	 * Resets the counter values
	 */
	private void resetCounter() {
		progressCounter.resetCounter();
		done = 0;
		nrOfElements = 0;
	}

	public static class HDConfiguration implements Configurable {

		private Locale locale;

		/**
		 * Returning false signals that checkConfiguration is not to be called.
		 */
		public boolean allowsCheckConfiguration() {
			return false;
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}

		public ConfigurationDefinition[] getConfigurations() {
			// The locale must be set first; ResourceBundle.getBundle rejects a null locale.
			ResourceBundle bundle = ResourceBundle.getBundle("hdstorage", locale);
			ConfigurationDefinitionImpl cd = new ConfigurationDefinitionImpl("hdstorage", bundle);
			cd.addAttributeDefinition(new AttributeDefinitionImpl("rootPath", AttributeDefinition.DIRECTORY));
			return new ConfigurationDefinition[] { cd };
		}

		public String getTypeDescription() {
			return "Storage Types";
		}

		public void checkConfiguration(Property properties) {
			throw new RuntimeException("Not implemented!");
		}

		public void updated(Property properties) {

		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Identity rests on config alone, so two media with null config are equal, which matches
		// equals.
		result = prime * result + ((config == null) ? 0 : config.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HDStorage other = (HDStorage) obj;
		if (config == null) {
			if (other.config != null)
				return false;
		} else if (!config.equals(other.config))
			return false;
		return true;
	}
}
