package at.tuwien.hoppla.client.utils;

/**
 * This class is a generic way to calculate the time it took
 * to run a process.
 * 
 *
 */
public class DurationMeter {

	private long start;
	private long finished;
	
	public DurationMeter(){
		start = System.currentTimeMillis();
	}
	
	public void finished(){
		finished = System.currentTimeMillis();
	}
	
	/**
	 * returns the number of milliseconds between the start and finished event
	 * @return
	 */
	public long getTime(){
		// Wall-clock difference; before finished() is called this is 0 minus start, a large
		// negative number.
		return finished-start;
	}
}
