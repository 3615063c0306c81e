package at.tuwien.hoppla.client.clientgui.view;

/**
 * Metadata value of collection
 * <p>
 * 
 * How the value is rendered if not in filter mode see
 *  {@link FilterListCellRenderer}
 */
public abstract class FilterItem implements Comparable<String>{
	/**
	 * Occurrence count. This must be set before toStringAndNumber is called or the item is
	 * rendered, because both dereference it.
	 */
	protected Long number;
	protected CollectionAttributes attribute;
	/**
	 * When the count is 0, this flag replaces enabled in the renderer.
	 */
	protected boolean enabledWhenNull=true;
	protected boolean enabled=true;
	protected boolean selected=true;

	/**
	 * @return true if it could be selected when there are no occurrences
	 */
	public boolean isEnabledWhenNull() {
		return enabledWhenNull;
	}
	
	/**
	 * @param enabledWhenNull
	 */
	public void setEnabledWhenNull(boolean enabledWhenNull) {
		this.enabledWhenNull = enabledWhenNull;
	}
	
	/**
	 * @return true if it is selected (positive filtering)
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return true if it could be selected
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return The collection attribute belonging to this filter item
	 */
	public CollectionAttributes getAttribute() {
		return attribute;
	}

	public void setAttribute(CollectionAttributes attribute) {
		this.attribute = attribute;
	}

	public abstract String toString();	
	
	/**
	 * @param o
	 * @return true if metadata of current object is filtered by object o
	 */
	public abstract boolean isInFilter(Object o);
	
	/**
	 * @param n number of occurrences of this filter
	 */
	public void setNumber(long n) {
		number = n;
	}
	/**
	 * @return number of occurrences of this filter
	 */
	public Long getNumber() {
		return number;
	}
	
	/**
	 * @return string of the filter item and number of occurrences
	 */
	public String toStringAndNumber() {
		// This throws if number is null. For example, label "pdf" with number 3 gives "pdf (3)".
		return toString()+ " (" + number.toString()+ ")";
	}

	/**
	 * Equality is by display text, so items of different subclasses with the same text are equal.
	 * Passing null throws.
	 */
	public boolean equals(Object i) {
		if(this.toString().equals(i.toString()))
			return true;
		else
			return false;
	}
	
	/**
	 * This compares the display text against a plain string, not against another item.
	 */
	public int compareTo(String o) {
		return this.toString().compareTo(o);
	}
	
}
