/*
 * Stand-in (not the real connector): a source of function metadata.
 */
package com.sap.conn.jco;

public interface JCoRepository
{
	JCoFunction getFunction(String name) throws JCoException;

	JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException;
}
