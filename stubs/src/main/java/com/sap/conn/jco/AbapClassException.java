/*
 * Stand-in (not the real connector): an ABAP class-based exception raised by a server handler.
 */
package com.sap.conn.jco;

public class AbapClassException extends JCoException
{
	private static final long serialVersionUID = 1L;

	public AbapClassException(String key, String message)
	{
		super(JCO_ERROR_ABAP_EXCEPTION, key, message);
	}
}
