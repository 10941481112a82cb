/*
 * Unchecked exception of type NOTLOGGEDIN; a given message becomes the info text.
 */
package de.fenvarex;

public class DBVNotLoggedInException extends DBVException {

	private static final long serialVersionUID = 1L;
	public DBVNotLoggedInException ()
	{
		
	}
	public DBVNotLoggedInException (String message)
	{
		super(message);
	}
	@Override
	public DBVError.ErrorType getErrorType() {
		return DBVError.ErrorType.NOTLOGGEDIN;
	}

}
