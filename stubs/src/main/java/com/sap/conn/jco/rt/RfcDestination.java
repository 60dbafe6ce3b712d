/*
 * Stand-in (not the real connector): a client destination read from its properties. A destination
 * naming an application server (jco.client.ashost) reaches the stand-in business system; any
 * other goes to a started server through the in-process gateway.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;
import java.util.UUID;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

public class RfcDestination implements JCoDestination
{
	private final String name;
	private final Properties properties;
	private volatile boolean valid = true;

	public RfcDestination(String name, Properties properties)
	{
		this.name = name;
		this.properties = properties;
	}

	@Override
	public String getDestinationName()
	{
		return name;
	}

	@Override
	public Properties getProperties()
	{
		return properties;
	}

	@Override
	public boolean isValid()
	{
		return valid;
	}

	/** Called when the configuration of this destination was changed or removed. */
	public void invalidate()
	{
		valid = false;
	}

	@Override
	public JCoAttributes getAttributes() throws JCoException
	{
		return partner().getAttributes(properties);
	}

	/** Name of the configured repository destination, or null. */
	public String getRepositoryDestinationName()
	{
		return properties.getProperty("jco.destination.repository_destination");
	}

	/** A new transaction ID for a tRFC or qRFC call. */
	@Override
	public String createTID()
	{
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
	}

	/** Tells the partner that the transaction is done, so that it may forget the TID. */
	@Override
	public void confirmTID(String tid) throws JCoException
	{
		RemotePartner partner = partner();
		if (partner instanceof StandinBusinessSystem)
			((StandinBusinessSystem) partner).confirmTID(tid);
	}

	/** The business system this destination reaches, as the repository of its function metadata. */
	@Override
	public JCoRepository getRepository() throws JCoException
	{
		RemotePartner partner = partner();
		if (!(partner instanceof JCoRepository))
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Destination " + name + " reaches no system that serves function metadata");
		return (JCoRepository) partner;
	}

	/**
	 * Runs the function at this destination's partner: synchronous when tid is null, tRFC with a
	 * TID, qRFC with a TID and a queue name.
	 */
	public void execute(JCoFunction function, String tid, String queueName) throws JCoException
	{
		partner().execute(function, tid, queueName, properties);
	}

	private RemotePartner partner() throws JCoException
	{
		return properties.getProperty("jco.client.ashost") != null ? StandinBusinessSystem.get(properties)
			: Gateway.lookup(properties);
	}
}
