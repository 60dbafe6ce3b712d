/*
 * Stand-in (not the real connector): a table; each row is a char[] laid out as the record
 * metadata's java buffer, with a current-row cursor.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoTable;

public class DefaultTable extends DefaultRecord implements JCoTable
{
	/** tableDataRows[r] is the live buffer of row r (for r < getNumRows()). */
	protected char[][] tableDataRows;
	/** The current row, -1 when the table has no rows. */
	protected int row = -1;
	/** Chars of a row. */
	protected int rowLength;
	/** Per field: 1 once the field was marked edited. */
	protected byte[] flags;
	private int numRows;

	protected DefaultTable(DefaultRecordMetaData metaData)
	{
		super(metaData);
		rowLength = metaData.getJavaRecordLength();
		flags = new byte[metaData.getFieldCount()];
		tableDataRows = new char[0][];
	}

	@Override
	public DefaultRecordMetaData getMetaData()
	{
		return recordMetaData;
	}

	@Override
	char[] currentBuffer()
	{
		if (row < 0 || row >= numRows)
			throw new IllegalStateException("table " + recordMetaData.getName() + " has no current row");
		return tableDataRows[row];
	}

	@Override
	public int getNumRows()
	{
		return numRows;
	}

	@Override
	public void setRow(int row)
	{
		if (row < 0 || row >= numRows)
			throw new IndexOutOfBoundsException("row " + row + " not in table " + recordMetaData.getName() + " (" + numRows + " rows)");
		this.row = row;
	}

	@Override
	public void firstRow()
	{
		row = numRows > 0 ? 0 : -1;
	}

	@Override
	public boolean nextRow()
	{
		if (row + 1 >= numRows)
			return false;
		row++;
		return true;
	}

	@Override
	public void appendRow()
	{
		if (numRows == tableDataRows.length)
			tableDataRows = Arrays.copyOf(tableDataRows, Math.max(2 * numRows, 4));
		tableDataRows[numRows] = recordMetaData.newRow();
		row = numRows++;
	}

	/** Makes room for this many more rows; the row count stays. */
	public void ensureBufferCapacity(int rows)
	{
		if (numRows + rows > tableDataRows.length)
			tableDataRows = Arrays.copyOf(tableDataRows, numRows + rows);
	}

	/** Marks a field as set after its value was written straight into a row buffer. */
	public void setEdited(int index)
	{
		flags[index] = 1;
	}

	@Override
	public void clear()
	{
		tableDataRows = new char[0][];
		numRows = 0;
		row = -1;
		Arrays.fill(flags, (byte) 0);
	}

	@Override
	public String toString()
	{
		return "table " + recordMetaData.getName() + " (" + numRows + " rows)";
	}
}
