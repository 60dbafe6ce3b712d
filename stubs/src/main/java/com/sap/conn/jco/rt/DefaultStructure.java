/*
 * Stand-in (not the real connector): a structure value, one buffer laid out as its record metadata.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoStructure;

public class DefaultStructure extends DefaultRecord implements JCoStructure
{
	private char[] buffer;

	public DefaultStructure(DefaultRecordMetaData metaData)
	{
		super(metaData);
		buffer = metaData.newRow();
	}

	@Override
	public DefaultRecordMetaData getMetaData()
	{
		return recordMetaData;
	}

	@Override
	char[] currentBuffer()
	{
		return buffer;
	}

	/** Back to the initial values. */
	public void clear()
	{
		buffer = recordMetaData.newRow();
	}
}
