/*
 * Stand-in (not the real connector): the in-process gateway. Started servers register here;
 * a client destination that names no application server reaches the server registered under
 * its jco.client.gwhost, jco.client.gwserv and jco.client.tpname, or its jco.client.wshost and
 * jco.client.wsport. The server sees the caller's attributes: client jco.client.client, and the
 * business-system settings jco.standin.sysid, jco.standin.release, jco.standin.codepage
 * (default 4103) and jco.standin.partner_type (default E, an external program).
 */
package com.sap.conn.jco.rt;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;

public final class Gateway
{
	public static final String GWHOST = "jco.client.gwhost", GWSERV = "jco.client.gwserv", TPNAME = "jco.client.tpname",
		WSHOST = "jco.client.wshost", WSPORT = "jco.client.wsport";

	private static final Map<String, RemotePartner> servers = new HashMap<String, RemotePartner>();

	private Gateway()
	{
	}

	static String cpicKey(String gatewayHost, String gatewayService, String programId)
	{
		return "gw:" + gatewayHost + ':' + gatewayService + ':' + programId;
	}

	static String webSocketKey(String host, String port)
	{
		return "ws:" + host + ':' + port;
	}

	static synchronized void register(String key, RemotePartner server)
	{
		servers.put(key, server);
	}

	static synchronized void unregister(String key, RemotePartner server)
	{
		if (servers.get(key) == server)
			servers.remove(key);
	}

	/** The started server that a client destination without an application server names. */
	public static RemotePartner lookup(Properties destination) throws JCoException
	{
		String key;
		if (destination.getProperty(WSHOST) != null)
			key = webSocketKey(destination.getProperty(WSHOST), destination.getProperty(WSPORT));
		else if (destination.getProperty(GWHOST) != null && destination.getProperty(TPNAME) != null)
			key = cpicKey(destination.getProperty(GWHOST), destination.getProperty(GWSERV), destination.getProperty(TPNAME));
		else
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"The destination names neither an application server, nor a gateway and program ID, nor a WebSocket host");
		RemotePartner server;
		synchronized (Gateway.class)
		{
			server = servers.get(key);
		}
		if (server == null)
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
				key.startsWith("ws:") ? "No server listens on WebSocket " + key.substring(3)
					: "Program ID " + destination.getProperty(TPNAME) + " is not registered at gateway "
						+ destination.getProperty(GWHOST) + ':' + destination.getProperty(GWSERV));
		return server;
	}

	/** What a server shows of itself to its callers: an external program with a Unicode code page. */
	static JCoAttributes serverAttributes(String host)
	{
		return new ConnectionAttributes("", "", "", "4103", 'E', host);
	}

	/** What a server sees of the caller with these destination properties. */
	static JCoAttributes callerAttributes(Properties d)
	{
		String partnerType = d.getProperty(StandinBusinessSystem.PARTNER_TYPE, "E");
		return new ConnectionAttributes(d.getProperty(StandinBusinessSystem.SYSID, ""), d.getProperty("jco.client.client", ""),
			d.getProperty(StandinBusinessSystem.RELEASE, ""), d.getProperty(StandinBusinessSystem.CODEPAGE, "4103"),
			partnerType.length() > 0 ? partnerType.charAt(0) : ' ', d.getProperty(GWHOST, d.getProperty(WSHOST)));
	}
}
