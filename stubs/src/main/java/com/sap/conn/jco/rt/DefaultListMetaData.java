/*
 * Stand-in (not the real connector): metadata of a parameter list. The record (structure or row
 * type) of a structure or table parameter is named at add and resolved later by the repository.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

public class DefaultListMetaData implements JCoListMetaData
{
	private final String name;
	private String[] names, recordTypeNames;
	private int[] types, byteLengths, flags;
	private JCoRecordMetaData[] records;
	private int count;
	private boolean locked;

	public DefaultListMetaData(String name, int numParams)
	{
		this.name = name;
		int n = Math.max(numParams, 1);
		names = new String[n];
		recordTypeNames = new String[n];
		types = new int[n];
		byteLengths = new int[n];
		flags = new int[n];
		records = new JCoRecordMetaData[n];
	}

	@Override
	public synchronized void add(String paramName, int type, int byteLength1, int byteLength2, int decimals,
		String defaultValue, String description, int paramFlags, String recordTypeName, Object extended)
	{
		if (locked)
			throw new IllegalStateException("list metadata " + name + " is locked");
		DefaultRecordMetaData.javaLength(type, byteLength1); // rejects types the stand-in does not know
		if (count == names.length)
		{
			int n = count * 2;
			names = Arrays.copyOf(names, n);
			recordTypeNames = Arrays.copyOf(recordTypeNames, n);
			types = Arrays.copyOf(types, n);
			byteLengths = Arrays.copyOf(byteLengths, n);
			flags = Arrays.copyOf(flags, n);
			records = Arrays.copyOf(records, n);
		}
		names[count] = paramName;
		types[count] = type;
		byteLengths[count] = byteLength1;
		flags[count] = paramFlags;
		recordTypeNames[count] = recordTypeName;
		count++;
	}

	@Override
	public synchronized void lock()
	{
		locked = true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getFieldCount()
	{
		return count;
	}

	@Override
	public String getName(int index)
	{
		check(index);
		return names[index];
	}

	@Override
	public int getType(int index)
	{
		check(index);
		return types[index];
	}

	@Override
	public int indexOf(String paramName)
	{
		for (int i = 0; i < count; i++)
			if (names[i].equals(paramName))
				return i;
		return -1;
	}

	public int getByteLength(int index)
	{
		check(index);
		return byteLengths[index];
	}

	/** Chars of a scalar parameter's value. */
	public int getJavaBufferLength(int index)
	{
		return DefaultRecordMetaData.javaLength(getType(index), byteLengths[index]);
	}

	/** A table parameter: type TABLE, or STRUCTURE and neither import nor export (flags bits 1, 2). */
	public boolean isTable(int index)
	{
		int type = getType(index);
		return type == TYPE_TABLE || (type == TYPE_STRUCTURE && (flags[index] & 6) == 0);
	}

	public boolean isStructure(int index)
	{
		return getType(index) == TYPE_STRUCTURE && !isTable(index);
	}

	public String getRecordTypeName(int index)
	{
		check(index);
		return recordTypeNames[index];
	}

	/** The resolved record of a structure or table parameter, or null while unresolved. */
	public synchronized JCoRecordMetaData getRecordMetaData(int index)
	{
		check(index);
		return records[index];
	}

	synchronized void setRecordMetaData(int index, JCoRecordMetaData record)
	{
		check(index);
		records[index] = record;
	}

	private void check(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("parameter index " + index + " not in " + name + " (" + count + " parameters)");
	}

	@Override
	public String toString()
	{
		return "list " + name + " (" + count + " parameters)";
	}
}
