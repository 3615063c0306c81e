/*
 * Merges a scanned difference tree of a source (the diff) into the project's stored collection
 * tree, writes a directory-info XML file for every folder, and records the copies kept on a
 * storage medium. generateMetaData walks the diff and collection trees side by side, pairing
 * entries by name. For each folder it writes an XML file into the temporary folder and attaches it
 * to the diff folder as an element named hoppla_directoryInfo.xml. saveStorageMediumInfo and the
 * merge in addDiffToCollection both skip those elements, so they never become manifestations or
 * enter the collection. The only state shared between calls is the metadata generator.
 */
package at.tuwien.hoppla.client.administration;

import at.tuwien.hoppla.client.acquisition.HDAcquisitionImpl;
import at.tuwien.hoppla.client.api.administration.DataManager;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.common.XMLConstants;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ManifestationImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.client.ingest.filters.ConstraintFilter;
import at.tuwien.hoppla.client.storagemedia.utils.MediumIntegrityChecker;
import at.tuwien.hoppla.client.utils.MetaDataGenerator;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataManagerImpl implements DataManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataManagerImpl.class);

    /**
     * A single generator builds every directory-info document made by this manager; transient
     * keeps it out of Java serialization.
     */
    private final transient MetaDataGenerator generator;

    public DataManagerImpl() {
        this.generator = new MetaDataGenerator();
    }

    /**
     * Every project source whose label equals the diff's label is merged. When no label matches,
     * nothing changes; when several match, each one receives the same diff objects.
     */
    @Override
    public void addDiffToCollection(Source diffCollection, Project project) {

        for (Source source : project.getSources()) {
            if (source.getLabel().equals(diffCollection.getLabel())) {
                addToCollection(diffCollection.getRoot(), source.getRoot());
            }
        }
    }

    /**
     * The caller's diffRoot is changed in place, because a directory-info element is added to each
     * of its folders. The returned source carries only the diff root and the original root path.
     */
    @Override
    public Source generateMetaData(Folder diffRoot, Source original) {
        Source source = new SourceImpl();

        // The name of the original's access enum is written into the XML as the plugin attribute.
        generateInfo(diffRoot, original.getRoot(), original.getRootPath(), original.getAccess().name()); // calls the
                                                                                                        // method to
                                                                                                        // generate the
                                                                                                        // meta data.

        LOGGER.info("Hoppla generated the meta data for source [{}].", original.getLabel());

        source.setRoot(diffRoot);
        source.setRootPath(original.getRootPath());

        return source;
    }

    @Override
    public void saveStorageMediumInfo(Source diffCollection, StorageMedium medium) {
        generateStorageInfo(diffCollection.getRoot(), medium);

    }

    /**
     * Records one manifestation per storage copy on the medium, for each element's latest version
     * and for that version's migrations. It recurses through every sub folder after handling the
     * elements of the current folder.
     */
    private void generateStorageInfo(Folder folder, StorageMedium medium) {
        Collection<Folder> folders = folder.getFolders();
        Collection<Element> elements = folder.getElements();
        Iterator<Element> elementIter = elements.iterator();
        Iterator<Folder> folderIter = folders.iterator();

        // All manifestations created for this folder share one timestamp; each recursive call
        // takes its own.
        Date now = new Date();


        while (elementIter.hasNext()) {
            Element tmp = elementIter.next();
            // Directory-info XML files written by generateInfo get no storage record.
            if (!tmp.getName().equals("hoppla_directoryInfo.xml")) {
                // a version recorded on this medium before, as on a migration run, gets no second copy record
                if (!MediumIntegrityChecker.isRecordedOn(tmp.getLastVersion(), medium)) {
                    Manifestation manifestation = new ManifestationImpl();
                    manifestation.setDate(now);
                    File fileRepresentation = tmp.getLastVersion().getFileRepresentation();
                    // File.length returns 0 for a file that does not exist, so a missing file is
                    // recorded with size 0.
                    manifestation.setSize(fileRepresentation.length());
                    manifestation.setStorageMedium(medium);
                    manifestation.setStorageSystemName(medium.getLabel());
                    manifestation.setVersion(tmp.getLastVersion());
                    // mapping back
                    tmp.getLastVersion().addManifestation(manifestation);
                    // If the checksum cannot be computed, the warning is logged and the
                    // manifestation stays attached without a checksum.
                    try {
                        manifestation.setChecksum(Utilities.getChecksums(fileRepresentation));
                    } catch (IOException ex) {
                        LOGGER.warn("setting checksum for file "+fileRepresentation+" failed", ex);
                    }
                }

                // Migrations are checked separately from the latest version. A version already
                // recorded on this medium still gets records for any migrations that are new to
                // it.
                for(Migration mig : tmp.getLastVersion().getMigrations()) {
                    if (MediumIntegrityChecker.isRecordedOn(mig, medium)) continue;
                    Manifestation migMan = new ManifestationImpl();
                    migMan.setDate(now);
                    // Migration sizes come from the migration's properties rather than from a
                    // file, and no checksum is set for them.
                    migMan.setSize(mig.getProperties().getSize());
                    migMan.setStorageMedium(medium);
                    migMan.setStorageSystemName(medium.getLabel());
                    migMan.setVersion(mig);
                    //mapping back
                    mig.addManifestation(migMan);
                }

            }
        }

        while (folderIter.hasNext()) {
            generateStorageInfo(folderIter.next(), medium);
        }
    }

    /**
     * Elements are merged before sub folders; each folder level repeats this order through
     * addFoldersToCollection.
     */
    private void addToCollection(Folder diffFolder, Folder collFolder) {
        // 1. go through elements if versions exist
        addElementsToCollection(diffFolder, collFolder);
        // if versions don't exist, add them else pass
        // 2. go through folders if they exist
        addFoldersToCollection(diffFolder, collFolder);
        // if folders don't exist, add them else pass

    }

    /**
     * A diff element that matches a collection element by name can only contribute its latest
     * version. A diff element with no match is added whole, unless it is a directory-info file.
     */
    private void addElementsToCollection(Folder diffFolder, Folder collFolder) {
        boolean existingElement = false;

        LOGGER.debug("iterating over " + diffFolder.getName());

        for (Element diffElmnt : diffFolder.getElements()) {
            // Matching is by name only, and only the first match counts because of the break
            // below.
            for (Element collElmnt : collFolder.getCollectionElements()) {

                // the element exists in the collection
                if (diffElmnt.getName().equals(collElmnt.getName())) {
                    existingElement = true;

                    Version diffVer = diffElmnt.getLastVersion();
                    Version collVer = collElmnt.getLastVersion();

                    addNonExistingVersion(diffVer, collVer, collElmnt);

                    break;
                }
            }

            // adding the non existing element
            if (!existingElement) {
                // Directory-info files produced by generateMetaData never enter the collection.
                if (!diffElmnt.getName().equals("hoppla_directoryInfo.xml")) {
                    // contains relies on Element equality, which is separate from the name match
                    // above. In that case only the parent link is changed, and no second copy is
                    // added.
                    if (collFolder.getElements().contains(diffElmnt)) {
                        // element already exists, skipping
                        LOGGER.debug("element " + diffElmnt.getName() + " already exist, skipping. ");
                        // correcting the parent since it is not the right one
                        diffElmnt.setParentFolder(collFolder);
                    } else {
                        LOGGER.debug("adding the element " + diffElmnt.getName() + " to the collection. ");
                        collFolder.addElement(diffElmnt);
                    }
                }
            }
            // The flag must be reset for each diff element, or one match would suppress additions
            // for all later elements.
            existingElement = false;
        }
    }

    /**
     * Folders matched by name are merged recursively through addToCollection. Unmatched folders
     * are copied in with their directory-info files stripped.
     */
    private void addFoldersToCollection(Folder diffFolder, Folder collFolder) {
        boolean existingFolder = false;

        for (Folder diff : diffFolder.getFolders()) {
            for (Folder coll : collFolder.getCollectionFolders()) {

                if (diff.getName().equals(coll.getName())) {
                    LOGGER.debug("folder " + diff.getName() + " exists, iterating.");
                    existingFolder = true;
                    addToCollection(diff, coll);

                    // The matched collection folder is added to collFolder again after the merge;
                    // the effect depends on Folder.addFolder.
                    collFolder.addFolder(coll);
                    break;
                }
            }
            if (!existingFolder) {
                if (collFolder.getFolders().contains(diff)) {
                    LOGGER.debug("folder " + diff.getName() + " already exists, skipping. ");
                    // correcting the parent folder since it is not correct at this
                    // point
                    diff.setParentFolder(collFolder);
                } else {
                    // extracting the directory info.
                    Folder folder = extractDirectoryInfo(diff, diffFolder);
                    // The copy is built with diffFolder, not collFolder, passed as its parent
                    // argument.
                    collFolder.addFolder(folder);
                    LOGGER.debug("adding the whole folder " + diff.getName() + " to the collection.");
                }
            }
            existingFolder = false;
        }
    }

    /**
     * Rebuilds a folder tree with the same names and labels but without its
     * hoppla_directoryInfo.xml elements. For example, a diff folder holding a.txt, its XML file
     * and sub folder s yields a copy holding a.txt and a stripped copy of s.
     */
    private Folder extractDirectoryInfo(Folder diff, Folder parent) {
        Folder folder = new FolderImpl(diff.getName(), parent);
        folder.setLabel(diff.getLabel());

        for (Element e : diff.getElements()) {
            if (!e.getName().equals("hoppla_directoryInfo.xml")) {
                // Elements are moved rather than copied: each one is re-parented to the new
                // folder, while the same objects stay listed in the diff folder.
                e.setParentFolder(folder);
                folder.addElement(e);
            }
        }

        for (Folder f : diff.getFolders()) {
            folder.addFolder(extractDirectoryInfo(f, folder));
        }

        return folder;
    }

    /**
     * Ingest dates decide the outcome. If the collection's latest version was ingested at T1 and
     * the diff's at T2, then T2 > T1 adds the diff version, T2 = T1 skips it, and T2 < T1 throws.
     */
    private void addNonExistingVersion(Version diffVer, Version collVer, Element collElmnt) {
        // comparing the versions by ingest date: a changed content may keep its modification date
        int compare = diffVer.getIngestDate().compareTo(collVer.getIngestDate());

        if (compare < 0) {
            LOGGER.error("impossible state");
            // An older diff version cannot be merged, so the exception stops the whole merge
            // partway through.
            throw new IllegalArgumentException(
                    "impossible state, diff version cannot be lesser than the collection version");
        }
        // the version exist, skipping
        else if (compare == 0) {
            LOGGER.debug("version exist, skipping");
        }
        // the version does not exist, adding the new version
        else if (compare > 0) {
            // the audit records of the new version's ingest and characterisation move along with it
            collElmnt.getAuditTrail().addAll(diffVer.getElement().getAuditTrail());
            // The version is re-pointed at the collection element before being added, so it no
            // longer refers to the diff element.
            diffVer.setElement(collElmnt);
            collElmnt.addVersion(diffVer);
            LOGGER.debug("adding new version of element " + collElmnt.getName());
        }
    }

    /**
     * Writes the directory info xml for the given diff folder, merging the
     * element and folder information of the diff with that of the collection,
     * and recurses into the sub folders. The written xml is added to the diff
     * folder as an element.
     *
     * @param dRoot
     * @param cRoot
     * @param pathSoFar
     * @param plugin
     */
    private void generateInfo(Folder dRoot, Folder cRoot, String pathSoFar, String plugin) {
        // The root carries the plugin and the source path. The ingest and last-change date
        // attributes are left empty.
        org.dom4j.Document meta = generator.createDirectoryInfo();
        generator.addAttribute(meta, meta.getRootElement(), XMLConstants.DATE_INGEST, "");
        generator.addAttribute(meta, meta.getRootElement(), XMLConstants.DATE_LASTCHANGE, "");
        generator.addAttribute(meta, meta.getRootElement(), XMLConstants.PLUGIN, plugin);
        generator.addAttribute(meta, meta.getRootElement(), XMLConstants.SOURCE_ATTR, pathSoFar);

        // This is a shallow copy. Removing matched entries from it leaves the folder untouched,
        // and whatever remains afterwards is the set of collection-only elements.
        Collection<Element> tmpCollElements = copyElements(cRoot.getCollectionElements());

        boolean existingElement = false;
        boolean existingFolder = false;

        //iterating through diff elements
        for (Element diffElmnt : dRoot.getElements()) {
            //iterating through coll elements
            for (Element collElmnt : cRoot.getCollectionElements()) {
                // the element exists in the collection
                if (diffElmnt.getName().equals(collElmnt.getName())) {
                    existingElement = true;
                    // A matched element is written with the owner taken from the collection
                    // element's latest version.
                    org.dom4j.Element element = generator.addElement(meta, collElmnt.getName(), "",
                            collElmnt.getLastVersion().getProperties().getSourceOwner());
                    processXmlVersions(diffElmnt, collElmnt, element, meta);
                    tmpCollElements.remove(collElmnt);
                    break;
                }
            }
            if (!existingElement) {
                // A diff-only element contributes only its own versions.
                org.dom4j.Element element = generator.addElement(meta, diffElmnt.getName(), "",
                        diffElmnt.getLastVersion().getProperties().getSourceOwner());
                processXmlVersions(diffElmnt, element, meta);
            }
            existingElement = false;
        }
        // Collection elements absent from the diff are still listed, so each XML describes the
        // merged state of its folder.
        for (Element coll : tmpCollElements) {
            org.dom4j.Element element = generator.addElement(meta, coll.getName(), "",
                    coll.getLastVersion().getProperties().getSourceOwner());
            processXmlVersions(coll, element, meta);
        }

        // go through all the diff folders, add them to the xml and generate their
        // directory info, merged with the collection folder of the same name if one
        // exists
        Collection<Folder> tmpCollFolders = copyFolders(cRoot.getCollectionFolders());

        for (Folder diff : dRoot.getFolders()) {
            for (Folder coll : cRoot.getCollectionFolders()) {
                if (diff.getName().equals(coll.getName())) {
                    existingFolder = true;
                    // The folder entry's date is the current time, not a date taken from the
                    // folder.
                    generator.addFolder(meta, coll.getName(), new Date().toString());
                    tmpCollFolders.remove(coll);
                    // The path grows by one separator and name per level. For example, root path
                    // D/src and sub folder img give D/src/img for both the XML attribute and the
                    // temporary file location.
                    generateInfo(diff, coll, pathSoFar + File.separator + coll.getName(), plugin);
                    break;
                }
            }
            // A diff-only folder is paired with an empty FolderImpl, so every entry beneath it is
            // written as diff-only.
            if (!existingFolder) {
                generator.addFolder(meta, diff.getName(), new Date().toString());
                // I add the directory info to a new folder that has no folders and no elements
                // since it does not exist in the collection.
                generateInfo(diff, new FolderImpl(), pathSoFar + File.separator + diff.getName(), plugin);
            }
            existingFolder = false;
        }

        for (Folder coll : tmpCollFolders) { // the collection folders without a matching diff folder
            generator.addFolder(meta, coll.getName(), new Date().toString());
            // The collection-only folder's XML is still written from the collection side. The
            // resulting element is attached to the folder that getCorrectDiffFolder returns, which
            // is a fresh empty folder when no diff folder compares equal.
            generateInfo(getCorrectDiffFolder(dRoot.getFolders(), coll), coll,
                    pathSoFar + File.separator + coll.getName(), plugin);
        }

        // The file is written first. Its path then serves as the connection string of the
        // element's version, or is null if writing failed.
        String elementConnection = writeXML(meta, pathSoFar);
        if (elementConnection != null) {
            // The name and the label are both the fixed file name. The version's two dates are
            // both the current time.
            ElementImpl dirInfo = new ElementImpl("hoppla_directoryInfo.xml", "hoppla_directoryInfo.xml", null);
            dirInfo.addVersion(
                    new VersionImpl(dirInfo, new Date(), new Date(), new HDAcquisitionImpl(new ConstraintFilter(null)), elementConnection));

            // The element is added after this folder's element loop has run, so this folder's own
            // XML does not list it.
            dRoot.addElement(dirInfo);
        } else
            LOGGER.error("Could not create the temporary xml");
    }

    /**
     * Pairs a collection folder with a diff folder through compareTo, which may differ from the
     * name comparison used elsewhere. It falls back to a new empty folder.
     */
    private Folder getCorrectDiffFolder(Collection<Folder> folders, Folder coll) {
        for (Folder diff : folders) {
            if (diff.compareTo(coll) == 0)
                return diff;
        }

        return new FolderImpl();
    }

    /**
     * A shallow copy that lets generateInfo strike off matched folders without changing the
     * folder's own collection.
     */
    private Collection<Folder> copyFolders(Collection<Folder> coll) {
        Collection<Folder> newColl = new ArrayList<Folder>();

        for (Folder f : coll) {
            newColl.add(f);
        }

        return newColl;
    }

    /**
     * A shallow copy that lets generateInfo strike off matched elements without changing the
     * folder's own collection.
     */
    private Collection<Element> copyElements(Collection<Element> coll) {
        Collection<Element> newColl = new ArrayList<Element>();

        for (Element e : coll) {
            newColl.add(e);
        }

        return newColl;
    }

    /**
     * I add the coll version information to the xml. The diff versions are added
     * as well if their number differs from the coll versions or if any of them
     * differs from its coll counterpart.
     *
     * @param diffElmnt
     * @param collElmnt
     * @param element
     * @param meta
     */
    private void processXmlVersions(Element diffElmnt, Element collElmnt, org.dom4j.Element element,
                                    org.dom4j.Document meta) {

        // When the version counts differ, this flag stays true, and the diff versions are written
        // by the else branch instead.
        boolean equal = true;

        if (diffElmnt.getVersions().size() == collElmnt.getVersions().size()) {
            Collection<Version> diffVersions = diffElmnt.getVersions();
            Collection<Version> collVersions = collElmnt.getVersions();

            // The casts need both collections to be Lists. Sorting happens in place, so both
            // elements' version collections are reordered by Version's natural order.
            Collections.sort((List) diffVersions);
            Collections.sort((List) collVersions);

            Iterator<Version> diffIter = diffVersions.iterator();
            Iterator<Version> collIter = collVersions.iterator();

            // Versions are compared pairwise in sorted order; a single mismatch marks the sets as
            // unequal.
            while (diffIter.hasNext() && collIter.hasNext()) {
                // checking if all the coll versions exist
                Version diffV = diffIter.next();
                Version collV = collIter.next();

                if (diffV.compareTo(collV) != 0) {
                    equal = false;
                }
            }
        } else
            processXmlVersions(diffElmnt, element, meta);

        // The collection versions are always written. For example, 2 diff versions against 1
        // collection version gives diff, diff, coll. Equal counts with a mismatch give the
        // collection versions, then the diff versions. Identical sets give the collection versions
        // only.
        processXmlVersions(collElmnt, element, meta);

        if (!equal)
            processXmlVersions(diffElmnt, element, meta);
    }

    /**
     * Each version gets one XML version node. Manifestations, migrations, properties and
     * characteristics are then appended to it in that order.
     */
    private void processXmlVersions(Element elmnt, org.dom4j.Element element, org.dom4j.Document meta) {
        for (Version ver : elmnt.getVersions()) {

            org.dom4j.Element version = generator.addVersionToElement(element, ver.getId() + "",
                    ver.getIngestDate().toString(), elmnt.getName());

            processXmlManifestations(ver, version, meta);
            processXmlMigrations(ver, version, meta);
            processXmlProperties(ver, version);
            processXmlCharacteristics(ver, version);
        }
    }

    /**
     * to record the version's properties:
     *
     * state label owner lastModifiedDate size formats
     *
     * @param ver
     * @param version
     */
    private void processXmlProperties(Version ver, org.dom4j.Element version) {
        // All properties of the version go under one object-properties node.
        org.dom4j.Element props = generator.addObjectProperties(version);

        // The state, the properties, the owner's element and the last-modified date are
        // dereferenced directly, so each must be non-null.
        generator.addProperty(props, "info:hoppla/dc:state", ver.getState().name());
        generator.addProperty(props, "info:hoppla/dc:label", ver.getElement().getLabel());
        generator.addProperty(props, "info:hoppla/dc:owner", ver.getProperties().getSourceOwner());
        generator.addProperty(props, "info:hoppla/dc:lastModifiedDate",
                ver.getProperties().getSourceLastModified().toString());
        generator.addProperty(props, "info:hoppla/size", ver.getProperties().getSize() + "");

        // Each format property is flattened into format entries by iterateThroughProperties.
        for (Property p : ver.getProperties().getFormats()) {
            iterateThroughProperties(p, props);
        }
    }

    /**
     * to record the version's characteristics, one entry per characterisation
     * rule with its property values
     *
     * @param ver
     * @param version
     */
    private void processXmlCharacteristics(Version ver, org.dom4j.Element version) {
        // Each characteristic gets its own node keyed by its characterisation rule id.
        for (VersionCharacteristic c : ver.getCharacteristics()) {
            org.dom4j.Element characteristics = generator.addObjectCharacteristics(version, c.getCharacterisationRuleId() + "", "");

            for (Property prop : c.getCharacteristics()) {
                for (Value v : prop.getValues()) {
                    // One entry is written per value, so a property with three values produces
                    // three entries with the same name.
                    generator.addProperty(characteristics, prop.getName(), v.getValue());
                }
            }
        }

    }

    /**
     * Flattens a property tree. A value that has a name is itself a Property and is recursed into.
     * Unnamed values become format entries under the name of the property that directly holds
     * them, so property P holding unnamed values x and y yields two entries under P.
     */
    private void iterateThroughProperties(Property property, org.dom4j.Element props) {
        for (Value v : property.getValues()) {
            if (v.getName() != null) {
                Property p = v;

                iterateThroughProperties(p, props);
            } else {
                // String concatenation turns a null property name into the text null.
                generator.addProperty(props, "info:hoppla/format", "" + property.getName(), v.getValue());
            }
        }
    }

    /**
     * A migration is written like a version, with its log, manifestations and properties. The
     * service and execution information must be non-null.
     */
    private void processXmlMigrations(Version ver, org.dom4j.Element version, org.dom4j.Document meta) {
        for (Migration mig : ver.getMigrations()) {

            org.dom4j.Element migration = generator.addMigrationToElement(version, mig.getId() + "",
                    mig.getIngestDate().toString(), mig.getMigrationName(), mig.getService().getName());

            // log : the output data of the tool execution
            generator.addMigrationLog(migration, mig.getExecutionInformation().getOutput());
            processXmlManifestations(mig, migration, meta);
            processXmlProperties(mig, migration);
            // For migrations, only a characteristics node holding the service id is written; no
            // property values are added to it.
            generator.addObjectCharacteristics(migration, mig.getService().getId() + "", "");
        }
    }

    /**
     * to record how many pieces of manifestations exist and where they are
     * located info for every version
     *
     * @param ver
     * @param version
     */
    private void processXmlManifestations(Version ver, org.dom4j.Element version, org.dom4j.Document meta) {
        // The manifestation node is always written, even for a version with no storage copies.
        org.dom4j.Element manifestation = generator.addManifestation(version);
        generator.addAttribute(meta, manifestation, XMLConstants.DATE_INGEST,
                ver.getIngestDate().toString());
        // The file name is timestamped with the ingest date and based on the migration name for
        // migrations and on the element name otherwise.
        generator.addAttribute(meta, manifestation, XMLConstants.FILENAME, Utilities.getTimestampedFileName(ver instanceof Migration
                ? ((Migration) ver).getMigrationName() : ver.getElement().getName(), ver.getIngestDate()));

        // The media node is written only when at least one storage copy exists, with one medium
        // child per copy.
        if (ver.getManifestations().size() > 0) {
            org.dom4j.Element media = generator.addMedia(manifestation);

            for (Manifestation man : ver.getManifestations()) {
                org.dom4j.Element medium = generator.addMedium(media);
                generator.addAttribute(meta, medium, "storageName", man.getStorageSystemName());
                generator.addAttribute(meta, medium, "path", man.getStorageMedium().getRootFolder());
                generator.addAttribute(meta, medium, "plugin", man.getStorageMedium().getType().name());
                generator.addAttribute(meta, medium, "size", "" + man.getSize());
            }
        }
    }

    /**
     * Mirrors the source path under the temporary folder with colons removed. For example, C:\data
     * becomes C\data beneath the temporary folder.
     */
    private String writeXML(org.dom4j.Document meta, String pathSoFar) {
        try {
            File dir = new File(Utilities.getTemporaryFolder() + File.separator + pathSoFar.replaceAll(":", ""));
            // The result of mkdirs is not checked. If the directory cannot be created, the
            // FileWriter throws and the method returns null.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            XMLWriter writer = new XMLWriter(
                    new FileWriter(dir.getPath() + File.separator + "hoppla_directoryInfo.xml"));
            // The writer is closed even when writing fails, and the exception still reaches the
            // catch below.
            try {
                writer.write(meta);
            } finally {
                writer.close();
            }

            return dir.getPath() + File.separator + "hoppla_directoryInfo.xml";
        } catch (IOException e) {
            // Any I/O failure ends in null, and generateInfo then attaches no directory-info
            // element.
            e.printStackTrace();
        }

        return null;
    }
}
