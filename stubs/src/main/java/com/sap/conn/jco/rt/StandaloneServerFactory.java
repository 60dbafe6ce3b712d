/*
 * Stand-in (not the real connector): gives the server named N, configured by the file
 * N.jcoServer in the working directory. A file with jco.server.ws_host and jco.server.ws_port
 * makes a WebSocket server, any other a server registered at a gateway (see AbstractServer).
 */
package com.sap.conn.jco.rt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.server.JCoServer;

public final class StandaloneServerFactory
{
	private static StandaloneServerFactory instance;

	private final GenericServerManager managers = new GenericServerManager();
	private final Map<String, ServerInternal> servers = new HashMap<String, ServerInternal>();

	private StandaloneServerFactory()
	{
		managers.addManagerToMonitorAndReplace(new CPICServerManager(CPICServer::new), new Class<?>[] { CPICServerManager.class });
		managers.addManagerToMonitorAndReplace(new WebSocketServerManager(WebSocketServer::new), new Class<?>[] { WebSocketServerManager.class });
	}

	public static synchronized StandaloneServerFactory get()
	{
		if (instance == null)
			instance = new StandaloneServerFactory();
		return instance;
	}

	/** From now on m creates the servers of the types of the replaced managers. */
	public void addManagerToMonitor(IServerManager m, Class<?>[] replaced)
	{
		managers.addManagerToMonitorAndReplace(m, replaced);
	}

	/** The server with this name: the one made before, else a new one from name.jcoServer. */
	public synchronized JCoServer getServerInstance(String name) throws JCoException
	{
		ServerInternal server = servers.get(name);
		if (server != null)
			return server;
		File file = new File(name + ".jcoServer");
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			properties.load(in);
		}
		catch (IOException ex)
		{
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Server " + name + " is not configured: cannot read " + file.getAbsolutePath() + " (" + ex.getMessage() + ")");
		}
		properties.setProperty(AbstractServer.NAME, name);
		String type = properties.getProperty(WebSocketServer.HOST) != null ? WebSocketServerManager.TYPE : CPICServerManager.TYPE;
		server = managers.getServerForType(properties, true, type);
		servers.put(name, server);
		return server;
	}

	/** Forgets the server with this name, so that the next getServerInstance makes a new one. */
	public synchronized void deleted(String name)
	{
		ServerInternal server = servers.remove(name);
		if (server != null)
			managers.releaseServer(server);
	}
}
