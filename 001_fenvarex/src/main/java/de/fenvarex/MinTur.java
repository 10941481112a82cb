/*
 * Describes one tournament by its ID, club number, name, play date, status, kind, level, access
 * level and last change time. getFromServerLine builds one from a "TUR" line of a server listing,
 * and initWithMinTur copies the core fields from another instance. Dates are held as Date and
 * printed in dd.MM.yyyy or yyyy-MM-dd form, with zero placeholders when missing.
 * hasLastChangeUpdate compares change times to decide whether a newer record should replace an
 * older one.
 */
package de.fenvarex;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinTur implements Serializable {
	private static final long serialVersionUID = 1L;
	public static enum Art{
		INDIVIDUAL, PAAR, TEAM;
		/**
		 * Individual tournaments count as pair type here along with PAAR; only TEAM gives false.
		 */
		public boolean isPair() {
			return this==INDIVIDUAL || this==PAAR;
		}
		/**
		 * Only "I" and "T" are recognized; every other string, "P" included, gives PAAR, so
		 * toString output round-trips.
		 */
		public static Art fromString(String s) {
			switch(s) {
				case "I":
					return INDIVIDUAL;
				case "T":
					return TEAM;
			}
			return PAAR;
		}
		public String getReadableString() {
			switch(this) {
				case INDIVIDUAL:
					return "Individualturnier";
				case PAAR:
					return "Paarturnier";
				case TEAM:
					return "Teamturnier";
			}
			return "Paarturnier";
		}
		public String toString() {
			switch(this) {
				case INDIVIDUAL:
					return "I";
				case PAAR:
					return "P";
				case TEAM:
					return "T";
			}
			return "P";
		}
	}
	public static enum Kategorie{
		CLUBTURNIER, RV_TURNIER, DBV_TURNIER, NATIONAL, REISE,  INTERNATIONAL,	TRAINING, SONSTIGE;
		public String toString() {
			switch(this) {
				case CLUBTURNIER:
					return "Clubturnier";
				case RV_TURNIER:
					return "Regionalverbandsturnier";
				case DBV_TURNIER:
					return "DBV-Turnier (offenes Turnier)";
				case NATIONAL:
					return "National";
				case REISE:
					return "Reiseveranstaltung";
				case INTERNATIONAL:
					return "International";
				case TRAINING:
					return "Training";
				default:
					return "Sonstige";
			}
		};
	}
	public static enum Security {
		Public, DBV_Mem, Club, Participant;

		/**
		 * Digits 0 to 3 map to the constants in order; anything else gives null.
		 */
		public static Security getByByte(byte b) {
			switch( b ) {
			case 0: return Public;
			case 1: return DBV_Mem;
			case 2: return Club;
			case 3: return Participant;
			}
			return null;
		}

		public byte getByte() {
			switch( this ) {
			case Public: return 0;
			case DBV_Mem: return 1;
			case Club: return 2;
			case Participant: return 3;
			default: return -1;
			}
		}

		public String toString() {
			switch(this) {
			case Public:
				return "Öffentlich";
			case DBV_Mem:
				return "DBV Login";
			case Club:
				return "Clubmitglieder und Mitspieler";
			case Participant:
				return "Teilnehmer";
			default:
				return "Sonstige";
			}
		}
	}
	public static enum Status {
		Beendet,
		Pausiert,
		Aktiv,
		NochNichtGestartet,
		Error;

		/**
		 * Values 0 to 3 index values() directly, so their byte equals the ordinal. Error, at
		 * ordinal 4, is returned for 4 and up or for negatives, and its getIntVal is -1.
		 */
		public static Status getByByte( byte b ) {
			if( b >= 4 || b <= -1 )
				return Error;
			return Status.values()[b];
		}
		
		public int getIntVal() {
			return this != Status.Error ? ordinal() : -1;
		}
	}
	protected long ID;
	protected int Club;
	protected String Name;
	protected Date date, lastchange = null;
	
	protected Status Live = Status.Beendet;
	
	
	protected Art Typ;
	protected Kategorie Ebene;
	
	protected Security seclvl;
	
	/**
	 * The groups are 1 ID, 2 date, 3 club number (which may be negative), 4 status digit, 5 change
	 * time or "-", 6 security digit and 7 the last quoted text. Group 7 is taken from the end of
	 * the line after any other fields are skipped.
	 */
	protected static Pattern SERVERLINEPATTERN = Pattern.compile("^TUR (\\d+) (\\d{4}-\\d{2}-\\d{2}) (\\-?\\d+) (\\d) (\\-|(?:\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})) (\\d).*\"([^\"]*)\"\\s*$");
		
	public MinTur() {	}
	
	public MinTur( long id ) {
		ID = id;
	}
	public MinTur( long id, String sqldatum, String name, int cl, byte live ) {
		ID = id;
		setSQLDatum(sqldatum);
		Name = name;
		Club = cl;
		Live = Status.getByByte(live);
	}
	public static MinTur getFromServerLine( String s ) {
		Matcher m = SERVERLINEPATTERN.matcher(s);
		if( !m.find() )
			return null;
		MinTur ret = new MinTur();
		ret.setID( Long.parseLong(m.group(1)) );
		ret.setSQLDatum(m.group(2));
		ret.setClub( Integer.parseInt( m.group(3) ) );
		ret.setLive( Status.getByByte( Byte.parseByte( m.group(4) ) ) );
		// A "-" cannot be parsed by setLastChange, so it leaves lastchange null.
		ret.setLastChange( m.group( 5 ) );
		// A security digit above 3 leaves seclvl null.
		ret.setSeclvl(Security.getByByte(Byte.parseByte(m.group(6))));
		ret.setName( DBVClient.unstringify( m.group(7) ) );
		return ret;
	}
	/**
	 * Copies ID, club, name, date, status, kind and level; lastchange and seclvl keep their
	 * current values.
	 */
	public void initWithMinTur(MinTur t) {
		setID(t.getID());
		setClub(t.getClub());
		setName(t.getName());
		setDate(t.getDate());
		setLive(t.getLive());
		setTyp(t.getTyp());
		setEbene(t.getEbene());
	}
	public void setDate( Date d ) {
		date = d;
	}
	
	public Date getLastChangeDate() {
		return lastchange;
	}
	
	/**
	 * Example: if this record changed at 10:00 and old at 09:00, the result is true. Equal times
	 * give false, and having no change time of its own always gives false.
	 */
	public boolean hasLastChangeUpdate( MinTur old ) {
		if( lastchange == null )
			return false;
		if( old.lastchange == null ) // alter turdatensatz enthaelt kein Änderungsdatum -> neues aktualisieren
			return true;
		if( old.lastchange.compareTo( lastchange ) < 0 )
			return true;
		return false;
	}
	
	public String getLastChange() {
		if( lastchange == null )
			return null;
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		return df.format(lastchange);		
	}
	public String getSQLLastChange() {
		if( lastchange == null )
			return null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(lastchange);		
	}
	public void setLastChange( Date d ) {
		lastchange = d;
	}
	public void setLastChange( String d ) {
		if( d == null ) {
			lastchange = null;
			return;
		}
		// Single-letter month and day patterns also accept unpadded numbers; text that fails to
		// parse clears lastchange instead of throwing.
		DateFormat df = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			lastchange = df.parse(d);
		} catch ( ParseException e ) {
			lastchange = null;
		}
	}
	
	public String getDatum() {
		// Returns "00.00.0000" instead of null when no date is set, so callers always get a
		// string.
		if( date == null )
			return "00.00.0000";
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(date);		
	}
	public void setSQLDatum( String d ) {
		if( d == null ) {
			date = null;
			return;
		}
		DateFormat df = new SimpleDateFormat("yyyy-M-d");
		try {
			date = df.parse(d);
		} catch ( ParseException e ) {
			date = null;
		}
	}
	public String getSQLDatum() {
		if( date == null )
			return "0000-00-00";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	public Date getDate() {
		return date;
	}
	public String getName() {
		return Name;
	}
	public void setName( String s ) {
		Name = s;
	}
	public void setID( long i ) {
		ID = i;
	}
	public long getID() {
		return ID;
	}
	public int getClub() {
		return Club;
	}
	public void setClub( int c ) {
		Club = c;
	}
	public void setClub( MinClub c ) {
		setClub(c.Nr);
	}
	
	/**
	 * Looks the club number up through DBVClient; getClubname turns a missing result into an empty
	 * string.
	 */
	public MinClub getSavedClub() {
		return DBVClient.getSavedClub(Club);
	}
	
	public String getClubname() {
		MinClub c = getSavedClub();
		if( c != null )
			return c.Name;
		return "";
	}
	public Status getLive() {
		return Live;
	}
	public void setLive( Status l ) {
		Live = l;
	}
	public Kategorie getEbene() {
		return Ebene;
	}
	public void setEbene( Kategorie k ) {
		Ebene = k;
	}
	public Art getTyp() {
		return Typ;
	}
	public void setTyp( Art a ) {
		Typ = a;
	}
	public Security getSeclvl() {
		return seclvl;
	}
	public void setSeclvl( Security s ) {
		seclvl = s;
	}
}
