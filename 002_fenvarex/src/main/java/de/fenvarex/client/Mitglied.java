/*
 * Client-side model of one member record, filled from server response lines and written back as
 * key/value pairs. Initialize consumes lines from the front of a shared list and assigns fields
 * directly. Setters compare against the current value and, on a real change, record a numeric
 * change code in a list. update turns each recorded code into a key and the field's current value
 * and sends them through DBVInfoClient.setMember, keyed by dbvnr. Nested enums map access levels
 * and national-team ranks to integer codes, and nested classes hold club memberships, functions
 * and qualifications parsed from quoted download lines.
 */
package de.fenvarex.client;

import de.fenvarex.MinClub;
import de.fenvarex.MinMember;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances start with an empty change list and READONLY write status; Initialize writes fields
 * without setters, so a freshly loaded member has nothing to send until a setter changes a value.
 */
public class Mitglied extends MinMember implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * adr holds the address fields that the city, street, zip, state and country setters and
	 * Initialize write into; it is created eagerly, so none of them need a null check.
	 */
	private Adresse adr = new Adresse();
	/**
	 * Base64Str keeps the raw PIC text last read by Initialize; update re-encodes Imagebyte
	 * instead, and clone leaves this field empty.
	 */
	private String Base64Str = "";
	/**
	 * Imagebyte stays null until a PIC line decodes or setImage is called; getImage and
	 * isImageEmpty treat null like an empty array.
	 */
	private byte[] Imagebyte;
	private Date geburtstag;
	
	/**
	 * Callers get a read-only view backed by clubs, so later addClub or Initialize calls show
	 * through it.
	 */
	public List<Mitgliedschaft> getClubs() { return Collections.unmodifiableList(this.clubs); }
	
	private List<Mitgliedschaft> clubs = new ArrayList<>();
	private String FName,MName,LName;
	private String Geschlecht;
	private String Bemerkung;
	private String Fax;
	private String Handy;
	private String Telzuhause;
	private String Telarbeit;
	private String Webbemerkung;
	private String Nickname;
	private String Mail;
	/**
	 * Starts as an empty string because getName calls length() on it.
	 */
	private String Titel = "";
	private int Status;
	private boolean SammeltCP,Online;
	/**
	 * Stays READONLY until Initialize reads a WRITE line.
	 */
	private AccessStatus writeStatus = AccessStatus.READONLY;
	public AccessStatus getWriteStatus() { return this.writeStatus; }
	/**
	 * Filled by the MP line in Initialize: each server number is split into one of these mp values
	 * (number divided by 100) and the matching cp value on the next line (remainder).
	 */
	public int mp_weiss,mp_weiss_aktuell,mp_bronze,mp_bronze_aktuell,mp_silber,mp_silber_aktuell,mp_gold,mp_gold_aktuell;
	public int cp_weiss,cp_weiss_aktuell,cp_bronze,cp_bronze_aktuell,cp_silber,cp_silber_aktuell,cp_gold,cp_gold_aktuell;
	private Nationals Topspieler = Nationals.Keine;
	/**
	 * Public mutable lists; Initialize appends one entry per TITLE or JOBS line.
	 */
	public List<Ausbildung> Ausbildungen = new ArrayList<>();
	public List<Funktion> Funktionen = new ArrayList<>();

	/**
	 * Declaration order differs from the integer codes in the trailing comments, so ordinal() is
	 * not the code; getByInt maps codes explicitly.
	 */
	public enum AccessStatus {
		READONLY, //0
		WRITE_ALL, //3
		WRITE_CP, //2
		WRITE_RESTRICTED; //1
		
		/**
		 * Maps server codes 0 to 3; any other number, such as 7 or -1, falls back to READONLY.
		 */
		private static AccessStatus getByInt(int i) {
			switch(i) {
			case 0: return Mitglied.AccessStatus.READONLY;
			case 1: return Mitglied.AccessStatus.WRITE_RESTRICTED;
			case 2: return Mitglied.AccessStatus.WRITE_CP;
			case 3: return Mitglied.AccessStatus.WRITE_ALL;
			}
			return Mitglied.AccessStatus.READONLY;
		}
	}
	
	/**
	 * Ordinals match the codes of getInt and getByInt (Keine 0 up to U16_Kader 16), but TOPPLY
	 * reading and writing go through the explicit switches.
	 */
	public enum Nationals {
		Keine,
		Open,
		Open_Kader,
		Women,
		Women_Kader,
		Seniors,
		Seniors_Kader,
		Mixed,
		Mixed_Kader,
		U26,
		U26_Kader,
		U20,
		U20_Kader,
		Girls_U26,
		Girls_U26_Kader,
		U16,
		U16_Kader;
		
		public String getDescription() {
			switch(this) {
			// The default label sits before case Keine so it falls through to "-"; every constant
			// has its own case, and the default is what lets the method compile without a return
			// after the switch.
			default: //fall through
			case Keine: return "-";
			case Open: return "Open Nationalmannschaft";
			case Open_Kader: return "Open Kader";
			case Women: return "Damen Nationalmannschaft";
			case Women_Kader: return "Damen Kader";
			case Seniors: return "Senioren Nationalmannschaft";
			case Seniors_Kader: return "Senioren Kader";
			case Mixed: return "Mixed Nationalmannschaft";
			case Mixed_Kader: return "Mixed Kader";
			case U26: return "Junioren U26 Nationalmannschaft";
			case U26_Kader: return "Junioren U26 Kader";
			case U20: return "Youngsters U20 Nationalmannschaft";
			case U20_Kader: return "Youngsters U20 Kader";
			case Girls_U26: return "Girls U26 Nationalmannschaft";
			case Girls_U26_Kader: return "Girls U26 Kader";
			case U16: return "Kids U16 Nationalmannschaft";
			case U16_Kader: return "Kids U16 Kader";
			}
		}
		
		public static Nationals getByInt(int i) {
			switch(i) {
			// Any code outside 0 to 16, such as 17, falls through to Keine, so an unknown TOPPLY
			// value loads as no national team.
			default: //fall through
			case 0: return Nationals.Keine;
			case 1: return Nationals.Open;
			case 2: return Nationals.Open_Kader;
			case 3: return Nationals.Women;
			case 4: return Nationals.Women_Kader;
			case 5: return Nationals.Seniors;
			case 6: return Nationals.Seniors_Kader;
			case 7: return Nationals.Mixed;
			case 8: return Nationals.Mixed_Kader;
			case 9: return Nationals.U26;
			case 10: return Nationals.U26_Kader;
			case 11: return Nationals.U20;
			case 12: return Nationals.U20_Kader;
			case 13: return Nationals.Girls_U26;
			case 14: return Nationals.Girls_U26_Kader;
			case 15: return Nationals.U16;
			case 16: return Nationals.U16_Kader;
			}
		}
		
		/**
		 * Inverse of getByInt; update sends this number under TOPPLY.
		 */
		public int getInt() {
			switch(this) {
			default: //fall through
			case Keine: return 0;
			case Open: return 1;
			case Open_Kader: return 2;
			case Women: return 3;
			case Women_Kader: return 4;
			case Seniors: return 5;
			case Seniors_Kader: return 6;
			case Mixed: return 7;
			case Mixed_Kader: return 8;
			case U26: return 9;
			case U26_Kader: return 10;
			case U20: return 11;
			case U20_Kader: return 12;
			case Girls_U26: return 13;
			case Girls_U26_Kader: return 14;
			case U16: return 15;
			case U16_Kader: return 16;
			}
		}
	}
	
	/**
	 * Static nested class, so it can exist without a Mitglied; it holds one club membership as a
	 * club number, a membership type and an optional begin and end date.
	 */
	public static class Mitgliedschaft implements Comparable<Mitgliedschaft>, Serializable {
		public int clubnr;
		public MinClub.Mitgliedschaftstyp type;
		public Date begin, end;
		
		public Mitgliedschaft() {}
		public Mitgliedschaft(int clubnr,MinClub.Mitgliedschaftstyp type) { this.clubnr = clubnr; this.type = type; }
		public void setBeginn(Date beginn) { this.begin = beginn; }
		/**
		 * "-" is the server's marker for no date and clears begin; text that fails yyyy-MM-dd
		 * parsing is swallowed and leaves the previous begin unchanged.
		 */
		public void setSQLBeginn(String beginn) {
			if(beginn.equals("-")) { setBeginn(null); return; }
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try { setBeginn(df.parse(beginn)); }
			catch (ParseException e) { }
		}
		/**
		 * Empty string when unset; otherwise a begin of 2004-03-01 shows as 01.03.2004.
		 */
		public String getReadableBeginn() {
			if(this.begin == null) return "";
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			return df.format(begin);
		}
		public Date getBeginn() { return this.begin; }
		public void setEnde(Date ende) { this.end = ende; }
		/**
		 * Same rules as setSQLBeginn, applied to the end date.
		 */
		public void setSQLEnde(String ende) {
			if(ende.equals("-")) { setEnde(null); return; }
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try { setEnde(df.parse(ende)); }
			catch (ParseException e) { }
		}
		public String getReadableEnde() {
			if(this.end == null) return "";
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			return df.format(this.end);
		}
		public Date getEnde() { return this.end; }
		/**
		 * Gibt eine über Beginn und Ende simpel lesbare Zeitspanne zurück.
		 * Möglich sind: leer, "Bis Ende", "Seit Beginn" und "Beginn - Ende".
		 * @return Readable timespan between beginning and expiration
		 * @see #getReadableBeginn()
		 * @see #getReadableEnde()
		 */
		public String getTimeDesc() {
			// Example: begin 2004-03-01 with no end gives "Seit 01.03.2004"; with both dates set,
			// the result has the form "01.03.2004 - 31.12.2010".
			if(this.begin == null && this.end == null) return "";
			if(this.begin == null && this.end != null) return "Bis " + this.getReadableEnde();
			if(this.begin != null && this.end == null) return "Seit " + this.getReadableBeginn();
			return this.getReadableBeginn() + " - " + this.getReadableEnde();
		}
		
		@Override
		public int compareTo(Mitgliedschaft other) {
			// Orders by the membership type's sort value; equal types compare as 0, and because
			// Collections.sort is stable they keep their server order.
			return this.type.getSortVal() - other.type.getSortVal();
		}
		
		/**
		 * Matches the value of a CLUB-NR line: an unsigned number, a number that may be negative,
		 * then two fields, each a yyyy-MM-dd date or "-". For "1 123 2004-01-01 -", Initialize
		 * takes the type from "1", club 123, begin 2004-01-01 and no end.
		 */
		private static final Pattern INITPATTERN = Pattern.compile("^(\\d+) (\\-?\\d+) ((?:\\d{4}-\\d{2}-\\d{2}|-)) ((?:\\d{4}-\\d{2}-\\d{2}|-))");
	}
	
	/**
	 * Inner (non-static) class, so each Funktion holds a reference to the Mitglied that created
	 * it, and serializing one also serializes that member; getFunktionByDownload builds instances.
	 */
	public class Funktion implements Serializable {
		public Funktion() { super(); }
		
		public void setBeginn(Date beginn) { Beginn = beginn; }
		/**
		 * "-" clears the date, and unparseable text leaves the previous value.
		 */
		public void setSQLBeginn(String beginn) {
			if(beginn.equals("-")) { setBeginn(null); return; }
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try { setBeginn(df.parse(beginn)); }
			catch (ParseException e) { }
		}
		/**
		 * Returns an empty string, not the "-" marker that setSQLBeginn accepts, when no begin is
		 * set.
		 */
		public String getSQLBeginn() {
			if(this.Beginn == null) return "";
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(Beginn);
		}
		public String getReadableBeginn() {
			if(this.Beginn == null) return "";
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			return df.format(Beginn);
		}
		public Date getBeginn() { return this.Beginn; }
		public void setEnde(Date ende) { this.Ende = ende; }
		public void setSQLEnde(String ende) {
			if(ende.equals("-")) { setEnde(null); return; }
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try { setEnde(df.parse(ende)); }
			catch (ParseException e) { }
		}
		public String getSQLEnde() {
			if(Ende == null) return "";
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(Ende);
		}
		public String getReadableEnde() {
			if(this.Ende == null) return "";
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			return df.format(this.Ende);
		}
		public Date getEnde() { return this.Ende; }
		/**
		 * Gibt eine über Beginn und Ende simpel lesbare Zeitspanne zurück.
		 * Möglich sind: leer, "Bis Ende", "Seit Beginn" und "Beginn - Ende".
		 * @return Readable timespan between beginning and expiration
		 * @see #getReadableBeginn()
		 * @see #getReadableEnde()
		 */
		public String getTimeDesc() {
			if(this.Beginn == null && this.Ende == null) return "";
			if(this.Beginn == null && this.Ende != null) return "Bis " + this.getReadableEnde();
			if(this.Beginn != null && this.Ende == null) return "Seit " + this.getReadableBeginn();
			return this.getReadableBeginn() + " - " + this.getReadableEnde();
		}
		
		private Date Beginn, Ende;
		public String Beschreibung = "";
		public String Kommentar = "";
		public int Clubnr = 0;
	}
	/**
	 * Inner class like Funktion; getAusbildungByDownload fills it, with Jahr kept as text and left
	 * empty when the server sent "-".
	 */
	public class Ausbildung implements Serializable {
		public Ausbildung() { super(); }
		
		public String Titel = ""; //Title such as Übungsleiter or Lehrverantwortlicher
		public String Jahr = ""; //Year, such as "2004"
		public String Kommentar = "";
	}
	
	@Override
	public Integer getFirstClubNr() {
		// Scans memberships in list order (ascending type sort value after Initialize) and returns
		// the club number of the first Erstmitglied entry, or null when there is none.
		for(Mitgliedschaft m:this.clubs)
			if(m.type == MinClub.Mitgliedschaftstyp.Erstmitglied) return Integer.valueOf(m.clubnr);
		return null;
	}
	/*
	 * Write op 0: R  1: WR  2: WCP 3: WA
	 */
	
	@Override public String getName() {
		// Appends salutation, title and the name parts, each followed by a space, skipping empty
		// ones. Example: sex "f", title "Dr.", first "Eva", middle "", last "Berg" gives "Frau Dr.
		// Eva Berg"; sex codes other than "m" or "f" give no salutation.
		String n = "";
		if(Geschlecht.equals("m")) n = "Herr ";
		else if(Geschlecht.equals("f")) n = "Frau ";
		if(Titel.length() > 0) n += Titel + " ";
		if(FName.length() > 0) n += FName + " ";
		if(MName.length() > 0) n += MName + " ";
		if(LName.length() > 0) n += LName;
		return n;
	}
	public void addClub(Mitgliedschaft m) {
		// Appends without sorting or a duplicate check, and records no change code, so update
		// never sends memberships.
		this.clubs.add(m);
	}
	
	/**
	 * Default encoder using the basic java.util.Base64 alphabet; its decoder throws
	 * IllegalArgumentException on invalid text, which Initialize catches.
	 */
	private static class Base64StdEncoder implements Base64Interface  {

		@Override
		public String encodeToString(byte[] arr) {
			return Base64.getEncoder().encodeToString(arr);
		}

		@Override
		public byte[] decode(String b64) {
			return Base64.getDecoder().decode(b64);
		}
		
	}
	
	/**
	 * Static, so one encoder serves every Mitglied; setBase64Encoder swaps it for all instances,
	 * including later Initialize calls.
	 */
	private static Base64Interface base64encoder = new Base64StdEncoder();
	
	/**
	 * Sets the encoder used for the image. A standard implementation is used by default.
	 * @param inter Interface of the new Encoder
	 */
	
	public static void setBase64Encoder(Base64Interface inter) {
		base64encoder = inter;
	}
	
	/**
	 * Returns the Image converted to base64
	 * @return base64 encoded Spielerbild, Empty string if no image present
	 */
	
	private String getBase64FromImage() {
		// An empty string for no image, so update then sends an empty PIC value.
		if(this.Imagebyte == null || this.Imagebyte.length == 0) return "";
		return base64encoder.encodeToString(this.Imagebyte);	
	}
	public void update() {
		// keys and vals are parallel lists: index i in both describes one field.
		List<String> keys = new ArrayList<>();
		List<String> vals = new ArrayList<>();
		// Iterates in the order fields were first changed, each code once, and reads each field's
		// current value rather than the value at the time of the change.
		for(Integer i:this.changes) {
			switch(i) {
			// Line breaks are removed so the encoded image stays on one line, whatever encoder
			// setBase64Encoder installed.
			case(0):keys.add("PIC");vals.add(this.getBase64FromImage().replace("\n", "").replace("\r",""));break;
			case(1):keys.add("FNAME");vals.add(this.FName);break;
			case(2):keys.add("MNAME");vals.add(this.MName);break;
			case(3):keys.add("LNAME");vals.add(this.LName);break;
			case(4):keys.add("MAIL");vals.add(Mail);break;
			case(5):keys.add("SEX");vals.add(this.Geschlecht);break;
			// Comment texts go through DBVInfoClient.stringify, the counterpart of the unstringify
			// that Initialize applies to CMT and WEBCMT.
			case(6):keys.add("CMT");vals.add(DBVInfoClient.stringify(this.Bemerkung));break;
			case(7):keys.add("FAX");vals.add(this.Fax);break;
			case(8):keys.add("MOB");vals.add(this.Handy);break;
			case(9):keys.add("TELHOME");vals.add(this.Telzuhause);break;
			case(10):keys.add("TELWORK");vals.add(this.Telarbeit);break;
			case(11):keys.add("WEBCMT");vals.add(DBVInfoClient.stringify(this.Webbemerkung));break;
			case(12):keys.add("NICK");vals.add(this.Nickname);break;
			// Enum-valued fields are sent as their numeric IDs, matching the getByID lookups in
			// Initialize.
			case(13):keys.add("STATE");vals.add(this.adr.bundesland.getID()+"");break;
			case(14):keys.add("CITY");vals.add(this.adr.Stadt);break;
			case(15):keys.add("STR");vals.add(this.adr.Strasse);break;
			case(16):keys.add("AUX1");vals.add(this.adr.AUX1);break;
			case(17):keys.add("AUX2");vals.add(this.adr.AUX2);break;
			case(18):keys.add("ZIP");vals.add(this.adr.PLZ);break;
			case(19):keys.add("BORN");vals.add(this.getSQLBDay());break;
			case(20):keys.add("ACAD");vals.add(this.Titel);break;
			case(21):keys.add("TOPPLY");vals.add(this.Topspieler.getInt() + "");break;
			// Booleans go out as "1" or "0"; Initialize reads any value other than "0" as true.
			case(22):keys.add("COLLCP");vals.add(this.SammeltCP ? "1":"0");break;
			case(23):keys.add("COUNTRY");vals.add(this.adr.land.getID() + "");break;
			case(24):keys.add("ONLINE");vals.add(this.Online ? "1":"0");break;
			}
		}
		// Sends all pairs in one call identified by dbvnr; with no recorded changes, both arrays
		// are empty.
		DBVInfoClient.setMember(dbvnr + "",keys.toArray(new String[0]),vals.toArray(new String[0]));
	}
	
	//Changes that indicate, that the Update mechanism needs to be used
	private List<Integer> changes = new ArrayList<>();
	
	private void addChange(int i) {
		// contains autoboxes the int and compares by value, so editing one field twice yields a
		// single key in update.
		if(!this.changes.contains(i)) {
			this.changes.add(i);
		}
	}
	
	public void setImage(byte[] img) {
		// Objects.equals compares array references here, so any other array, even one with the
		// same bytes, records change 0; the stored copy is independent of the caller's array.
		if(!Objects.equals(img, this.Imagebyte)) {
			this.addChange(0);
			this.Imagebyte = img.clone();
		}			
	}
	/**
	 * Returns a copy, so changing the result neither alters the member nor bypasses change
	 * tracking.
	 */
	public byte[] getImage() { return this.Imagebyte == null ? new byte[0] : this.Imagebyte.clone(); }
	public boolean getCollCP() { return this.SammeltCP; }
	public void setCollCP(boolean collect) {
		// Only a real change of value records code 22; setting the same value does nothing.
		if(this.SammeltCP != collect) {
			this.addChange(22);
			this.SammeltCP = collect;
		}
	}
	public int getStatus() { return this.Status; }
	public void setBDay(Date bday) {
		// Null is ignored, so this setter cannot clear a birthday; Date equality compares the
		// instant.
		if(!Objects.equals(this.geburtstag, bday) && bday != null) {
			this.geburtstag = bday;
			this.addChange(19);
		}
	}
	public void setSQLBDay(String bday) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	  	// Unparseable text is silently ignored; a parsed date goes through setBDay and records
	  	// change 19.
	  	try { this.setBDay(df.parse(bday)); }
	  	catch (ParseException e) { }
	}
	//Sets the birthday without recording a change
	private void initSQLBDay(String bday) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	  	// Used by Initialize for BORN so the loaded date does not count as an edit; a parse
	  	// failure keeps the previous value.
	  	try { if(df.parse(bday) != null) 
	  		this.geburtstag = df.parse(bday);
	  	}
	  	catch (ParseException e) { }
	}
	public String getSQLBDay() {
		// yyyy-MM-dd form, as update sends it under BORN; empty when no birthday is known.
		if(this.geburtstag == null) return "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(this.geburtstag);
	}
	public String getReadableBDay() {
		if(this.geburtstag == null) return "";
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(this.geburtstag);
	}
	public Date getBDay() { return this.geburtstag; }
	public void setFName(String s) {
		// The first name must be non-null and non-empty; the same rule holds for last name, sex,
		// city, street and zip, while the middle name accepts "" and so can be cleared.
		if(!Objects.equals(this.FName, s) && s != null && !s.equals("")) { 
			this.addChange(1);
			this.FName = s;
		}
	}
	public String getFName() { return this.FName; }
	public void setMName(String s) {
		if(!Objects.equals(this.MName, s) && s != null) { 
			this.addChange(2);
			this.MName = s;
		}
	}
	public String getMName() { return this.MName; }
	public void setLName(String s) {
		if(!Objects.equals(this.LName, s) && s != null && !s.equals("")) { 
			this.addChange(3);
			this.LName = s;
		}
	}
	public String getLName() { return this.LName; }
	public void setSex(String s) {
		if(!Objects.equals(this.Geschlecht, s) && s != null && !s.equals("")) { 
			this.addChange(5);
			this.Geschlecht = s;
		}
	}
	public String getSex() { return this.Geschlecht; }
	public void setCmt(String s) {
		// Comment, fax, phone, web comment, nickname, mail, title and the AUX setters accept null
		// and "", so these fields can be cleared and the cleared value is sent.
		if(!Objects.equals(this.Bemerkung, s)) {
			this.addChange(6);
			this.Bemerkung = s;
		}
	}
	public String getCmt() { return this.Bemerkung; }
	public void setFax(String s) {
		if(!Objects.equals(this.Fax, s)) {
			this.addChange(7);
			this.Fax = s;
		}
	}
	public String getFax() { return this.Fax; }
	public void setHandy(String s) {
		if(!Objects.equals(this.Handy, s)) {
			this.addChange(8);
			this.Handy = s;
		}
	}
	public String getHandy() { return this.Handy; }
	public void setTelHome(String s) {
		if(!Objects.equals(this.Telzuhause, s)) {
			this.addChange(9);
			this.Telzuhause = s;
		}
	}
	public String getTelHome() { return this.Telzuhause; }
	public void setTelWork(String s) {
		if(!Objects.equals(this.Telarbeit, s)) {
			this.addChange(10);
			this.Telarbeit = s;
		}
	}
	public String getTelWork() { return this.Telarbeit; }
	public void setWebCmt(String s) {
		if(!Objects.equals(this.Webbemerkung, s)) {
			this.addChange(11);
			this.Webbemerkung = s;
		}

	}
	public String getWebCmt() { return this.Webbemerkung; }
	public void setNick(String s) {
		if(!Objects.equals(this.Nickname, s)) {
			this.addChange(12);
			this.Nickname = s;
		}
	}
	public String getNick() {
		return this.Nickname;
	}
	public void setMail(String s) {
		if(!Objects.equals(this.Mail, s)) {
			this.addChange(4);
			this.Mail = s;
		}
	}
	public String getMail() { return this.Mail; }
	public void setCity(String s) {
		if(!Objects.equals(this.adr.Stadt, s) && s != null && !s.equals("")) {
			this.addChange(14);
			this.adr.Stadt = s;
		}	
	};
	public String getCity() { return this.adr.Stadt; };
	public void setStreet(String s) {
		if(!Objects.equals(this.adr.Strasse, s) && s != null && !s.equals("")) {
			this.addChange(15);
			this.adr.Strasse = s;
		}
	};
	public String getStreet() { return this.adr.Strasse; };
	public void setPLZ(String s) {
		if(!Objects.equals(this.adr.PLZ, s) && s != null && !s.equals("")) {
			this.addChange(18);
			this.adr.PLZ = s;
		}
	};
	public String getPLZ() { return this.adr.PLZ; };
	public void setAUX1(String s) {
		if(!Objects.equals(this.adr.AUX1, s)) {
			this.addChange(16);
			this.adr.AUX1 = s;
		}
	}
	public String getAUX1() { return this.adr.AUX1; }
	public void setAUX2(String s) {
		if(!Objects.equals(this.adr.AUX2, s)) {
			this.addChange(17);
			this.adr.AUX2 = s;
		}
	}
	public String getAUX2() { return this.adr.AUX2; }
	public boolean getOnline() { return Online; }
	public void setOnline(boolean f) {
		if(this.Online != f) {
			this.addChange(24);
			this.Online = f;
		}
	}
	public String getTitel() {
		return this.Titel;
	}
	public void setTitel(String s) {
		if(!Objects.equals(this.Titel, s)) {
			this.addChange(20);
			this.Titel = s;
		}
	}
	public Nationals getTopspieler() { return this.Topspieler; }
	public void setTopspieler(Nationals top) {
		// Null is ignored; enum constants compare by identity.
		if(top != null && top != this.Topspieler) {
			this.addChange(21);
			this.Topspieler = top;
		}
	}
	public Adresse.Land getLand() { return adr.land; }
	public void setLand(Adresse.Land land) {
		// Country and state reject null, so an address always keeps some country and state once
		// set.
		if(!Objects.equals(this.adr.land, land) && land != null ) {
			this.addChange(23);
			this.adr.land = land;
		}
	}
	public Adresse.Bundesland getBundesland() { return this.adr.bundesland; }
	public void setBundesland(Adresse.Bundesland bl) {
		if(!Objects.equals(this.adr.bundesland, bl) && bl != null) {
			this.addChange(13);
			this.adr.bundesland = bl;
		}
	}
	
	/**
	 * Initialization method: Will only be correct, if the server responds with correct init values.
	 * @param initarr Server response <b>without</b> status code in the first line
	 * @return The remaining String List, in case another object is supposed to be initialized
	 */
	
	public List<String> Initialize(List<String> initarr) {
		// Consumes lines from the front of initarr until one starts with USER, END or PERSON; that
		// line and the rest stay in the list and are returned for the next object. The list must
		// be mutable and must contain such a line, since get(0) on an exhausted list throws.
		while(!initarr.get(0).startsWith("USER") && !initarr.get(0).startsWith("END") && !initarr.get(0).startsWith("PERSON")) {
			// The key is the first whitespace-delimited token, and the value is the line with the
			// key and the whitespace after it removed; "FNAME Eva" gives "FNAME" and "Eva".
			String[] cur = new String[]{initarr.get(0).split("\\s+")[0],initarr.get(0).replaceAll("^[\\-\\w]+\\s+", "")};
			switch(cur[0]) {
			case("FNAME"):this.FName = cur[1];break;
			case("MNAME"):this.MName = cur[1];break;
			case("LNAME"):this.LName = cur[1];break;
			case("SEX"):this.Geschlecht = cur[1];break;
			// Fields are assigned directly rather than through setters, so no change codes are
			// recorded while loading.
			case("STATUS"):this.Status = Integer.parseInt(cur[1]);break;			
			case("CMT"):
				// Takes the raw text after "CMT " (four characters) instead of cur[1], so leading
				// whitespace in the comment survives into unstringify; shorter lines leave the
				// comment unchanged.
				if(initarr.get(0).length() >= 5) this.Bemerkung = DBVInfoClient.unstringify(initarr.get(0).substring(4));
				break;
			case("STR"):this.adr.Strasse = cur[1];break;
			// Empty ZIP, CITY, STATE and DBVNR values are skipped, keeping the current value.
			case("ZIP"):if(!cur[1].isEmpty()) this.adr.PLZ = cur[1];break;
			case("CITY"):if(!cur[1].isEmpty()) this.adr.Stadt = cur[1];break;
			case("STATE"):
				if(!cur[1].isEmpty()) this.adr.bundesland = Adresse.Bundesland.getByID(Integer.parseInt(cur[1]));
				break;
			case("COUNTRY"):this.adr.land = Adresse.Land.getByID(Integer.parseInt(cur[1]));break;
			case("FAX"):this.Fax = cur[1];break;
			case("MOB"):this.Handy = cur[1];break;
			case("TELHOME"):this.Telzuhause = cur[1];break;
			case("TELWORK"):this.Telarbeit = cur[1];break;
			case("WEBCMT"): 
				// As for CMT, but skipping the seven characters of "WEBCMT ".
				if(initarr.get(0).length() >= 8)
				this.Webbemerkung = DBVInfoClient.unstringify(initarr.get(0).substring(7));break;		
			case("NICK"):this.Nickname = cur[1];break;
			case("BORN"):this.initSQLBDay(cur[1]);break;
			case("MAIL"):this.Mail = cur[1];break;
			case("DBVNR"):if(!cur[1].isEmpty()) this.dbvnr = Integer.parseInt(cur[1]);break;			
			case("CLUB-NR"):
				// Group 1 chooses the membership type, group 2 the club number, and groups 3 and 4
				// the begin and end; see INITPATTERN.
				Matcher clMemMatch = Mitgliedschaft.INITPATTERN.matcher(cur[1]);
				clMemMatch.find();
				Mitgliedschaft clMem = new Mitgliedschaft(Integer.parseInt(clMemMatch.group(2)), MinClub.Mitgliedschaftstyp.getByString(clMemMatch.group(1)));
				clMem.setSQLBeginn(clMemMatch.group(3));
				clMem.setSQLEnde(clMemMatch.group(4));
				this.clubs.add(clMem);
				break;
			case("MP"):
				// Eight numbers: totals for white, bronze, silver and gold, then the current
				// values in the same order. Each number packs two values: 12345 puts 123 into the
				// mp field and 45 into the cp field.
				String[] mps = cur[1].split("\\s+");
				this.mp_weiss = Integer.parseInt(mps[0])/100;
				this.mp_bronze = Integer.parseInt(mps[1])/100;
				this.mp_silber = Integer.parseInt(mps[2])/100;
				this.mp_gold = Integer.parseInt(mps[3])/100;
				this.mp_weiss_aktuell = Integer.parseInt(mps[4])/100;
				this.mp_bronze_aktuell = Integer.parseInt(mps[5])/100;
				this.mp_silber_aktuell = Integer.parseInt(mps[6])/100;
				this.mp_gold_aktuell = Integer.parseInt(mps[7])/100;
				this.cp_weiss = Integer.parseInt(mps[0])%100;
				this.cp_bronze = Integer.parseInt(mps[1])%100;
				this.cp_silber = Integer.parseInt(mps[2])%100;
				this.cp_gold = Integer.parseInt(mps[3])%100;
				this.cp_weiss_aktuell = Integer.parseInt(mps[4])%100;
				this.cp_bronze_aktuell = Integer.parseInt(mps[5])%100;
				this.cp_silber_aktuell = Integer.parseInt(mps[6])%100;
				this.cp_gold_aktuell = Integer.parseInt(mps[7])%100;break;
			case("PIC"):
				if(initarr.get(0).length() >= 5) {
					// If decoding fails, the exception is swallowed and Imagebyte keeps its
					// previous value, while Base64Str already holds the new text.
					this.Base64Str = initarr.get(0).substring(4); 
					try {
						this.Imagebyte = base64encoder.decode(this.Base64Str);
					} catch(Exception e) {}	
				}
				break;
			case("ACAD"):this.Titel = cur[1];break;
			case("TOPPLY"):if(!cur[1].isEmpty()) this.Topspieler = Nationals.getByInt(Integer.parseInt(cur[1]));break;
			// Any value other than "0" counts as true, for both COLLCP and ONLINE.
			case("COLLCP"):this.SammeltCP = !cur[1].equals("0");break;
			case("ONLINE"):this.Online = !cur[1].equals("0");break;
			// The value is trimmed before parsing; codes 0 to 3 map as in AccessStatus, and others
			// give READONLY.
			case("WRITE"):writeStatus = AccessStatus.getByInt(Integer.parseInt(cur[1].trim()));break;
			// Each JOBS or TITLE line appends one parsed entry, so repeated lines add more
			// entries.
			case("JOBS"):this.Funktionen.add(this.getFunktionByDownload(cur[1]));break;
			case("TITLE"):this.Ausbildungen.add(this.getAusbildungByDownload(cur[1]));break;
			default:
			}
			// Removing after the switch advances the loop for ignored keys too; a parse exception
			// thrown above leaves the offending line at the front of initarr.
			initarr.remove(0);
		}
		// Sorts memberships by type sort value, so getClubs and getFirstClubNr see them in that
		// order.
		Collections.sort(this.clubs);
		return initarr;
	}
	
	/**
	 * Builds a new member field by field; the copy's change list is empty, so it has no pending
	 * edits. The lists are new, but their elements are shared, as is the image array, and
	 * Base64Str stays "". Funktion and Ausbildung entries keep the original member as their outer
	 * instance.
	 */
	@Override public Mitglied clone() {
		Mitglied ret = new Mitglied();
		ret.dbvnr = this.dbvnr;
		ret.adr.AUX1 = this.adr.AUX1;
		ret.adr.AUX2 = this.adr.AUX2;
		ret.adr.bundesland = this.adr.bundesland;
		ret.geburtstag = this.geburtstag;
		ret.adr.Stadt = this.adr.Stadt;
		ret.Bemerkung = this.Bemerkung;
		ret.Fax = this.Fax;
		ret.FName = this.FName;
		ret.Handy = this.Handy;
		ret.Imagebyte = this.Imagebyte;
		ret.LName = this.LName;
		ret.adr.land = this.adr.land;
		ret.Mail = this.Mail;
		ret.MName = this.MName;
		ret.Nickname = this.Nickname;
		ret.Online = this.Online;
		ret.adr.PLZ = this.adr.PLZ;
		ret.Geschlecht = this.Geschlecht;
		ret.adr.Strasse = this.adr.Strasse;
		ret.Telzuhause = this.Telzuhause;
		ret.Telarbeit = this.Telarbeit;
		ret.Titel = this.Titel;
		ret.Webbemerkung = this.Webbemerkung;
		ret.clubs.addAll(this.clubs);
		ret.writeStatus = this.writeStatus;
		ret.Topspieler = this.Topspieler;
		ret.SammeltCP = this.SammeltCP;
		ret.Status = this.Status;
		ret.mp_weiss = this.mp_weiss;
		ret.mp_weiss_aktuell = this.mp_weiss_aktuell;
		ret.mp_bronze = this.mp_bronze;
		ret.mp_bronze_aktuell = this.mp_bronze_aktuell;
		ret.mp_silber = this.mp_silber;
		ret.mp_silber_aktuell = this.mp_silber_aktuell;
		ret.mp_gold = this.mp_gold;
		ret.mp_gold_aktuell = this.mp_gold_aktuell;
		ret.cp_weiss = this.cp_weiss;
		ret.cp_weiss_aktuell = this.cp_weiss_aktuell;
		ret.cp_bronze = this.cp_bronze;
		ret.cp_bronze_aktuell = this.cp_bronze_aktuell;
		ret.cp_silber = this.cp_silber;
		ret.cp_silber_aktuell = this.cp_silber_aktuell;
		ret.cp_gold = this.cp_gold;
		ret.cp_gold_aktuell = this.cp_gold_aktuell;
		ret.Funktionen.addAll(this.Funktionen);
		ret.Ausbildungen.addAll(this.Ausbildungen);
		return ret;
	}

	public boolean isImageEmpty() {
		// True for no image and for a zero-length image alike.
		if(this.Imagebyte == null || this.Imagebyte.length == 0) return true;
		return false;
	}
	
	public Funktion getFunktionByDownload(String s) {
		// Expects a quoted description, a begin and end date (or "-"), a quoted comment and a
		// trailing club number. Splitting "\"Kassenwart\" 2004-01-01 - \"Notiz\" 12" on quotes
		// gives "", "Kassenwart", " 2004-01-01 - ", "Notiz" and " 12".
		String[] spl = s.split("\"");
		Funktion f = new Funktion();
		f.Beschreibung = spl[1];
		// spl[2] starts with whitespace, so its split yields an empty first token; index 1 is the
		// begin and index 2 the end, here "2004-01-01" and "-".
		f.setSQLBeginn(spl[2].split("\\s+")[1]);
		f.setSQLEnde(spl[2].split("\\s+")[2]);	
		// Cuts the string after each of the first three quotes, leaving it at the start of the
		// comment: "Notiz\" 12" in the example.
		for(int i = 0; i < 3; i++) {
			s = s.substring(s.indexOf("\"")+1);
		}
		// An empty comment ("") leaves the string starting with a quote, so Kommentar keeps its
		// default "".
		if(s.charAt(0) != '"') {
			f.Kommentar = s.substring(0,s.indexOf("\""));
		}
		// The last quote-split piece is the club number after the comment's closing quote: " 12"
		// trims to 12.
		f.Clubnr = Integer.parseInt(spl[spl.length-1].trim());
		return f;
	}
	
	public Ausbildung getAusbildungByDownload(String s) {
		Ausbildung b = new Ausbildung();
		// Expects a quoted title, a year or "-", and an optional quoted comment; "\"Übungsleiter\"
		// 2004 \"Notiz\"" gives title Übungsleiter, year "2004" and comment Notiz.
		String[] spl = s.split("\"");
		b.Titel = spl[1];
		b.Jahr = spl[2].trim().equals("-") ? "" : spl[2].trim();	
		// String.split drops trailing empty strings, so a missing or empty comment leaves three
		// pieces and Kommentar stays "".
		if(spl.length > 3) {
			b.Kommentar = spl[3];
		}
		return b;
	}
}
