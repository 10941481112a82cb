/*
 * Minimal member record holding a name, a DBV number kept as a string (default "0") and an
 * optional first-club number.
 */
package de.fenvarex;

public class MinMember {
	protected String name = "";
	protected String dbvnr = "0";
	protected Integer firstClub;
	public MinMember() {}
	public MinMember(String dbv, String na, Integer fClub) {
		name = na;
		dbvnr = dbv;
		firstClub = fClub;
	}
	public void setName(String n) {name = n;}
	public void setFirstClub(Integer c) {firstClub = c;}
	public void setDBVNr (String s) {dbvnr = s;}
	
	public String getDBVNr() {return dbvnr;}
	public String getName() {return name;}
	public Integer getFirstClubNr() {return firstClub;}
	/**
	 * Resolves the stored club number through DBVClient.getSavedClub; returns null when no first
	 * club is set.
	 */
	public MinClub getFirstClub() {
		if (firstClub == null)
			return null;
		else
			return DBVClient.getSavedClub(getFirstClubNr());
	}
}
