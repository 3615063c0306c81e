package at.tuwien.hoppla.client.storagemedia.utils;

/**
 * Signals that no usable DVD device or the tools needed to burn a DVD could be found.
 */
public class DVDDeviceNotFoundException extends Exception {

	/**
	 * Fixed serialization id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 7250406875066611831L;

	/**
	 * Constructs a default DVDDeviceNotFoundException
	 */
	public DVDDeviceNotFoundException(){
	}

	/**
	 * Constructs an DVDDeviceNotFoundException  with a detailed String
	 * containing a possible solution or best practice description.
	 * @param msg User readable help message
	 */
	public DVDDeviceNotFoundException(String msg){
		// The message is meant to be shown to the user as a hint for solving the problem.
		super(msg);
	}
}
