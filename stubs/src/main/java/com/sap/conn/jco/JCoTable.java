/*
 * Stand-in (not the real connector): a table value with a row cursor.
 */
package com.sap.conn.jco;

public interface JCoTable extends JCoRecord
{
	JCoRecordMetaData getMetaData();

	int getNumRows();

	void setRow(int row);

	void firstRow();

	/** Moves to the next row; false (cursor unchanged) at the end. */
	boolean nextRow();

	/** Appends a row with initial values and makes it the current row. */
	void appendRow();

	void clear();
}
