/*
 * Stand-in (not the real connector): function metadata; its functions get DefaultParameterLists.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;

public class DefaultFunctionTemplate implements JCoFunctionTemplate
{
	private final String name;
	private final JCoListMetaData imports, exports, changing, tables;
	private final AbapException[] exceptions;

	public DefaultFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
		JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions)
	{
		this.name = name;
		this.imports = imports;
		this.exports = exports;
		this.changing = changing;
		this.tables = tables;
		this.exceptions = exceptions;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public JCoListMetaData getImportParameterList()
	{
		return imports;
	}

	@Override
	public JCoListMetaData getExportParameterList()
	{
		return exports;
	}

	@Override
	public JCoListMetaData getChangingParameterList()
	{
		return changing;
	}

	@Override
	public JCoListMetaData getTableParameterList()
	{
		return tables;
	}

	@Override
	public AbapException[] getExceptionList()
	{
		return exceptions;
	}

	@Override
	public JCoFunction getFunction()
	{
		return new AbapFunction(name, list(imports), list(exports), list(changing), list(tables));
	}

	private static DefaultParameterList list(JCoListMetaData md)
	{
		return md == null ? null : new DefaultParameterList(md);
	}
}
