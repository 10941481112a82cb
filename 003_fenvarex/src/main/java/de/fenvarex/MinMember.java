/*
 * Holds a member's DBV number, first club number and name parts. getName builds a display name
 * from salutation, title and name parts unless an explicit name was set. The name setters trim
 * their input, and getFirstClub looks up the stored club number through DBVClient.getSavedClub.
 */
package de.fenvarex;

public class MinMember {
	protected String name = null;
	protected String titel = "";
	protected String firstname ="";
	protected String middlename  ="";
	protected String lastname ="";
	protected String geschlecht="";
	protected int dbvnr = 0;
	protected Integer firstClub;
	public String getSex(){
		return geschlecht;
	}
	public String getTitle(){
		return titel;
	}
	public String getFirstname() {
		return firstname;
	}
	public String getMiddlename() {
		return middlename;
	}
	public String getLastname() {
		return lastname;
	}
	public void setSex(String sex) {
		geschlecht = sex;
	}
	public MinMember(){
	}
	
	public MinMember(int dbv, String na, Integer fClub){
		name = na;
		dbvnr = dbv;
		firstClub = fClub;
	}
	/**
	 * Each of these four setters trims its argument, so a null argument throws
	 * NullPointerException.
	 */
	public void setTitle(String n){
		titel = n.trim();
	}
	public void setFirstname(String n){
		firstname = n.trim();
	}
	public void setLastname(String n){
		lastname = n.trim();
	}
	public void setMiddlename(String n){
		middlename = n.trim();
	}
	public void setName(String n){
		name = n;
	}
	public void setFirstClub(Integer c){
		firstClub = c;
	}
	public void setDBVNr(int s){
		dbvnr = s;
	}
	public int getDBVNr(){
		return dbvnr;
	}
	public String getName(){
		// An explicit name, set by the constructor or setName, wins over the composed one.
		// Example: sex "f", title "Dr.", first "X", no middle name and last "Y" give "Frau Dr. X
		// Y".
		if(name!=null){
			return name;
		}
		return (geschlecht.equals("m") ? "Herr " : 
			(geschlecht.equals("f") ? "Frau " : "")) + 
			(titel.length() > 0 ? titel+" " : "")+
			firstname+" "+
			(middlename.length() > 0 ? middlename+" " : "")+
			lastname;
	}
	public Integer getFirstClubNr(){
		return firstClub;
	}
	public MinClub getFirstClub(){
		// Without a club number no lookup is attempted.
		if(firstClub == null){
			return null;
		}
		return DBVClient.getSavedClub(getFirstClubNr());
	}
}
