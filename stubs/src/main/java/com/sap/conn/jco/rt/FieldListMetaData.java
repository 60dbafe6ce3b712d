/*
 * Stand-in (not the real connector): what the metadata of parameter lists and of records share,
 * the names, types and non-Unicode byte lengths of their entries in the order of add.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

import com.sap.conn.jco.JCoMetaData;

abstract class FieldListMetaData implements JCoMetaData
{
	protected final String name;
	private final String kind, entry;
	protected String[] names;
	protected int[] types, byteLengths;
	protected int count;
	private boolean locked;

	/** kind ("list", "record") and entry ("parameter", "field") name things in messages. */
	FieldListMetaData(String kind, String entry, String name, int capacity)
	{
		this.kind = kind;
		this.entry = entry;
		this.name = name;
		int n = Math.max(capacity, 1);
		names = new String[n];
		types = new int[n];
		byteLengths = new int[n];
	}

	/** Appends an entry and gives its index; the subclass's own arrays grow in grow. */
	protected int addEntry(String entryName, int type, int byteLength)
	{
		checkUnlocked();
		if (count == names.length)
		{
			int n = count * 2;
			names = Arrays.copyOf(names, n);
			types = Arrays.copyOf(types, n);
			byteLengths = Arrays.copyOf(byteLengths, n);
			grow(n);
		}
		names[count] = entryName;
		types[count] = type;
		byteLengths[count] = byteLength;
		return count++;
	}

	/** Grows the subclass's per-entry arrays to n. */
	protected abstract void grow(int n);

	protected void checkUnlocked()
	{
		if (locked)
			throw new IllegalStateException(kind + " metadata " + name + " is locked");
	}

	@Override
	public synchronized void lock()
	{
		locked = true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getFieldCount()
	{
		return count;
	}

	@Override
	public String getName(int index)
	{
		check(index);
		return names[index];
	}

	@Override
	public int getType(int index)
	{
		check(index);
		return types[index];
	}

	@Override
	public int indexOf(String entryName)
	{
		for (int i = 0; i < count; i++)
			if (names[i].equals(entryName))
				return i;
		return -1;
	}

	/** Non-Unicode byte length of the entry. */
	public int getByteLength(int index)
	{
		check(index);
		return byteLengths[index];
	}

	protected void check(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(entry + " index " + index + " not in " + name + " (" + count + " " + entry + "s)");
	}
}
