package de.fenvarex;

/**
 * Exception carrying a DBVLogable, which can be sent to the error log via tryUpload.
 */
public class UploadableException extends DBVException {
	private static final long serialVersionUID = 1L;
	public DBVLogable log;

	public UploadableException(DBVLogable l){
		log = l;
	}

	/**
	 * Creates the log from the given exception.
	 * Sets the stacktrace of this to the stacktrace of the given exception.
	 * @param e The error type.
	 * @param basis The object describing the internal error that occurred.
	 * @param tid The id associated with this error occurrence.
	 */
	public UploadableException(DBVError.ErrorType e, Exception basis, long tid){
		log = new DBVLogable(e, basis, tid);
		// The exception then reports where basis was thrown, not where it was wrapped. basis must
		// not be null.
		setStackTrace(basis.getStackTrace());
	}


	/**
	 * Creates the log from an internal and a user message.
	 * @param e The error type.
	 * @param msg The internal message describing internal state
	 * @param usermsg The message displayed to the user.
	 * @param tid The id associated with this error occurrence.
	 */
	public UploadableException(DBVError.ErrorType e, String msg, String usermsg, long tid){
		log = new DBVLogable(e, msg, usermsg, tid);
	}

	/**
	 * Creates the log from the given message.
	 * @param e The error type.
	 * @param msg The internal message
	 * @param tID The id associated with this error occurrence.
	 */
	public UploadableException(DBVError.ErrorType e, String msg, long tID){
		log = new DBVLogable(e, msg, tID);
	}

    /**
     * Creates Exception wrapping existing Exception, creating the log from the given state
     * @param basis Exception
     * @param parsed ParseType
     * @param tID long turnier id
     * @param klasse int klasse id
     * @param durch int durchgang id
     * @param arg_1 argument int 1
     * @param arg_2 argument int 2
     */
	public UploadableException(Exception basis, DBVLogable.ParseType parsed, long tID, int klasse, int durch, int arg_1, int arg_2) {
		// The first frame of basis is read, so a basis with an empty stack trace throws
		// ArrayIndexOutOfBoundsException.
		setStackTrace(basis.getStackTrace());
        log = new DBVLogable(basis.getClass().getName()+" "+basis.getStackTrace()[0].toString(),parsed,tID,klasse,durch,arg_1,arg_2);
    }

	/**
	 * Tries to upload the log.
	 * @param platform the interface one is currently operating in.
	 */
	public void tryUpload(DBVClient.Interface platform){
		// Both the outcome and any failure of the upload are left to DBVClient.logError.
		DBVClient.logError(log,platform);
	}

	@Override
	protected String getAddInfo() {
		// The log must be non-null here and in getErrorType, including when it was passed to the
		// first constructor.
		return log.message;
	}

	@Override
	public DBVError.ErrorType getErrorType() {
		return log.type;
	}
}
