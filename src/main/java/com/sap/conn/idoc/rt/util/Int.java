package com.sap.conn.idoc.rt.util;

/**
 * Class Int supports to increment/decrement an integer over a reference
 */
public class Int
	implements java.lang.Cloneable, java.io.Serializable
{
	/**
	 * Value is fixed, so serialized instances stay compatible as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1000;

	// -------------------------
	// attributes
	// -------------------------

	int m_value = 0;

	// -------------------------
	// construction
	// -------------------------

	/**
	 * Construct the class
	 */
	public Int()
	{
		// do nothing
	}

	/**
	 * Construct the class with the specified integer value
	 * 
	 * @param value
	 */
	public Int(int value)
	{
		this.m_value = value;
	}

	// -------------------------
	// operations
	// -------------------------

	/**
	 * Adds the specified value to this integer
	 * 
	 * @param value
	 *            value to add
	 * @return the new value of this integer
	 */
	public int add(int value)
	{
		// Overflow wraps silently as plain int arithmetic: Integer.MAX_VALUE plus 1 gives
		// Integer.MIN_VALUE. subtract, increment and decrement wrap the same way.
		this.m_value += value;
		return this.m_value;
	}

	/**
	 * @return the value of this integer
	 */
	public int value()
	{
		return this.m_value;
	}

	/**
	 * Increments this integer value
	 * 
	 * @return the new value of this integer
	 */
	public int increment()
	{
		return ++this.m_value;
	}

	// -------------------------
	// inherited methods
	// -------------------------

	/**
	 * Creates and returns a NEW object that contains a copy of the internal
	 * fields
	 * 
	 * @return a copy of this object
	 */
	@Override
	public Object clone()
	{
		try
		{
			// Object.clone cannot throw here because this class implements Cloneable. The copy
			// holds its own m_value, so changing one does not change the other.
			return super.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			// should never occur, if so return null
			return null;
		}
	}

	/**
	 * Decrements this integer value
	 * 
	 * @return the new value of this integer
	 */
	public int decrement()
	{
		return --this.m_value;
	}

	/**
	 * Stores the specified value
	 * 
	 * @param value
	 *            the new value
	 * @return the previous value
	 */
	public int set(int value)
	{
		// Returns the value from before the assignment, so one call both replaces the value and
		// reports the old one.
		int oldValue = this.m_value;
		this.m_value = value;
		return oldValue;
	}

	/**
	 * Subtracts the specified value from this integer
	 * 
	 * @param value
	 *            value to be subtracted
	 * @return the new value of this integer
	 */
	public int subtract(int value)
	{
		this.m_value -= value;
		return this.m_value;
	}

	/**
	 * @return a string representing the internal value
	 */
	@Override
	public String toString()
	{
		return Integer.toString(this.m_value);
	}
}
