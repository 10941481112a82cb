/*
 * Minimal serializable club record, parsed from one line of a list download, classified by its
 * number, and ordered by number with club 0 first.
 */
package de.fenvarex;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinClub implements Serializable,
		Comparable<MinClub> {
	private static final long serialVersionUID = 1L;
	public enum Mitgliedschaftstyp {
		Erstmitglied,
		Zweitmitglied,
		Ehrenmitglied,
		Anderes;
		/**
		 * Case-insensitive, so "E" also gives Ehrenmitglied; "n" and any unknown code give
		 * Anderes.
		 */
		public static Mitgliedschaftstyp getByString(String s) {
			switch (s.toLowerCase()) {
			case "1": return Erstmitglied;	
			case "2": return Zweitmitglied;
			case "e": return Ehrenmitglied;
			case "n": 
			default:
				return Anderes;
			}
		}
		/**
		 * Sort rank: first member 0, second member 1, honorary member 2, other 3.
		 */
		public int getSortVal() {
			switch (this) {
			case Anderes: return 3;
			case Ehrenmitglied: return 2;
			case Erstmitglied: return 0;
			case Zweitmitglied: return 1;
			}
			// Never reached, is here for compiler
			return 0;
		}
	}
	public enum ClubType {
		DBV,
		Regionalverband,
		Club,
		Reiseveranstalter,
		Testclub;
		
		/**
		 * The order of the checks matters: 4242 is tested before the range check, e.g. -3 gives
		 * Regionalverband, 15 gives Club and 20001 gives Reiseveranstalter.
		 */
		public static ClubType getByClubnr(int Nr) {
			if (Nr < 0)
				return Regionalverband;
			else if (Nr == 0 )
				return DBV;
			else if (Nr == 4242)
				return Testclub;
			else if (Nr > 20000)
				return Reiseveranstalter;
			else
				return Club;
		}
	}
	public int Nr;
	public int Verband;
	public String Name = "";
	public String Stadt = "";
	public String Abkuerzung = "";
	
	/**
	 * Expects, from the start of the line, CLUB, two signed integers, two quoted fields that
	 * cannot contain quotes, then the rest of the line as the abbreviation.
	 */
	private static Pattern downloadPattern = Pattern.compile("^CLUB (\\-?\\d+) (\\-?\\d+) \"([^\"]*)\" \"([^\"]*)\" ([^\r\n]*)");
	
	public MinClub() {}
	
	public static MinClub getByListDownload(String s)
	{
		MinClub ret = new MinClub();
		Matcher m = downloadPattern.matcher(s);
		// A line that does not match yields null, not an exception.
		if (!m.find()) {
			return null;
		}
		ret.Nr = Integer.parseInt(m.group(1));
		ret.Verband = Integer.parseInt(m.group(2));
		ret.Name = DBVClient.unstringify(m.group(3));
		ret.Stadt = DBVClient.unstringify(m.group(4));
		ret.Abkuerzung = DBVClient.unstringify(m.group(5));
		
			
		return ret;
	}
	public ClubType getClubType() 
	{
		return ClubType.getByClubnr(Nr);
	}
	@Override
	public int compareTo(MinClub other) {
		// Club 0 sorts before every other club; otherwise clubs sort by ascending number, e.g. 5
		// against 12 gives -7.
		if (Nr == 0) {
			return -1;
		} else if (other.Nr == 0) {
			return 1;
		} else return Nr - other.Nr;
	}
	/**
	 * Non-static inner class, so each instance needs an enclosing MinClub; it adds the membership
	 * type to the member data.
	 */
	public class ClubMember extends MinMember {
		public Mitgliedschaftstyp typ;
	}
}
