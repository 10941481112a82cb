/*
 * Holds a tournament record plus a list of change entries, each pairing a class id, a round and a
 * timestamp. addUpdate skips entries equal to one already stored and then re-sorts the list by
 * timestamp ascending, so the newest change sits last. The hasUpdates overloads rely on that order
 * to tell whether anything changed after a given date, either for one class or for any class.
 */
package de.fenvarex.client;

import de.fenvarex.MinTur;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
 * Objekt eines Turniers inkl. der zu beachtenden Log-Eintrage
 */
public class WatchTur extends MinTur {

	private static final long serialVersionUID = 1L;

	private int AnzKlassen;

	static class UpdateInfo {
		long cls;
		int rnd;
		Date change;

		@Override
		public boolean equals(Object o) {
			// Two entries are equal only when class, round and timestamp all match; a null
			// timestamp on this object makes the compare throw.
			if (!(o instanceof UpdateInfo)) {
				return false;
			}
			UpdateInfo temp = (UpdateInfo) o;
			if (temp.cls == cls && temp.rnd == rnd
					&& change.compareTo(temp.change) == 0) {
				return true;
			}
			return false;
		}

	}

	private List<UpdateInfo> updates = new ArrayList<>();

	/**
	 * Bei gegebender 0 Klasse, werden alle Klassen beachtet.
	 */
	public boolean hasUpdates(long clsid, Date date) {
		// A class id of 0 means "any class" and delegates to the date-only check.
		if (clsid == 0) {
			// Alle Klassen
			return hasUpdates(date);
		} else {
			// Walks from the end, newest first, and the first entry for clsid decides. Example:
			// class 5 changed at 10:00 and 12:00, date 11:00: the 12:00 entry is found first and
			// gives true.
			int indx = updates.size() - 1;
			while (indx >= 0) {
				UpdateInfo cur = updates.get(indx);
				if (cur.cls == clsid) {
					if (cur.change.compareTo(date) > 0) {
						return true;
					} else {
						return false;
					}
				}
				indx--;
			}
		}
		return false;
	}

	/**
	 * Es wird nur die letzte Anderung beachtet.
	 */
	public boolean hasUpdates(Date date) {
		if (updates.size() == 0) {
			return false;
		}
		// Only the last, newest entry is compared; only a strictly later timestamp counts, so an
		// equal one gives false.
		if (updates.get(updates.size() - 1).change.compareTo(date) > 0) {
			return true;
		}
		return false;
	}

	private void sortUpdates() {
		updates.sort(new Comparator<UpdateInfo>() {
			@Override
			public int compare(UpdateInfo arg0, UpdateInfo arg1) {
				return arg0.change.compareTo(arg1.change);
			}
		});
	}

	/**
	 * Sorting after each add keeps the newest change last, which both hasUpdates methods depend
	 * on.
	 */
	void addUpdate(UpdateInfo ui) {
		if (!updates.contains(ui)) {
			updates.add(ui);
		}
		sortUpdates();
	}

	public void setAnzKlassen(int anzKlassen) {
		AnzKlassen = anzKlassen;
	}

	public int getAnzKlassen() {
		return AnzKlassen;
	}

}
