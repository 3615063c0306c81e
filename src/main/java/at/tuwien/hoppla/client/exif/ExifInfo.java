/*
 * Reads JPEG metadata from a file with the metadata-extractor library and turns it into a
 * VersionCharacteristic tagged with the EXIF tool ID. Each metadata directory becomes one property
 * named after the directory, and that property's values are the directory's tag name and
 * description pairs. getExifInfo returns null when the file is missing, is not a regular file, or
 * cannot be read. It also stores a status message that getLogMessage returns, so the message
 * describes the most recent call on this instance.
 */
package at.tuwien.hoppla.client.exif;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.common.CharacterizationToolIDs;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionCharacteristicImpl;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class extracts file information from a given file using 
 * the library metadata-extractor.
 * 
 *
 */
public class ExifInfo {
	
	private static final Logger LOG = LoggerFactory.getLogger(ExifInfo.class);
	
	/**
	 * Status text of the last getExifInfo call; null until the first call.
	 */
	private String log;

	public ExifInfo() {

	}
	
	/**
	 * The raw Iterators from the library need casts to Directory and Tag.
	 */
	@SuppressWarnings("unchecked")
	public VersionCharacteristic getExifInfo(File file){
		// A null path, a missing path or a directory takes the else branch and returns null
		// without calling the reader.
		if(file != null && file.exists() && file.isFile()){
			LOG.debug("executing exifme on {}", file.getPath());
			
			List<Property> exif = new ArrayList<Property>();
			Metadata metadata;
			try {
				metadata = JpegMetadataReader.readMetadata(file);
				Iterator directories = metadata.getDirectoryIterator();
				while (directories.hasNext()) {
					Directory directory = (Directory) directories.next();
					// For example, two directories with 3 and 5 tags yield two properties holding
					// 3 and 5 values, in the reader's iteration order.
					Iterator tags;

					//the collection of values of one property
					Collection<Value> values = new ArrayList<Value>();
					tags = directory.getTagIterator();
					while (tags.hasNext()) {
						Tag tag = (Tag) tags.next();
						values.add(new ValueImpl(tag.getTagName(), tag.getDescription()));
					}

					//one property
					PropertyImpl prop = new PropertyImpl(directory.getName(), values);
					exif.add(prop);
				}
				
				log = "Successfully scanned for Exif Metadata";
				return new VersionCharacteristicImpl(CharacterizationToolIDs.EXIF_ID, exif);
			} catch (JpegProcessingException e) {
				log = e.getMessage();
				LOG.error("An error occured while extracting EXIF information. File {} may be not supported: {}", file.getName(), e.getMessage());
				// Properties already collected are dropped, so a failure gives no partial result.
				return null;
			} catch (MetadataException e) {
				log = e.getMessage();
				LOG.error("An error occurred while getting one of the EXIF tags: " + e.getMessage());
				return null;
			}
		}else{
			log = "The file path does not denote a real file";
			LOG.warn(log);
			return null;
		}
	}
	
	public String getLogMessage(){
		return log;
	}

}
