/*
 * Stand-in (not the real connector): handler factories that a program fills.
 */
package com.sap.conn.jco.server;

import java.util.HashMap;
import java.util.Map;

public class DefaultServerHandlerFactory
{
	/** Gives the handler registered for a function name. */
	public static class FunctionHandlerFactory implements JCoServerFunctionHandlerFactory
	{
		private final Map<String, JCoServerFunctionHandler> handlers = new HashMap<String, JCoServerFunctionHandler>();

		public void registerHandler(String functionName, JCoServerFunctionHandler handler)
		{
			handlers.put(functionName, handler);
		}

		public JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName)
		{
			return handlers.get(functionName);
		}
	}
}
