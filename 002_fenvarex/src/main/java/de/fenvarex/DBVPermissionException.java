/*
 * Unchecked exception of type PERMISSION; a given message becomes the info text.
 */
package de.fenvarex;

public class DBVPermissionException extends DBVException {

	private static final long serialVersionUID = 1L;
	public DBVPermissionException ()
	{
		
	}
	public DBVPermissionException (String message)
	{
		super (message);
	}
	@Override
	public DBVError.ErrorType getErrorType() {
		return DBVError.ErrorType.PERMISSION;
	}

}
