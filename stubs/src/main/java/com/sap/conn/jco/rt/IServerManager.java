/*
 * Stand-in (not the real connector): creates and keeps the servers of one or more server types.
 */
package com.sap.conn.jco.rt;

import java.util.List;
import java.util.Properties;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.monitor.JCoServerMonitor;

public interface IServerManager
{
	void getMonitoredData(List<MonitoredConnectionData> data);

	boolean isAvailable(String serverName);

	List<String> getServerIDs(TenantContext tenantContext);

	JCoServerMonitor getServerMonitor(TenantContext tenantContext, String serverName);

	/** The server for the properties; a new one when makeInstance is set, else null. */
	ServerInternal getServerForType(Properties serverProperties, boolean makeInstance, String serverType) throws JCoException;

	void addServer(ServerInternal server);

	void releaseServer(ServerInternal server);
}
