/*
 * Stand-in (not the real connector): hands each server type to the manager registered for it.
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.monitor.JCoServerMonitor;

public class GenericServerManager implements IServerManager
{
	private final Map<String, IServerManager> managers = new LinkedHashMap<String, IServerManager>();

	/** Makes m the manager of the server types of the replaced manager classes. */
	public synchronized void addManagerToMonitorAndReplace(IServerManager m, Class<?>[] replaced)
	{
		for (Class<?> c : replaced)
			managers.put(c == WebSocketServerManager.class ? WebSocketServerManager.TYPE : CPICServerManager.TYPE, m);
	}

	private synchronized List<IServerManager> all()
	{
		return new ArrayList<IServerManager>(new LinkedHashSet<IServerManager>(managers.values()));
	}

	private synchronized IServerManager get(String serverType) throws JCoException
	{
		IServerManager m = managers.get(serverType);
		if (m == null)
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_ILLEGAL_ARGUMENT", "No manager for server type " + serverType);
		return m;
	}

	public void getMonitoredData(List<MonitoredConnectionData> data)
	{
		for (IServerManager m : all())
			m.getMonitoredData(data);
	}

	public boolean isAvailable(String serverName)
	{
		for (IServerManager m : all())
			if (m.isAvailable(serverName))
				return true;
		return false;
	}

	public List<String> getServerIDs(TenantContext tenantContext)
	{
		List<String> ids = new ArrayList<String>();
		for (IServerManager m : all())
			ids.addAll(m.getServerIDs(tenantContext));
		return ids;
	}

	public JCoServerMonitor getServerMonitor(TenantContext tenantContext, String serverName)
	{
		for (IServerManager m : all())
		{
			JCoServerMonitor monitor = m.getServerMonitor(tenantContext, serverName);
			if (monitor != null)
				return monitor;
		}
		return null;
	}

	public ServerInternal getServerForType(Properties serverProperties, boolean makeInstance, String serverType) throws JCoException
	{
		return get(serverType).getServerForType(serverProperties, makeInstance, serverType);
	}

	public void addServer(ServerInternal server)
	{
		try
		{
			get(server instanceof WebSocketServer ? WebSocketServerManager.TYPE : CPICServerManager.TYPE).addServer(server);
		}
		catch (JCoException ex)
		{
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	public void releaseServer(ServerInternal server)
	{
		for (IServerManager m : all())
			m.releaseServer(server);
	}
}
