/*
 * Unchecked exception with no error code or record; its three constructors forward a message, a
 * cause, or both to RuntimeException.
 */
package com.sap.conn.idoc;

public class IDocRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1000L;

	public IDocRuntimeException(String messageText, Throwable cause) {
		super(messageText, cause);
	}

	public IDocRuntimeException(String messageText) {
		super(messageText);
	}

	public IDocRuntimeException(Throwable cause) {
		super(cause);
	}
}
