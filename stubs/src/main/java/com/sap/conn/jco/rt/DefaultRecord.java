/*
 * Stand-in (not the real connector): field access by index or name on the current row buffer of
 * a structure or table.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRecord;

public abstract class DefaultRecord implements JCoRecord
{
	final DefaultRecordMetaData recordMetaData;

	DefaultRecord(DefaultRecordMetaData recordMetaData)
	{
		this.recordMetaData = recordMetaData;
	}

	/** The buffer that holds the current values. */
	abstract char[] currentBuffer();

	@Override
	public int getFieldCount()
	{
		return recordMetaData.getFieldCount();
	}

	private int index(String name)
	{
		// indexOfExisting throws IllegalArgumentException for an unknown field name, where JCo
		// throws a JCoRuntimeException with group JCO_ERROR_FIELD_NOT_FOUND.
		return recordMetaData.indexOfExisting(name);
	}

	@Override
	public String getString(int index)
	{
		DefaultRecordMetaData m = recordMetaData;
		return FieldValues.getString(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index));
	}

	@Override
	public String getString(String name)
	{
		return getString(index(name));
	}

	@Override
	public int getInt(int index)
	{
		DefaultRecordMetaData m = recordMetaData;
		return FieldValues.getInt(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index));
	}

	@Override
	public int getInt(String name)
	{
		return getInt(index(name));
	}

	@Override
	public long getLong(int index)
	{
		DefaultRecordMetaData m = recordMetaData;
		return FieldValues.getLong(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index));
	}

	@Override
	public long getLong(String name)
	{
		return getLong(index(name));
	}

	@Override
	public char getChar(int index)
	{
		DefaultRecordMetaData m = recordMetaData;
		return FieldValues.getChar(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index));
	}

	@Override
	public char getChar(String name)
	{
		return getChar(index(name));
	}

	@Override
	public byte[] getByteArray(int index)
	{
		DefaultRecordMetaData m = recordMetaData;
		return FieldValues.getBytes(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index));
	}

	@Override
	public byte[] getByteArray(String name)
	{
		return getByteArray(index(name));
	}

	@Override
	public void setValue(int index, String value)
	{
		DefaultRecordMetaData m = recordMetaData;
		FieldValues.setString(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index), value);
	}

	@Override
	public void setValue(String name, String value)
	{
		setValue(index(name), value);
	}

	@Override
	public void setValue(int index, int value)
	{
		DefaultRecordMetaData m = recordMetaData;
		FieldValues.setInt(currentBuffer(), m.getJavaBufferOffset(index), m.getType(index),
			m.getByteLength(index), m.getJavaBufferLength(index), value);
	}

	@Override
	public void setValue(String name, int value)
	{
		setValue(index(name), value);
	}
}
