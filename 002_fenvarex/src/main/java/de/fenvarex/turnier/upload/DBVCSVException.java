/*
 * Signals a failure tied to CSV data, built from a cause, a message or both, and always reports
 * its error type as CSVERROR.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.DBVError.ErrorType;
import de.fenvarex.DBVException;

public class DBVCSVException extends DBVException {

	private static final long serialVersionUID = 1L;
	
	public DBVCSVException(Exception basis) {
		super(basis);
	}
	
	public DBVCSVException(Exception basis, String message) {
		super(basis, message);
	}
	
	public DBVCSVException(String message) {
		super(message);
	}

	@Override
	public ErrorType getErrorType() {
		return ErrorType.CSVERROR;
	}

}
