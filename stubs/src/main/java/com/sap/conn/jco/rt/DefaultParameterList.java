/*
 * Stand-in (not the real connector): the values of a parameter list: scalars (each in its own
 * char buffer), structures and tables. Tables are made only through createTable.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

public class DefaultParameterList implements JCoParameterList
{
	private DefaultListMetaData listMetaData;
	/** char[] for a scalar, DefaultStructure, DefaultTable. */
	private Object[] values;
	private boolean[] active;

	protected DefaultParameterList(JCoListMetaData listMetaData)
	{
		build(listMetaData);
	}

	/** Takes this metadata and creates the initial values. */
	final void build(JCoListMetaData md)
	{
		DefaultListMetaData m = (DefaultListMetaData) md;
		Object[] v = new Object[m.getFieldCount()];
		for (int i = 0; i < v.length; i++)
		{
			if (m.isTable(i))
				v[i] = createTable(record(m, i));
			else if (m.isStructure(i))
				v[i] = new DefaultStructure(record(m, i));
			else
			{
				char[] buf = new char[m.getJavaBufferLength(i)];
				FieldValues.init(buf, 0, m.getType(i), buf.length);
				v[i] = buf;
			}
		}
		boolean[] a = new boolean[v.length];
		Arrays.fill(a, true);
		listMetaData = m;
		values = v;
		active = a;
	}

	private static DefaultRecordMetaData record(DefaultListMetaData m, int i)
	{
		JCoRecordMetaData r = m.getRecordMetaData(i);
		if (r == null)
			throw new IllegalStateException("record " + m.getRecordTypeName(i) + " of parameter " + m.getName(i)
				+ " is not resolved");
		return (DefaultRecordMetaData) r;
	}

	/** Makes every table value of this list. */
	protected DefaultTable createTable(DefaultRecordMetaData rmd)
	{
		return new DefaultTable(rmd);
	}

	@Override
	public DefaultListMetaData getMetaData()
	{
		return listMetaData;
	}

	@Override
	public int getFieldCount()
	{
		return values.length;
	}

	private int index(String name)
	{
		int i = listMetaData.indexOf(name);
		// An unknown parameter name throws IllegalArgumentException in this stub, while JCo throws
		// a JCoRuntimeException with group JCO_ERROR_FIELD_NOT_FOUND, so a catch written for the
		// real connector does not catch this.
		if (i < 0)
			throw new IllegalArgumentException("parameter " + name + " not in " + listMetaData.getName());
		return i;
	}

	/** The value object of a parameter: char[] (scalar), DefaultStructure or DefaultTable. */
	Object value(int index)
	{
		if (index < 0 || index >= values.length)
			throw new IndexOutOfBoundsException("parameter index " + index + " not in " + listMetaData.getName());
		return values[index];
	}

	private char[] scalar(int index)
	{
		Object v = value(index);
		if (!(v instanceof char[]))
			throw new IllegalArgumentException("parameter " + listMetaData.getName(index) + " is not a scalar");
		return (char[]) v;
	}

	@Override
	public JCoTable getTable(String name)
	{
		Object v = values[index(name)];
		if (!(v instanceof DefaultTable))
			throw new IllegalArgumentException("parameter " + name + " is not a table");
		return (DefaultTable) v;
	}

	@Override
	public JCoStructure getStructure(String name)
	{
		Object v = values[index(name)];
		if (!(v instanceof DefaultStructure))
			throw new IllegalArgumentException("parameter " + name + " is not a structure");
		return (DefaultStructure) v;
	}

	@Override
	public void setActive(String name, boolean active)
	{
		this.active[index(name)] = active;
	}

	public boolean isActive(int index)
	{
		value(index);
		return active[index];
	}

	@Override
	public void clear()
	{
		for (int i = 0; i < values.length; i++)
			if (values[i] instanceof DefaultTable)
				((DefaultTable) values[i]).clear();
			else if (values[i] instanceof DefaultStructure)
				((DefaultStructure) values[i]).clear();
			else
				FieldValues.init((char[]) values[i], 0, listMetaData.getType(i), ((char[]) values[i]).length);
	}

	@Override
	public String getString(int index)
	{
		char[] b = scalar(index);
		return FieldValues.getString(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length);
	}

	@Override
	public String getString(String name)
	{
		return getString(index(name));
	}

	@Override
	public int getInt(int index)
	{
		char[] b = scalar(index);
		return FieldValues.getInt(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length);
	}

	@Override
	public int getInt(String name)
	{
		return getInt(index(name));
	}

	@Override
	public long getLong(int index)
	{
		char[] b = scalar(index);
		return FieldValues.getLong(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length);
	}

	@Override
	public long getLong(String name)
	{
		return getLong(index(name));
	}

	@Override
	public char getChar(int index)
	{
		char[] b = scalar(index);
		return FieldValues.getChar(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length);
	}

	@Override
	public char getChar(String name)
	{
		return getChar(index(name));
	}

	@Override
	public byte[] getByteArray(int index)
	{
		char[] b = scalar(index);
		return FieldValues.getBytes(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length);
	}

	@Override
	public byte[] getByteArray(String name)
	{
		return getByteArray(index(name));
	}

	@Override
	public void setValue(int index, String value)
	{
		char[] b = scalar(index);
		FieldValues.setString(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length, value);
	}

	@Override
	public void setValue(String name, String value)
	{
		setValue(index(name), value);
	}

	@Override
	public void setValue(int index, int value)
	{
		char[] b = scalar(index);
		FieldValues.setInt(b, 0, listMetaData.getType(index), listMetaData.getByteLength(index), b.length, value);
	}

	@Override
	public void setValue(String name, int value)
	{
		setValue(index(name), value);
	}

	@Override
	public String toString()
	{
		return "parameters " + listMetaData.getName() + " (" + values.length + ")";
	}
}
