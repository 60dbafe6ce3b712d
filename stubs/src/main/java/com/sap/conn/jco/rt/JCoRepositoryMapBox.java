/*
 * Stand-in (not the real connector): the repository destinations configured for a server.
 */
package com.sap.conn.jco.rt;

import java.util.Map;

import com.sap.conn.jco.JCoDestination;

public class JCoRepositoryMapBox
{
	private final Map<String, JCoDestination> destinations;

	/** Key null: the default destination; else "SID" or "SID(client)". */
	public JCoRepositoryMapBox(Map<String, JCoDestination> destinations)
	{
		this.destinations = destinations;
	}

	public Map<String, JCoDestination> getDestinationMap()
	{
		return destinations;
	}
}
