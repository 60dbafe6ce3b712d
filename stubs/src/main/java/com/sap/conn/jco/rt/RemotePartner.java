/*
 * Stand-in (not the real connector): what a destination reaches inside this process, either the
 * stand-in business system or a started server through the in-process gateway.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;

public interface RemotePartner
{
	/** The attributes of a connection to this partner, as the caller sees them. */
	JCoAttributes getAttributes(Properties callerDestination) throws JCoException;

	/**
	 * Runs the function in the partner: a synchronous call when tid is null, tRFC with a TID, qRFC
	 * with a TID and a queue name. The values of the function's lists are read and written in place.
	 */
	void execute(JCoFunction function, String tid, String queueName, Properties callerDestination)
		throws JCoException;
}
