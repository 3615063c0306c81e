/*
 * Holds an importance weight for each media type and persists the whole map in one large-object
 * column, as the @Lob annotation requests.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.UserProfile;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementation of the UserProfile interface
 * 
 *
 */
@XmlType
@Entity
public class UserProfileImpl implements UserProfile
{
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private int id;
	
	
	@Lob
	public HashMap<String, Double> mediaTypeImportance = new HashMap<String, Double>();


	/**
	 * Returns the live map, so changes made by callers change the profile too.
	 */
	public Map<String, Double> getMediaTypeImportance()
	{
		return this.mediaTypeImportance;
	}
	
	public void setMediaTypeImportance(HashMap<String, Double> mediaTypeImportance)
	{
		this.mediaTypeImportance = mediaTypeImportance;
	}

	/**
	 * Overwrites any weight already stored for key.
	 */
	public void addImportance(String key, Double value) 
	{
		mediaTypeImportance.put(key, value);
	}

}
