/*
 * Stand-in (not the real connector): the context of one call that a server worker handles.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContext;

final class ServerContext implements JCoServerContext
{
	private final JCoServer server;
	private final JCoAttributes attributes;
	private final String tid, queueName;

	ServerContext(JCoServer server, JCoAttributes attributes, String tid, String queueName)
	{
		this.server = server;
		this.attributes = attributes;
		this.tid = tid;
		this.queueName = queueName;
	}

	public JCoAttributes getConnectionAttributes()
	{
		return attributes;
	}

	public String getTID()
	{
		return tid;
	}

	public String getQueueName()
	{
		return queueName;
	}

	public JCoServer getServer()
	{
		return server;
	}
}
