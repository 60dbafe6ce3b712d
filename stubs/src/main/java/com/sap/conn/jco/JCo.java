/*
 * Stand-in (not the real connector): the connector's version and its metadata factories.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultFunctionTemplate;
import com.sap.conn.jco.rt.DefaultListMetaData;
import com.sap.conn.jco.rt.DefaultRecordMetaData;

public final class JCo
{
	private JCo()
	{
	}

	/** The version of the connector interface this stand-in provides. */
	public static String getVersion()
	{
		return "3.1.3 (stand-in)";
	}

	public static JCoListMetaData createListMetaData(String name)
	{
		return new DefaultListMetaData(name, 0);
	}

	public static JCoListMetaData createListMetaData(String name, int numParams)
	{
		return new DefaultListMetaData(name, numParams);
	}

	public static JCoRecordMetaData createRecordMetaData(String name, int numFields)
	{
		return new DefaultRecordMetaData(name, numFields);
	}

	public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports,
		JCoListMetaData exports, JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions)
	{
		return new DefaultFunctionTemplate(name, imports, exports, changing, tables, exceptions);
	}
}
