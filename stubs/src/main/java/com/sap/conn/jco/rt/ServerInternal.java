/*
 * Stand-in (not the real connector): what the runtime needs of every server.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContextInfo;

public interface ServerInternal extends JCoServer
{
	/** Takes over the call handler factory, listeners and connection count of the replaced server. */
	void updateOnChange(ServerInternal other) throws JCoException;

	/** The repository of the server's repository destination. */
	JCoRepository getRepository(JCoServerContextInfo serverCtx) throws JCoException;
}
