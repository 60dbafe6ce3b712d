/*
 * Stand-in (not the real connector): metadata of a structure or table row. Besides the byte
 * layouts it keeps the row layout in a char[] ("java buffer"): fields contiguous in the order of
 * add, CHAR/NUM byteLength1 chars, DATE 8, TIME 6, BYTE ceil(byteLength1 / 2) (two bytes a char,
 * even byte in the high half), INT 2, STRUCTURE/TABLE 0.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoRecordMetaData;

public class DefaultRecordMetaData implements JCoRecordMetaData
{
	private final String name;
	private String[] names;
	private int[] types, byteLengths, javaLengths, javaOffsets;
	private int count, recordLength, unicodeRecordLength, javaRecordLength;
	private boolean locked;
	private char[] initialRow;

	public DefaultRecordMetaData(String name, int numFields)
	{
		this.name = name;
		int n = Math.max(numFields, 1);
		names = new String[n];
		types = new int[n];
		byteLengths = new int[n];
		javaLengths = new int[n];
		javaOffsets = new int[n];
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
		if (locked)
			throw new IllegalStateException("record metadata " + name + " is locked");
		if (count == names.length)
		{
			int n = count * 2;
			names = Arrays.copyOf(names, n);
			types = Arrays.copyOf(types, n);
			byteLengths = Arrays.copyOf(byteLengths, n);
			javaLengths = Arrays.copyOf(javaLengths, n);
			javaOffsets = Arrays.copyOf(javaOffsets, n);
		}
		javaLengths[count] = javaLength(type, byteLength1);
		javaOffsets[count] = javaRecordLength;
		javaRecordLength += javaLengths[count];
		names[count] = fieldName;
		types[count] = type;
		byteLengths[count] = byteLength1;
		count++;
	}

	@Override
	public void setRecordLength(int byteLength1, int byteLength2)
	{
		if (locked)
			throw new IllegalStateException("record metadata " + name + " is locked");
		recordLength = byteLength1;
		unicodeRecordLength = byteLength2;
	}

	@Override
	public synchronized void lock()
	{
		locked = true;
	}

	public boolean isLocked()
	{
		return locked;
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

	public int getType(String fieldName)
	{
		return types[indexOfExisting(fieldName)];
	}

	@Override
	public int indexOf(String fieldName)
	{
		for (int i = 0; i < count; i++)
			if (names[i].equals(fieldName))
				return i;
		return -1;
	}

	int indexOfExisting(String fieldName)
	{
		int i = indexOf(fieldName);
		if (i < 0)
			throw new IllegalArgumentException("field " + fieldName + " not in " + name);
		return i;
	}

	/** Non-Unicode byte length of the field. */
	public int getByteLength(int index)
	{
		check(index);
		return byteLengths[index];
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

	private void check(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("field index " + index + " not in " + name + " (" + count + " fields)");
	}

	@Override
	public String toString()
	{
		return "record " + name + " (" + count + " fields, " + javaRecordLength + " chars)";
	}
}
