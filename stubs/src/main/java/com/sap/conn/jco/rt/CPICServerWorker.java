/*
 * Stand-in (not the real connector): a connection of a CPICServer.
 */
package com.sap.conn.jco.rt;

public class CPICServerWorker extends AbstractServerWorker
{
	protected CPICServerWorker(CPICServer server)
	{
		super(server);
	}
}
