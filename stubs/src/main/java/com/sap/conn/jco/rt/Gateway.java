/*
 * Stand-in (not the real connector): the in-process gateway. Placeholder until the server side
 * is done.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;

import com.sap.conn.jco.JCoException;

public final class Gateway
{
	private Gateway()
	{
	}

	/** The started server that a client destination without an application server names. */
	public static RemotePartner lookup(Properties destination) throws JCoException
	{
		throw new UnsupportedOperationException("not yet done: in-process gateway");
	}
}
