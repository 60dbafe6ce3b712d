/*
 * Table that lets IDoc code read and write row char buffers directly and append a row from a
 * prepared buffer.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultTable;

/**
 * Custom table extension giving raw access to the row buffers.
 */
public final class RawTable extends DefaultTable
{
	static final long serialVersionUID = 1000L;

	RawTable(DefaultRecordMetaData metaData)
	{
		super(metaData);
	}

	protected final void appendRawRow(char[] rowData)
	{
		appendRow();
		// At most rowLength chars are copied, and afterwards every field index is marked edited.
		System.arraycopy(rowData, 0, tableDataRows[row], 0, Math.min(rowData.length, rowLength));
		for(int i = flags.length-1; i >= 0; i--) setEdited(i);
	}
	
	protected final char[] getRowBuffer()
	{
		// Returns the live array of the current row, so writes to it change the table.
		return tableDataRows[row];
	}
	
	protected final char[] getRowBuffer(int row)
	{
		return tableDataRows[row];
    }
    
    protected final int getJavaBufferLength(int index)
    {
		return getMetaData().getJavaBufferLength(index);
    }
    
   	protected final int getJavaBufferOffset(int index)
    {
		return getMetaData().getJavaBufferOffset(index);
	}
}
