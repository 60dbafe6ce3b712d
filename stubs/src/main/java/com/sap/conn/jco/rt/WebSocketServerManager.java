/*
 * Stand-in (not the real connector): the manager of servers listening on a WebSocket host and port.
 */
package com.sap.conn.jco.rt;

public class WebSocketServerManager extends AbstractServerManager
{
	static final String TYPE = "WebSocket";

	public WebSocketServerManager(ServerFactory factory)
	{
		super(factory);
	}
}
