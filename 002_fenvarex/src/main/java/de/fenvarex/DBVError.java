/*
 * Error record carrying a type, a technical message and an optional user message, plus the
 * ErrorType enum that maps each type to a database code, a German display text and an upload flag.
 * Only CSVERROR, LOADERROR, OTHER, PARSEERROR and UPLOADERROR have codes (0 to 4); the remaining
 * types get "-" or -1 and are not uploadable.
 */
package de.fenvarex;

/**
 * Darstellung und Handhabung von Fehlermeldungen, Schnittstelle zum DBV-Logging und DBV-Exceptions
 * @see DBVException 
 * @see DBVLogable
 * 
 */
public class DBVError {
	public enum ErrorType {
		OTHER, LOADERROR,PARSEERROR,UPLOADERROR,CSVERROR, PERMISSION, CONNERROR, RESPERROR, NOTLOGGEDIN, NOTEXISTING,WRONGLOGIN;
		/**
		 * Any unknown code, as well as 0, falls back to OTHER, so for example 7 yields OTHER;
		 * types without a code can never be restored from the database.
		 */
		public static ErrorType getFromDBInt(int num) {
			switch (num) {
			case 1:	return PARSEERROR;
			case 2:	return CSVERROR;
			case 3:	return LOADERROR;
			case 4:	return UPLOADERROR;
			case 0: 
			default: return OTHER;
			}
		}
		/**
		 * Returns the database code as text, so it must stay in step with getByte and
		 * getFromDBInt.
		 */
		public String toString () {
			switch (this) {
			case CSVERROR: return "2";
			case LOADERROR: return "3";
			case OTHER: return "0";
			case PARSEERROR: return "1";
			case UPLOADERROR: return "4";
			default: return "-";
			}
		}
		public byte getByte() {
			switch (this) {
			case CSVERROR: return 2;
			case LOADERROR: return 3;
			case OTHER: return 0;
			case PARSEERROR: return 1;
			case UPLOADERROR: return 4;
			default: return -1;
			}
			
		}
		public String getDesc() {
			switch (this) {
			case CSVERROR: return "CSV";
			case LOADERROR: return "Loaderror";
			case OTHER: return "Andere";
			case PARSEERROR: return "Parseerror";
			case UPLOADERROR: return "Upload";
			case PERMISSION: return "Berechtigung";
			case CONNERROR: return "Verbindung";
			case RESPERROR: return "Falsche Antwort";
			case NOTLOGGEDIN: return "Nicht angemeldet";
			case NOTEXISTING: return "Turnier existiert nicht";
			case WRONGLOGIN: return "Anmeldung fehlgeschlagen";
			default: return "";
			}
		}
		/**
		 * True for exactly the types that have a database code.
		 */
		public boolean isUploadable() {
			switch (this) {
			case CSVERROR:
			case LOADERROR:
			case OTHER:
			case PARSEERROR:
			case UPLOADERROR: return true;
			default: return false;
			}
		}
	}
	public ErrorType type;
	public String message;
	/**
	 * Stays empty unless the three-argument constructor sets it.
	 */
	public String usermessage = "";
	protected DBVError() {}
	public DBVError (ErrorType e, String msg) {
		type = e;
		message = msg; 
	}
	public DBVError (ErrorType e, String msg, String umsg) {
		this(e,msg);
		usermessage = umsg;
	}
	public DBVError (ErrorType e, Exception basis) {
		// Builds the message from the exception class, its message and the first stack frame, e.g.
		// "class java.io.IOException:timeout:de.fenvarex.X Z.42"; basis needs a non-empty stack
		// trace, or index 0 throws.
		this(e,basis.getClass().toString()+":"+basis.getMessage() + ":" + basis.getStackTrace()[0].getClassName()+" Z."+basis.getStackTrace()[0].getLineNumber());
	}
}
