/*
 * Stand-in (not the real connector): metadata of a structure or a table row.
 */
package com.sap.conn.jco;

public interface JCoRecordMetaData extends JCoMetaData
{
	void add(String name, int type, int byteLength1, int byteOffset1, int byteLength2, int byteOffset2,
		int decimals, String description, Object extended, Object recordMetaData);

	void setRecordLength(int byteLength1, int byteLength2);
}
