package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.ProjectSummary;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.storage.StorageMedium;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * Implementation of {@link Project}.
 */
@Entity
public final class ProjectImpl implements Serializable, Project {
    
    /** Serialization nr. */
    private static final long serialVersionUID = 1410643229445411432L;
    
    /** Id for the database. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    
    /** Label. */
    private String label;
    
    /** Description. */
    private String description;
    
    /** Owner of the project. */
    private String owner;

    /** Creation date of this project. */
    private Date creationDate;
    
    /** Summary of this project. */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = ProjectSummaryImpl.class)
    private ProjectSummary summary;
    
    /** User profile. */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = UserProfileImpl.class)
    private UserProfile userProfile;
    
    /** Sources of this project. */
    @OneToMany(targetEntity = SourceImpl.class, cascade = CascadeType.ALL)
    private Collection<Source> sources = new LinkedList<Source>();
    
    /** Storage of this project. */
    @OneToMany(targetEntity = StorageMediumImpl.class, cascade = CascadeType.ALL)
    private Collection<StorageMedium> storages = new LinkedList<StorageMedium>();
    
    /** Preservation Action (PA) rules of this project. */
    @OneToMany(targetEntity = PARuleImpl.class, cascade = CascadeType.ALL)
    private Collection<PARule> paRules = new LinkedList<PARule>();
    
    /**
     * Constructor. 
     */
    public ProjectImpl() {
        // Runs for Hibernate's instantiation too; loaded values then overwrite these defaults. A
        // new project never has a null summary or user profile, and both are cascaded with the
        // project.
        this.creationDate = new Date();
        this.summary = new ProjectSummaryImpl();
        this.userProfile = new UserProfileImpl();
    }
    
    /**
     * Returns the id of this project.
     * @return value of the id
     */
    public long getId() {
        // Stays 0 until the project has been persisted and an id generated.
        return id;
    }

    /**
     * Sets the label of this project.
     * @param label the label
     */
    public void setLabel(final String label) {
        this.label = label;
    }
    
    /**
     * Returns the label.
     * @see  at.tuwien.hoppla.client.api.datamodel.Project#getLabel().
     * @return the label
     */
    @Override
    public String getLabel() {
        return label;
    }
    
    /**
     * Sets the description.
     * @param description
     *          the description
     */
    public void setDescription(final String description) {
        this.description = description;
    }
    
    /**
     * Returns the description.
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Sets the owner.
     * @param owner
     *          the owner of the project
     */
    public void setOwner(final String owner) {
        this.owner = owner;
    }
    
    /**
     * Returns the owner.
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }
    
    /**
     * Sets the rules.
     * @param rules
     *          the rules
     */
    public void setParules(final Collection<PARule> rules) {
        // Stores the caller's collection itself; null is accepted and is then returned by
        // getPaRules().
        this.paRules = rules;
    }
    
    /**
     * Returns all PARules.
     * @return all PARules
     */
    public Collection<PARule> getPaRules() {
        return paRules;
    }
    
    /**
     * Sets the creation date.
     * @param date
     *          the creation date
     */
    public void setCreationDate(final Date date) {
        this.creationDate = date;
    }
    
    /**
     * Returns the creation date.
     * @return the creation date
     */
    public Date getCreationDate() {
        return creationDate;
    }
    
    /**
     * Sets the sources.
     * @param sources
     *          the sources
     */
    public void setSources(final Collection<Source> sources) {
        // Stores the caller's collection itself; a null collection makes getSource(String) throw
        // NullPointerException.
        this.sources = sources;
    }
    
    /**
     * Returns the sources of the project.
     * 
     * @see at.tuwien.hoppla.client.api.datamodel.Project#getSources()
     * @return the sources
     */
    @Override
    public Collection<Source> getSources() {
        return this.sources;
    }
    
    
    /**
     * Returns the source with the given label.
     * @param name the label of the requested source.
     * @return the source with the label or null if no source was
     * found.
     */
    public Source getSource(final String name) {
        // A null label returns null instead of throwing.
        if (name == null) {
            return null;
        }
        // Linear scan. If several sources share a label, the first in iteration order wins.
        for (Source source : this.getSources()) {
            // Calling equals on the argument means sources with a null label are skipped rather
            // than throwing.
            if (name.equals(source.getLabel())) {
                return source;
            }
        }
        return null;
    }
    
    
    /**
     * Sets the storage media.
     * @param storageMedia
     *          the storage media
     */
    public void setStorageMedia(final Collection<StorageMedium> storageMedia) {
        // Stores the caller's collection itself, not a copy.
        this.storages = storageMedia;
    }
    
    /**
     * Returns the storage media.
     * 
     * @see at.tuwien.hoppla.client.api.datamodel.Project#getStorageMedia()
     * @return the storage media
     */
    public Collection<StorageMedium> getStorageMedia() {
        return this.storages;
    }

    /**
     * Returns the project summary.
     * 
     * @see at.tuwien.hoppla.client.api.datamodel.Project#getProjectSummary()
     * @return the project summary
     */
    public ProjectSummary getProjectSummary() {
        return summary;
    }

    /**
     * Returns the user profile.
     * 
     * @see at.tuwien.hoppla.client.api.datamodel.Project#getUserProfile()
     * @return the user profile
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Sets the user profile.
     * @param userProfile
     *          the new user profile
     */
    public void setUserProfile(final UserProfile userProfile) {
        this.userProfile = userProfile;
    }    
}
