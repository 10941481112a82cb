package de.fenvarex;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a minimal set of information about a Turnier.
 */
public class MinTur implements Serializable {
    /**
     * Needed for Serializable interface, not meant to be used anywhere else.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The Art of the Turnier is either:
     * -INDIVIDUAL, for one-player tournaments
     * -PAAR, for pair tournaments
     * -TEAM, for team tournaments
     */
    public enum Art {
        INDIVIDUAL,
        PAAR,
        TEAM;

        /**
         * Utility method to help decide if the tournaments participants are pairs or not.
         * @return True if INDIVIDUAL or PAAR, False if TEAM
         */
        public boolean isPair(){
            // Only TEAM returns false. INDIVIDUAL is counted together with PAAR.
            return this==INDIVIDUAL||this==PAAR;
        }

        /**
         * Creates the Art Enum instance, that corresponds the input String
         * @param s the Art.toString() of the requested Art
         * @return the Art Enum instance with a matching toString.
         * 'T' is TEAM, 'I' is INDIVIDUAL, everything else defaults to PAAR
         */
        public static Art fromString(String s){
            // A null argument throws NullPointerException from the string switch. Any unknown text
            // becomes PAAR, and fromString(toString()) round-trips for all three constants.
            switch(s){
                case "T": return TEAM;
                case "I": return INDIVIDUAL;
                case "P":
                default: return PAAR;
            }
        }

        /**
         * Human readable version of the Art
         * @return A readable version of the Art type, suitable for display in user interface fields.
         */
        public String getReadableString(){
            switch (this) {
                case TEAM:
                    return "Teamturnier";
                case INDIVIDUAL:
                    return "Individualturnier";
                case PAAR:
                    return "Paarturnier";
            }
            // This line is unreachable for the three constants. The compiler still requires a
            // return after a switch statement over an enum.
            return "Paarturnier";
        }

        /**
         * Creates a String representation, which can be used to reconstruct the Art.
         * The String uses the following representation: T=TEAM, I=INDIVIDUAL, P=PAAR
         * @return T for TEAM, I for INDIVIDUAL, P for PAAR
         */
        @Override
        public String toString(){
            switch(this) {
                case TEAM:
                    return "T";
                case INDIVIDUAL:
                    return "I";
                case PAAR: return "P";
            }
            // Unreachable fallback, required for the same reason as in getReadableString.
            return "P";
        }
    }

    /**
     * The different levels of Turnieren: There are Club level, regional association level, DBV level,
     * national, travel, international or miscellaneous competitions.
     * DBV_TURNIER stands for open tournaments.
     */
    public enum Kategorie{
        CLUBTURNIER,
        RV_TURNIER,
        DBV_TURNIER,
        NATIONAL,
        REISE,
        INTERNATIONAL,
        SONSTIGE;

        /**
         * Returns the String representation of the level.
         * @return String for corresponding level.
         */
        @Override
        public String toString(){
            switch (this){
                case CLUBTURNIER: return "Clubturnier";
                case RV_TURNIER: return "Regionalverbandsturnier";
                case DBV_TURNIER: return "DBV-Turnier (offenes Turnier)";
                case NATIONAL: return "National";
                case REISE: return "Reiseveranstaltung";
                case INTERNATIONAL: return "International";
                case SONSTIGE: default:
                    return "Sonstige";
            }
        }
    }

    /**
     * The security level that guards access to a Turnier.
     */
    public enum Security{
        Public,
        DBV_Mem,
        Club,
        Participant;

        /**
         * Getter for Security. Returns the appropriate enum for the byte, if the byte is in 0-3.
         * Otherwise returns null.
         * @param val byte for which Security must be returned
         * @return Security level of the byte, possibly null
         */
        public static Security getByByte(byte val){
            // Bytes outside 0 to 3 yield null, not an exception, so callers may end up storing a
            // null security level.
            switch (val){
                case 0: return Public;
                case 1: return DBV_Mem;
                case 2: return Club;
                case 3: return  Participant;
            }
            return null;
        }

        /**
         * Getter for byte. returns the corresponding range of the enum.
         * @return Public = 0, DBV_Mem = 1, Club = 2, Participant = 3, else -1
         */
        public byte getByte(){
            switch (this){
                case Public: return 0;
                case DBV_Mem: return 1;
                case Club: return 2;
                case Participant: return 3;
            }
            // Unreachable for the four constants. It exists only to satisfy the compiler.
            return -1;
        }

        /**
         * Returns a readable name of the security level.
         * @return readable name of security level
         */
        @Override
        public String toString(){
            switch (this){
                case Public: return "\u00d6ffentlich";
                case DBV_Mem: return "DBV Login";
                case Club: return "Clubmitglieder und Mitspieler";
                case Participant: return "Teilnehmer";
            }
            return "Sonstige";
        }
    }

    /**
     * The standard data set for a Turnier consists of an id of the Turnier entry on the DBV server
     * a name of this Turnier and a Date
     */
    protected long ID;
    protected String Name;
    protected Date date;
    protected Date lastchange;

    /**
     * A Turnier always has a Status, that represents if it is "Beendet" aka finished Turnier (ID 0),
     * "Pausiert" aka paused Turnier (ID 1) or "Aktiv" aka live Turnier (ID 2).
     */
    public enum Status{
        Beendet,
        Pausiert,
        Aktiv,
        /**
         * If the status is unexpected (if it is complete gibberish or just not within the expected
         * range: 0-2) the status automatically defaults to Error
         */
        Error;

        /**
         * Returns the corresponding Status from a byte Value. If the byte is 0-2 the Status is
         * the corresponding status, otherwise Error is returned.
         * @param val byte which is to be transferred to a Status
         * @return Status corresponding to the byte, Error for all other bytes
         */
        public static Status getByByte(byte val){
            // Without this guard, negative bytes would index out of range. Example: 2 gives Aktiv,
            // while 7 and -1 give Error.
            if(val>=3||val<=-1){
                return Error;
            }
            // This relies on the declaration order Beendet, Pausiert, Aktiv. Reordering the
            // constants changes how stored and transmitted bytes are read.
            return Status.values()[val];
        }

        /**
         * The corresponding integer representation of the Status
         * @return 0 for Beendet, 1 for Pausiert, 2 for Aktiv, -1 for Error
         */
        public int getIntVal(){
            if(this==Status.Error){
                return -1;
            }
            // Uses the same ordinal order as getByByte, so 0 to 2 round-trip and Error maps to -1.
            return this.ordinal();
        }
    }
    protected Status Live;

    /**
     * The Club that organizes or is otherwise associated with the Turnier. The ID given is expected to be the DBV wide unique number of the Club.
     */
    protected int Club;

    protected Art Typ;
    protected Kategorie Ebene;
    protected Security seclvl;

    /**
     * Pattern for a line of the tournament list sent by the server.
     */
    protected static Pattern SERVERLINEPATTERN = Pattern.compile("^TUR (\\d+) (\\d{4}-\\d{2}-\\d{2}) (\\-?\\d+) (\\d) (\\-|(?:\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})) (\\d).*\"([^\"]*)\"\\s*$");
    
    /**
     * Only Live is set here. date, Typ, Ebene and seclvl stay null, and ID and Club stay 0.
     */
    public MinTur() {
        Live = Status.Beendet;
        lastchange = null;
    }

    /**
     * Constructor takes id of an exisiting Turnier
     * @param id id of the MinTur
     */
    public MinTur(long id) {
        lastchange = null;
        Live = Status.Beendet;
        ID = id;
    }

    /**
     * Constructor taking SQL compatible objects
     * @param id id of the MinTur
     * @param sqldatum SQL compatible date String
     * @param name Name of the MinTur
     * @param cl Club id of the MinTur
     * @param live byte, representing if MinTur is live Status.getByByte(byte).
     */
    public MinTur(long id, String sqldatum, String name ,int cl, byte live){
    	ID = id;
    	// An unparsable date leaves the date null instead of throwing. lastchange, Typ, Ebene and
    	// seclvl remain unset.
    	setSQLDatum(sqldatum);
    	Name = name;
    	Club = cl;
    	// Bytes outside 0 to 2 become Status.Error.
    	Live = Status.getByByte(live);
    }

    /**
     * Creates a turnier from a line of the list of tournaments on the server.
     * @param s the line on the server
     * @return MinTurnier generated by the line from the server, null if the line does not match
     */
    public static MinTur getFromServerLine(String s){
        // The anchored pattern makes find() match the whole line. Groups: 1 id, 2 date, 3 club
        // (may be negative), 4 one-digit status, 5 "-" or a timestamp, 6 one-digit security level,
        // 7 name.
        Matcher m = SERVERLINEPATTERN.matcher(s);
        if(!m.find()){
            return null;
        }
        MinTur ret = new MinTur();
        // An id with more digits than a long holds throws NumberFormatException, which is not
        // caught here. The same applies to the club number in int range.
        ret.setID(Long.parseLong(m.group(1)));
        ret.setSQLDatum(m.group(2));
        ret.setClub(Integer.parseInt(m.group(3)));
        // A single digit cannot overflow a byte. Digits 3 to 9 become Status.Error.
        ret.setLive(Status.getByByte(Byte.parseByte(m.group(4))));
        // "-" fails to parse, so a missing timestamp leaves lastchange null.
        ret.setLastChange(m.group(5));
        // Digits 4 to 9 give a null security level.
        ret.setSeclvl(Security.getByByte(Byte.parseByte(m.group(6))));
        ret.setName(DBVClient.unstringify(m.group(7)));
        return ret;
    }

    /**
     * Inititalize with MinTur.
     * The MinTur is expected to be fully initialized
     */
    public void initWithMinTur(MinTur t){
        // lastchange and seclvl are not copied and keep this object's current values. The Date
        // object is shared by reference, so mutating it affects both objects.
        setID(t.getID());
        setClub(t.getClub());
        setName(t.getName());
        setDate(t.getDate());
        setLive(t.getLive());
        setTyp(t.getTyp());
        setEbene(t.getEbene());
    }

    /**
     * Sets the Date of the Turnier.
     * @param d Date of the Turnier
     */
    public void setDate(Date d){
        date = d;
    }

    /**
     * Getter for last change Date.
     * @return last change Date
     */
    public Date getLastChangeDate(){
        return lastchange;
    }

    /**
     * Getter for the reflected difference of two
     * last change Dates of two different MinTur objects.
     * MinTur > old <=> this.lastchange > old.lastchange
     * @param old the older MinTur object
     * @return boolean, true if the last change date of this is newer than the parameter old.
     */
    public boolean hasLastChangeUpdate(MinTur old){
        // A null own timestamp is never newer, even when old's is also null. Equal timestamps also
        // return false. A null old throws NullPointerException.
        if(lastchange==null){
            return false;
        }
        if(old.lastchange==null){
            return true;
        }
        if(lastchange.compareTo(old.lastchange)>0){
            return true;
        }
        return false;
    }

    /**
     * Returns the last change Date in a readable form.
     * The date has a format of dd.MM.yyyy HH:mm:ss.
     * @return Date form of the last change date
     */
    public String getLastChange(){
		if(lastchange==null){
			return null;
		}
        // Formats in the default time zone, while setLastChange parses in UTC. The displayed time
        // is therefore local time, not the server's UTC text.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return df.format(lastchange);
    }

    /**
     * Getter for last change Date formatted as a SQL String.
     * @return last change Date in a form compatible with a SQL DATE
     */
    public String getSQLLastChange(){
    	if(lastchange==null){
    		return null;
    	}
        // UTC here matches setLastChange, so a parsed server string is reproduced unchanged apart
        // from zero padding of month and day.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(lastchange);
    }

    /**
     * Manual set method for last change Date
     * @param d last change Date for the Turnier
     */
    public void setLastChange(Date d){
        lastchange = d;
    }

    /**
     * Sets the last change date from a date string, which is expected to conform to the transmission format
     * of the DBV server.
     * Uses UTC time.
     * @param d The lastchange date of this MinTur as expected to be sent by the DBV server.
     */
    public void setLastChange(String d){
        if(d==null){
            lastchange = null;
            return;
        }
        // The single-letter M and d accept one- or two-digit month and day. Unparsable text yields
        // null instead of throwing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            lastchange = df.parse(d);
        } catch (ParseException e) {
            lastchange = null;
        }
    }

    /**
     * Returns the Date of the Turnier. If the date is null (that may mean it is uninitialized)
     * returns "00.00.0000" as the "empty" dd.mm.yyyy  version of the date
     * @return null Date as dd.mm.yyyy or string format of date
     */
    public String getDatum() {
    	// This placeholder is for display only; it is not a valid date for setSQLDatum.
    	if(date==null){
    		return "00.00.0000";
    	}
        DateFormat df=new SimpleDateFormat("dd.MM.yyyy");
        return df.format(date);
    }

    /**
     * Set Date of Turnier. The SQLDatum is expected to be a SQL DATE String
     * in the format 'yyyy-M-d'; unparsable input leaves the date null.
     * @param d SQL formatted String of a DATE object
     */
    public void setSQLDatum(String d){
        if(d==null){
            date = null;
            return;
        }
        // No time zone is set, so parsing uses the default zone. getSQLDatum formats in the same
        // zone, so the two round-trip.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
        try {
            date = df.parse(d);
        } catch (ParseException e) {
            date = null;
        }
    }

    /**
     * Getter for a SQL compatible, SQL formatted "yyyy-MM-dd" String of the date Object.
     * @return SQL date formatted string if date is initialized, "0000-00-00" if date is null.
     */
    public String getSQLDatum(){
    	if(date==null){
    		// Sentinel for a missing date, distinct from the display placeholder used by getDatum.
    		return "0000-00-00";
    	}
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	return df.format(date);
    }

    /**
     * Getter for java Date Object that represents this MinTur
     * @return Date that represents this MinTur, can be null
     */
    public Date getDate() {
        return date;
    }

    /**
     * Getter for the name of the Turnier.
     * @return name of the Turnier.
     */
    public String getName() {
        return Name;
    }

    /**
     * Setter for name of Turnier.
     * @param s name of Turnier.
     */
    public void setName(String s){
        Name = s;
    }

    /**
     * Setter for ID of Turnier.
     * @param i ID received from the DBV server, that identifies and can be used to reaccess the Turnier.
     */
    public void setID(long i){
        ID = i;
    }

    /**
     * Getter for id of Turnier.
     * @return ID for unique identification of the Turnier with the server.
     */
    public long getID() {
        return ID;
    }

    /**
     * Getter for club key of associated Club.
     * @return key of associated Club.
     */
    public int getClub(){
        return Club;
    }

    /**
     * Setter for club key of associated Club.
     * @param c key of associated club
     */
    public void setClub(int c){
        Club = c;
    }

    /**
     * Set Club that is associated with this MinTur. Saves the key of the associated Club.
     * @param c Club which is associated with this Turnier.
     */
    public void setClub(MinClub c){
        // Only the club number is stored, and a null club throws NullPointerException.
        setClub(c.Nr);
    }

    /**
     * Getter method for saved club.
     * @return MinClub of associated Club as saved in DBVClient.
     */
    public MinClub getSavedClub(){
        // The club is looked up on every call. The result may be null when the club is not saved.
        return DBVClient.getSavedClub(Club);
    }

    /**
     * Provides a readable String for the Club that is associated with the Turnier.
     * @return String of associated Club. Empty String if the Club is not saved in DBVClient.
     */
    public String getClubname(){
        MinClub c = getSavedClub();
        if(c!=null){
            return c.Name;
        }
        // An empty string rather than null, so display fields need no null check.
        return "";
    }

    /**
     * Getter for live status of Turnier
     * @return Status of MinTur
     */
    public Status getLive() {
        return Live;
    }

    /**
     * Setter for live status of Turnier.
     * @param l Status of Turnier
     */
    public void setLive(Status l){
        Live = l;
    }

    /**
     * Getter for level of Turnier
     * @return Level category
     */
    public Kategorie getEbene() {
        return Ebene;
    }

    /**
     * Set Turnier level to what is Kategorie k
     * @param k Kategorie of the Turnier
     */
    public void setEbene(Kategorie k) {
        Ebene = k;
    }

    /**
     * Getter for associated Art.
     * @return Art of associated Turnier.
     */
    public Art getTyp() {
        return Typ;
    }

    /**
     * Setter for Art of the Turnier.
     * @param a Art of the Turnier
     */
    public void setTyp(Art a){
        Typ = a;
    }

    /**
     * Getter for the Turnier's security level.
     * Result is null if the seclvl is not properly initialized.
     * @return Turnier's security level
     */
    public Security getSeclvl() {
        return seclvl;
    }

    /**
     * Setter for the Turnier's security level.
     * @param s Turnier's security level
     */
    public void setSeclvl(Security s){
        seclvl = s;
    }
}
