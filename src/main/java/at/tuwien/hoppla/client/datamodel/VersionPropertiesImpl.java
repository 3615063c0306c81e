/*
 * JPA entity holding source-side metadata for one version: its formats, last-modified time, read
 * and write flags, owner, size, a last-seen value and a string map of system properties. The
 * last-modified time is kept as epoch milliseconds and converted to a Date on each access. The
 * accessors store and return values as given, with no validation.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.CollectionOfElements;

/**
 * Describes the source properties of a version, such as formats, size and
 * access flags.
 */
@Entity
public class VersionPropertiesImpl implements Serializable, VersionProperties {

    /**
     * Fixed stream identifier for Java serialization of this class.
     */
    private static final long serialVersionUID = 3491865287543178876L;
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    /**
     * Back reference to a version. VersionImpl's constructors do not set it, so it stays null
     * unless setVersion is called.
     */
    @OneToOne(cascade = { CascadeType.ALL }, targetEntity = VersionImpl.class)
    private Version version;
    /** We assume, that an element can contain several formats. */
    @OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = PropertyImpl.class)
    private Collection<Property> formats;
    /**
     * Epoch milliseconds. Until set it is 0, which getSourceLastModified returns as a Date at the
     * 1970 epoch.
     */
    private long sourceLastModified;
    private boolean sourceReadable;
    private boolean sourceWritable;
    private String sourceOwner;
    /** Element size. */
    private long size;
    /**
     * Kept as a raw long with no conversion, unlike sourceLastModified.
     */
    private long lastSeen;
    /**
     * Stored by Hibernate as key/value rows in a separate collection table. It is null on a new
     * object because the constructor does not initialize it.
     */
    @CollectionOfElements
    private Map<String, String> systemProperties;

    /**
     * Only formats is initialized, so addFormat works on a fresh object. The other fields keep
     * their defaults: 0, false or null.
     */
    public VersionPropertiesImpl() {
        this.formats = new ArrayList<Property>();
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    @Override
    public Collection<Property> getFormats() {
        return formats;
    }

    @Override
    public void setFormats(Collection<Property> formats) {
        this.formats = formats;
    }

    public boolean addFormat(Property format) {
        // Returns the collection's add result.
        return this.formats.add(format);
    }

    @Override
    public Date getSourceLastModified() {
        // Builds a new Date from the stored milliseconds on each call.
        return new Date(sourceLastModified);
    }

    @Override
    public void setSourceLastModified(Date lastModified) {
        // A null argument throws NullPointerException at getTime.
        sourceLastModified = lastModified.getTime();
    }

    public boolean isSourceReadable() {
        return sourceReadable;
    }

    public void setSourceReadable(boolean readable) {
        sourceReadable = readable;
    }

    public boolean isSourceWritable() {
        return sourceWritable;
    }

    public void setSourceWritable(boolean writable) {
        sourceWritable = writable;
    }

    public String getSourceOwner() {
        return sourceOwner;
    }

    public void setSourceOwner(String owner) {
        sourceOwner = owner;
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(Map<String, String> properties) {
        // Stores the given map reference as is.
        systemProperties = properties;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        // Any value is accepted, including negative ones.
        this.size = size;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }
}
