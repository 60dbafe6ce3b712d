package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContextInfo;

/**
 * The JCoIDocServer is used to build up an IDoc server. Get it with
 * {@link JCoIDoc#getServer(String)}.
 */
public interface JCoIDocServer extends JCoServer
{
	void setIDocRepository(JCoDestination destination);

	void setIDocRepository(IDocRepository idocRepository);

	/**
	 * Sets the repository for calls from the system with this SID and client.
	 */
	void setIDocRepository(String sid, String client, JCoDestination destination);

	void setIDocRepository(String sid, String client, IDocRepository idocRepository);

	IDocRepository getIDocRepository();

	IDocRepository getIDocRepository(JCoServerContextInfo serverCtx);

	void setIDocHandlerFactory(JCoIDocHandlerFactory idocHandlerFactory);

	JCoIDocHandlerFactory getIDocHandlerFactory();
}
