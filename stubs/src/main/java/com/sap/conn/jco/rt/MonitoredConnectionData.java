/*
 * Stand-in (not the real connector): monitoring data of one server connection.
 */
package com.sap.conn.jco.rt;

public class MonitoredConnectionData
{
	public final String serverName;
	public final long connectionHandle;

	public MonitoredConnectionData(String serverName, long connectionHandle)
	{
		this.serverName = serverName;
		this.connectionHandle = connectionHandle;
	}
}
