package at.tuwien.hoppla.client.storagemedia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A utility class implementing the opening and closing of an optical drive
 *
 */
public class OpticalDriveEjector {

	private String cmd;
	private String code;

	/**
	 * Constructor
	 * @param cdrecord the cdrecord executable
	 * @param code the optical drive's code
	 */
	public OpticalDriveEjector(String cdrecord, String code){
		// Both values are stored as given and passed to cdrecord as "dev=<code>".
		cmd = cdrecord;
		this.code = code;
	}

	/**
	 * Opens the drive tray
	 * @return true iff the ejection was successful
	 */
	public boolean ejectDrive(){
		Runtime run = Runtime.getRuntime();
		boolean isEjected = false;
		// Runtime.exec(String[]) is used instead of Runtime.exec(String)
		// to avoid white spaces in the path to be parsed wrongly
	    Process p;
		try {
			// Each value is a separate argument, so spaces in the executable path need no quoting.
			p = run.exec(new String[]{cmd, "dev=" + code, "-eject"});
			// Only the error stream is read; the result depends on the messages found there.
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String output = "";
			String line = reader.readLine();
			while (line != null){
				output  = output + line + "\n";
				line = reader.readLine();
			}
			// Any output without "Cannot open SCSI driver!" counts as ejected, including empty
			// output.
			if(this.checkEjectResponse(output)){
				isEjected = true;
			}
			return isEjected;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Closes the drive's tray
	 * @return true iff the tray is closed properly
	 */
	public boolean loadDisk(){
		Runtime run = Runtime.getRuntime();
		// Starts as true and is cleared only when a known failure message appears or execution
		// fails.
		boolean isLoaded = true;
		// Runtime.exec(String[]) is used instead of Runtime.exec(String)
		// to avoid white spaces in the path to be parsed wrongly
	    Process p;
		try {
			p = run.exec(new String[]{cmd, "dev=" + code, "-load"});
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String output = "";
			String line = reader.readLine();
			while (line != null){
				output  = output + line + "\n";
				line = reader.readLine();
			}
			if(this.checkLoadResponse(output)){
				isLoaded = false;
			}
		} catch (IOException e) {
			isLoaded = false;
		}
		return isLoaded;
	}

	/**
	 * Opens the drive, waits and tries to load a disc
	 * @param wait waiting time [ms] between ejection and loading
	 * @return true iff a disc was loaded properly
	 */
	public boolean insertDisk(long wait) {
		// The result of the eject is ignored; loading is attempted anyway.
		ejectDrive();
		// A negative wait skips the pause. An interrupt ends the pause early and loading proceeds.
		if (wait > -1){
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {}
		}
		return loadDisk();
	}

	private boolean checkLoadResponse(String output){
		// Any one of these three messages means the load failed.
		return output.contains("No disk / Wrong disk") || output.contains("Cannot load media") || output.contains("Unknown error");
	}

	private boolean checkEjectResponse(String output) {
		return !output.contains("Cannot open SCSI driver!");
	}

}
