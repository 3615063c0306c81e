package at.tuwien.hoppla.client.event;

/**
 * Class that wraps up the event. The event follows the 
 * generic programming approach to make it convenient to send whatever we want.
 */
public class Event<T> {

	/**
	 * Set only by a constructor and never reassigned; the no-argument form leaves it null.
	 */
	private T data;
	
	public Event(){
		this.data = null;
	}
	
	public Event(T data){
		this.data = data;
	}

	
	public T getData() {
		return data;
	}
}
