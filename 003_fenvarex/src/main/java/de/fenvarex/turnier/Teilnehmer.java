/*
 * Holds one tournament participant: a name, a numeric DBV_Nr, an international player number
 * string, a CP string and guest and show-name flags. A combined number string is split by
 * setPlayerNrStr into the numeric part and the international part, and the international number is
 * normalised so that null and "0" are stored and read as empty. isEmpty treats a participant with
 * no numbers and no name as blank.
 */
package de.fenvarex.turnier;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Teilnehmer implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String Name = "";
	protected String CP = "0";
	protected String international_player_nr = "";
	protected int DBV_Nr = 0;

	protected boolean Guest = false;

	protected boolean showName = true;

	/**
	 * Optional leading digits, then optionally "#" and letters, digits, underscores or hyphens:
	 * "12345#AB-7" gives groups "12345" and "AB-7", while "#AB" leaves group 1 empty.
	 */
	protected static Pattern DBVPATTERN = Pattern.compile("([\\d]*)(?:#([\\-\\w]*))?");

	public Teilnehmer() { }
	public Teilnehmer(String strDBV) { setPlayerNrStr(strDBV); }
	/**
	 * Name and CP are trimmed, so a null argument throws NullPointerException.
	 */
	public Teilnehmer(String strName, String strDBV, String strCP) {
		Name = strName.trim();
		setPlayerNrStr(strDBV);
		CP = strCP.trim();
	}
	public Teilnehmer(String strName, int iDBV, String strIntPlNr, String strCP) {
		Name = strName.trim();
		DBV_Nr = iDBV;
		setInternational_player_nr(strIntPlNr.trim());
		CP = strCP.trim();
	}
	public Teilnehmer(String strName, String strDBV, boolean isGuest) {
		Name = strName.trim();
		Guest = isGuest;
		setPlayerNrStr(strDBV);
	}
	public Teilnehmer(String strName, int iDBV, String strIntPlNr, boolean isGuest) {
		Name = strName.trim();
		Guest = isGuest;
		DBV_Nr = iDBV;
		setInternational_player_nr(strIntPlNr.trim());
	}

	/**
	 * CP and the flags are ignored, so a guest with only a CP still counts as empty.
	 */
	public boolean isEmpty() {
		if (DBV_Nr == 0 && international_player_nr.isEmpty() && Name.equals(""))
			return true;
		return false;
	}

	public String getName() {
		return Name;
	}

	public void setName(String strName) {
		Name = strName;
	}

	public void setPlayerNrStr(String strName) {
		// The pattern can match the empty string, so find always succeeds at the start; an input
		// like "abc" sets DBV_Nr to 0 and the international number to empty. More digits than an
		// int holds make parseInt throw NumberFormatException.
		Matcher m = DBVPATTERN.matcher(strName.trim());
		if (m.find()) {
			DBV_Nr = (m.group(1).length() == 0 ? 0 : Integer.parseInt(m.group(1)));
			// Group 2 is null when there is no "#", and the setter maps that to an empty string.
			setInternational_player_nr(m.group(2));
		}
	}

	public int getDBVNr() {
		return DBV_Nr;
	}

	public void setDBVNr(int iDBVNr) {
		DBV_Nr = iDBVNr;
	}

	public String getCP() {
		return CP;
	}

	public void setCP(String strCP) {
		CP = strCP;
	}

	public boolean isGuest() {
		return Guest;
	}

	public void setGuest(boolean guest) {
		Guest = guest;
	}

	public boolean showName() {
		return showName;
	}

	public void setShowName(boolean show) {
		this.showName = show;
	}

	public String getInternational_player_nr() {
		// Repeats the setter's rule so a "0" written straight into the protected field still reads
		// as empty.
		return international_player_nr.equals("0") ? "" : international_player_nr;
	}

	public void setInternational_player_nr(String international_player_nr) {
		this.international_player_nr = (null == international_player_nr ? "" : international_player_nr.trim());
		if (this.international_player_nr.equals("0")) {
			this.international_player_nr = "";
		}
	}
}
