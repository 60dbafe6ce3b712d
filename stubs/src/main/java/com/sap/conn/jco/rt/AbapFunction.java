/*
 * Stand-in (not the real connector): a function module call: its name and four parameter lists.
 * execute hands the call to the destination (RfcDestination.execute).
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

public class AbapFunction implements JCoFunction
{
	private final String name;
	private final DefaultParameterList imports, exports, changing, tables;

	protected AbapFunction(String name, DefaultParameterList imports, DefaultParameterList exports,
		DefaultParameterList changing, DefaultParameterList tables)
	{
		this.name = name;
		this.imports = imports;
		this.exports = exports;
		this.changing = changing;
		this.tables = tables;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public JCoParameterList getImportParameterList()
	{
		return imports;
	}

	@Override
	public JCoParameterList getExportParameterList()
	{
		return exports;
	}

	@Override
	public JCoParameterList getChangingParameterList()
	{
		return changing;
	}

	@Override
	public JCoParameterList getTableParameterList()
	{
		return tables;
	}

	@Override
	public void execute(JCoDestination destination) throws JCoException
	{
		execute(destination, null, null);
	}

	@Override
	public void execute(JCoDestination destination, String tid) throws JCoException
	{
		execute(destination, tid, null);
	}

	@Override
	public void execute(JCoDestination destination, String tid, String queueName) throws JCoException
	{
		((RfcDestination) destination).execute(this, tid, queueName);
	}

	@Override
	public String toString()
	{
		return "function " + name;
	}
}
