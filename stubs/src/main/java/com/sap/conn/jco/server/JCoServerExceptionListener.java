/*
 * Stand-in (not the real connector): notified of exceptions in a server's calls.
 */
package com.sap.conn.jco.server;

public interface JCoServerExceptionListener
{
	void serverExceptionOccurred(JCoServer server, JCoServerContextInfo serverCtx, Exception exception);
}
