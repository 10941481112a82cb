/*
 * Holds a pair or team number with its player names and team name, and joins the names for
 * display.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Paar oder Mannschaft, bestehend aus 2 (- x) Spieler(n)
 */
public class MicroTUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	public MicroTUnit(int pnr, String[] namen, String tn) {
		PNr = pnr;
		Namen = namen;
		Teamname = tn;
	}

	public int PNr;
	public String[] Namen;
	public String Teamname;

	/**
	 * Names pass through a HashSet, so duplicates merge and input order is not kept. Empty names
	 * are skipped, and the first delimiter is cut off. ["A","","A"] with ", " gives "A".
	 */
	public String getNamenString(String delimiter) {
		StringBuilder ret = new StringBuilder();
		for (String s : distinctNames()) {
			if (!s.equals("")) {
				ret.append(delimiter).append(s);
			}
		}
		return ret.length() == 0 ? "" : ret.substring(delimiter.length());
	}

	/**
	 * Namensliste ohne Duplikate
	 */
	private Set<String> distinctNames() {
		Set<String> singleList = new HashSet<String>();
		for (String n : this.Namen) {
			singleList.add(n);
		}
		return singleList;
	}
}
