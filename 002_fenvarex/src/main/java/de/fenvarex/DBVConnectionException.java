/*
 * Reports failures to reach or talk to the server, such as an unknown host, a refused connection,
 * a repeated timeout or a broken reply, under error type CONNERROR.
 */
package de.fenvarex;

public class DBVConnectionException extends DBVException {
	private static final long serialVersionUID = 1L;

	public DBVConnectionException() {
		super();
	}
	public DBVConnectionException(String message) {
		super(message);
	}
	public DBVConnectionException(Exception basis) {
		super(basis);
	}
	public DBVConnectionException(Exception basis,String message) {
		super(basis,message);
	}

	@Override
	public DBVError.ErrorType getErrorType() {
		return DBVError.ErrorType.CONNERROR;
	}
}
