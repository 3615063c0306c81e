/*
 * Builds the DVD configuration property by merging caller-supplied values with burning-tool
 * commands from StorageToolExecutor.search() and device settings resolved through
 * OpticalDeviceInfoParser. Preset values are copied first. The discovered services are then
 * scanned for cdrecord, dvdisaster and mkisofs. Device code, root path, blank, verify and capacity
 * are filled in only where the preset lacks them. A missing cdrecord or mkisofs, or an
 * unresolvable device code, raises DVDDeviceNotFoundException.
 */
package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.discovery.ServiceCollection;
import at.tuwien.hoppla.client.utils.PropertyMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that implements methods for configuring DVD related parameters
 *
 */
public class DVDConfigurator {

	private static final Logger LOG = LoggerFactory.getLogger(DVDConfigurator.class);

	/**
	 * Constructor
	 */
	public DVDConfigurator(){}

	/**
	 * Constructs a Property with DVD related module parameters.
	 * @return the Property with all the available DVD related parameters
	 * @throws DVDDeviceNotFoundException in the case that no DVD device could be resolved
	 */
	public Property configureDVDDevice() throws DVDDeviceNotFoundException{
		// A null preset means every setting is resolved or given its default.
		return configureDVDDevice(null);
	}

	/**
	 * Constructs a Property with DVD related module parameters.
	 * @param config a property containing already configured parameters
	 * @return the Property with all the available DVD related parameters
	 * @throws DVDDeviceNotFoundException in the case that no DVD device could be resolved
	 */
	public Property configureDVDDevice(Property config) throws DVDDeviceNotFoundException{
		Collection<Value> values = new ArrayList<Value>();
		PropertyMap old;
		if (config == null){
			// An empty placeholder lets the later old.get lookups return null without a separate
			// null check on config.
			old = new PropertyMap(new PropertyImpl("Empty conf", new ArrayList<Value>()));
		}else{
			old = new PropertyMap(config);
			LOG.debug("Adding all preset configuration values");
			// Tool command values found below are appended even when the preset already holds
			// those keys; only the device and default keys are skipped when preset.
			values.addAll(config.getValues());
		}

		boolean cdrecord = false;
		boolean mkisofs = false;
		boolean dvdisaster = false;
		LOG.debug("Searching for burning tools");
		ServiceCollection search = StorageToolExecutor.search();
		for (Service s : search){
			// Matching is a case-insensitive prefix test, so a command such as "cdrecord.exe" also
			// counts. Each matching service appends its own entry under the same key.
			if(s.getCommand().toLowerCase().startsWith("cdrecord")){
				cdrecord = true;
				values.add(new ValueImpl("cdrecord", buildCommand(s)));
			}else if (s.getCommand().toLowerCase().startsWith("dvdisaster")){
				dvdisaster = true;
				values.add(new ValueImpl("dvdisaster", buildCommand(s)));
			}else if (s.getCommand().toLowerCase().startsWith("mkisofs")){
				mkisofs = true;
				values.add(new ValueImpl("mkisofs", buildCommand(s)));
			}
		}

		// dvdisaster is optional, so its absence only logs a warning and does not abort.
		if(!dvdisaster){
			LOG.warn("Hoppla was unable to find dvdisaster. The verification proces will be skipped");
		}

		// The parser gets the same search result, so it runs the cdrecord that was found here.
		if (cdrecord && mkisofs){
			OpticalDeviceInfoParser parser = new OpticalDeviceInfoParser(search);
			String path = null;
			String code = null;
			// The device code has no default, so failing to resolve it aborts the whole
			// configuration.
			if (old.get("dvd.constant.devcode") == null){
				LOG.debug("Device code is not set, trying to resolve it.");
				code = parser.getDVDDeviceCode();
				if (code != null){
					values.add(new ValueImpl("dvd.constant.devcode", code));
				}else{
					LOG.error("Hoppla was unable to find an optical drive's code.");
					throw new DVDDeviceNotFoundException("Device code not found. Please set the code manually");
				}
			}else{
				code = old.get("dvd.constant.devcode");
			}
			if (old.get("rootPath") == null){
				LOG.debug("Root path is not set, trying to resolve it.");
				path = parser.getDVDDevicePath();
				if (path != null){
					values.add(new ValueImpl("rootPath", path));
				}else{
					LOG.error("Hoppla was unable to find the path to the optical drive and will use the device code");
					// The device code stands in as rootPath so the key is always present in the
					// result.
					path = code;
					values.add(new ValueImpl("rootPath", path));
				}
			}else{
				path = old.get("rootPath");
			}
			if (old.get("dvd.constant.blankdisk") == null){
				LOG.debug("Blank disc option is not set, default is 'do not erase'");
				values.add(new ValueImpl("dvd.constant.blankdisk", Boolean.FALSE.toString()));
			}
			if(old.get("dvd.constant.verify") == null){
				LOG.debug("Verification option is not set, default is 'do not verify'");
				values.add(new ValueImpl("dvd.constant.verify", Boolean.FALSE.toString()));
			}
			if (old.get("capacity") == null){
				// 4L << 30 = 4 × 1,073,741,824 = 4,294,967,296 bytes, stored below as a decimal
				// string.
				long cap = 4L << 30;
				LOG.debug("DVD Capacity is not set, using default size: {}B", cap);
				values.add(new ValueImpl("capacity", ""+cap));
			}
			return new PropertyImpl("DVD Config", values);
		}else{
			LOG.error("cdrecord and/or mkisofs was not found. Hoppla cannot start the burning process without them.");
			throw new DVDDeviceNotFoundException("Please install cdrecord and mkisofs in order to use a DVD Device");
		}
	}

	/**
	 * A null or empty directory yields the bare command. For example, directory "/usr/bin" and
	 * command "cdrecord" give "/usr/bin/cdrecord" where the separator is "/".
	 */
	private String buildCommand(Service s){
		String command = "";
		if (s.getDirectory() == null || s.getDirectory().equals("")){
			command = s.getCommand();
		}else{
			command = s.getDirectory()+File.separator+s.getCommand();
		}
		System.out.println("Command: "+command);
		return command;
	}

}
