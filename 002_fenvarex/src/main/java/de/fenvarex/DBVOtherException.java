/*
 * General-purpose exception of type OTHER that forwards every base constructor: from an error
 * record, a text, a wrapped exception, or a wrapped exception plus text.
 */
package de.fenvarex;

public class DBVOtherException extends DBVException {

	private static final long serialVersionUID = 1L;
	public DBVOtherException() {}
	/**
	 * Only the record's message is kept; its type and user message are dropped.
	 */
	public DBVOtherException(DBVError e) {
		super(e);
	}
	public DBVOtherException( String message) {
		super(message);
	}
	public DBVOtherException(Exception basis ) {
		super(basis);
	}
	public DBVOtherException(Exception basis, String message ) {
		super(basis,message);
	}
	@Override
	public DBVError.ErrorType getErrorType() {
		return DBVError.ErrorType.OTHER;
	}

}
