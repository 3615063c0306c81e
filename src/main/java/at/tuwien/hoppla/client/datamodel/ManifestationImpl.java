package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.util.Date;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.hibernate.annotations.CollectionOfElements;

/**
 * Implementation of {@link Manifestation}.
 */
@Entity
public class ManifestationImpl implements Manifestation {

    /** Id for the database. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    
    /**
     * The version at which this manifestation has been created.
     */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = VersionImpl.class)
    private Version version;
    
    /**
     * The storage medium on which the manifestation of the 
     * {@link at.tuwien.hoppla.client.api.datamodel.Element} is stored.
     */
    @ManyToOne(targetEntity = StorageMediumImpl.class,
            fetch = FetchType.LAZY)
    private StorageMedium medium;
    
    /**
     * A URI which identifies the object in a Storage System (e.g.: SRB, 
     * IRODS, Fedora).
     */
    private String storageSystemName;
    
    /**
     * Provides the date when the {@link Element} was put into 
     * the storage.
     */
    private Date date;
    
    /**
     * Storage cost. Size of the element in the storage system.
     */
    private long size;

    /**
     * The key of the map contains the checksum name, e.g. MD5, and the value
     * contains the value of that checksum in the
     * storage system.
     */
    @CollectionOfElements
    private Map<String, String> checksum;

    /**
     * Default constructor.
     */
    public ManifestationImpl() {
        // Leaves version null, so getSource(Project) throws NullPointerException until setVersion
        // is called.
        super();
    }

    /**
     * Simple constructor.
     * 
     * @param name
     *            storage system name
     * @param date
     *            date of creation
     * @param size
     *            size of the version
     * @param checksum
     *            A map containing various checksums. these values may be null
     *            in case the checksum was not computed.
     */
    public ManifestationImpl(final String name, final Date date, final long size,
            final Map<String, String> checksum) {
        super();
        this.storageSystemName = name;
        this.date = date;
        this.size = size;
        // Keeps the caller's map itself, not a copy. Single checksum values may be null when a
        // checksum was not computed.
        this.checksum = checksum;
    }

    /**
     * Returns the storage medium.
     * 
     * @return the storage medium
     */
    public StorageMedium getStorageMedium() {
        // The medium is fetched lazily, so reading it outside an open Hibernate session may fail.
        return medium;
    }

    /**
     * Sets the new storageMedium.
     * 
     * @param storageMedium
     *            the new storageMedium
     */
    public void setStorageMedium(final StorageMedium storageMedium) {
        this.medium = storageMedium;
    }

    /**
     * A URI which is used in the Storage System (SRB, FEDORA or similar) to identify the object.
     * 
     * @return the storageSystemName
     */
    public String getStorageSystemName() {
        return storageSystemName;
    }

    /**
     * Sets the new storageSystemName.
     * 
     * @param storageSystemName
     *            the new storageSystemName
     */
    public void setStorageSystemName(final String storageSystemName) {
        this.storageSystemName = storageSystemName;
    }

    /**
     * Returns the creation date.
     * 
     * @return the creation date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the new date.
     * 
     * @param date
     *            the new creation date
     */
    public void setDate(final Date date) {
        this.date = date;
    }

    /**
     * Returns the cumulative size of the manifestation.
     * 
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the new size.
     * 
     * @param size
     *            the new size
     */
    public void setSize(final long size) {
        this.size = size;
    }

    /**
     * Returns the checksum map.
     * 
     * @return map with cheksums, or null for a missing checksum
     */
    public Map<String, String> getChecksum() {
        // Returns the live map, or null when the default constructor was used and no map was set.
        return checksum;
    }

    /**
     * Sets the new checksum.
     * 
     * @param checksum
     *            the new checksum
     */
    public void setChecksum(final Map<String, String> checksum) {
        this.checksum = checksum;
    }
    
    /**
     * Set the version.
     * @param version the version
     */
    public void setVersion(final Version version) {
        // The version is cascaded, so persisting or deleting this manifestation does the same to
        // the version.
        this.version = version;
    }

    /**
     * Returns the version at which this object was created.
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Returns the source for this manifestation.
     * Will return the result of a call
     * {@link Element#getSource(Project)} on the {@link Element}
     * associated with this {@link Manifestation}. 
     * @param p
     *        The project with the needed sources.
     * @return the source
     */
    public Source getSource(final Project p) {
        // A Migration reports the element of its origin version (see MigrationImpl#getElement()).
        // A null version throws NullPointerException in either branch.
        if (version instanceof Migration) {
            return ((Migration)version).getElement().getSource(p);
        } else {
            return version.getElement().getSource(p);
        }
    }
    
}
