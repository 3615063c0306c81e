package at.tuwien.hoppla.client.clientgui.view.statistics;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.CollectionAttributes;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * util-class for statistics
 */
public class StatisticUtils {
	/**
	 * returns entries that occur most frequently based on flattened data for
	 * the given CollectionAttribute
	 * 
	 * @param attribute
	 * @param data
	 * @param n
	 * @return retVal
	 */
	public static List<Object> getMostFrequentKeys(CollectionAttributes attribute, Vector<CollectionNode> data, int n) {
		// retrieve n entries
		ArrayList<Object> retVal = new ArrayList<Object>();
		// Counts each non-null attribute value. Values that are equal by equals and hashCode share
		// one entry.
		HashMap<Object, Integer> list = new HashMap<Object, Integer>();

		for (CollectionNode node : data) {
			Object o = node.getAttribute(attribute);
			if (o != null) { // collect counts
				Integer num = 0;
				if (list.containsKey(o)) {
					num = list.get(o);
				}
				num++;
				list.put(o, num);
			}
		}

		// Each pass takes the key with the highest count and removes it, so the next pass finds
		// the runner-up. If there are fewer than n distinct values, fewer than n keys are
		// returned.
		for (int i = 0; i < n && !list.isEmpty(); i++) {
			// Any key seeds the scan. Because the comparison is strictly greater, ties go to
			// whichever key the map yields first.
			Object greatest = list.keySet().toArray()[0];
			for (Object k : list.keySet()) {
				int val = list.get(k);
				if (val > list.get(greatest)) {
					greatest = k;
				}
			}
			retVal.add(greatest);
			list.remove(greatest);
		}
		return retVal;
	}

	/**
	 * returns the n-1 largest values plus one entry summing up the others for
	 * finally showing up in statistics panel
	 * 
	 * @param data
	 * @param n
	 */
	public static HashMap<Object, Number> getReducedData(HashMap<Object, Number> data, int n) {
		HashMap<Object, Number> retVal = data;
		// A null map, an empty map, or a map with at most n entries comes back as the same
		// instance, not a copy.
		if (data != null && !data.isEmpty() && data.size() > n) {
			retVal = new HashMap<Object, Number>(n);
			int others = 0;
			// Example with n=3 and counts a:5 b:3 c:2 d:1, read in that order: a and b fill the
			// n-1 slots, c and d go to others, and the result is a:5, b:3 plus the miscellaneous
			// entry 3.
			for (Object dataKey : data.keySet()) {
				if (retVal.size() < n - 1) // take the first n-1 enries
				{
					retVal.put(dataKey, data.get(dataKey));
				} else {
					// search lowest val and compare
					Number val = data.get(dataKey);
					Object lowestKey = retVal.keySet().toArray()[0];
					for (Object k : retVal.keySet()) {
						// Values are compared and summed through intValue, so any fractional part
						// is dropped.
						if (retVal.get(k).intValue() < retVal.get(lowestKey).intValue()) {
							lowestKey = k;
						}
					}
					if (val.intValue() > retVal.get(lowestKey).intValue()) {
						others += retVal.get(lowestKey).intValue();
						retVal.remove(lowestKey);
						retVal.put(dataKey, val);
					} else {
						// number stays with "others"
						others += val.intValue();
					}
				}
			}
			retVal.put(LocaleUtil.getString("Statistics.Miscellaneous"), others);
		}
		return retVal;
	}
}
