/*
 * Server manager for JCo IDoc servers that forwards every call to a single GenericServerManager.
 * The constructor registers a CPIC manager and a WebSocket manager with it. Each is given a
 * factory that builds the IDoc-capable server type for its protocol.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.monitor.JCoServerMonitor;
import com.sap.conn.jco.rt.CPICServerManager;
import com.sap.conn.jco.rt.GenericServerManager;
import com.sap.conn.jco.rt.IServerManager;
import com.sap.conn.jco.rt.MonitoredConnectionData;
import com.sap.conn.jco.rt.ServerInternal;
import com.sap.conn.jco.rt.TenantContext;
import com.sap.conn.jco.rt.WebSocketServerManager;

import java.util.List;
import java.util.Properties;

/**
 * Instance factory and resource manager for JCo level IDoc servers.
 */
public class JCoIDocServerManager implements IServerManager
{
	private final GenericServerManager gsm;


	public JCoIDocServerManager()
	{
		gsm = new GenericServerManager();

		// Factory taking the server properties and the manager; it yields DefaultJCoIDocServer
		// instances.
		CPICServerManager manager = new CPICServerManager((properties, m) -> {
			return new DefaultJCoIDocServer(properties, m);
		});
		// Registered with the generic manager together with the CPICServerManager type it stands
		// for; the WebSocket manager below is added the same way.
		gsm.addManagerToMonitorAndReplace(manager, new Class[]{CPICServerManager.class});
		WebSocketServerManager wsManager = new WebSocketServerManager((p, m) -> {
			return new WebSocketJCoIDocServer(p, m);
		});

		gsm.addManagerToMonitorAndReplace(wsManager, new Class[]{WebSocketServerManager.class});
	}

	public void getMonitoredData(List<MonitoredConnectionData> data)
	{
		gsm.getMonitoredData(data);
	}

	public boolean isAvailable(String serverKey)
	{
		return gsm.isAvailable(serverKey);
	}

	public List<String> getServerIDs(TenantContext tenantContext)
	{
		return gsm.getServerIDs(tenantContext);
	}

	public JCoServerMonitor getServerMonitor(TenantContext con, String serverID)
	{
		return gsm.getServerMonitor(con, serverID);
	}

	public ServerInternal getServerForType(Properties serverProperties, boolean makeInstance, String serverType) throws JCoException
	{
		return gsm.getServerForType(serverProperties, makeInstance, serverType);
	}

	/**
	 * Adds the given server to the generic server manager.
	 */
	public void addServer(ServerInternal server)
	{
		gsm.addServer(server);
	}

	public void releaseServer(ServerInternal server)
	{
		gsm.releaseServer(server);
	}
}
