/*
 * Holds a team's registration data for a class and start number; it is read from a TEA download
 * line and written back as a TEA upload line.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeamInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long Klasse=0;
	public int StartNr;
	public int Land;
	public String NPC="";
	public String Teamname="";
	public String Passwort="";
	public String NPC_EBLCode="";
	public String Coach="";
	public String Coach_EBLCode="";
	
	/**
	 * Groups are class, start number, quoted team name, a possibly negative country number, quoted
	 * NPC, its code, quoted coach and its code; the input must match, because group() needs a
	 * successful find().
	 */
	protected static Pattern downloadPattern = Pattern.compile("^TEA (\\d+) (\\d+) \"([^\"]*)\" (\\-?\\d+) \"([^\"]*)\" (\\w+) \"([^\"]*)\" (\\w+)");
	static TeamInfo getByDownload(String s) {
		TeamInfo ret=new TeamInfo();
    	Matcher m=downloadPattern.matcher(s);
    	m.find();
		ret.Klasse=Long.parseLong(m.group(1));
		ret.StartNr=Integer.parseInt(m.group(2));
		ret.Teamname=m.group(3);
		ret.Land=Integer.parseInt(m.group(4));
		ret.NPC=m.group(5);
		ret.NPC_EBLCode=m.group(6);
		ret.Coach=m.group(7);
		ret.Coach_EBLCode=m.group(8);
		return ret;
	}
	
	public long Klasse() {
		return Klasse;
	}
 
	public String GetUploadString() {
		// Unlike the download layout, this appends the password as a final quoted field.
		return "TEA "+Klasse+" "+StartNr+" \""+Teamname+"\" "+Land+" \""+NPC+"\" "+NPC_EBLCode+" \""+Coach+"\" "+Coach_EBLCode+" \""+Passwort+"\"";
	}
	
	public void setKlasse(long KlID) {
		Klasse=KlID;
	}
}
