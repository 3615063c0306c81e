package at.tuwien.hoppla.client.ingest;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.filter.Comparator;
import at.tuwien.hoppla.client.api.filter.ElementFilter;
import at.tuwien.hoppla.client.api.ingest.Ingest;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.datamodel.AuditRecordImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.ingest.utils.ElementUtils;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.hoppla.client.utils.ChecksumCalculator;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the merging process for the Hoppla SDK.
 * Merges two Folders and updates Hoppla's uniform representation
 * within a Folder of its content.
 * Updates listeners with progress information. Read/Update progress
 * via {@link #getProgress()}.
 */
public class Ingester implements Ingest {

    private static final Logger LOG = LoggerFactory.getLogger(Ingester.class);

    private SummaryImpl summary;
    private int progress;


    /**
     * Contains any ChangeListeners
     */
    private ArrayList<ChangeListener> listeners;

    /**
     * {@link Comparator} to compare two elements Checksums and check for any
     * changes
     */
    private Comparator comparator;

    /**
     * {@link ElementFilter} to filter out all Elements which should not be
     * ingested.
     */
    private ElementFilter filter;

    /**
     * Counts progress
     */
    private ProgressCounter progressCounter;

    /**
     * Counts elements done so far.
     */
    private int done = 0;

    /**
     * Contains all elements in current folder and all subfolders.
     */
    private long elmntCount = -1;

    /**
     * The ElementUtils to be used to add format and meta data to elements.
     */
    private ElementUtils utils;

    /**
     * Create a new Ingester to merge two Folders. Also stores references to
     * comparator and filter.
     *
     * @param comparator Comparator to be used to check for change.
     * @param filter Filter to filter out all elements not needed to be ingested.
     */
    @Deprecated
    public Ingester(Comparator comparator, ElementFilter filter) {
        if (comparator == null || filter == null) {
            LOG.error("Hoppla can't ingest without comparator or filter.");
            throw new IllegalArgumentException(
                    "Cannot ingest without a comparator or a filter");
        }
        this.comparator = comparator;
        this.filter = filter;
        listeners = new ArrayList<ChangeListener>();
        progressCounter = new ProgressCounter();
        summary = new SummaryImpl();
        this.utils = new ElementUtils(null);
    }
    
    /**
     * Create a new Ingester to merge two Folders. Also stores references to
     * comparator and filter.
     *
     * @param comparator Comparator to be used to check for change.
     * @param filter Filter to filter out all elements not needed to be ingested.
     * @param projectname the name of the project which spawnded ths class
     */
    public Ingester(Comparator comparator, ElementFilter filter, String projectname) {
        if (comparator == null || filter == null) {
            LOG.error("Hoppla can't ingest without comparator or filter.");
            throw new IllegalArgumentException(
                    "Cannot ingest without a comparator or a filter");
        }
        this.comparator = comparator;
        this.filter = filter;
        listeners = new ArrayList<ChangeListener>();
        progressCounter = new ProgressCounter();
        summary = new SummaryImpl();
        this.utils = new ElementUtils(projectname);
    }


    /**
     * Add a ChangeListener to this Ingester.
     *
     * @param listener Listener to be added to the list of listeners for this
     * Ingester.
     */
    public void addUpdateListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Notifies all update listeners of current progress change.
     */
    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            ChangeEvent evt = new ChangeEvent(this);
            for (ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    /**
     * Remove listener from list of listeners, if it exists.
     *
     * @param listener Listener to be removed.
     */
    public void removeUpdateListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns current progress.
     *
     * @return the current progress as computed by the progress counter.
     */
    public int getProgress() {
        return progress;
    }

    public Summary getSummary() {
        return summary;
    }



    /**
     * Merge the two Folders. Filters out all Elements that are unchanged or
     * not needed, so that the remaining content of toIngest can be ingested
     * into the repository.
     *
     * @param toIngest Folder which shall be ingested in the repository.
     * @param alreadyIngested Folder which was previously ingested into the
     * repository.
     */
    public void merge(Folder toIngest, Folder alreadyIngested) {
        LOG.debug("Merging folder {} with {}.", toIngest.getLabel(), alreadyIngested.getLabel());
        // The element total is computed only on the first call, when elmntCount is still -1.
        // Recursive calls for matched subfolders reuse it, so progress is measured against the
        // whole tree of the first folder passed in.
        setElementsCount(toIngest);

        // Elements go before subfolders. The shared done counter grows in the same walk order
        // either way.
        mergeElementsInFolder(toIngest, alreadyIngested);

        mergeFolders(toIngest, alreadyIngested);

    }

    /**
     * Merges the Elements of the Folder to be ingested with the Elements
     * already ingested.
     *
     * @param toIngest Folder containing all Elements that should be ingested.
     * @param alreadyIngested Folder containing all Elements that already were
     * ingested into the repository.
     */
    private void mergeElementsInFolder(Folder toIngest, Folder alreadyIngested) {
        boolean found = false;
        Iterator<Element> elementsIterator = toIngest.getElements().iterator();
        while (elementsIterator.hasNext()) {
            Element diffElement = elementsIterator.next();

            // calculate checksums for all supported algorithms
            calcCheckSum(diffElement.getLastVersion());

            // Elements are matched by compareTo == 0. Only the first match is used, because of the
            // break below.
            for (Element collElement : alreadyIngested.getCollectionElements()) {
                if (diffElement.compareTo(collElement) == 0) {
                    // check for any changes
                    if (!comparator.hasChanged(diffElement, collElement)) {
                        // An unchanged element is dropped from toIngest, so only new or changed
                        // elements remain to be ingested. No metadata or size statistics are
                        // gathered for it.
                        collElement.getLastVersion().getProperties().setLastSeen(diffElement.getLastVersion().getIngestDate().getTime());
                        elementsIterator.remove();
                    } else {
                        //add format and meta data
                        addFormatAndMetaDataTo(diffElement);

                        // check for non-fitting elements
                        if (isFilteredOut(diffElement)) {
                            collElement.getLastVersion().getProperties().setLastSeen(diffElement.getLastVersion().getIngestDate().getTime());
                            elementsIterator.remove();
                        } else {
                            // update summary information
                            summary.incrementNewVersionsCount();
                            // The size added is the byte length of the last version's file.
                            summary.increaseSize(diffElement.getLastVersion().getFileRepresentation().length());
                            addVersionFormat(diffElement);

                            AuditRecordImpl impl = new AuditRecordImpl("Successfully ingested", diffElement.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
                            diffElement.getAuditTrail().add(impl);
                        }
                    }
                    found = true;
                    break;
                }
            }
            // No stored element matched, so this counts as a new element rather than a new
            // version.
            if (!found) {
                //add format and meta data
                addFormatAndMetaDataTo(diffElement);

                // element not part of old collection
                // check for non-fitting elements
                if (isFilteredOut(diffElement)) {
                    elementsIterator.remove();
                } else {
                    // update statistics
                    summary.incerementNewElementsCount();
                    summary.increaseSize(diffElement.getLastVersion().getFileRepresentation().length());
                    addElementFormat(diffElement);

                    AuditRecordImpl impl = new AuditRecordImpl("Successfully ingested", diffElement.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
                    diffElement.getAuditTrail().add(impl);
                }
                
            }
            // The flag is reset for the next element, because it is declared outside the loop.
            found = false;
            // notify progress has been done
            doProgress();

        }
    }

    /**
     * Merges Folder containing all SubFolders that should be ingested with the
     * Folder containing all Folders that already were ingested.
     *
     * @param toIngest Folder containing all SubFolders that should be ingested.
     * @param alreadyIngested Folder containing all SubFolders that already were
     * ingested into the repository.
     */
    private void mergeFolders(Folder toIngest, Folder alreadyIngested) {
        boolean found = false;
        Iterator<Folder> folderIterator = toIngest.getFolders().iterator();
        while (folderIterator.hasNext()) {
            Folder diffFolder = folderIterator.next();

            // Folders with neither elements nor subfolders are dropped before matching and are
            // never recursed into.
            if (diffFolder.getElements().isEmpty() && diffFolder.getFolders().isEmpty()) {
                // empty folder, drop it
                folderIterator.remove();
                continue;
            }

            for (Folder collFolder : alreadyIngested.getCollectionFolders()) {
                if (diffFolder.compareTo(collFolder) == 0) {
                    // found folder, go deeper...
                    merge(diffFolder, collFolder);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // folder not part of old collection
                // remove if empty, else summarize and filter its contents
                if (diffFolder.getElements().isEmpty() && diffFolder.getFolders().isEmpty()) {
                    // folder is empty, don't ingest it!
                    folderIterator.remove();
                } else {
                    // A folder with no stored counterpart is handled as entirely new. Every
                    // element it holds is filtered and counted as a new element.
                    summarizeAndFilterFiles(diffFolder);
                }

            }
            found = false;
        }
    }

    /**
     * Calculates checksums with all supported algorithms for an element version
     * and stores them as system properties.
     *
     * @param version The version to get the checksums for.
     */
    private void calcCheckSum(Version version) {
        ChecksumCalculator calc = new ChecksumCalculator();

        Map<String, String> sysProps = new HashMap<String, String>();
        for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
            try{
                // If one algorithm fails, it is logged and left out. The map then holds only the
                // algorithms that succeeded.
                sysProps.put(alg.name(), calc.getChecksum(alg, version.getFileRepresentation()));
            } catch(Exception e) {
                LOG.error("unable to calculate checksum for version: " + version.getElement().getName());
            }
        }

        version.getProperties().setSystemProperties(sysProps);
    }

    /**
     * Filters a folder containing only new elements. Statically updates summary
     * with each file ingested into repository and filtered out that doesn't
     * fit.
     *
     * @param folder Folder containing new elements to be filtered. Does not add
     * versions.
     */
    private void summarizeAndFilterFiles(Folder folder) {
        // All elements of this folder are handled before its subfolders.
        Iterator<Element> elementIterator = folder.getElements().iterator();
        Iterator<Folder> folderIterator = folder.getFolders().iterator();
        while (elementIterator.hasNext()) {
            Element e = elementIterator.next();

            //Add format and meta data
            addFormatAndMetaDataTo(e);

            // check if element is filtered out
            if (isFilteredOut(e)) {
                elementIterator.remove();
            } else {
                addElementFormat(e);
                summary.incerementNewElementsCount();
                summary.increaseSize(e.getLastVersion().getFileRepresentation().length());

                //add the checksum
                calcCheckSum(e.getLastVersion());

                AuditRecordImpl impl = new AuditRecordImpl("Successfully ingested", e.getLastVersion().getIngestDate(), "ingestion", "ingest", "success");
                e.getAuditTrail().add(impl);
            }
            doProgress();
        }
        while (folderIterator.hasNext()) {
            Folder subFolder = folderIterator.next();
           // Emptiness is checked before recursing. A subfolder whose elements are all filtered
           // out later is not removed.
           if (subFolder.getElements().isEmpty() && subFolder.getFolders().isEmpty()) {
                // empty folder, drop it
                folderIterator.remove();
                continue;
            }
            summarizeAndFilterFiles(subFolder);
        }
    }

    /**
     * Checks if Element is filtered out by current Pipeline.
     *
     * @param element Element to be checked.
     * @return True if Element is filtered out, false if not.
     */
    private boolean isFilteredOut(Element element) {
        return filter.isFilteredOut(element);
    }

    /**
     * Gets number of elements that are in this Folder and all subfolders and
     * its subfolders.
     *
     * @param folder Folder containing all elements to be ingested.
     */
    private void setElementsCount(Folder folder) {
        // -1 marks "not yet counted". The count is never reset, so a second merge on the same
        // Ingester keeps the first total.
        if (elmntCount == -1) {
            elmntCount = progressCounter.getNumberOfElements(folder);
            summary.setElementsCount(elmntCount);
        }
    }

    /**
     * Notify listeners about progress status and update progress counter.
     */
    private void doProgress() {
        done++;
        // Example: with done = 3 of elmntCount = 12, the counter's result is stored and listeners
        // are told of the change.
        progress = progressCounter.getProgress(done, elmntCount);
        this.notifyUpdateListeners();
    }

    private void addFormatAndMetaDataTo(Element element) {
        // Add format to representation and
        // add all available metadata to element.
        utils.extractMetaData(element);
        addSizeStatistics(element);
        element.getLastVersion().getProperties().setLastSeen(element.getLastVersion().getIngestDate().getTime());
    }

    private void addSizeStatistics(Element element) {
        long size = Utilities.getElementSize(element);

        // update largest element size
        if (summary.getLargestElementSize() < size) {
            summary.setLargestElementSize(size);
        }

        // update smallest element size
        if (summary.getSmallestElementSize() > size
                || summary.getSmallestElementSize() == 0) {
            summary.setSmallestElementSize(size);
        }
    }

    private void addVersionFormat(Element element) {
        Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
         for(Property prop: formats){
              if(prop.getName().equals("extension")){
                  // Counts the first value of each property named "extension" on the last version.
                  this.summary.increaseVersionFormat(prop.getValues().iterator().next().getValue());
              }
          }
    }

    private void addElementFormat(Element element) {
          Collection<Property> formats = element.getLastVersion().getProperties().getFormats();
          for(Property prop: formats){
              if(prop.getName().equals("extension")){
                  // Same count as addVersionFormat, but recorded as a new-element format.
                  this.summary.increaseElementFormat(prop.getValues().iterator().next().getValue());
              }
          }
    }
}
