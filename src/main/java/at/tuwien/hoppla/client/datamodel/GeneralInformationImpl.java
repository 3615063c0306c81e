package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.GeneralInformation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementation of {@link GeneralInformation}.
 */
@XmlType
@Entity
public class GeneralInformationImpl implements GeneralInformation, Serializable {
    /** For serialization. */
    private static final long serialVersionUID = -34554633437317989L;
    /** Id for the database. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    
    /** Number of files. */
    private long numberOfFiles;
    /** Sum of the sizes of all files. */
    private long sizeSum;

    /**
     * Creates a new GeneralInformation.
     * @param numberOfFiles general number of files
     * @param sizeSum general size of the files
     */
    public GeneralInformationImpl(final long numberOfFiles, final long sizeSum) {
        // Values are stored as given; negative numbers and a sizeSum that does not match
        // numberOfFiles are not rejected.
        this.numberOfFiles = numberOfFiles;
        this.sizeSum = sizeSum;
    }

    /** No-args constructor for Hibernate. */
    public GeneralInformationImpl() {
        // Both counters stay at zero until the setters or Hibernate fill them.
        super();
    }
    
    /**
     * 
     * @return the numberOfFiles.
     */
    public long getNumberOfFiles() {
        return numberOfFiles;
    }

    /**
     * 
     * @return the sizeSum.
     */
    public long getSizeSum() {
        return sizeSum;
    }

    /**
     * Sets a new numberOfFiles.
     * @param numberOfFiles The new numberOfFiles
     */
    public void setNumberOfFiles(final long numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    /**
     * Sets a new sizeSum.
     * @param sizeSum The new sizeSum
     */
    public void setSizeSum(final long sizeSum) {
        // The sum is not recomputed from any files; the caller keeps it consistent with
        // numberOfFiles.
        this.sizeSum = sizeSum;
    }
}
