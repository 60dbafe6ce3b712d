/*
 * Stand-in (not the real connector): the manager of servers registered at a gateway.
 */
package com.sap.conn.jco.rt;

public class CPICServerManager extends AbstractServerManager
{
	static final String TYPE = "CPIC";

	public CPICServerManager(ServerFactory factory)
	{
		super(factory);
	}
}
