package at.tuwien.hoppla.client.clientgui.view;

/**
 * Enumerator for defining sort order.
 *
 */
public enum SortOrder {
	/**
	 * Upwards order.
	 */
    UP, 
    /**
     * Downwards order.
     */
    DOWN, 
    /**
     * Unsorted.
     */
    UNDEF 
}
