/*
 * Stand-in (not the real connector): a connection of a WebSocketServer.
 */
package com.sap.conn.jco.rt;

public class WebSocketServerWorker extends AbstractServerWorker
{
	protected WebSocketServerWorker(WebSocketServer server)
	{
		super(server);
	}
}
