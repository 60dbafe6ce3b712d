/*
 * Stand-in (not the real connector): field access shared by structures, tables and parameter lists.
 */
package com.sap.conn.jco;

public interface JCoRecord
{
	JCoMetaData getMetaData();

	int getFieldCount();

	String getString(int index);

	String getString(String name);

	int getInt(int index);

	int getInt(String name);

	long getLong(int index);

	long getLong(String name);

	char getChar(int index);

	char getChar(String name);

	byte[] getByteArray(int index);

	byte[] getByteArray(String name);

	void setValue(int index, String value);

	void setValue(String name, String value);

	void setValue(int index, int value);

	void setValue(String name, int value);
}
