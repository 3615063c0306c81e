package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.ComparisonMode;
import at.tuwien.hoppla.client.api.datamodel.MetadataConstraint;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * A metadata constraint with an identifier pointing to imported 
 * characteristics and a constraint.
 */
@Entity
public class MetadataConstraintImpl implements MetadataConstraint {

    /** Id for the database. */
    @Id
    @GeneratedValue(generator = "increment")
    @GenericGenerator(name = "increment", strategy = "increment")
    @Column(name = "id", updatable = false, nullable = false)
    private long id;
    /** The identifier of the characterisation rule. */
    private long characterisationRuleId;
    /** The comparison mode. */
    private ComparisonMode comparisonMode;
    /** The constraint value. */
    private String constraintValue;
    /** The metadata id. */
    private String metadataId;

    /**
     * See {@link MetadataConstraint#getCharacterisationRuleId()}.
     * @param characterisationRuleId the ID
     */
    public void setCharacterisationRuleId(final long characterisationRuleId) {
        this.characterisationRuleId = characterisationRuleId;
    }

    /**
     * @see #getComparisonMode().
     * @param comparisonMode the mode
     */
    public void setComparisonMode(final ComparisonMode comparisonMode) {
        this.comparisonMode = comparisonMode;
    }

    /**
     * @see #getConstraintValue().
     * @param constraintValue the value
     */
    public void setConstraintValue(final String constraintValue) {
        this.constraintValue = constraintValue;
    }

    /**
     * @see #getMetadataId().
     * @param metadataId the id
     */
    public void setMetadataId(final String metadataId) {
        this.metadataId = metadataId;
    }
    
    /**
     * @see #getCharacterisationRuleId()
     * @return the ID
     */
    public long getCharacterisationRuleId() {
        return characterisationRuleId;
    }

    /**
     * @see #getComparisonMode().
     * @return the mode
     */
    public ComparisonMode getComparisonMode() {
        return comparisonMode;
    }

    /**
     * @see #getConstraintValue().
     * @return the value
     */
    public String getConstraintValue() {
        return constraintValue;
    }

    /**
     * @see #getMetadataId().
     * @return the id
     */
    public String getMetadataId() {
        return metadataId;
    }

    /**
     * @see at.tuwien.hoppla.client.api.datamodel.
     * Constraint#meetsConstraint(at.tuwien.hoppla.client.api.datamodel.Version)
     */
    @Override
    public boolean meetsConstraint(final Version versiontoCheck) {
        // Characteristics are keyed first by characterisation rule id, then by metadata id.
        Map<Long, Map<String, Property>> characteristicsMap = versiontoCheck.getCharacteristicsMap();
        // A missing rule or metadata entry yields false for every mode, so NOT also fails on
        // absent data.
        if (characteristicsMap.containsKey(characterisationRuleId)
                && characteristicsMap.get(characterisationRuleId).containsKey(metadataId)) {
            final Property characteristic = characteristicsMap.get(characterisationRuleId).get(metadataId);
            boolean meetsConstraint = false;
            // The constraint holds if any single value satisfies it; an empty value collection
            // yields false. Example: values "a" and "b" with constraint "a" meet EQUALS through
            // the first value and NOT through the second.
            for (Value val : characteristic.getValues()) {
                // Exact string comparison, so "10" and "010" are unequal; a null value or null
                // constraint value throws NullPointerException.
                final int comparision = val.getValue().compareTo(getConstraintValue());
                // A null comparisonMode throws NullPointerException here, but only when there is
                // at least one value.
                switch (comparisonMode) {
                case EQUALS:
                    if (comparision == 0) {
                        meetsConstraint = true;
                    }
                    break;
                case NOT:
                    if (comparision != 0) {
                        meetsConstraint = true;
                    }
                    break;
                default:
                    // Reached only for modes other than EQUALS and NOT, and only when the property
                    // has at least one value.
                    throw new IllegalStateException("Not all comparison modes checked");
                }
            }
            return meetsConstraint;
        } else {
            return false;
        }
    }

}
