/*
 * Stand-in (not the real connector): what list and record metadata have in common, and the type codes.
 */
package com.sap.conn.jco;

public interface JCoMetaData
{
	int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_NUM = 6,
		TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10, TYPE_STRUCTURE = 17, TYPE_TABLE = 99;

	String getName();

	int getFieldCount();

	String getName(int index);

	int getType(int index);

	/** The index of the field with this name, or -1. */
	int indexOf(String name);

	void lock();
}
