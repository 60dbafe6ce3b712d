/*
 * Stand-in (not the real connector): metadata of a structure or table row. Besides the byte
 * layouts it keeps the row layout in a char[] ("java buffer"): fields contiguous in the order of
 * add, CHAR/NUM byteLength1 chars, DATE 8, TIME 6, BYTE ceil(byteLength1 / 2) (two bytes a char,
 * even byte in the high half), INT 2, STRUCTURE/TABLE 0.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoRecordMetaData;

public class DefaultRecordMetaData extends FieldListMetaData implements JCoRecordMetaData
{
	private int[] javaLengths, javaOffsets;
	private int recordLength, unicodeRecordLength, javaRecordLength;
	private char[] initialRow;

	public DefaultRecordMetaData(String name, int numFields)
	{
		super("record", "field", name, numFields);
		javaLengths = new int[names.length];
		javaOffsets = new int[names.length];
	}

	/** Chars that a field of this type and non-Unicode byte length takes in a java buffer. */
	static int javaLength(int type, int byteLength)
	{
		switch (type)
		{
			case TYPE_CHAR:
			case TYPE_NUM:
				return byteLength;
			case TYPE_DATE:
				return 8;
			case TYPE_TIME:
				return 6;
			case TYPE_BYTE:
				return (byteLength + 1) / 2;
			case TYPE_INT:
				return 2;
			case TYPE_STRUCTURE:
			case TYPE_TABLE:
				return 0;
			default:
				throw new IllegalArgumentException("type " + type + " is not supported by the stand-in");
		}
	}

	@Override
	public synchronized void add(String fieldName, int type, int byteLength1, int byteOffset1, int byteLength2,
		int byteOffset2, int decimals, String description, Object extended, Object recordMetaData)
	{
		int javaLength = javaLength(type, byteLength1);
		int i = addEntry(fieldName, type, byteLength1);
		javaLengths[i] = javaLength;
		javaOffsets[i] = javaRecordLength;
		javaRecordLength += javaLength;
	}

	@Override
	protected void grow(int n)
	{
		javaLengths = Arrays.copyOf(javaLengths, n);
		javaOffsets = Arrays.copyOf(javaOffsets, n);
	}

	@Override
	public void setRecordLength(int byteLength1, int byteLength2)
	{
		checkUnlocked();
		recordLength = byteLength1;
		unicodeRecordLength = byteLength2;
	}

	public int getType(String fieldName)
	{
		return types[indexOfExisting(fieldName)];
	}

	int indexOfExisting(String fieldName)
	{
		int i = indexOf(fieldName);
		if (i < 0)
			throw new IllegalArgumentException("field " + fieldName + " not in " + name);
		return i;
	}

	/** Non-Unicode and Unicode byte lengths of the record as set by setRecordLength. */
	public int getRecordLength()
	{
		return recordLength;
	}

	public int getUnicodeRecordLength()
	{
		return unicodeRecordLength;
	}

	public int getJavaBufferLength(int index)
	{
		check(index);
		return javaLengths[index];
	}

	public int getJavaBufferOffset(int index)
	{
		check(index);
		return javaOffsets[index];
	}

	/** Chars of a whole row. */
	public int getJavaRecordLength()
	{
		return javaRecordLength;
	}

	/** A new row buffer holding the initial value of every field. */
	synchronized char[] newRow()
	{
		if (initialRow == null || initialRow.length != javaRecordLength)
		{
			initialRow = new char[javaRecordLength];
			for (int i = 0; i < count; i++)
				FieldValues.init(initialRow, javaOffsets[i], types[i], javaLengths[i]);
		}
		return initialRow.clone();
	}

	@Override
	public String toString()
	{
		return "record " + name + " (" + count + " fields, " + javaRecordLength + " chars)";
	}
}
