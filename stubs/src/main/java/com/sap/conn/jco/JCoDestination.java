/*
 * Stand-in (not the real connector): a named client destination.
 */
package com.sap.conn.jco;

import java.util.Properties;

public interface JCoDestination
{
	String getDestinationName();

	/** false once the configuration of this destination was changed or removed. */
	boolean isValid();

	JCoAttributes getAttributes() throws JCoException;

	Properties getProperties();
	/** A new transaction ID for a tRFC or qRFC call. */
	String createTID();
	/** Tells the partner that the transaction with this TID is done. */
	void confirmTID(String tid) throws JCoException;
	/** The function metadata of the system this destination reaches. */
	JCoRepository getRepository() throws JCoException;
}
