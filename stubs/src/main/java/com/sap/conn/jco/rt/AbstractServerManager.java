/*
 * Stand-in (not the real connector): keeps the servers of one server type and creates new ones
 * through its factory.
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.monitor.JCoServerMonitor;

abstract class AbstractServerManager implements IServerManager
{
	private final ServerFactory factory;
	private final Map<String, ServerInternal> servers = new LinkedHashMap<String, ServerInternal>();

	AbstractServerManager(ServerFactory factory)
	{
		this.factory = factory;
	}

	public synchronized void getMonitoredData(List<MonitoredConnectionData> data)
	{
		for (ServerInternal server : servers.values())
			((AbstractServer)server).getMonitoredData(data);
	}

	public synchronized boolean isAvailable(String serverName)
	{
		return servers.containsKey(serverName);
	}

	public synchronized List<String> getServerIDs(TenantContext tenantContext)
	{
		return new ArrayList<String>(servers.keySet());
	}

	public synchronized JCoServerMonitor getServerMonitor(TenantContext tenantContext, String serverName)
	{
		return (JCoServerMonitor)servers.get(serverName);
	}

	public ServerInternal getServerForType(Properties serverProperties, boolean makeInstance, String serverType) throws JCoException
	{
		String name = serverProperties.getProperty(AbstractServer.NAME);
		synchronized (this)
		{
			if (!makeInstance)
				return servers.get(name);
		}
		ServerInternal server = factory.create(serverProperties, this);
		addServer(server);
		return server;
	}

	public synchronized void addServer(ServerInternal server)
	{
		servers.put(server.getName(), server);
	}

	public synchronized void releaseServer(ServerInternal server)
	{
		if (servers.get(server.getName()) == server)
			servers.remove(server.getName());
	}
}
