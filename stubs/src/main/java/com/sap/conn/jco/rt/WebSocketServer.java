/*
 * Stand-in (not the real connector): a server that listens on a WebSocket host and port
 * (only inside this process). Configuration keys (besides those of AbstractServer):
 *   jco.server.ws_host  host
 *   jco.server.ws_port  port
 * A client destination with the same jco.client.wshost and jco.client.wsport reaches it.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;

public class WebSocketServer extends AbstractServer
{
	public static final String HOST = "jco.server.ws_host", PORT = "jco.server.ws_port";

	private final String host, port;

	protected WebSocketServer(Properties serverProperties, IServerManager manager) throws JCoException
	{
		super(serverProperties, manager);
		host = serverProperties.getProperty(HOST);
		port = serverProperties.getProperty(PORT);
		if (host == null || port == null)
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Server " + getName() + " needs " + HOST + " and " + PORT);
	}

	String getGatewayKey()
	{
		return Gateway.webSocketKey(host, port);
	}

	JCoAttributes getOwnAttributes()
	{
		return Gateway.serverAttributes(host);
	}

	protected AbstractServerWorker createServerWorkerInstance()
	{
		return new WebSocketServerWorker(this);
	}
}
