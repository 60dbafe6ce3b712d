/*
 * Stand-in (not the real connector): a server registered at a gateway under a program ID.
 * Configuration keys (besides those of AbstractServer):
 *   jco.server.gwhost  gateway host
 *   jco.server.gwserv  gateway service
 *   jco.server.progid  program ID
 * A client destination with the same jco.client.gwhost, jco.client.gwserv and jco.client.tpname
 * reaches it.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;

public class CPICServer extends AbstractServer
{
	public static final String GWHOST = "jco.server.gwhost", GWSERV = "jco.server.gwserv", PROGID = "jco.server.progid";

	private final String gatewayHost, gatewayService, programId;

	protected CPICServer(Properties serverProperties, IServerManager manager) throws JCoException
	{
		super(serverProperties, manager);
		gatewayHost = serverProperties.getProperty(GWHOST);
		gatewayService = serverProperties.getProperty(GWSERV);
		programId = serverProperties.getProperty(PROGID);
		if (gatewayHost == null || gatewayService == null || programId == null)
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Server " + getName() + " needs " + GWHOST + ", " + GWSERV + " and " + PROGID);
	}

	String getGatewayKey()
	{
		return Gateway.cpicKey(gatewayHost, gatewayService, programId);
	}

	JCoAttributes getOwnAttributes()
	{
		return Gateway.serverAttributes(gatewayHost);
	}

	protected AbstractServerWorker createServerWorkerInstance()
	{
		return new CPICServerWorker(this);
	}
}
