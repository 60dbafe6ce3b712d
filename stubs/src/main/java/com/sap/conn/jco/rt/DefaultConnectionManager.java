/*
 * Stand-in (not the real connector): gives out client connections and runs synchronous calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;

public class DefaultConnectionManager
{
	protected DefaultConnectionManager()
	{
	}

	protected ClientConnection getClient(RfcDestination destination, boolean a, boolean b) throws JCoException
	{
		return new ClientConnection(destination);
	}

	protected void releaseClient(ClientConnection connection)
	{
		connection.close();
	}

	/** A synchronous call of the function at the destination. */
	protected void internalExecute(JCoFunction function, JCoDestination destination, boolean b) throws JCoException
	{
		((RfcDestination) destination).execute(function, null, null);
	}
}
