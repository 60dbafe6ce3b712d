/*
 * Stand-in (not the real connector): attributes of a connection and its partner.
 */
package com.sap.conn.jco;

public interface JCoAttributes
{
	String getPartnerCodepage();

	String getPartnerRelease();

	char getPartnerType();

	/** Bytes per character on this side (1 non-Unicode, 2 Unicode). */
	int getOwnBytesPerChar();

	String getSystemID();

	String getClient();

	String getPartnerHost();
}
