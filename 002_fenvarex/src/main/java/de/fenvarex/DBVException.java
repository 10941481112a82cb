/*
 * Abstract unchecked base for the application's exceptions: subclasses only supply an ErrorType,
 * while this class keeps an optional info text plus the class name and stack trace of a wrapped
 * exception. It renders them in getMessage and printStackTrace, and converts back to a DBVError.
 */
package de.fenvarex;

public abstract class DBVException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String addInfo;
	public abstract DBVError.ErrorType getErrorType();
	protected DBVException() {}
	private String exceptionclass = null;
	/**
	 * addInfo is null when the object was built only from an exception.
	 */
	public DBVError getError() {
		return new DBVError(getErrorType(), addInfo);
	}
	public DBVException( DBVError e ) {
		addInfo = e.message;
	}
	public DBVException( String message) {
		addInfo = message; 
	}
	/**
	 * Copies the cause's stack trace so the printed trace points at the origin; addInfo stays
	 * null.
	 */
	public DBVException(Exception basis ) {
		setStackTrace(basis.getStackTrace());
		exceptionclass = basis.getClass().getName();
	}
	public DBVException(Exception basis, String message ) {
		addInfo = message;
		setStackTrace(basis.getStackTrace());
		exceptionclass = basis.getClass().getName();
	}
	@Override
	public void printStackTrace() {
		System.err.println("ErrorType: " + getErrorType().getDesc());
		if (exceptionclass != null) {
			System.err.println(exceptionclass);
		}
		super.printStackTrace( );
	}
	@Override
	public String getMessage() {
		// The info text takes precedence over the superclass message, e.g. "ErrorType: Andere
		// [nach: java.io.IOException];timeout".
		return ("ErrorType: " + getErrorType().getDesc() + (exceptionclass != null ? " [nach: " + exceptionclass + "]" : "") +
			  (getAddInfo() != null ?  ";"+getAddInfo() : ( super.getMessage() != null && !super.getMessage().isEmpty() ? ";"+super.getMessage() : "")));
	}
	public String getHumanReadableMessage() {
		return getAddInfo();
	}
	protected String getAddInfo() {
		return addInfo;
	}
}
