package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.event.Call;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that inquires the user if a switch of media/volume is needed.
 *
 */
public class StorageCall implements Call {

	private static final Logger LOG = LoggerFactory.getLogger(StorageCall.class);

	/**
	 * Stays false until the user answers through back.
	 */
	private boolean execute;
	private int media;

	/**
	 * Constructor
	 *
	 * @param size The size of data to be burned
	 * @param capacity The capacity of each medium
	 */
	public StorageCall(long size, long capacity) {
		// Throws IllegalArgumentException when size or capacity is not positive.
		calculateMedia(size, capacity);
		execute = false;
	}

	@Override
	public void back(boolean execute){
		this.execute = execute;
	}

	/**
	 * @return true iff the user confirms that he wants to use the specified number of
	 * storage media/volumes
	 */
	public boolean execute(){
		return execute;
	}

	/**
	 * Returns the number of media/um needed to store the data
	 *
	 * @return The number of storage media/um needed to store the data
	 */
	public int getMedia(){
		return media;
	}

	private void calculateMedia (long size, long capacity){
		if (size > 0 && capacity > 0){
			// Example: size 10 and capacity 4 give ceil(2.5) = 3, plus 1 = 4 media.
			double media = Math.ceil((double) size/capacity);
			++media; //always one more for the control/verification file
			LOG.debug("Hoppla will need {} media/um", (int)media);
			this.media = (int)media;
		}else{
			LOG.error("Size and/or capacity are less than or equal to 0");
			throw new IllegalArgumentException("Size and capacity have to be greater than 0");
		}
	}
}
