package at.tuwien.hoppla.client.ingest;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.filter.Comparator;
import at.tuwien.hoppla.client.api.filter.ElementFilter;
import at.tuwien.hoppla.client.api.ingest.Ingest;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.datamodel.AuditRecordImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.hoppla.client.utils.ChecksumCalculator;
import at.tuwien.hoppla.client.utils.ElementCharacterizationUtils;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Class to run the ingest job. 
 * The job will ingest the files which have to be extracted from an archive of some sort.
 *
 */
public class Ingester implements Ingest {

	private static final Logger LOG = LoggerFactory.getLogger(Ingester.class);

	private SummaryImpl summary;

	private int progress;

	private ArrayList<ChangeListener> listeners;

	private Comparator comparator;

	private ElementFilter filter;

	private ProgressCounter progressCounter;

	private ElementCharacterizationUtils utils;

	/**
	 * Never reset, so progress keeps accumulating across every merge call on this instance.
	 */
	private int done = 0;

	/**
	 * -1 means "not counted yet". Merge recurses, so the count is taken only on the first,
	 * top-level call.
	 */
	private long elmntCount = -1;

	private Date ingestDate;

	/**
	 * @param comparator The comparator used to compare the items to ingest. For example 
	 * the {@link at.tuwien.hoppla.client.ingest.comparator.LastModifiedComparator} will compare the last modified date and if the items 
	 * to ingest have a newer last modified date they will be ingested.
	 * @param filter The filter used to filter the items. Elements the filter rejects
	 * are excluded from the ingest.
	 */
	@Deprecated
	public Ingester(Comparator comparator, ElementFilter filter) {
		// Both are used for every element, so null is rejected up front.
		if (comparator == null || filter == null) {
			LOG.error("Hoppla can't ingest without comparator or filter.");
			throw new IllegalArgumentException("Cannot ingest without a comparator or a filter");
		} else {
			this.comparator = comparator;
			this.filter = filter;
			this.listeners = new ArrayList<ChangeListener>();
			this.progressCounter = new ProgressCounter();
			this.summary = new SummaryImpl();
			this.ingestDate = new Date();
			this.utils = new ElementCharacterizationUtils(null);
		}
	}

	/**
	 * @param comparator The comparator used to compare the items to ingest. For example 
	 * the {@link at.tuwien.hoppla.client.ingest.comparator.LastModifiedComparator} will compare the last modified date and if the items 
	 * to ingest have a newer last modified date they will be ingested.
	 * @param filter The filter used to filter the items. Elements the filter rejects
	 * are excluded from the ingest.
	 */
	public Ingester(Comparator comparator, ElementFilter filter, String projectName, Date ingestDate) {
		if (comparator == null || filter == null) {
			LOG.error("Hoppla can't ingest without comparator or filter.");
			throw new IllegalArgumentException("Cannot ingest without a comparator or a filter");
		} else {
			this.comparator = comparator;
			this.filter = filter;
			this.listeners = new ArrayList<ChangeListener>();
			this.progressCounter = new ProgressCounter();
			this.summary = new SummaryImpl();
			// Used as the last seen timestamp for every element seen in this run.
			this.ingestDate = ingestDate;
			this.utils = new ElementCharacterizationUtils(projectName);
		}
	}

	/**
	 * This method adds a listener to the ingest.
	 * @param listener The listener to add.
	 */
	@Override
	public void addUpdateListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * This method notifies all registered listeners of the ingestion progress.
	 */
	public void notifyUpdateListeners() {
		// A single ChangeEvent is shared by all listeners, and none is created when no listener is
		// registered.
		if (!listeners.isEmpty()) {
			ChangeEvent evt = new ChangeEvent(this);
			for (ChangeListener listener : listeners) {
				listener.stateChanged(evt);
			}
		}
	}

	@Override
	public void removeUpdateListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getProgress() {
		return this.progress;
	}

	@Override
	public Summary getSummary() {
		return this.summary;
	}

	/**
	 * This method is potentially recursive.
	 */
	@Override
	public void merge(Folder toIngest, Folder alreadyIngested) {

		LOG.debug("Merging folder {} with {}.", toIngest.getLabel(), alreadyIngested.getLabel());
		// On recursive calls this does nothing, because elmntCount was already set from the
		// top-level folder.
		setElementsCount(toIngest);

		mergeElementsInFolder(toIngest, alreadyIngested);
		mergeFolders(toIngest, alreadyIngested);

	}

	/**
	 * Merge all elements that are in two given folders.
	 * One folder comes from the collection, the other one comes from the archive.
	 * First, the checksum of each element in the collection will be calculated.
	 * If an element of the collection is the same as one in the archive and has not changed,
	 * it is removed from the ingest and only its "last seen" date is updated.
	 * If it has changed, it will be ingested as a new version.
	 * @param toIngest The collection folder.
	 * @param alreadyIngested The folder from the archive.
	 */
	private void mergeElementsInFolder(Folder toIngest, Folder alreadyIngested) {
		boolean found = false;
		AuditRecordImpl impl;

		Iterator<Element> elementsIterator = toIngest.getElements().iterator();
		while (elementsIterator.hasNext()) {
			Element diffElement = elementsIterator.next();
			// The checksums must be stored before comparator.hasChanged runs, because
			// HashValueComparator reads them from the last version's system properties.
			calcCheckSum(diffElement.getLastVersion());

			for (Element collElement : alreadyIngested.getCollectionElements()) {

				// If the elements are the same element:
				if (diffElement.compareTo(collElement) == 0) {
					if (!comparator.hasChanged(diffElement, collElement)) {
						// We only have to set the "last seen" date, as nothing else has changed.
						collElement.getLastVersion().getProperties().setLastSeen(this.ingestDate.getTime());
						// Removing through the iterator avoids ConcurrentModificationException.
						// Afterwards toIngest holds only what will actually be ingested.
						elementsIterator.remove();
					} else {
						// We must add a new version to the element
						addFormatAndMetaDataTo(diffElement);
						if (isFilteredOut(diffElement)) {
							// A filtered-out new version is dropped, but the archived element
							// still counts as seen.
							collElement.getLastVersion().getProperties().setLastSeen(this.ingestDate.getTime());
							elementsIterator.remove();
						} else {
							summary.incrementNewVersionsCount();
							summary.increaseSize(diffElement.getLastVersion().getFileRepresentation().length());
							addVersionFormat(diffElement);
							impl = new AuditRecordImpl("Successfully ingested", diffElement.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
							diffElement.getAuditTrail().add(impl);
						}
					}
					// Only the first archived element that compares equal is considered.
					found = true;
					break;
				}
			}

			// If the item is a new one, we have to add it to the archive
			if (!found) {
				addFormatAndMetaDataTo(diffElement);
				if (isFilteredOut(diffElement)) {
					elementsIterator.remove();
				} else {
					summary.incerementNewElementsCount();
					summary.increaseSize(diffElement.getLastVersion().getFileRepresentation().length());
					addElementFormat(diffElement);
					impl = new AuditRecordImpl("Successfully ingested", diffElement.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
					diffElement.getAuditTrail().add(impl);
				}
			}

			// Reset for each element, otherwise one match would mark every later element as found.
			found = false;
			// Called once per visited element, including removed ones, so progress can reach the
			// full count.
			doProgress();

		}
	}

	/**
	 * Merges all folders that are in two given folders.
	 * One folder comes from the collection, the other one comes from the archive.
	 * If a folder from the collection is the same as one in the archive, then the merge function
	 * for these folders will be called.
	 * @param toIngest The collection folder.
	 * @param alreadyIngested The folder from the archive.
	 */
	private void mergeFolders(Folder toIngest, Folder alreadyIngested) {
		boolean found = false;

		Iterator<Folder> folderIterator = toIngest.getFolders().iterator();
		while (folderIterator.hasNext()) {
			Folder diffFolder = folderIterator.next();

			// Empty folders are pruned before matching, so they are neither merged nor ingested.
			if (diffFolder.getElements().isEmpty() && diffFolder.getFolders().isEmpty()) {
				folderIterator.remove();
				continue;
			}

			for (Folder collFolder : alreadyIngested.getCollectionFolders()) {
				if (diffFolder.compareTo(collFolder) == 0) {
					// Recursing through merge handles elements before subfolders at every level.
					merge(diffFolder, collFolder);
					found = true;
					break;
				}
			}

			// If the folder is not in the archive, its whole content is ingested.
			if (!found) {
				if (diffFolder.getElements().isEmpty() && diffFolder.getFolders().isEmpty()) {
					folderIterator.remove();
				} else {
					// Filter the folder's content and record the remaining elements in the summary.
					summarizeAndFilterFiles(diffFolder);
				}
			}
			found = false;
		}
	}

	private void calcCheckSum(Version version) {
		ChecksumCalculator calc = new ChecksumCalculator();
		Map<String, String> sysProps = new HashMap<String, String>();

		for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
			try {
				// Keyed by enum name, which is the key HashValueComparator looks up.
				sysProps.put(alg.name(), calc.getChecksum(alg, version.getFileRepresentation()));
			} catch (Exception e) {
				// A failed algorithm is only logged and left out of the map, so comparisons skip
				// it.
				LOG.error("unable to calculate checksum for version: " + version.getElement().getName());
			}
		}
		// Replaces the whole system-property map of the version.
		version.getProperties().setSystemProperties(sysProps);
	}

	/**
	 * Recursively removes all elements from the given folder, that
	 * are filtered out, as well as empty sub folders. The remaining elements get their
	 * metadata, checksums and an audit record. And updates the progress as well.
	 * @param folder The folder containing information about the elements that should be ingested.
	 */
	private void summarizeAndFilterFiles(Folder folder) {

		AuditRecordImpl impl;

		// Elements are handled before subfolders.
		Iterator<Element> elementIterator = folder.getElements().iterator();

		Iterator<Folder> folderIterator = folder.getFolders().iterator();

		// Add the metadata to each element, remove the ones that are filtered out,
		// calculate the checksum, and record this action within the audit trail.
		while (elementIterator.hasNext()) {
			Element e = elementIterator.next();
			addFormatAndMetaDataTo(e);
			if (isFilteredOut(e)) {
				elementIterator.remove();
			} else {
				addElementFormat(e);
				summary.incerementNewElementsCount();
				summary.increaseSize(e.getLastVersion().getFileRepresentation().length());
				// Here checksums are calculated only for elements that pass the filter.
				calcCheckSum(e.getLastVersion());
				impl = new AuditRecordImpl("Successfully ingested", e.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
				e.getAuditTrail().add(impl);
			}
			// One progress step per element, whether or not it is kept.
			doProgress();
		}

		while (folderIterator.hasNext()) {
			Folder subFolder = folderIterator.next();
			// Emptiness is checked before descending, so a subfolder that filtering empties during
			// recursion stays in place.
			if (subFolder.getElements().isEmpty() && subFolder.getFolders().isEmpty()) {
				folderIterator.remove();
			} else {
				summarizeAndFilterFiles(subFolder);
			}
		}
	}

	/**
	 * Method to determine if an {@link Element} is filtered out or not.
	 * @param elem The element to filter
	 * @return true if the element should be omitted, false if the element should be ingested.
	 */
	private boolean isFilteredOut(Element elem) {
		return this.filter.isFilteredOut(elem);
	}

	/**
	 * This sets the elements count, once.
	 * @param folder 
	 */
	private void setElementsCount(Folder folder) {
		if (elmntCount == -1) {
			elmntCount = progressCounter.getNumberOfElements(folder);
			summary.setElementsCount(elmntCount);
		}
	}

	/**
	 * Update the progress and notify the listeners.
	 */
	private void doProgress() {
		done++;
		progress = progressCounter.getProgress(done, elmntCount);
		notifyUpdateListeners();
	}

	/**
	 * This extracts the metadata of the element's last version, updates the
	 * size statistics of the {@link Summary} and sets the "last seen" date.
	 * @param element
	 */
	private void addFormatAndMetaDataTo(Element element) {

		// adding metadata
		this.utils.extractMetaData(element.getLastVersion());

		// Adding element statistics
		addSizeStatistics(element);

		// Setting lastSeen date
		element.getLastVersion().getProperties().setLastSeen(this.ingestDate.getTime());
	}

	/**
	 * This updates the {@link Summary} by setting the largest and smallest
	 * element size if necessary.
	 * @param element
	 */
	private void addSizeStatistics(Element element) {
		long size = Utilities.getElementSize(element);
		if (summary.getLargestElementSize() < size)
			summary.setLargestElementSize(size);

		// 0 is treated as "unset". Example: smallest 0, then size 500 gives 500, then size 200
		// gives 200. A later element replaces a recorded 0.
		if (summary.getSmallestElementSize() > size || summary.getSmallestElementSize() == 0)
			summary.setSmallestElementSize(size);
	}

	/**
	 * This updates the {@link Summary} by adding the version format.
	 * @param element
	 */
	private void addVersionFormat(Element element) {
		Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
		for (Property prop : formats) {
			// Only the first value of the "extension" property is counted. An extension property
			// with no values throws NoSuchElementException.
			if (prop.getName().equals("extension"))
				summary.increaseVersionFormat(((Value) prop.getValues().iterator().next()).getValue());
		}
	}

	/**
	 * This updates the {@link Summary} by adding the element format.
	 * @param element 
	 */
	private void addElementFormat(Element element) {
		Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
		for (Property prop : formats) {
			if (prop.getName().equals("extension"))
				summary.increaseElementFormat(((Value) prop.getValues().iterator().next()).getValue());
		}
	}


}
