/*
 * Stand-in (not the real connector): the import, export, changing or table parameters of a function.
 */
package com.sap.conn.jco;

public interface JCoParameterList extends JCoRecord
{
	JCoListMetaData getMetaData();

	JCoTable getTable(String name);

	JCoStructure getStructure(String name);

	/** An inactive parameter is not transferred. */
	void setActive(String name, boolean active);

	/** Resets every value to its initial value and empties the tables. */
	void clear();
}
