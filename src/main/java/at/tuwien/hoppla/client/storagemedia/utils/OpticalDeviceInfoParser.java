package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.discovery.ServiceCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for cdrecord functionality needed to resolve the path and code of an optical drive
 */
public class OpticalDeviceInfoParser {

	private static final Logger LOG = LoggerFactory.getLogger(OpticalDeviceInfoParser.class);

	private String pathCmd [];
	private String codeCmd [];


	/**
	 * Constructor for the OpticalDeviceInfoParser using the default cdrecord commands
	 */
	public OpticalDeviceInfoParser(){
		// Passing null selects the fixed default commands instead of a discovered cdrecord.
		this(null);
	}

	/**
	 * Constructor for the OpticalDeviceInfoParser
	 * @param col the ServiceCollection that contains a cdrecord executable
	 */
	public OpticalDeviceInfoParser (ServiceCollection col){
		// Supported platforms are chosen by prefix of the lower-cased os.name: "win", "linux" or
		// "mac".
		final String os = System.getProperty("os.name").toLowerCase();
		String cdrec = null;
		boolean osFound = false;
		// Each command array holds the executable and one argument, which is passed to
		// Runtime.exec.
		codeCmd = new String[2];
		pathCmd = new String[2];

		// get command
		if (col != null){
			// If several services match, the last one found wins.
			for (Service s : col){
				if(s.getCommand().toLowerCase().startsWith("cdrecord")){
					cdrec = (s.getDirectory()+File.separator+s.getCommand());
				}
			}
		}

		if(os.startsWith("win")){
			osFound = true;
			// Without a collection on Windows only the code command is set; the path command
			// entries stay null.
			if (col == null){
				codeCmd[0] = "tools/windows/cdrecord.exe";
				codeCmd[1] ="-scanbus";
			}else{
				codeCmd[0] = cdrec;
				codeCmd[1] = "-scanbus";
				pathCmd[0] = cdrec;
				pathCmd[1] = "-scanbus";
			}
		}if(os.startsWith("linux")){
			osFound = true;
			if (col == null){
				pathCmd[0] = "cdrecord";
				pathCmd[1] = "--devices";
				codeCmd[0] = "cdrecord";
				codeCmd[1] ="--scanbus";
			}else{
				// Only a single leading separator is stripped from the discovered command.
				if (cdrec.startsWith(File.separator)){
					cdrec = cdrec.substring(1);
				}
				pathCmd[0] = cdrec;
				pathCmd[1] = "--devices";
				codeCmd[0] = cdrec;
				codeCmd[1] = "--scanbus";
			}
		}if (os.startsWith("mac")){
			osFound =true;
		}
		if (!osFound){
			LOG.error("OS {} is not supported", os);
		}
	}

	/**
	 * Returns the path for the DVD device
	 * @return the path of the DVD device or null if the device is not installed
	 */
	public String getDVDDevicePath() {
		if (pathCmd != null){
			return getDevicePath("dvd");
		}else{
			return null;
		}
	}

	/**
	 * Returns the code for the DVD device
	 * @return the code of the DVD device or null if the device is not installed
	 */
	public String getDVDDeviceCode() {
		// Any drive with these writable DVD types in its line qualifies, but lines containing
		// "dvd-rom" are skipped.
		return getDeviceCode("dvdram", "dvd+-rw", "dvd-r", "dvd-rw");
	}

	/**
	 * Returns the path for the CD device
	 * @return the path of the CD device or null if the device is not installed
	 */
	public String getCDDevicePath(){
		// A DVD drive is preferred; a CD drive is only looked for when no DVD drive is found.
		String result = getDevicePath("dvd");
		if (result == null){
			result = getDevicePath("cd");
		}
		return result;
	}

	/**
	 * Returns the code for the CD device
	 * @return the code of the CD device or null if the device is not installed
	 */
	public String getCDDeviceCode(){
		// Writable DVD drives are tried first, then CD-R or CD-RW drives.
		String result = getDeviceCode("dvdram", "dvd+-rw", "dvd-r", "dvd-rw");
		if (result == null){
			result = getDeviceCode("cd-r", "cd-rw");
		}
		return result;
	}

	/**
	 * Used only for logging; each part gets a leading space, for example " cdrecord --scanbus".
	 */
	private String getCommand(String[] cmd){
		String command = "";
		for (String s : cmd){
			command = command + " ";
			command = command + s;
		}
		return command;
	}

	private void release(Process p){
		if (p == null){
			return;
		}
		try {
			p.getInputStream().close();
			p.getOutputStream().close();
			p.getErrorStream().close();
		} catch (IOException e) {
			LOG.debug("Could not close process streams", e);
		}
		p.destroy();
	}

	private String getDeviceCode(String... devices){
		Runtime run = Runtime.getRuntime();
		// Runtime.exec(String[]) is used instead of Runtime.exec(String)
		// to avoid white spaces in the path to be parsed wrongly
	    Process p = null;
		if (codeCmd[0] == null){
			return null;
		}
		try {
			LOG.info("Excecuting command: {}", getCommand(codeCmd));
			p = run.exec(codeCmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String output = "";
			String line = reader.readLine();
			ArrayList<String> codes = new ArrayList<String>();
			while (line != null){
				output  = output + line + "\n";
				// Candidate lines start with a tab and do not end with '*'.
				if(line.startsWith("\t")&&!line.endsWith("*")){
					codes.add(line);
				}
				line = reader.readLine();
			}
			// A single candidate is returned without checking its device type.
			if(codes.size()==1){
				// The code is the five characters after the leading tab: for a line "\t0,1,0 ...",
				// this gives "0,1,0".
				final String code = codes.get(0).substring(1,6);
				LOG.info("Found device code: {}", code);
				return code;
			}else{
				LOG.info("Found {} potential codes", codes.size());
				for (String s : codes){
					boolean containsOne = false;
					LOG.debug("Examining: {}", s.substring(1));
					for (String d : devices) {
						if (s.toLowerCase().indexOf(d) != -1
								&& s.toLowerCase().indexOf("dvd-rom") == -1) {
							LOG.info("It seems to be a match");
							containsOne = true;
							break;
						}
					}
					// The first matching candidate is returned, not the best one.
					if (containsOne){
						final String code = s.substring(1, 6);
						LOG.info("Found code: {}", code);
						return code;
					}
				}
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			release(p);
		}
	}

	private String getDevicePath(String device){
		Runtime run = Runtime.getRuntime();
		// Runtime.exec(String[]) is used instead of Runtime.exec(String)
		// to avoid white spaces in the path to be parsed wrongly
	    Process p = null;
		if (pathCmd[0] == null){
			return null;
		}
		try {
			LOG.info("Excecuting command: {}", getCommand(pathCmd));
			p = run.exec(pathCmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String output = "";
			String line = reader.readLine();
			int devs = 0;
			// The device count is read from the first output line only.
			if (line != null){
				int index = line.indexOf('(');
				if (index != -1){
					try{
						// The two increments take the single character right after the first '(':
						// for "(2 ...", devs is 2. Only one digit is read.
						devs = Integer.parseInt(line.substring(++index, ++index));
					}catch (NumberFormatException e){
						LOG.warn("An error occurred while parsing for the device path");
					}
				}
			}
			// A count of zero, a missing '(' or an unparsable digit all end the search with null.
			if (devs == 0){
				LOG.warn("No optical devices found");
				return null;
			}
			LOG.debug("Found {} potential device(s), parsing...", devs);
			ArrayList<String> devices = new ArrayList<String>();
			// The first line is examined again here, so it is also kept if it starts with a space.
			while (line != null){
				output = output+line+"\n";
				if(line.startsWith(" ")){
					devices.add(line);
				}
				line = reader.readLine();
			}
			String result = null;
			for (String s : devices){
				if (s.toLowerCase().indexOf(device)!=-1){
					// The path starts at offset 9 of the device line and runs up to the next
					// single quote.
					result = s.substring(9);
					result = result.substring(0, result.indexOf('\''));
					LOG.info("Found a {} device under '{}'", device, result);
					break;
				}
			}
			if (result == null){
				LOG.warn("Hoppla did not find any optical devices");
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			release(p);
		}
	}
}
