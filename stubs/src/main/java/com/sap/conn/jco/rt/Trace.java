/*
 * Stand-in (not the real connector): the connector's trace, written to standard error for the
 * levels up to the system property jco.trace_level (default 0: off).
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoFunction;

public final class Trace
{
	private static final int level = Integer.getInteger("jco.trace_level", 0).intValue();

	private Trace()
	{
	}

	public static boolean isOn(int traceLevel)
	{
		return traceLevel <= level;
	}

	public static boolean isOn(int traceLevel, boolean global)
	{
		return isOn(traceLevel);
	}

	public static void fireTrace(int traceLevel, String message)
	{
		if (isOn(traceLevel))
			System.err.println("[JCo " + traceLevel + "] " + message);
	}

	/** Appends the function's parameter lists to sb. */
	public static StringBuilder dumpFunction(StringBuilder sb, boolean withTables, boolean imports, boolean exports, JCoFunction function)
	{
		sb.append("\n  function ").append(function.getName());
		if (imports && function.getImportParameterList() != null)
			sb.append("\n  imports ").append(function.getImportParameterList());
		if (exports && function.getExportParameterList() != null)
			sb.append("\n  exports ").append(function.getExportParameterList());
		if (withTables && function.getTableParameterList() != null)
			sb.append("\n  tables ").append(function.getTableParameterList());
		return sb;
	}
}
