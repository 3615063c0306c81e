package at.tuwien.hoppla.client.event;

/**
 * Callback with one flag: the caller reports whether the call succeeded.
 */
public interface Call {
	
	/**
	 * method which a callable object will call when 
	 * a call is finished.
	 * @param success
	 */
	void back(boolean success);
}
