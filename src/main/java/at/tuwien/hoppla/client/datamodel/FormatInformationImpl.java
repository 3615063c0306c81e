package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.api.migration.GeneralInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementation of {@link FormatInformation}.
 */
@XmlType
@Entity
public class FormatInformationImpl implements FormatInformation, Serializable {
    /** For serialization. */
    private static final long serialVersionUID = 894180896647069263L;
    /** Id for the database. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id", updatable = false, insertable = false, nullable = false)
    private long id;
    
    /** General information of the FormatInformation. */
    @OneToOne(cascade = CascadeType.ALL, targetEntity = GeneralInformationImpl.class)
    private GeneralInformation generalInformation;
    /** Identifier of the format. */
    private String formatIdentifier;
    /** Name of the format service to which this information belongs. */
    private String formatService;
    /** Collection of characterisation informations. */
    @OneToMany(cascade = CascadeType.ALL, 
                targetEntity = CharacterisationInformationImpl.class)
    private List<CharacterisationInfomation> characterisationInformations;

    /**
     * Creates a new FormatInformation.
     * @param generalInfo
     *               the general information
     * @param characterisationInfo
     *               list with characteristic information
     * @param formatService the format service name
     * @param formatIdentifier the format id
     */
    public FormatInformationImpl(final GeneralInformation generalInfo, 
                final List<CharacterisationInfomation> characterisationInfo, 
                final String formatService, final String formatIdentifier) {
        // Copies the given list, so later changes to the caller's list do not show here; a null
        // list throws NullPointerException from the ArrayList copy constructor.
        super();
        characterisationInformations = new ArrayList<CharacterisationInfomation>();
        this.generalInformation = generalInfo;
        this.characterisationInformations = new ArrayList<CharacterisationInfomation>(
                characterisationInfo);
        this.formatIdentifier = formatIdentifier;
        this.formatService = formatService;
    }

    /** No-args constructor for Hibernate. */
    public FormatInformationImpl() {
        super();
        // Starts empty so a freshly built instance never returns a null list from
        // getCharacterisationInformation().
        characterisationInformations = new ArrayList<CharacterisationInfomation>();
    }

    
    /**
     * Sets a new GeneralInformation.
     * @param generalInformation The new GeneralInformation
     */
    public void setGeneralInformation(final GeneralInformation generalInformation) {
        this.generalInformation = generalInformation;    
    }
    
    /**
     * Sets a new formatIdentifier.
     * @param formatIdentifier The new formatIdentifier
     */
    public void setFormatIdentifier(final String formatIdentifier) {
        this.formatIdentifier = formatIdentifier;
    }
    
    /**
     * @return all {@link CharacterisationInfomation}.
     */
    @XmlElementWrapper(name = "characterisationInformations")
    @XmlElements(
        @XmlElement(type = CharacterisationInformationImpl.class)
    )
    public List<CharacterisationInfomation> getCharacterisationInformation() {
        // Returns the live list, not a copy; changes made through it alter this object's cascaded
        // collection.
        return characterisationInformations;
    }
    
    /**
     * 
     * @return the general information of this {@link FormatInformation}.
     */
    @XmlElement(type = GeneralInformationImpl.class)
    public GeneralInformation getGeneralInformation() {
        return generalInformation;
    }
    
    /**
     * @return the formatIdentifier
     */
    @XmlElement(required = true)
    public String getFormatIdentifier() {
        return formatIdentifier;
    }

    /**
     * @return the formatService
     */
    @Override
    @XmlElement(required = true)
    public String getFormatService() {
        return formatService;
    }

    public void setFormatService(String formatService) {
        this.formatService = formatService;
    }
    
    
}
