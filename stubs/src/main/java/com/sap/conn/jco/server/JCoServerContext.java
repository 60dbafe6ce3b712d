/*
 * Stand-in (not the real connector): the context of the call a server handles.
 */
package com.sap.conn.jco.server;

public interface JCoServerContext extends JCoServerContextInfo
{
	/** The TID of a tRFC/qRFC call, null for a synchronous call. */
	String getTID();

	/** The queue name of a qRFC call, else null. */
	String getQueueName();

	JCoServer getServer();
}
