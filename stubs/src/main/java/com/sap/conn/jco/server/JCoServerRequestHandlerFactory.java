/*
 * Stand-in (not the real connector): gives the handler for a request that a server receives.
 */
package com.sap.conn.jco.server;

public interface JCoServerRequestHandlerFactory extends JCoServerCallHandlerFactory
{
	/** The handler for the request, or null if there is none. */
	JCoServerFunctionHandler getRequestHandler(JCoServerContext serverCtx, String functionName);
}
