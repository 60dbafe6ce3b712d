/*
 * Stand-in (not the real connector): metadata of a parameter list. The record (structure or row
 * type) of a structure or table parameter is named at add and resolved later by the repository.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

public class DefaultListMetaData extends FieldListMetaData implements JCoListMetaData
{
	private String[] recordTypeNames;
	private int[] flags;
	private JCoRecordMetaData[] records;

	public DefaultListMetaData(String name, int numParams)
	{
		super("list", "parameter", name, numParams);
		int n = names.length;
		recordTypeNames = new String[n];
		flags = new int[n];
		records = new JCoRecordMetaData[n];
	}

	@Override
	public synchronized void add(String paramName, int type, int byteLength1, int byteLength2, int decimals,
		String defaultValue, String description, int paramFlags, String recordTypeName, Object extended)
	{
		DefaultRecordMetaData.javaLength(type, byteLength1); // rejects types the stand-in does not know
		int i = addEntry(paramName, type, byteLength1);
		flags[i] = paramFlags;
		recordTypeNames[i] = recordTypeName;
	}

	@Override
	protected void grow(int n)
	{
		recordTypeNames = Arrays.copyOf(recordTypeNames, n);
		flags = Arrays.copyOf(flags, n);
		records = Arrays.copyOf(records, n);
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

	@Override
	public String toString()
	{
		return "list " + name + " (" + count + " parameters)";
	}
}
