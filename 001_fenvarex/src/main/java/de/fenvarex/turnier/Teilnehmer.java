/*
 * Holds one participant's name, DBV number, CP value, guest flag and name-display flag, with
 * getters and setters. The constructors that take a number, and setDBVNr, pass it through
 * checkDBVNr, so a null or empty number is stored as "0".
 */
package de.fenvarex.turnier;

import java.io.Serializable;

public class Teilnehmer implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String Name = "";
  protected String DBV_Nr = "0";
	protected String CP = "0";
	protected boolean Guest = false;
	protected boolean showName = true;

	public Teilnehmer() {
	};

	public Teilnehmer(String DBVNr) {
		this.DBV_Nr = DBVNr;
		checkDBVNr();
	}

	/**
	 * name, dbv and cp must be non-null because trim is called on each; here CP is stored trimmed,
	 * while setCP stores it as given.
	 */
	public Teilnehmer(String name, String dbv, String cp) {
		this.Name = name.trim();
		this.DBV_Nr = dbv.trim();
		this.CP = cp.trim();
		checkDBVNr();
	}

	public Teilnehmer(String name, String dbv, boolean gast) {
		this.Name = name.trim();
		this.DBV_Nr = dbv.trim();
		this.Guest = gast;
		checkDBVNr();
	}

	protected void checkDBVNr() {
		if (DBV_Nr == null || (DBV_Nr.equals("")))
			DBV_Nr = "0";
	}

	/**
	 * True only when the number is "" or "0" and the name is empty; a name alone or a real number
	 * alone makes it non-empty. Name must be non-null.
	 */
	public boolean isEmpty() {
		return ((!DBV_Nr.equals("") && !DBV_Nr.equals("0")) || !Name.equals("")) ? false : true;
	}


	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getDBVNr() {
		return DBV_Nr;
	}

	public void setDBVNr(String dbvNr) {
		this.DBV_Nr = dbvNr;
		checkDBVNr();
	}
	
	public String getCP() {
		return CP;
	}
	
	public void setCP(String cp) {
		this.CP = cp;
	}

	public boolean isGuest() {
		return Guest;
	}

	public void setGuest(boolean guest) {
		this.Guest = guest;
	}

	public boolean showName() {
		return showName;
	}

	public void setShowName(boolean show) {
		this.showName = show;
	}

}
