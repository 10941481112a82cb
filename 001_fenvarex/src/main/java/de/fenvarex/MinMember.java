/*
 * Keeps a member's DBV number, a display name or its parts, gender and first club number. getName
 * returns the stored name if one is set and otherwise builds one from the parts, and getFirstClub
 * looks the club number up through DBVClient.
 */
package de.fenvarex;

public class MinMember {
	protected String name = null;
	protected String dbvnr = "0";
	protected String titel = "", firstname = "", middlename = "", lastname ="", geschlecht = "";
	
	protected Integer firstClub;
	
	public String getSex() {
		return this.geschlecht;
	}
	
	public String getTitle() {
		return this.titel;
	}
	
	public String getFirstname() {
		return this.firstname;
	}
	
	public String getMiddlename() {
		return this.middlename;
	}
	
	public String getLastname() {
		return this.lastname;
	}
	
	public void setSex( String g ) {
		this.geschlecht = g;
	}
	
	public MinMember() {}
	public MinMember( String dbv, String na, Integer fClub ) {
		name = na;
		dbvnr = dbv;
		firstClub = fClub;
	}
	/**
	 * The name-part setters trim their input, so a null argument throws NullPointerException.
	 */
	public void setTitle( String n ) {
		titel = n.trim();
	}
	public void setFirstname( String n ) {
		firstname = n.trim();
	}
	public void setLastname( String n ) {
		lastname = n.trim();
	}
	public void setMiddlename( String n ) {
		middlename = n.trim();
	}
	public void setName( String n ) {
		name = n;
	}
	
	public void setFirstClub( Integer c ) {
		firstClub = c;
	}
	
	public void setDBVNr( String s ) {
		dbvnr = s;
	}
	
	public String getDBVNr() {
		return dbvnr;
	}
	
	/**
	 * Example: with name null, geschlecht "f", titel "Dr.", first "A", middle "" and last "B", the
	 * result is "Frau Dr. A B". Any gender other than "m" or "f" adds no salutation.
	 */
	public String getName() {
		return name != null ? name : (
						(geschlecht.equals( "m" ) ? "Herr " : (geschlecht.equals( "f" ) ? "Frau " : ""))
						+ (titel.length() > 0 ? titel + " " : "")
						+ firstname + " "
						+ (middlename.length() > 0 ? middlename + " " : "")
						+ lastname
				);
	}
	
	public Integer getFirstClubNr() {
		return firstClub;
	}
	
	public MinClub getFirstClub() {
		if( firstClub == null )
			return null;
		return DBVClient.getSavedClub(getFirstClubNr());
	}
}
