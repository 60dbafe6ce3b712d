/*
 * Stand-in (not the real connector): a parameter list whose metadata can be replaced.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;

public class MutableParameterList extends DefaultParameterList
{
	protected MutableParameterList(JCoListMetaData listMetaData)
	{
		super(listMetaData);
	}

	/** Replaces the metadata and creates new initial values for it. */
	protected void setParameters(JCoListMetaData listMetaData)
	{
		build(listMetaData);
	}
}
