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

	/**
	 * Copies the values of one function into another of the same name, matching parameters and
	 * fields by name: with request true the import, changing and table lists (caller to server),
	 * else the export, changing and table lists (server back to caller). Tables of the target are
	 * emptied first; inactive parameters of the source are left out.
	 */
	public static void copyValues(JCoFunction from, JCoFunction to, boolean request)
	{
		if (request)
			copyValues(from.getImportParameterList(), to.getImportParameterList());
		else
			copyValues(from.getExportParameterList(), to.getExportParameterList());
		copyValues(from.getChangingParameterList(), to.getChangingParameterList());
		copyValues(from.getTableParameterList(), to.getTableParameterList());
	}

	/** Copies every active parameter of one list into the parameter of the same name of another. */
	public static void copyValues(JCoParameterList from, JCoParameterList to)
	{
		if (from == null || to == null)
			return;
		DefaultParameterList source = (DefaultParameterList) from, target = (DefaultParameterList) to;
		DefaultListMetaData sm = source.getMetaData();
		for (int i = 0; i < sm.getFieldCount(); i++)
		{
			int j = target.getMetaData().indexOf(sm.getName(i));
			if (j < 0 || !source.isActive(i))
				continue;
			Object a = source.value(i), b = target.value(j);
			if (a instanceof DefaultTable && b instanceof DefaultTable)
			{
				DefaultTable ta = (DefaultTable) a, tb = (DefaultTable) b;
				tb.clear();
				tb.ensureBufferCapacity(ta.getNumRows());
				for (int r = 0; r < ta.getNumRows(); r++)
				{
					tb.appendRow();
					copyFields(ta.recordMetaData, ta.tableDataRows[r], tb.recordMetaData, tb.tableDataRows[tb.row]);
				}
			}
			else if (a instanceof DefaultStructure && b instanceof DefaultStructure)
				copyFields(((DefaultStructure) a).recordMetaData, ((DefaultStructure) a).currentBuffer(),
					((DefaultStructure) b).recordMetaData, ((DefaultStructure) b).currentBuffer());
			else if (a instanceof char[] && b instanceof char[])
			{
				char[] ca = (char[]) a, cb = (char[]) b;
				if (sm.getType(i) == target.getMetaData().getType(j) && ca.length == cb.length)
					System.arraycopy(ca, 0, cb, 0, ca.length);
				else
					target.setValue(j, source.getString(i));
			}
			else
				throw new IllegalArgumentException("parameter " + sm.getName(i) + " is not of the same kind in both lists");
		}
	}

	private static void copyFields(DefaultRecordMetaData sm, char[] source, DefaultRecordMetaData tm, char[] target)
	{
		for (int i = 0; i < sm.getFieldCount(); i++)
		{
			int j = sm == tm ? i : tm.indexOf(sm.getName(i));
			if (j < 0)
				continue;
			int so = sm.getJavaBufferOffset(i), to = tm.getJavaBufferOffset(j), len = sm.getJavaBufferLength(i);
			if (sm.getType(i) == tm.getType(j) && len == tm.getJavaBufferLength(j))
				System.arraycopy(source, so, target, to, len);
			else
				FieldValues.setString(target, to, tm.getType(j), tm.getByteLength(j), tm.getJavaBufferLength(j),
					FieldValues.getString(source, so, sm.getType(i), sm.getByteLength(i), len));
		}
	}

	@Override
	public String toString()
	{
		return "function " + name;
	}
}
