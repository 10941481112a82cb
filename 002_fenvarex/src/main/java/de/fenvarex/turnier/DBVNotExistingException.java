/*
 * Signals that a requested server element does not exist. Each constructor only forwards to
 * DBVException, and getErrorType tags every instance as NOTEXISTING.
 */
package de.fenvarex.turnier;

import de.fenvarex.DBVError;
import de.fenvarex.DBVException;

/**
 * Wirf, wenn ein Server-Element nicht existiert
 */
public class DBVNotExistingException extends DBVException {

	private static final long serialVersionUID = 1L;

	public DBVNotExistingException()
	{
		super();
	}
	
	public DBVNotExistingException(String message)
	{
		super(message);
	}
	
	public DBVNotExistingException(Exception basis)
	{
		super(basis);
	}
	
	public DBVNotExistingException(Exception basis, String message)
	{
		super(basis,message);
	}

	/* (non-Javadoc)
	 * @see de.fenvarex.DBVException#getErrorType()
	 */
	@Override
	public DBVError.ErrorType getErrorType() {
		// Fixed for the class, so the error type is the same whichever constructor was used.
		return DBVError.ErrorType.NOTEXISTING;
	}
}
