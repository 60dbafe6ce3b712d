/*
 * Stand-in (not the real connector): notified of errors in a server's calls.
 */
package com.sap.conn.jco.server;

public interface JCoServerErrorListener
{
	void serverErrorOccurred(JCoServer server, JCoServerContextInfo serverCtx, Error error);
}
