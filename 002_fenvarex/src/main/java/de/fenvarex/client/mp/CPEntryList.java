/*
 * Collects parsed CPEntry objects, sorts them newest first and groups them by the calendar year of
 * their end date. getYears and getForYear both walk the list in its current order, so after sort
 * the years come out descending and each year's entries keep the sorted order. getFullContent
 * merges both into one flat array.
 */
package de.fenvarex.client.mp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CPEntryList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CPEntry> entries;

	CPEntryList() {
		entries = new ArrayList<CPEntry>();
	}

	void add(CPEntry e) {
		entries.add(e);
	}

	void sort() {
		entries.sort(new Comparator<CPEntry>() {
			@Override
			public int compare(CPEntry arg0, CPEntry arg1) {
				// The arguments are swapped so that later end dates come first. On equal end
				// dates, a null begin sorts first, and then later begins come before earlier ones.
				int ret = arg1.getEnde().compareTo(arg0.getEnde());
				if (ret == 0) {
					return Comparator.nullsFirst(Comparator.<Date>reverseOrder()).compare(arg0.getBegin(), arg1.getBegin());
				}
				return ret;
			}
		});
	}

	public CPEntry[] getEntries() {
		return entries.toArray(new CPEntry[0]);
	}

	/**
	 * Liefert die komplette Liste, Jahreszahlen und CPEntries.
	 */
	public Object[] getFullContent() {
		// Each entry falls into exactly one end year, so years plus entries fill the array
		// exactly. Each Integer year is followed by that year's entries.
		Object[] ret = new Object[getYears().length + entries.size()];

		int[] years = getYears();
		int indx = 0;
		for (int y : years) {
			ret[indx] = y;
			indx++;
			for (CPEntry e : getForYear(y)) {
				ret[indx] = e;
				indx++;
			}
		}

		return ret;
	}

	public int[] getYears() {
		List<Integer> ret = new ArrayList<Integer>();
		for (CPEntry e : entries) {
			Calendar c = Calendar.getInstance();
			c.setTime(e.getEnde());
			// Years are kept in the order they first appear, without duplicates.
			if (!ret.contains(c.get(Calendar.YEAR))) {
				ret.add(c.get(Calendar.YEAR));
			}
		}
		int[] retarr = new int[ret.size()];
		for (int i = 0; i < ret.size(); i++) {
			retarr[i] = ret.get(i);
		}
		return retarr;
	}

	public CPEntry[] getForYear(int year) {
		List<CPEntry> ret = new ArrayList<CPEntry>();
		for (CPEntry e : entries) {
			Calendar c = Calendar.getInstance();
			c.setTime(e.getEnde());
			if (c.get(Calendar.YEAR) == year) {
				ret.add(e);
			}
		}
		return ret.toArray(new CPEntry[0]);
	}
}
