/*
 * Stand-in (not the real connector): what a server knows about the caller of a call.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoAttributes;

public interface JCoServerContextInfo
{
	/** The caller's attributes (system ID, client, code page, release, partner type). */
	JCoAttributes getConnectionAttributes();
}
