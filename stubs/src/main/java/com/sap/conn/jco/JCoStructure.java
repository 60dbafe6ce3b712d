/*
 * Stand-in (not the real connector): a structure value.
 */
package com.sap.conn.jco;

public interface JCoStructure extends JCoRecord
{
	JCoRecordMetaData getMetaData();
}
