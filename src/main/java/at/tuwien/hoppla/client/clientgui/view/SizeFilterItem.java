/*
 * Represents a file-size filter value: either one exact size or a range from (inclusive) to to
 * (exclusive), where a null bound leaves that side open. isInFilter tests a Long and toString
 * renders text, both picking their case through the same order of checks. getRangeItems builds the
 * fixed list of range items from the ranges table.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.util.Objects;
import java.util.Vector;

/**
 * Metadata value of a collection: size
 * <p>
 * see {@link FilterItem}
 */
class SizeFilterItem extends FilterItem implements Comparable<String>{
	/**
	 * These are ascending bounds. getRangeItems uses each one as the to of one item and the from
	 * of the next.
	 */
	private static final Long ranges[]= {102400L, 512000L, 1048576L, 5242880L,
		10485760L, 104857600L, 524288000L, 1073741824L, 5368709120L, 10737418240L};

	private Long size;
	private Long from;
	private Long to;

	public Long getFrom() {
		return from;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	public Long getTo() {
		return to;
	}

	public void setTo(Long to) {
		this.to = to;
	}

	public SizeFilterItem(Long n) {
		size=n;
		from=null;
		to=null;
	}
	
	public String toString() {
		String retVal = new String();
		// This compares references, so it is true when both bounds are null, as left by the
		// constructor, which is exact-size mode.
		if(from==to)
			retVal = MiscUtils.getSizeAsString(size);
		else if(from==null)
			retVal = "< " + MiscUtils.getSizeAsString(to);
		else if(to==null)
			retVal = "> "+ MiscUtils.getSizeAsString(from);
		else if(to>from)
			retVal = MiscUtils.getSizeAsString(from)+" - "+ MiscUtils.getSizeAsString(to);
		else if(to<from)
			retVal = "< "+MiscUtils.getSizeAsString(to) + " and > "+ MiscUtils.getSizeAsString(from);
		return retVal;
	}
	
	public Long getSize() {
		return size;
	}
	
	public boolean isInFilter(Object o) {
		// o must be a Long. In the range cases, a null o would fail on unboxing. In exact mode,
		// null matches only a null size.
		Long l = (Long) o;
		boolean retVal=false;
		
		// to is exclusive and from inclusive. For example, from 102400 to 512000 matches 102400 up
		// to 511999.
		if(from==to)
			retVal= Objects.equals(l, size);
		else if(from==null)
			retVal= l < to;
		else if(to==null)
			retVal= l >= from;
		else if(to>from)
			retVal= from <= l && l < to;
		else if(to<from)
			retVal= l<to || l >= from;
		return retVal;
	}
	
	/**
	 * This builds ten range items, each starting at the previous bound, with a count
	 * of 0. The last item has no upper bound.
	 */
	public static Vector<FilterItem> getRangeItems(CollectionAttributes attr) {
		Vector<FilterItem> rangeList = new Vector<FilterItem>(); 
		
		Long fromValue=0L;
		for (int i=0;i<ranges.length;i++) {
			// size is set to the lower bound, so equals, which compares only size, tells range
			// items apart by their from value.
			SizeFilterItem item = new SizeFilterItem(fromValue);
			item.setFrom(fromValue);
			// Item i runs from the previous bound to ranges[i]; for example, i=1 covers 102400 up
			// to but excluding 512000. The final item starts at ranges[8] and has no upper bound.
			if(i == ranges.length-1)
				item.setTo(null);
			else
				item.setTo(ranges[i]);
			item.setNumber(0L);
			item.setAttribute(attr);
			rangeList.add(item);	
			fromValue=ranges[i];
		}
		
		return rangeList;
	}
	
	/**
	 * Only size is compared, and the argument is cast, so it must be a non-null SizeFilterItem.
	 */
	public boolean equals(Object i) {
		if(size==null)
			return ((SizeFilterItem)i).size==null;
		else
			if(this.size.equals(((SizeFilterItem)i).size))
				return true;
			else
				return false;
	}
}
