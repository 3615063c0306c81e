package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.LongValue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlValue;

/**
 * A Long Value.
 */
@Entity
public class LongValueImpl implements LongValue {
    
    /** Id for the database. */
    @Id
    @Column(name = "id", updatable = false, nullable = false)
    private long id;
    
    /** The value. */
    private long value;
    
    /**
     * @see at.tuwien.hoppla.client.api.datamodel.LongValue#getValue().
     */
    @XmlValue
    public long getValue() {
        // Marshalled as the element's text, so a substituted rule appears in XML as a bare number,
        // e.g. <rule>42</rule>.
        return value;
    }
    
    /**
     * Sets the value.
     * @param value the value
     */
    public void setValue(final long value) {
        this.value = value;
    }

}
