/*
 * Stand-in (not the real connector): the metadata of a function module; makes function instances.
 */
package com.sap.conn.jco;

public interface JCoFunctionTemplate
{
	String getName();

	JCoListMetaData getImportParameterList();

	JCoListMetaData getExportParameterList();

	JCoListMetaData getChangingParameterList();

	JCoListMetaData getTableParameterList();

	AbapException[] getExceptionList();

	/** A new, independent function instance. */
	JCoFunction getFunction();
}
