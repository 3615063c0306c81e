/*
 * Defines ten time periods measured from the current moment, used as filter choices. Each period
 * can tell whether a date falls inside it, after it or before it. compareToDate builds one
 * Calendar for the date and one for now, reduces both to the period's unit (day of year, week,
 * month, quarter or year) paired with a year, and compares them under the chosen Relations value.
 * The year-based constants delegate to compareYears with the current year shifted back by their
 * offset. toString gives a localized label for the first four periods and the bare year number for
 * the others.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Enumeration for dates (time period)
 * <ul>
 * <li>TODAY</li>
 * <li>THIS_WEEK</li>
 * <li>THIS_MONTH</li>
 * <li>THIS_QUARTER</li>
 * <li>THIS_YEAR</li> 
 * <li>ONE_YEAR_AGO</li>
 * <li>TWO_YEARS_AGO</li>
 * <li>THREE_YEARS_AGO</li>
 * <li>FOUR_YEARS_AGO</li>
 * <li>FIVE_YEARS_AGO</li>
 * </ul> 
 */
public enum DateRange {
	/**
	 * EQUAL holds when both year and day of year match now. GREATER and LESS compare the year
	 * first and look at the day of year only on a tie. So a date on day 5 of year Y+1, checked
	 * against now on day 100 of year Y, is GREATER even though 5 < 100.
	 */
	TODAY {

		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			boolean result = false;
			if(relation == Relations.EQUAL) {
				result = (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR)==c2.get(Calendar.DAY_OF_YEAR));				
			}else if (relation == Relations.GREATER) {
				result = (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR)));  
			}else if (relation == Relations.LESS) {
				result = (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR)));
			}
			return result;
		}

		@Override
		public String toString() {
			return LocaleUtil.getString("Filter.Today");
		}
		
	},
	THIS_WEEK {

		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			boolean result = false;
			// Weeks are paired with weekYear rather than Calendar.YEAR because WEEK_OF_YEAR can be
			// 1 in late December or 52 in early January. Without this, a late-December day
			// numbered week 1 would compare as earlier than week 50 of the same year.
			int y1 = weekYear(c1);
			int y2 = weekYear(c2);
			if(relation == Relations.EQUAL) {
				result = (y1 == y2 && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR));
			}else if (relation == Relations.GREATER) {
				result = (y1 > y2 || (y1 == y2 && c1.get(Calendar.WEEK_OF_YEAR) > c2.get(Calendar.WEEK_OF_YEAR)));  
			}else if (relation == Relations.LESS) {
				result = (y1 < y2 || (y1 == y2 && c1.get(Calendar.WEEK_OF_YEAR) < c2.get(Calendar.WEEK_OF_YEAR)));
			}
			return result;
		}

		@Override
		public String toString() {
			return LocaleUtil.getString("Filter.ThisWeek");
		}
		
	},
	THIS_MONTH {

		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			boolean result = false;
			if(relation == Relations.EQUAL) {
				result = (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH));
			}
			else if (relation == Relations.GREATER) {
				result = (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)));  
			}
			else if (relation == Relations.LESS) {
				result = (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)));
			}

			return result;
	
		}

		@Override
		public String toString() {
			return LocaleUtil.getString("Filter.ThisMonth");
		}
		
	},
    /**
     * The quarter of the date and of now are looked up in the table below, then compared after the
     * year, like the other periods.
     */
    THIS_QUARTER {
		
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();

			c1.setTime(date);
			// Calendar.MONTH is zero-based
			int [][] quarters = { {0, 1, 2},{3, 4, 5},{6, 7, 8},{9, 10, 11}};
			int c1Quarter = 0;
			int c2Quarter = 0;
		    for (int i = 0; i < quarters.length; i++) {
		        for (int j = 0; j < quarters[i].length; j++)    {
		            // The names are crossed: c1Quarter receives the quarter of now (c2), and
		            // c2Quarter receives the date's quarter (c1). The tests below therefore
		            // compare the date's quarter (c2Quarter) against now's (c1Quarter). For
		            // example, with the date in August (7) and now in March (2), c2Quarter is 2
		            // and c1Quarter is 0, so GREATER holds within the same year.
		            if (c2.get(Calendar.MONTH) == quarters[i][j]) {
		                c1Quarter = i;
		            }
		            if (c1.get(Calendar.MONTH) == quarters[i][j]) {
		                c2Quarter = i;
		            }
		        }
		    }
			boolean result = false;
			if(relation == Relations.EQUAL) {
				result = (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c2Quarter == c1Quarter);
			}
			else if (relation == Relations.GREATER) {
				result = (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c2Quarter > c1Quarter));  
			}
			else if (relation == Relations.LESS) {
				result = (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR) || (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c2Quarter < c1Quarter));
			}

			return result;
	
		}

		@Override
		public String toString() {
			return LocaleUtil.getString("Filter.ThisQuarter");
		}
    	
    },
	/**
	 * Only calendar years are compared. toString reads the year at call time, so the label follows
	 * the clock.
	 */
	THIS_YEAR {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR), relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		}
    	
    },
	/**
	 * The period is the current year minus one. If now is year Y, a date in Y-2 satisfies LESS and
	 * a date in Y satisfies GREATER.
	 */
	ONE_YEAR_AGO {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR)-1, relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-1);
		}
		
    },
	TWO_YEARS_AGO {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR)-2, relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-2);
		}
		
    },
	THREE_YEARS_AGO {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR)-3, relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-3);
		}
		
    },
	FOUR_YEARS_AGO {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR)-4, relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-4);
		}
		
    },
	FIVE_YEARS_AGO {
		@Override
		public boolean compareToDate(Date date, Relations relation) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date);
			return compareYears(c1.get(Calendar.YEAR),c2.get(Calendar.YEAR)-5, relation);
		}

		@Override
		public String toString() {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR)-5);
		}
		
    };
	
	/**
	 * enum for comparison
	 *
	 */
	public enum Relations {
		EQUAL {
			public String toString() {
				return "";
			}
		},
		GREATER {
			public String toString() {
				return " > ";
			}
		},
		LESS {
			public String toString() {
				return " < ";
			}
		}
	};
	
	/**
	 * Returns true when the date lies inside (EQUAL), after (GREATER) or before (LESS) this
	 * constant's period, as measured at the time of the call.
	 */
	public abstract boolean compareToDate(Date date, Relations relation);
	public abstract String toString();
	
	/**
	 * @param year1
	 * @param year2
	 * @param relation
	 * @return true if the relation is fullfilled 
	 */
	protected boolean compareYears(int year1, int year2, Relations relation) {
		// A null relation matches no branch and yields false, as it does in every compareToDate.
		boolean result = false;
		if (relation == Relations.EQUAL) {
			result = (year1 == year2);
		} else if (relation == Relations.GREATER) {
			result = (year1 > year2);
		} else if (relation == Relations.LESS) {
			result = (year1 < year2);
		}
		return result;
	}

	/**
	 * @param c calendar
	 * @return the year that the week of year of the given calendar belongs to
	 */
	private static int weekYear(Calendar c) {
		int year = c.get(Calendar.YEAR);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		// For example, a December 30 that the calendar places in week 1 belongs to the following
		// year's weeks, so year+1 is returned. A January 2 in week 52 belongs to the previous
		// year.
		if (c.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1) {
			return year + 1;
		}
		if (c.get(Calendar.MONTH) == Calendar.JANUARY && week >= 52) {
			return year - 1;
		}
		return year;
	}

}
