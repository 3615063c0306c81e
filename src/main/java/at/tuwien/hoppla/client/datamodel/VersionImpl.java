/*
 * JPA entity for one stored version of an element. It holds the ingest time, a source-properties
 * record, per-rule characteristics, manifestations and migrations, and cascades every persistence
 * operation to all of them. The initializing constructors create empty lists and a fresh
 * properties object, then copy the source last-modified date into it; compareTo later reads that
 * date back out. Two transient fields, the acquisition and the connection string, resolve the
 * version's file. A transient lookup map over the characteristics is built lazily. Equality and
 * hashing depend only on the ingest time.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;
import at.tuwien.hoppla.client.api.datamodel.VersionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@Entity
public class VersionImpl implements Version {

    /**
     * The provider assigns the key on persist. Because the column is neither insertable nor
     * updatable, the entity never writes it, and it reads 0 until persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    /**
     * CascadeType.ALL includes REMOVE, so every operation on a version, removal included, is
     * passed on to the referenced element.
     */
    @ManyToOne(cascade = { CascadeType.ALL }, targetEntity = ElementImpl.class)
    private Element element;
    /**
     * Stored as epoch milliseconds and exposed as a Date by getIngestDate/setIngestDate. It is the
     * only input to equals and hashCode.
     */
    private long ingestDate;
    @OneToOne(cascade = { CascadeType.ALL }, targetEntity = VersionPropertiesImpl.class)
    private VersionProperties properties;
    /**
     * characteristics of this version, one entry per characterisation rule
     */
    @OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = VersionCharacteristicImpl.class)
    private List<VersionCharacteristic> characteristics;
    /**
     * mappedBy makes each ManifestationImpl's version field the owner of the link, so only that
     * field decides the stored foreign key.
     */
    @OneToMany(cascade = { CascadeType.ALL }, targetEntity = ManifestationImpl.class, mappedBy = "version")
    private List<Manifestation> manifestations;
    @OneToMany(cascade = { CascadeType.ALL }, targetEntity = MigrationImpl.class)
    private List<Migration> migrations;
    /**
     * Set to ACTIVE by the initializing constructors. The no-arg constructor leaves it null until
     * the provider loads it.
     */
    protected VersionState state;
    /**
     * Cache keyed first by characterisation rule id, then by property name. It is null until
     * getCharacteristicsMap is first called.
     */
    @Transient
    private Map<Long, Map<String, Property>> characteristicsMap;
    /**
     * Transient, like elementConnection, so both are null on an instance loaded through the no-arg
     * constructor.
     */
    @Transient
    private Acquisition acquisition;
    /** string representation of the file location */
    @Transient
    private String elementConnection;

    /**
     * Used by the JPA provider. The lists and properties stay null until the provider fills them.
     */
    public VersionImpl() {
    }

    /**
     * ingestDate and lastModifed must be non-null, since getTime is called on both. properties is
     * assigned before setSourceLastModified is reached through getProperties.
     */
    public VersionImpl(Element element, Date ingestDate, Date lastModifed, Acquisition acquisition,
            String elementConnection) {
        this.element = element;
        this.properties = new VersionPropertiesImpl();
        this.ingestDate = ingestDate.getTime();
        this.manifestations = new ArrayList<Manifestation>();
        this.migrations = new ArrayList<Migration>();
        this.acquisition = acquisition;
        this.elementConnection = elementConnection;
        this.state = VersionState.ACTIVE;
        this.getProperties().setSourceLastModified(lastModifed);
        this.characteristics = new ArrayList<VersionCharacteristic>();
    }

    /**
     * Same setup as the constructor above, plus the given size, which is written into the new
     * properties object.
     */
    public VersionImpl(Element element, Date ingestDate, Date lastModifed, long size, Acquisition acquisition,
            String elementConnection) {
        this.element = element;
        this.properties = new VersionPropertiesImpl();
        this.ingestDate = ingestDate.getTime();
        this.manifestations = new ArrayList<Manifestation>();
        this.acquisition = acquisition;

        this.migrations = new ArrayList<Migration>();
        this.elementConnection = elementConnection;
        this.getProperties().setSourceLastModified(lastModifed);
        this.getProperties().setSize(size);
        this.migrations = new ArrayList<Migration>();
        this.characteristics = new ArrayList<VersionCharacteristic>();
        this.state = VersionState.ACTIVE;
    }
    
    /**
     * Passes null acquisition and connection, so getFileRepresentation returns null until
     * setElementConnection is called.
     */
    public VersionImpl(Element element, Date ingestDate, Date lastModifyDate) {
        this(element, ingestDate, lastModifyDate, null, null);
    }

    @Override
    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Date getIngestDate() {
        // A new Date is built on each call, so a caller that mutates the result does not change
        // the stored millisecond value.
        return new Date(ingestDate);
    }

    public void setIngestDate(Date date) {
        ingestDate = date.getTime();
    }

    @Override
    public VersionProperties getProperties() {
        return properties;
    }

    public void setProperties(VersionProperties properties) {
        this.properties = properties;
    }

    public List<VersionCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(List<VersionCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public List<Manifestation> getManifestations() {
        return manifestations;
    }

    public void setManifestations(List<Manifestation> manifestations) {
        this.manifestations = manifestations;
    }

    public List<Migration> getMigrations() {
        return migrations;
    }

    public void setMigrations(List<Migration> migrations) {
        this.migrations = migrations;
    }

    /**
     * compare two versions based on the last modified date.
     */
    @Override
    public int compareTo(Version toCompare) {
        // Example: this source modified at 1000 ms and the other at 2000 ms gives a negative
        // result, so an ascending sort puts the older source first. Equal timestamps give 0 even
        // when equals would say false, because equals compares ingest time instead.
        return this.getProperties().getSourceLastModified().compareTo(toCompare.getProperties().getSourceLastModified());

    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        // Only VersionImpl instances can match, and only their ingest milliseconds are compared.
        // Two versions ingested in the same millisecond are equal whatever their element.
        if (obj instanceof VersionImpl) {
            VersionImpl version = (VersionImpl) obj;
            if (version.getIngestDate().equals(this.getIngestDate())) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit millisecond value into an int by XOR of its halves. Example:
        // 0x100000002 gives 1 ^ 2 = 3. Equal ingest times give equal hashes, which matches equals.
        return (int) (ingestDate ^ (ingestDate >>> 32));
    }

    public long getId() {
        return id;
    }

    @Override
    @Transient
    public Map<Long, Map<String, Property>> getCharacteristicsMap() {
        // After the first call, the cached map is returned as is.
        if (characteristicsMap == null) {
            buildCharacteristicsMap();
        }
        return characteristicsMap;
    }

    /**
     * Each VersionCharacteristic becomes one inner map from property name to Property, stored
     * under its rule id. An empty characteristics list yields an empty map.
     */
    private void buildCharacteristicsMap() {
        characteristicsMap = new HashMap<Long, Map<String, Property>>();
        for (VersionCharacteristic vChar : this.characteristics) {
            Map<String, Property> mapCharacteristic = new HashMap<String, Property>();
            for (Property characteristic : vChar.getCharacteristics()) {
                if (!mapCharacteristic.containsKey(characteristic.getName())) {
                    mapCharacteristic.put(characteristic.getName(), characteristic);
                } else {
                    // A name that repeats within one characteristic aborts the build.
                    throw new IllegalStateException("Two characteristics with same identifier");
                }
            }
            // A repeated rule id across characteristics aborts the build with its own message.
            if (!characteristicsMap.containsKey(vChar.getCharacterisationRuleId())) {
                characteristicsMap.put(vChar.getCharacterisationRuleId(), mapCharacteristic);
            } else {
                throw new IllegalStateException("Two VersionCharacteristics with same CharacterisationRuleId");
            }
        }
    }

    public File getFileRepresentation() {
        // With both a connection and an acquisition, the acquisition resolves the string. With a
        // connection only, the string is taken as a local path. Without a connection, the method
        // returns null.
        if (elementConnection != null && acquisition != null) {
            return acquisition.getFileRepresentation(elementConnection);
        } else if (elementConnection != null && acquisition == null) {
            return new File(elementConnection);
        } else {

            return null;
        }
    }

    public void setElementConnection(String file) {
        this.elementConnection = file;
    }

    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    public VersionState getState() {
        return state;
    }

    @Override
    public String toString() {
        // Returns the fixed text "V" whatever the field values.
        return "V";
    }

    public boolean addManifestation(Manifestation manifestation) {
        // Returns the list's add result. The manifestation's own version field is not touched
        // here.
        return this.manifestations.add(manifestation);
    }
}
