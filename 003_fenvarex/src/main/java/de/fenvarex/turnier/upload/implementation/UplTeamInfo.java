/*
 * Holds one team's entry data for a class (start number, country, NPC and coach with their codes,
 * team name, password) and writes it as a "TEA" upload line. The setters only store values and
 * register nothing with the class, and getCSV returns an empty string.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.ICountry;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITeamInfo;

public class UplTeamInfo implements ITeamInfo {
	
	private int StartNr;
	/**
	 * setLand replaces null with ICountry.empty(), so Land is never null and getUploadString can
	 * call getUplVal.
	 */
	private ICountry Land = ICountry.empty();
	private String NPC = "";
	private String NPC_EBLCode = "";
	private String Teamname = "";
	private String Passwort = "";
	private String Coach = "";
	private String Coach_EBLCode = "";
	private IKlasse parentcl;

	@Override
	public String getCSV() { return "";}
	
	public UplTeamInfo(IKlasse k, int stNr) {
		StartNr = stNr;
		parentcl = k;
	}
	
    @Override
    public ICountry getLand() {
		return Land;
	}
	
    @Override
	public void setLand(ICountry l) {
    	// bettet den null-Fall weg
		Land = l == null ? ICountry.empty() : l;
	}
	
    @Override
	public int getStNr() {
		return StartNr;
	}
	
    @Override
	public void setNPC(String name, String EBLCode) {
		NPC = name;
		NPC_EBLCode = EBLCode;
	}
	
    @Override
	public String getNPC() {
		return NPC;
	}
	
    @Override
	public String getNPCEBL() {
		return NPC_EBLCode;
	}

    @Override
	public void setCoach(String name, String EBLCode) {
		Coach = name;
		Coach_EBLCode = EBLCode;
	}

    @Override
	public String getCoach() {
		return Coach;
	}

    @Override
	public String getCoachEBL() {
		return Coach_EBLCode;
	}
		
    @Override
	public void setTeamname(String s) {
		Teamname = s;
	}
	
    @Override
	public String getTeamname() {
		return Teamname;
	}
	
    @Override
	public void setPassword(String s) {
		Passwort = s;
	}
	
    @Override
	public String getPw() {
		return Passwort;
	}
	
    @Override
	public long getKlassenID() {
		// Requires a non-null parent class, and so do getKlassenNr and getUploadString.
		return parentcl.getID();
	}
    
    @Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}
    
	@Override
	public String getUploadString() {
		// Only the team name goes through stringifyHTML. NPC, coach and password are put in double
		// quotes as given, and both codes are written unquoted.
		return "TEA " + parentcl.getID() + " " + StartNr + " \"" + DBVUploadClient.stringifyHTML(Teamname) + "\" " + Land.getUplVal() + 
				" \"" + NPC + "\" " + NPC_EBLCode + " \"" + Coach + "\" " + Coach_EBLCode + " \"" + Passwort + "\"";
	}
	
	@Override
	public IKlasse getKlasse() {
		return parentcl;
	}
}
