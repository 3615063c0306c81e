/*
 * Wraps one string metadata value, where null stands for an undefined value shown with a localized
 * label, and matches values equal to it.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

/**
 * Metadata value of collection: String
 * <p>
 * see {@link FilterItem}
 */
class StringFilterItem extends FilterItem implements Comparable<String>{
	private String str;
	
	public StringFilterItem(String s) {
		str=s;
	}
	
	public String toString() {
		if(str==null)
			return LocaleUtil.getString("Filter.Undef");
		else
			return str;
	}
	
	public boolean isInFilter(Object o) {
		// A null value matches only null. Otherwise o must be a String or null, since it is cast.
		if(str==null)
			if(o==null)
				return true;
			else 
				return false;
		else
			return str.equals((String) o);
	}
	
	/**
	 * The argument is cast, so it must be a non-null StringFilterItem.
	 */
	public boolean equals(Object i) {
		if(str==null)
			return ((StringFilterItem)i).str==null;
		else
			if(this.str.equals(((StringFilterItem)i).str))
				return true;
			else
				return false;
	}	
}
