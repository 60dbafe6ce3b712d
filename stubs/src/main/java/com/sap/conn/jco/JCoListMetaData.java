/*
 * Stand-in (not the real connector): metadata of a parameter list.
 */
package com.sap.conn.jco;

public interface JCoListMetaData extends JCoMetaData
{
	/**
	 * Appends a parameter: byteLength1/byteLength2 are the non-Unicode/Unicode lengths, flags
	 * bit 0 = optional, bit 1 = import, bit 2 = export; recordTypeName names the structure or row
	 * type that the repository resolves.
	 */
	void add(String name, int type, int byteLength1, int byteLength2, int decimals, String defaultValue,
		String description, int flags, String recordTypeName, Object extended);
}
