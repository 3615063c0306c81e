/*
 * Filter value for date attributes, holding either a single date or a DateRange together with a
 * relation. isInFilter checks a Date against the range through DateRange.compareToDate when a
 * range is set, and otherwise compares it with the stored date using the relation. getRangeItems
 * builds one range item for each DateRange constant. Equality looks only at the date, so all range
 * items, whose dates are null, compare equal to each other.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;

import java.util.Date;
import java.util.Vector;

class DateFilterItem extends FilterItem implements Comparable<String> {
	private Date date;
	private DateRange range;
	private DateRange.Relations relation;

	public DateRange.Relations getRelation() {
		return relation;
	}

	public void setRelation(DateRange.Relations relation) {
		this.relation = relation;
	}

	public DateRange getRange() {
		return range;
	}

	public void setRange(DateRange r) {
		range = r;
	}

	public Date getDate() {
		return date;
	}

	public DateFilterItem(Date d) {
		date = d;
		range = null;
		relation = DateRange.Relations.EQUAL;
	}

	@Override
	public String toString() {
		// The range text takes precedence over the date, and the date over the undefined label.
		String retVal = new String(LocaleUtil.getString("Filter.Undef"));
		if (date != null) {
			retVal = MiscUtils.getDateAsString(date);
		}
		if (range != null) {
			retVal = relation.toString() + range.toString();
		}
		return retVal;
	}

	@Override
	public boolean isInFilter(Object o) {
		Date d = (Date) o;
		boolean retVal = false;
		if (range != null) {
			retVal = range.compareToDate(d, relation);
		} else {
			// An item with neither a range nor a date matches nothing.
			if (date != null) {
				switch (relation) {
				case EQUAL:
					retVal = date.equals(d);
					break;
				case GREATER:
					// GREATER matches dates later than the stored one, and LESS matches earlier
					// ones; a tested date after the stored date passes GREATER.
					retVal = date.before(d);
					break;
				case LESS:
					retVal = date.after(d);
					break;
				default:
					break;
				}
			}
		}
		return retVal;
	}

	public static Vector<FilterItem> getRangeItems(CollectionAttributes attr) {
		Vector<FilterItem> rangeList = new Vector<FilterItem>();
		for (int i = 0; i < DateRange.values().length; i++) {
			DateFilterItem item = new DateFilterItem(null);
			item.setRange(DateRange.values()[i]);
			item.setNumber(0);
			item.setAttribute(attr);
			item.setRelation(DateRange.Relations.EQUAL);
			// the last range covers everything before it
			if (i == DateRange.values().length - 1) {
				item.setRelation(DateRange.Relations.LESS);
			}
			rangeList.add(item);

		}
		return rangeList;
	}

	@Override
	public boolean equals(Object i) {
		// Only the date is compared: two items with null dates are equal even if their ranges
		// differ.
		if (date == null) {
			return ((DateFilterItem) i).date == null;
		} else {
			if (date.equals(((DateFilterItem) i).date)) {
				return true;
			}
		}
		return false;
	}
}
