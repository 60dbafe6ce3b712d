/*
 * Receives trace messages, each tagged with an int level.
 */
package com.sap.conn.idoc;

public interface IDocTraceListener
{
	/**
	 * The levels are consecutive ints, from 0 for LEVEL_NONE up to 8 for LEVEL_FULL_DEBUG.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_INFO = 3;
	public static final int LEVEL_PATH_API = 4;
	public static final int LEVEL_FULL_PATH = 5;
	public static final int LEVEL_FULL_INFO = 6;
	public static final int LEVEL_SHORT_DEBUG = 7;
	public static final int LEVEL_FULL_DEBUG = 8;

	public void trace(int level, String traceMessage);
}
