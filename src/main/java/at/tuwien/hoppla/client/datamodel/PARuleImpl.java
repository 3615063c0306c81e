package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.LongValue;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * An implementation of a PreservationAction (PA) rule. 
 * This contains an abstract definition of an action 
 * tailored for preservation purposes. Preservation rules 
 * define when a file {@link Element} may be considered 
 * as out-dated and furthermore how such an outdated file 
 * should be migrated to the next version. This information is 
 * specified in form of a migration service call.
 */
@Entity
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class PARuleImpl implements Serializable, PARule {

    /** Serialization ID. */
    private static final long serialVersionUID = -7749322644233188406L;

    /** Id for the database. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, nullable = false)
    @XmlTransient
    private long id;
    
    /** Rule id from the rule DB. */
    private long ruleId;

    /** Name for the migration service call. */
    private String name;
    
    /** 
     * Simple description for the preservation rule.
     * This description should give a common and readable 
     * description about the actual preservation rule e.g. 
     * for user interfaces. 
     */
    private String description;

    
    /**
     * Configuration for the migration service call.
     */
    @OneToMany(cascade = CascadeType.ALL, targetEntity = PropertyImpl.class)
    @XmlElementWrapper(name = "configuration")
    @XmlElements(
                    @XmlElement(type = PropertyImpl.class, name = "entry")
    )
    private Collection<Property> configuration;
    
    /** 
     * ID in the ID database.
     */
    private long migrationToolId;
    
    /**
     * A list of the rules this rule will substitute.
     */
    @XmlElementWrapper(name = "substituted")
    @XmlElements(
            @XmlElement(name = "rule", type = LongValueImpl.class)
    )
    @OneToMany(targetEntity = LongValueImpl.class)
    private List<LongValue> substitutedRules;
    
    /** The creation date. */
    private Date creationDate;
    
    /** The valid until date. */
    private Date validUntil;
    
    /** The constraint. */
    @OneToOne(
            targetEntity = ConstraintImpl.class, 
            cascade = CascadeType.ALL                
    )    
    @XmlElement(type = ConstraintImpl.class)
    private Constraint constraint;
    
    /**
     * The degree of preservation the rule will reach before 
     * further target migration will be scheduled.
     */
    @XmlElement
    private double preservationLevel;
    
    
    /**
     * The content type of the rule.
     */
    @XmlElement
    private String contentType;
    
    
    /** Estimated change of size. */
    private double estChangeInSize;
    
    /** Estimated duration per Mb. */
    private double estDurationPerMb;

    /** The configuration properties. */
    @Transient
    @XmlTransient
    private HashMap<String, String> configurations;
    
    /** The documentation properties. */
    @Transient
    @XmlTransient
    private HashMap<String, String> documentations;
    
    /** The migration extension. */
    private String migrationExtension;

    /** The documentation. */
    @OneToMany(cascade = CascadeType.ALL, targetEntity = PropertyImpl.class)
    @JoinTable(name = "PARuleImpl_documentation")
    @XmlElementWrapper(name = "documentation")
    @XmlElements(
            @XmlElement(type = PropertyImpl.class, name = "entry")
    )
    private Collection<Property> documentation;

    
    /**
     * Sets the new constraint.
     * @param constraint the new constraint
     */
    public void setConstraint(final Constraint constraint) {
        this.constraint = constraint;
    }
    
    /**
     * Returns the configuration properties as map.
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getConfiguration().
     * @return the configuration
     */
    public Map<String, String> getConfiguration() {
        // Built once from the persisted property list and cached. The cache is transient and is
        // rebuilt after loading. Later edits to the property list are not reflected unless
        // setConfiguration is called.
        if (configurations == null) {
            configurations = new HashMap<String, String>();
            // The property list must be set; a new rule that never had setConfiguration called
            // throws NullPointerException here.
            for (Property property : configuration) {
                Collection<Value> values = property.getValues();
                
                // The maps does only allow exactly one value.
                if (values.size() == 1) {
                    configurations.put(
                            property.getName(),
                            values.iterator().next().getValue());
                }
            }
        }
        // Returns the cache itself; changes to this map do not reach the persisted property list.
        return configurations;
    }

    /**
     * Sets the configuration properties.
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#setConfiguration(java.util.Map).
     * 
     * @param configuration
     *            the configuration
     */
    public void setConfiguration(final Map<String, String> configuration) {
        // Rewrites both the cached map and the persisted property list so the two stay in step.
        // Each key becomes one property with exactly one value. A null map throws
        // NullPointerException.
        this.configurations = new HashMap<String, String>(configuration);
        this.configuration = new ArrayList<Property>();
        for (String key : configuration.keySet()) {
            this.configuration.add(new PropertyImpl(key, new ValueImpl(configuration.get(key))));
        }
    }
    
    /**
     * Returns the documentation properties as map.
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getDocumentation().
     * @return the documentation
     */
    public Map<String, String> getDocumentation() {
        // Same lazy, single-value caching as getConfiguration(); the documentation list must be
        // non-null when first read.
        if (documentations == null) {
            documentations = new HashMap<String, String>();
            for (Property property : documentation) {
                Collection<Value> values = property.getValues();
                
                // The maps does only allow exactly one value.
                if (values.size() == 1) {
                    documentations.put(
                            property.getName(),
                            values.iterator().next().getValue());
                }
            }
        }
        
        
        // Returns the cache itself; changes here are not persisted.
        return documentations;
    }

    /**
     * Sets the documentation properties.
     * @param documenatation
     *            the documentation
     */
    public void setDocumentation(final HashMap<String, String> documenatation) {
        // Rebuilds the cache and the persisted list together, one single-valued property per key.
        this.documentations = new HashMap<String, String>(documenatation);
        this.documentation = new ArrayList<Property>();
        for (String key : documenatation.keySet()) {
            this.documentation.add(new PropertyImpl(key, new ValueImpl(documenatation.get(key))));
        }
    }

    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getId().
     * @return the id
     */
    public long getId() {
        // Returns the rule id from the rule DB, not the database id field.
        return this.ruleId;
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getMigrationToolId().
     * @return the migrationToolId
     */
    public long getMigrationToolId() {
        return migrationToolId;
    }
    
    /**
     * Sets the migration tool id.
     * @param migrationToolId the new id
     */
    public void setMigrationToolId(final long migrationToolId) {
        this.migrationToolId = migrationToolId;
    }

    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getSubsitutedRules().
     * @return the substitutedRules
     */
    public List<LongValue> getSubsitutedRules() {
        // Read-only view. A null list throws NullPointerException; getSubstitutedRules() returns
        // the modifiable list itself.
        return Collections.unmodifiableList(this.substitutedRules);
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getValidUntil().
     * @return the valid until date
     */
    public Date getValidUntil() {
        // Returns a copy so callers cannot shift the stored date; a null validUntil returns
        // null.
        if (validUntil == null) {
            return null;
        }
        return new Date(validUntil.getTime());
    }
    
    /**
     * @param versiontoCheck
     *            The version to check against the constraint
     * @see at.tuwien.hoppla.client.api.datamodel.Constraint#meetsConstraint(at.tuwien.hoppla.client.api.datamodel.Version).
     * @return true if the version meets the constraint
     */
    public boolean meetsConstraint(final Version versiontoCheck) {
        // The constraint must be set, or this throws NullPointerException.
        return constraint.meetsConstraint(versiontoCheck);
    }

    /**
     * See {@link #meetsConstraint(Version)}.
     */
    public Constraint getConstraint() {
        return constraint;
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getName().
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * @param name the new name
     */
    public void setName(final String name) {
        this.name = name;
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getDescription().
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     * @param description the new description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getPreservationLevel().
     * @return the preservation level
     */
    public double getPreservationLevel() {
        return preservationLevel;
    }
    
    /**
     * Sets the {@link #getPreservationLevel()}.
     * @param preservationLevel the new level
     */
    public void setPreservationLevel(final int preservationLevel) {
        // Takes an int, so only whole levels can be set here, although the field and the getter
        // are double.
        this.preservationLevel = preservationLevel;
    }

    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getEstChangeInSize().
     * @return the change in size.
     */
    public double getEstChangeInSize() {
        return estChangeInSize;
    }

    /**
     * Sets the {@link #getEstChangeInSize()}.
     * @param estChangeInSize the new change rate
     */
    public void setEstChangeInSize(final double estChangeInSize) {
        this.estChangeInSize = estChangeInSize;
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getEstDurationPerMb().
     * @return the estimated duration per Mb
     */
    public double getEstDurationPerMb() {
        return estDurationPerMb;
    }
    
    /**
     * Sets the {@link #getEstDurationPerMb()}.
     * @param estDurationPerMb the new duration per Mb
     */
    public void setEstDurationPerMb(final double estDurationPerMb) {
        this.estDurationPerMb = estDurationPerMb;
    }
    
    /**
     * See {@link #serialVersionUID}.
     * @return the id
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
        
    /**
     * See {@link #substitutedRules}.
     * @return the rules
     */
    public List<LongValue> getSubstitutedRules() {
        return substitutedRules;
    }

    /**
     * See {@link #creationDate}.
     * @return the date
     */
    public Date getCreationDate() {
        // Unlike getValidUntil(), this returns the stored Date itself.
        return this.creationDate;
    }
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.PARule#getMigrationExtension().
     * @return the migration extension
     */
    @Override
    public String getMigrationExtension() {
        return this.migrationExtension;
    }
    
    /**
     * Sets the migration extension.
     * @param migrationExtension the new extension
     */
    public void setMigrationExtension(final String migrationExtension) {
        this.migrationExtension = migrationExtension;
    }

    /**
     * See {@link PARule#getRuleId()}.
     * @return the rule id
     */
    public long getRuleId() {
        return this.ruleId;
    }
    
    /**
     * See {@link PARule#getRuleId()}.
     * @param ruleId the rule id
     */
    public void setRuleId(final long ruleId) {
        this.ruleId = ruleId;
    }


    /**
     * See {@link PARule#getContentType()}.
     * @return the content type
     */
    public String getContentType() {
        return contentType;
    }


    /**
     * See {@link PARule#getContentType()}.
     * @param contentType the content type
     */
    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }
    
}
