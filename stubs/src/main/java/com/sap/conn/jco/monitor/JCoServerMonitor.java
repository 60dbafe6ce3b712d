/*
 * Stand-in (not the real connector): monitoring view of a server.
 */
package com.sap.conn.jco.monitor;

import com.sap.conn.jco.server.JCoServerState;

public interface JCoServerMonitor
{
	String getName();

	JCoServerState getState();
}
