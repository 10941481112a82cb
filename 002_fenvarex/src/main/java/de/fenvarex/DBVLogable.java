/*
 * Extends the error record with a tournament ID and a parse context (parse type, kl, rnd, arg,
 * arg2), so a failure can be passed to DBVClient.logError through log. The numeric fields use -2
 * for "not set", and the parse type uses none. Constructors without a tournament argument keep the
 * -2 default.
 */
package de.fenvarex;

/**
 * Protokollierbarer Fehler mit Turnier- und Parse-Kontext
 * @see DBVClient
 */
public class DBVLogable extends DBVError {
	public enum ParseType {
		AbrZttl,DRes,ZwStand,MainRes,Butler,MainButler,Brdzttl,Verteilungen,PrvScore, MtRes, MtMainRes, Crtbl, Teamhist, none;
		/**
		 * Maps the database string code to a ParseType; an unknown code gives none, and a null
		 * string throws NullPointerException in the switch.
		 */
		public static ParseType getFromDB (String s) {
			switch (s) {
			case "0": return AbrZttl;
			case "4": return DRes;
			case "12": return ZwStand;
			case "6": return MainRes;
			case "2": return Butler;
			case "5": return MainButler;
			case "1": return Brdzttl;
			case "11": return Verteilungen;
			case "9": return PrvScore;
			case "8": return MtRes;
			case "7": return MtMainRes;
			case "3": return Crtbl;
			case "10": return Teamhist;
			default: return none;
			}
		}
		public String getReadableString() {
			switch (this) {
			case AbrZttl: return "AbrZttl";
			case Brdzttl: return "Brdzttl";
			case Butler: return "Butler";
			case DRes: return "DRes";
			case MainButler: return "MainButler";
			case MainRes: return "MainRes";
			case Verteilungen: return "Verteilungen";
			case PrvScore: return "PrvScore";
			case ZwStand: return "ZwStand";
			case MtRes: return "MtRes";
			case MtMainRes: return "MtMainRes";
			case Crtbl: return "Crtbl";
			case Teamhist: return "Teamhist";
			default: return "-";
			}
		}
		/**
		 * Inverse of getFromDB: each of the codes 0 to 12 belongs to exactly one constant, and
		 * none yields "-", which getFromDB maps back to none.
		 */
		public String toString() {
			switch (this) {
			case AbrZttl: return "0";
			case Brdzttl: return "1";
			case Butler: return "2";
			case DRes: return "4";
			case MainButler: return "5";
			case MainRes: return "6";
			case Verteilungen: return "11";
			case PrvScore: return "9";
			case ZwStand: return "12";
			case MtRes: return "8";
			case MtMainRes: return "7";
			case Crtbl: return "3";
			case Teamhist: return "10";
			case none: return "-";
			default: return "-";
			}
		}
	};
	protected DBVLogable() {}
	/**
	 * -2 marks a missing tournament ID.
	 */
	public long turnierID = -2;
	public DBVLogable(ErrorType e, String msg, String umsg, long tid) {
		super(e,msg, umsg);
		turnierID = tid;
	}
	public DBVLogable(ErrorType e, Exception basis, long tid) {
		super(e,basis );
		turnierID = tid;
	}
	public DBVLogable(ErrorType e, String msg, long tID) {
		super(e,msg);
		turnierID = tID;
	}
	public DBVLogable(ErrorType e, String msg, String umsg) {
		super(e,msg, umsg);
	}
	public DBVLogable (ErrorType e, String msg) {
		super(e, msg);
	}
	/**
	 * Always typed as PARSEERROR; klasse is stored in kl and durch in rnd, and argument1 and
	 * argument2 go to arg and arg2.
	 */
	public DBVLogable(String msg, ParseType parsed, long tID, int klasse, int durch, int argument1, int argument2) {
		super(ErrorType.PARSEERROR,msg);
		parsespec = parsed;
		turnierID = tID;
		kl = klasse;
		rnd = durch;
		arg = argument1;
		arg2 = argument2;
	}
	public int kl = -2;
	public int rnd = -2;
	public int arg = -2;
	public int arg2 = -2;
	public ParseType parsespec = ParseType.none;
	/**
	 * Passes this record to DBVClient.logError together with the given interface.
	 */
	public void log(DBVClient.Interface inter) {
		DBVClient.logError(this,inter);
	}
}
