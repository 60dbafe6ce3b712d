/*
 * Declares an Iterator over segments, together with an enum that names six iteration modes.
 */
package com.sap.conn.idoc;

import java.util.Iterator;

public interface IDocSegmentIterator extends Iterator<IDocSegment>
{
	/**
	 * Each mode carries a fixed int from 1 to 6, which getIntValue returns.
	 */
	public static enum Type
	{
		ITERATE_OVER_ALL				(1),
		ITERATE_OVER_ALL_OF_SAME_TYPE	(2),
		ITERATE_OVER_SIBLINGS			(3),
		ITERATE_OVER_SIBLINGS_OF_SAME_TYPE (4),
		ITERATE_OVER_CHILDREN			(5),
		ITERATE_OVER_DESCENDANTS		(6);
		
		private int value;
		
		Type(int value)
		{
			this.value = value;
		}
		
		public int getIntValue()
		{
			return value;
		}
	};
	IDocSegment next();
}
