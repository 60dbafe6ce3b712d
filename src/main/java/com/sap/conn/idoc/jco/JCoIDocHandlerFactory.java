package com.sap.conn.idoc.jco;

/**
 * Gives the IDoc handler for an incoming IDoc call of a {@link JCoIDocServer}.
 */
public interface JCoIDocHandlerFactory
{
	/**
	 * @return the handler for the call of this context, or null to leave the call to the
	 * server's call handler factory
	 */
	JCoIDocHandler getIDocHandler(JCoIDocServerContext serverCtx);
}
