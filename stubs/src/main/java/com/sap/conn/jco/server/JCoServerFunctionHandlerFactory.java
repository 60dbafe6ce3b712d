/*
 * Stand-in (not the real connector): gives the handler for a function that a server receives.
 */
package com.sap.conn.jco.server;

public interface JCoServerFunctionHandlerFactory extends JCoServerCallHandlerFactory
{
	/** The handler for the function, or null if there is none. */
	JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName);
}
