/*
 * Stand-in (not the real connector): the destinations that lead to one system, one of them current.
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sap.conn.jco.JCoDestination;

public class DestinationList<T extends JCoDestination>
{
	private final List<T> destinations = new ArrayList<T>();
	private T current;

	public DestinationList(T first)
	{
		destinations.add(first);
		current = first;
	}

	public synchronized T getCurrentDestination()
	{
		return current;
	}

	public synchronized int size()
	{
		return destinations.size();
	}

	/** Iterates over a snapshot, so the list may change meanwhile. */
	public synchronized Iterator<T> iterator()
	{
		return new ArrayList<T>(destinations).iterator();
	}

	/** Adds a destination; one of the same name (re-read after a change) is replaced. */
	public synchronized void addDestination(T destination)
	{
		for (int i = 0; i < destinations.size(); i++)
		{
			T d = destinations.get(i);
			if (d == destination)
				return;
			if (d.getDestinationName().equals(destination.getDestinationName()))
			{
				destinations.set(i, destination);
				if (current == d)
					current = destination;
				return;
			}
		}
		destinations.add(destination);
	}

	public synchronized void removeDestination(T destination)
	{
		destinations.remove(destination);
		if (current == destination)
			current = destinations.isEmpty() ? null : destinations.get(0);
	}

	public synchronized void replaceCurrentDestination(T current, T replacement)
	{
		if (this.current == current)
			this.current = replacement;
	}
}
