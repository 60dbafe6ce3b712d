/*
 * Stand-in (not the real connector): an ABAP exception, both as a function template's exception
 * descriptor and as the error of a call (with its message class, number and parameters).
 */
package com.sap.conn.jco;

public class AbapException extends JCoException
{
	private static final long serialVersionUID = 1L;

	private final String messageClass, messageNumber;
	private final String[] messageParameters;

	public AbapException(String key, String message)
	{
		this(key, message, null, null);
	}

	public AbapException(String key, String message, String messageClass, String messageNumber,
		String... messageParameters)
	{
		super(JCO_ERROR_ABAP_EXCEPTION, key, message);
		this.messageClass = messageClass;
		this.messageNumber = messageNumber;
		this.messageParameters = messageParameters;
	}

	public String getMessageClass()
	{
		return messageClass;
	}

	public String getMessageNumber()
	{
		return messageNumber;
	}

	public String getMessageParameter(int index)
	{
		return messageParameters != null && index >= 0 && index < messageParameters.length
			? messageParameters[index] : null;
	}
}
