package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionState;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Simple implementation of {@link Migration} with a JPA annotations.
 */
@Entity
public class MigrationImpl extends VersionImpl implements Migration {

    /** The execution information. */
    @OneToOne(targetEntity = ExecutionInformationImpl.class, cascade = CascadeType.ALL)
    private ExecutionInformation executionInformation;
    /** The migration service detail. */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = PARuleImpl.class)
    private PARule service;
    /** The originating version of the migration. */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = VersionImpl.class)
    private Version version;    
    /** The migration file. */
    @Transient
    private File migration;
    
    /** The name by which the Migration can be identified in the storage medium
     * of the migration. */
    private String migrationName;

    /** Default constructor for hibernate. */
    public MigrationImpl() {
        // The migration file is transient, so after loading, getFileRepresentation() falls back to
        // the stored manifestations.
        super();
    }

    /**
     * Special version constructor for easing creation process.
     * @param service The migration service
     * @param executionInformation The execution information
     * @param version       The version to use
     * @param ingestDate The ingest date
     * @param lastModifyDate the last modify date
     * @param migration the migration file
     * @param migrationName the migration name
     */
    public MigrationImpl(final PARule service,
            final ExecutionInformation executionInformation,
            final Version version, final Date ingestDate, final Date lastModifyDate, 
            final File migration, final String migrationName) {
        // setProperties must run before the getProperties() calls below, which write into the new
        // properties object.
        setIngestDate(ingestDate);
        setProperties(new VersionPropertiesImpl());
        getProperties().setSourceLastModified(lastModifyDate);
        // The migration file must be non-null; File.length() gives 0 for a file that does not
        // exist.
        getProperties().setSize(migration.length());
        setCharacteristics(new ArrayList<>());
        setVersion(version);
        setManifestations(new ArrayList<>());
        setMigrations(new ArrayList<>());
        this.service = service;
        // Every newly built migration starts in the ACTIVE state.
        state = VersionState.ACTIVE;
        this.executionInformation = executionInformation;
        this.migration = migration;
        this.migrationName = migrationName;
        
        // The service must be non-null; its extension, e.g. "pdf", becomes the single value of an
        // "extension" property.
        final Property formatProperty = new PropertyImpl("extension",
                new ValueImpl(service.getMigrationExtension()));
        final Collection<Property> formatCollection = new ArrayList<Property>();
        formatCollection.add(formatProperty);
        // Replaces the formats with this one-element collection.
        getProperties().setFormats(formatCollection);
    }
    
    /**
     * @see Migration#getService().
     * @return the service
     */
    public PARule getService() {
        return service;
    }

    /**
     * @param service the service to set
     */
    public void setService(final PARule service) {
        this.service = service;
    }

    /**
     * @see Migration#getExecutionInformation().
     * @return the executionInformation
     */
    public ExecutionInformation getExecutionInformation() {
        return executionInformation;
    }
    
    /**
     * See {@link VersionImpl#getFileRepresentation()}.
     * In contrast to the latter this method will always first check for a 
     * locally cached manifestation (migration) before checking storage for 
     * associated {@link Manifestation}s.
     * @return The version as locally stored file.
     */
    @Override
    public File getFileRepresentation() {
        // The cached file takes precedence over any stored manifestation.
        if (this.migration != null) {
            return this.migration;
        }
        return super.getFileRepresentation();
    }

    /**
     * The Element of the Migration, taken from the origin version
     * of the Migration. 
     * @return The root Element of the Migration.
     */
    @Override
    public Element getElement() {
        // Delegates to the origin version, which must be non-null.
        return version.getElement();
    }

    /**
     * Name that identifies the migration inside its storage medium.
     */
    public String getMigrationName() {
        return migrationName;
    }
    
    /**
     * Overrides the default {@link Object#toString()} method in order to 
     * distinguish between Version and Migration in a list.
     * @return "M"
     */
    @Override
    public String toString() {
        // Lists of versions show "M" for each migration.
        return "M";
    }

    /**
     * Returns the {@link Version} for the {@link Migration}.
     * @return the version
     */
    public Version getVersion() {
        return this.version;
    }
    
    /**
     * Sets the {@link Version} for the {@link Migration}.
     * @param version
     *            the new version
     */ 
    public void setVersion(final Version version) {
        this.version = version;
    }

}
