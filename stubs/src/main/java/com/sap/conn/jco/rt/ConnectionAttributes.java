/*
 * Stand-in (not the real connector): the attributes of a connection and its partner.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;

public class ConnectionAttributes implements JCoAttributes
{
	private final String systemId, client, partnerRelease, partnerCodepage, partnerHost;
	private final char partnerType;

	public ConnectionAttributes(String systemId, String client, String partnerRelease, String partnerCodepage,
		char partnerType, String partnerHost)
	{
		this.systemId = systemId;
		this.client = client;
		this.partnerRelease = partnerRelease;
		this.partnerCodepage = partnerCodepage;
		this.partnerType = partnerType;
		this.partnerHost = partnerHost;
	}

	@Override
	public String getPartnerCodepage()
	{
		return partnerCodepage;
	}

	@Override
	public String getPartnerRelease()
	{
		return partnerRelease;
	}

	@Override
	public char getPartnerType()
	{
		return partnerType;
	}

	/** Java strings are Unicode: two bytes per character on this side. */
	@Override
	public int getOwnBytesPerChar()
	{
		return 2;
	}

	@Override
	public String getSystemID()
	{
		return systemId;
	}

	@Override
	public String getClient()
	{
		return client;
	}

	@Override
	public String getPartnerHost()
	{
		return partnerHost;
	}
}
