/*
 * Stand-in (not the real connector): a function module call with its parameter lists.
 */
package com.sap.conn.jco;

public interface JCoFunction
{
	String getName();

	JCoParameterList getImportParameterList();

	JCoParameterList getExportParameterList();

	JCoParameterList getChangingParameterList();

	JCoParameterList getTableParameterList();

	/** Synchronous call. */
	void execute(JCoDestination destination) throws JCoException;

	/** tRFC call with this TID. */
	void execute(JCoDestination destination, String tid) throws JCoException;

	/** qRFC call with this TID in this queue (tRFC when queueName is null). */
	void execute(JCoDestination destination, String tid, String queueName) throws JCoException;
}
