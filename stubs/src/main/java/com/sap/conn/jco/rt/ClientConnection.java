/*
 * Stand-in (not the real connector): an open client connection of a destination. Opening it logs
 * on to the partner, which reports the connection's attributes.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;

public class ClientConnection
{
	private final RfcDestination destination;
	private ConnectionAttributes attributes;

	ClientConnection(RfcDestination destination) throws JCoException
	{
		this.destination = destination;
		JCoAttributes a = destination.getAttributes();
		attributes = a instanceof ConnectionAttributes ? (ConnectionAttributes) a
			: new ConnectionAttributes(a.getSystemID(), a.getClient(), a.getPartnerRelease(), a.getPartnerCodepage(),
				a.getPartnerType(), a.getPartnerHost());
	}

	public ConnectionAttributes getAttributes() throws JCoException
	{
		if (attributes == null)
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_CONNECTION_CLOSED",
				"The connection to " + destination.getDestinationName() + " is closed");
		return attributes;
	}

	void close()
	{
		attributes = null;
	}
}
