/*
 * Holds a club's number, parent number, name, city and short form, parsed from one "CLUB" line by
 * getByListDownload. ClubType classifies a club from its number or from a download character, and
 * Mitgliedschaftstyp gives ClubMember, an extension of MinMember, a membership type with a sort
 * rank.
 */
package de.fenvarex;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinClub implements Serializable, Comparable<MinClub> {
	private static final long serialVersionUID = 1L;
	public static enum ClubType {
		DBV				(	"0"),
		Regionalverband	(	"-"),
		Club			(	"+"),
		Reiseveranstalter(	"R"),
		Testclub		(	"T");
		
		/**
		 * The checks run in order, so any negative number is Regionalverband, 0 is DBV, exactly
		 * 4242 is Testclub and above 20000 is Reiseveranstalter. Everything else, such as 150 or
		 * 20000 itself, is Club.
		 */
		public static ClubType getByClubnr(int nr) {
			if( nr < 0 )
				return ClubType.Regionalverband;
			if( nr == 0 )
				return ClubType.DBV;
			if( nr == 4242 )
				return ClubType.Testclub;
			if( nr > 20000 ) // Reiseveranstalter
				return ClubType.Reiseveranstalter;
			return ClubType.Club;
		}
		
		private String dbchar;
		ClubType( String c ) {
			dbchar = c;
		}
		
		public String getDBChar() {
			return dbchar;
		}
		
		/**
		 * This is the inverse of getDBChar; an unknown character gives null, and a null argument
		 * throws NullPointerException from the string switch.
		 */
		public static ClubType getByDownload( String c ) {
			switch( c ) {
			case "0": return DBV;
			case "-": return Regionalverband;
			case "+": return Club;
			case "R": return Reiseveranstalter;
			case "T": return Testclub;
			}
			return null;
		}
	}
	
	public static enum Mitgliedschaftstyp {
		Erstmitglied, Zweitmitglied, Ehrenmitglied, BBO_Abonnent, Besucher, Anderes;
		
		/**
		 * The match ignores case, so "E" and "e" both give Ehrenmitglied; any unknown code falls
		 * back to Anderes.
		 */
		public static Mitgliedschaftstyp getByString( String s ) {
			switch( s.toLowerCase() ) {
			case "1": return Erstmitglied;
			case "2": return Zweitmitglied;
			case "e": return Ehrenmitglied;
			case "b": return BBO_Abonnent;
			case "v": return Besucher;
			default: return Anderes;
			}
		}
		
		/**
		 * Ranks follow declaration order, from 0 for Erstmitglied to 5 for Anderes.
		 */
		public int getSortVal() {
			switch( this ) {
			case Erstmitglied: return 0;
			case Zweitmitglied: return 1;
			case Ehrenmitglied: return 2;
			case BBO_Abonnent: return 3;
			case Besucher: return 4;
			default: return 5;
			}
		}
	}
	
	public static class ClubMember extends MinMember {
		private Mitgliedschaftstyp typ;
		private Boolean collectsCP;
		
		public Boolean collectsCP() { return collectsCP; }
		public void setCollectsCP( Boolean v ) { collectsCP = v; }
		public Mitgliedschaftstyp getTyp() { return typ; }
		public void setTyp( Mitgliedschaftstyp v ) { typ = v; }
	}
	
	public String Name = "";
	public int Nr;
	public int Verband;
	public String Stadt = "";
	public String Abkuerzung = "";
	
	/**
	 * Example: CLUB 12 -3 "X" "Y" Z gives Nr 12, Verband -3 and the three texts; the last field
	 * runs to the end of the line.
	 */
	private static Pattern downloadPattern = Pattern.compile("^CLUB (\\-?\\d+) (\\-?\\d+) \"([^\"]*)\" \"([^\"]*)\" ([^\r\n]*)");
	
	
	public static MinClub getByListDownload( String download ) {
		MinClub ret = new MinClub();
		Matcher matcher = downloadPattern.matcher(download);
		if(!matcher.find()) {
			return null;
		}
		ret.Nr = Integer.parseInt(matcher.group(1));
		ret.Verband = Integer.parseInt(matcher.group(2));
		ret.Name = DBVClient.unstringify(matcher.group(3));
		ret.Stadt = DBVClient.unstringify(matcher.group(4));
		ret.Abkuerzung = DBVClient.unstringify(matcher.group(5));
		
		return ret;
	}
	
	public ClubType getClubType() {
		return ClubType.getByClubnr(Nr);
	}

	@Override
	public int compareTo(MinClub p) {
		// Number 0 sorts before every other club; otherwise clubs sort ascending by number.
		if (this.Nr == 0)
			return -1;
		if (p.Nr == 0)
			return 1;
		return this.Nr - p.Nr;
	}
}
