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
import at.tuwien.hoppla.client.common.DVDStorageConstants;
import at.tuwien.hoppla.client.config.AttributeDefinitionImpl;
import at.tuwien.hoppla.client.config.ConfigurationDefinitionImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.storagemedia.utils.IdentificationFileCreator;
import at.tuwien.hoppla.client.storagemedia.utils.MediumIntegrityChecker;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.storagemedia.utils.StorageToolExecutor;
import at.tuwien.hoppla.client.utils.DurationMeter;
import at.tuwien.hoppla.client.utils.PropertyMap;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;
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
 * <p>
 * This class provides a storage medium plugin of type ISO.
 * </p>
 * 
 */
@Entity
@DiscriminatorValue("ISO")
public class ISOStorage extends StorageMediumImpl {
	private static final long				serialVersionUID	= -4719382008310591208L;

	private static final Logger				LOG					= LoggerFactory.getLogger(ISOStorage.class);

	@Transient
	private final transient Collection<ChangeListener>	listeners;

	@Transient
	private transient Collection<Element>	notStored;

	@OneToOne(cascade = CascadeType.ALL, targetEntity = PropertyImpl.class)
	private Property						config;

	@Transient
	private PropertyMap						configs;

	@Transient
	private long							duration;

	@Transient
	private long currentDistrSize;

	/**
	 * No-arg constructor for persistence. config and configs stay unset until setConfig is called.
	 */
	public ISOStorage() {
		this.listeners = new ArrayList<ChangeListener>();
		this.notStored = new ArrayList<Element>();
		setDistributions(new ArrayList<>());
	}

	public ISOStorage(final Property config) {
		super();
		this.config = config;
		this.configs = new PropertyMap(config);
		this.setType(StoragePlugin.ISO);
		this.setRootFolder(this.configs.get("rootPath"));
		// Capacity is parsed from its string value and fails on non-numeric input, which
		// checkConfiguration rejects up front.
		this.setCapacity(Long.valueOf(this.configs.get("capacity")));
		this.setFirstUse(new Date());
		this.setLabel(this.configs.get("label"));
		this.setDistributions(new ArrayList<>());
		this.listeners = new ArrayList<ChangeListener>();
		this.notStored = new ArrayList<Element>();
	}

	public boolean checkIntegrity() {
		// One of the medium's images holds the identification file written with it.
		for (final File image : getImages()) {
			final File id = readFromImage(image.getPath(), new File(".storage_medium.xml"));
			final boolean valid = id != null && MediumIntegrityChecker.checkHDIntegrity(id, this);
			if (id != null) {
				id.delete();
			}
			if (valid) {
				return true;
			}
		}
		return false;
	}

	public Collection<Element> getNotStoredElements() {
		return this.notStored;
	}
	
	public int getProgress() {
		return 0;
	}

	public boolean isAvailable() {
		return new File(getRootFolder()).exists();
	}

	@Override
	public File openManifestation(final Manifestation manifestation, final Project project, final String source) {
		// The images hold the layout of an HD medium; a file in none of them is missing.
		for (final File image : getImages()) {
			final File file = readFromImage(image.getPath(), StorageMediumAccessor.buildPath(project, source, manifestation));
			if (file != null) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The images of this medium (and of its distributions) in rootPath: label plus number plus ".iso".
	 */
	private Collection<File> getImages() {
		final String label = Pattern.quote(new PropertyMap(config).get("label"));
		final Collection<File> images = new ArrayList<File>();
		final File[] files = new File(getRootFolder()).listFiles();
		for (final File f : files == null ? new File[0] : files) {
			if (f.getName().matches(label + "\\d+\\.iso")) {
				images.add(f);
			}
		}
		return images;
	}

	/**
	 * Copies the file at path (its Rock Ridge name) out of an ISO 9660 image, or a disc in a drive,
	 * into the temporary folder with isoinfo. Returns null when the image does not hold it.
	 */
	static File readFromImage(final String image, final File path) {
		final String name = "/" + path.getPath();
		try {
			final Process list = new ProcessBuilder("isoinfo", "-R", "-f", "-i", image).redirectErrorStream(true).start();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(list.getInputStream()));
			boolean found = false;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				found |= line.equals(name);
			}
			if (list.waitFor() != 0 || !found) {
				return null;
			}
			final File local = new File(Utilities.getTemporaryFolder(), UUID.randomUUID().toString() + "_" + path.getName());
			return new ProcessBuilder("isoinfo", "-R", "-i", image, "-x", name).redirectOutput(local).start().waitFor() == 0 ? local : null;
		} catch (final Exception e) {
			LOG.error("Could not read {} from {}: {}", name, image, e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the same source it was given. When partitioned or not stored, its tree has been
	 * drained of elements. The duration is recorded on every path.
	 */
	public Source store(final Source source) {
		final DurationMeter meter = new DurationMeter();
		long size = calculateSize(source.getRoot()); // all Migrations(if any) and Versions size of source root element
		// Pads the estimate by 10% and truncates, so 1000 B becomes 1100 B.
		size = (long) (size * 1.1); // receive 10% more
		LOG.debug("Size + 10% = {}B, capacity= {}B", size, this.getCapacity());
		// The padded size must fit into the free space under rootPath. Otherwise the whole tree is
		// moved to the not-stored list.
		if (size < new File(getRootFolder()).getFreeSpace()) { // check size
			if (size > this.getCapacity()) { //if over medium capacity, more than one medium required
				// Splits across several media: one more than the size/capacity quotient rounded up,
				// so the last partition takes what is left over.
				int media = (int) (Math.ceil((double) size / this.getCapacity()) + 1D); //one extra medium to ensure sufficient media
				LOG.debug("Preparing {} empty sources",media);
				final Source[] sources = new Source[media]; //prepare the sources to copy for partitioning
				for (int i = 0; i < media; i++) {
					sources[i] = copySourceEmptyFolders(source); //copy source root with empty folders
				}
				LOG.info("Dividing source in partitions");
				for (int i = 0; i < media; i++) {
					currentDistrSize = 0;
					// Each pass moves elements out of the original tree, so the next pass starts
					// where the last one stopped. The size counter is reset per medium.
					chopSource(sources[i].getRoot(), source.getRoot()); //chop source into partitions according to capacity
				}		
				notStored(source.getRoot()); // elements no partition could take
				int i = 1;
				for (Source tmp : sources) { // store each chopped source to tmp, then create a distribution for it
					LOG.debug("Starting burning process");
					// Each distribution is a new medium sharing this medium's config; its image
					// carries its identification file.
					final ISOStorage dist = new ISOStorage(this.config);
					dist.setLabel(getLabel() + "." + i);
					// The counter is only advanced on success, so the labels of the stored
					// partitions stay consecutive. An empty partition returns false and adds nothing.
					if (createISO(tmp, i, dist)) {
						LOG.info("Burn process was successful");
						i++;
						removeEmptyFolders(tmp.getRoot());
						dist.setStored(tmp);
						this.getDistributions().add(dist);
						// The tmp copy is cleared after each partition, before the next
						// partition is copied there.
						Utilities.cleanupFolder(new File(DVDStorageConstants.DVD_TMP_SRC));
					}
					else {
						notStored(tmp.getRoot());
						Utilities.cleanupFolder(new File(DVDStorageConstants.DVD_TMP_SRC));
					}
				}
			}
			else {	// store it all in one source
					// as no distributions are necessary for stored source!
				if (createISO(source, 1, this)) {
					LOG.info("Burn process was successful");
				}
				else {
					notStored(source.getRoot());
				}
				Utilities.cleanupFolder(new File(DVDStorageConstants.DVD_TMP_SRC));
			}
		}
		else { //not enough free space
			LOG.error("Not enough free space");
			notStored(source.getRoot());
		}

		meter.finished();
		this.duration = meter.getTime();
		return source;
	}

	@Override
	public void closeAccess() {
	}

	public Property getConfig() {
		return this.config;
	}

	public long getDuration() {
		return this.duration;
	}

	@Override
	public void openAccess() {	}

	/**
	 * {@inheritDoc}
	 */
	public void setConfig(final Property prop) {
		this.config = prop;
		this.configs = new PropertyMap(prop);
	}

	public void addUpdateListener(final ChangeListener listener) {
		listeners.add(listener);

	}

	public void notifyUpdateListeners() {
		if (!listeners.isEmpty()) {
			final ChangeEvent evt = new ChangeEvent(this);
			for (final ChangeListener listener : listeners) {
				listener.stateChanged(evt);
			}
		}
	}

	public void removeUpdateListener(final ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Counts only the last version of each element plus its migrations. A null root is rejected.
	 */
	private long calculateSize(Folder root) {
		if (root == null) {
			throw new IllegalArgumentException("Root cannot be null");
		}
		long size = 0;
		for (Element e : root.getElements()) {
			Version v = e.getLastVersion();
			size+=v.getProperties().getSize();
			for (Migration m : v.getMigrations()) {
				size+=m.getProperties().getSize();
			}
		}
		for (Folder f : root.getFolders()) {
			size += calculateSize(f);
		}
		return size;
	}

	private Source copySourceEmptyFolders(Source source) {
		SourceImpl s = new SourceImpl();
		s.setAccess(source.getAccess());
		s.setAcquisitionConstraint(source.getAcquisitionConstraint());
		s.setExcludedSubFolders(source.getExcludedSubFolders());
		s.setIngestConstraint(source.getIngestConstraint());
		s.setLabel(source.getLabel());
		s.setRootPath(source.getRootPath());
		s.setSourceAccessParameter(source.getSourceAccessParameter());
		s.setRoot(copyEmptyFolderStructure(source.getRoot()));
		return s;
	}

	/**
	 * Copies folder names only, without elements.
	 */
	private Folder copyEmptyFolderStructure(Folder root) {
		FolderImpl impl = new FolderImpl(root.getName(), null);
		for (Folder f : root.getFolders()) {
			Folder child = copyEmptyFolderStructure(f);
			impl.addFolder(child);
		}
		return impl;
	}

	/**
	 * Moves elements into the copy until the next one would exceed capacity. That element stays in
	 * the original, and false stops the whole walk, including parent folders. An element larger
	 * than the capacity is moved to notStored instead.
	 */
	private boolean chopSource(Folder emptyRoot, Folder root) {
		Iterator<Element> iter = root.getElements().iterator();
		while (iter.hasNext()) {
			Element e = iter.next();
			long size = Utilities.getElementSize(e);
			if (size > getCapacity()) {
				iter.remove();
				notStored.add(e);
			}
			else if (currentDistrSize + size > getCapacity()) {
				LOG.debug("capacity of medium reached at {}B", currentDistrSize);
				return false;
			}
			else {
				iter.remove();
				emptyRoot.getElements().add(e);
				currentDistrSize+=size;
			}
		}
		root.getElements().clear();			//set all elements from root to empty (are removed within source in distributions)
		for (Folder f : root.getFolders()) {
			for (Folder ef : emptyRoot.getFolders()) { //we ensure that the copied object is of the same structure
				// Subfolders are paired with their copies by name, as built by
				// copyEmptyFolderStructure.
				if (ef.getName().equals(f.getName()) && !chopSource(ef, f)) {
					return false;
				}
			}
		}
		return true;
	}

	private void removeEmptyFolders(Folder root) {
		Iterator<Folder> iterator = root.getFolders().iterator();
		while (iterator.hasNext()) {
			Folder f = iterator.next();
			removeEmptyFolders(f);
			if (isFolderEmpty(f)) {
				iterator.remove();
			}
		}
	}

	private boolean isFolderEmpty(Folder f) {
		if (f.getFolders().isEmpty()) {
			if (f.getElements().isEmpty()) {
				return true;
			}
			// A folder holding only hoppla_directoryInfo.xml counts as empty.
			if (f.getElements().size() == 1 && f.getElements().iterator().next().getName().equals("hoppla_directoryInfo.xml")) { 
				//apparently, its hoppla's xml file! treat folder as empty
				return true;
			}
		}
		return false;
	}

	/**
	 * Drains the tree: every element goes to the not-stored list and every folder is removed.
	 */
	private void notStored(Folder root) {
		Iterator<Element> eIter = root.getElements().iterator();
		Iterator<Folder> fIter = root.getFolders().iterator();
		while (eIter.hasNext()) {
			Element e = eIter.next();
			this.notStored.add(e);
			eIter.remove();
		}
		while (fIter.hasNext()) {
			Folder f = fIter.next();
			notStored(f);
			fIter.remove();
		}
	}

	private boolean createISO(final Source source, int i, final ISOStorage medium) {
		if (isEmpty(source.getRoot())) {
			LOG.debug("Distribution source is empty, skipping!");
			return false;
		}
		// Rebuilt from config because the no-arg constructor leaves configs unset.
		configs = new PropertyMap(config);
		final File src = new File(DVDStorageConstants.DVD_TMP_SRC);
		final File working_dir = new File(configs.get("rootPath"));
		storeSourceToTmp(source, medium);
		if (!src.exists()) {
			LOG.error("Hoppla was unable to find the tmp collection");
			return false;
		}
		if (!working_dir.exists()) {
			working_dir.mkdirs();
		}
		return createImage(src, working_dir, i);
	}

	private boolean createImage(final File src, final File working_dir, int i) {
		// The image is named label plus the first free number from i on, e.g. label "backup" and i 2
		// give "backup2.iso" unless that exists. It is written relative to the working directory, rootPath.
		while (new File(working_dir, configs.get("label") + i + ".iso").exists()) {
			i++;
		}
		final String iso = configs.get("label") + i + ".iso";

		boolean success = true;
		LOG.info("Creating single image [{}]", iso);
		try {
			LOG.debug("Hoppla will create an ISO image from the source collection.");
			// mkisofs flags: -D allows deep directories, -joliet-long long Joliet names, -R Rock
			// Ridge, -l long ISO9660 names, -o the output file.
			success = StorageToolExecutor.sysExec(new String[] { configs.get("mkisofs"), "-D", "-joliet-long", "-R", "-l", "-o",
					iso, src.getCanonicalPath() }, working_dir);
			if (!success) {
				LOG.error("An Error occurred while creating the ISO image. Please check the logs for further details");
			}
			return success;
		} catch (final Exception e) {
			LOG.error(e.getMessage());
			return false;
		}
	}

	/**
	 * True only when no element exists anywhere in the subtree.
	 */
	private boolean isEmpty(Folder root) {
		boolean isEmpty = true;
		if (root.getElements().size() > 0) {
			return false;
		}
		for (Folder f : root.getFolders()) {
			if (!isEmpty(f)) {
				return false;
			}
		}
		return isEmpty;
	}

	/**
	 * Copies the source into the tmp folder through an HDStorage, with the identification file of
	 * the medium the image is made for. Elements it could not copy join this medium's not-stored list.
	 */
	private Source storeSourceToTmp(final Source src, final ISOStorage medium) {
		final File tmpsrc = new File(DVDStorageConstants.DVD_TMP_SRC);
		tmpsrc.mkdirs();
		final HDStorage tmp = new HDStorage(tmpsrc.getPath());
		tmp.setType(StoragePlugin.ISO);
		try {
			IdentificationFileCreator.createFile(medium, new FileWriter(new File(tmpsrc, ".storage_medium.xml")));
		} catch (final IOException e) {
			LOG.error(e.getMessage());
		}
		final Source result = tmp.store(src);
		this.notStored.addAll(tmp.getNotStoredElements());
		return result;
	}

	/**
	 * <p>
	 * Implements the configuration of the ISO Storage
	 * </p>
	 * 
	 */
	public static class ISOStorageConfiguration implements Configurable {
		private Locale	locale;

		public boolean allowsCheckConfiguration() {
			return true;
		}

		/**
		 * Checks every required value before throwing once. Capacity must also parse as a long.
		 */
		public void checkConfiguration(Property properties) {
			final PropertyMap props = new PropertyMap(properties);
			String path = props.get("rootPath");
			String label = props.get("label");
			String cap = props.get("capacity");
			String mkisofs= props.get("mkisofs");
			boolean ok = true;
			if (path == null) {
				ok = false;
			}
			if (label == null) {
				ok = false;
			}
			if (cap == null) {
				ok = false;
			} else {
				try {
					Long.parseLong(cap);
				} catch (NumberFormatException e) {
					ok = false;
				}
			}
			if (mkisofs == null) {
				ok = false; 
			}
			if (!ok) {
				throw new RuntimeException("Please provide all configs for the ISO Storage");
			}
		}

		public ConfigurationDefinition[] getConfigurations() {
			// setLocale must be called first, since getBundle throws on a null locale.
			final ResourceBundle bundle = ResourceBundle.getBundle("isostorage", this.locale);
			final ConfigurationDefinitionImpl cd = new ConfigurationDefinitionImpl("isostorage", bundle);
			cd.addAttributeDefinition(new AttributeDefinitionImpl("rootPath", AttributeDefinition.STRING).setRequired(true));
			cd.addAttributeDefinition(new AttributeDefinitionImpl("label", AttributeDefinition.STRING).setRequired(true));
			cd.addAttributeDefinition(new AttributeDefinitionImpl("capacity", AttributeDefinition.LONG).setRequired(true));
			cd.addAttributeDefinition(new AttributeDefinitionImpl("mkisofs", AttributeDefinition.STRING).setRequired(true));
			return new ConfigurationDefinition[] { cd };
		}

		public String getTypeDescription() {
			return "ISO Storage Types";
		}

		public void setLocale(final Locale locale) {
			this.locale = locale;
		}

		public void updated(final Property properties) {	}
	}
}
