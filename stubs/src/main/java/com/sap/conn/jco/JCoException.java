/*
 * Stand-in (not the real connector): the connector's checked exception, with an error group and key.
 */
package com.sap.conn.jco;

public class JCoException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** Error groups of this stand-in; the library switches on 102, 103, 104, 106 and 180. */
	public static final int JCO_ERROR_COMMUNICATION = 102, JCO_ERROR_LOGON_FAILURE = 103,
		JCO_ERROR_SYSTEM_FAILURE = 104, JCO_ERROR_FUNCTION_NOT_FOUND = 122, JCO_ERROR_ABAP_EXCEPTION = 123,
		JCO_ERROR_ILLEGAL_ARGUMENT = 131;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup()
	{
		return group;
	}

	public String getKey()
	{
		return key;
	}

	@Override
	public String toString()
	{
		return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
	}
}
