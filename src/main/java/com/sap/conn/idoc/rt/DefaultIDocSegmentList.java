package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

/**
 * Typed IDocSegment view over an untyped ObjectList. Every operation delegates to it, and the
 * final methods keep subclasses from changing that.
 */
public class DefaultIDocSegmentList implements Cloneable, Serializable
{
	/**
	 * Fixed serialization id. Changing it makes previously serialized lists unreadable.
	 */
	private static final long serialVersionUID = 1000L;
	/** ObjectList implementation. */
	protected ObjectList	m_list	= null;

	/**
	 * Creates an empty List with default initial capacity and default capacity
	 * increment.
	 */
	public DefaultIDocSegmentList()
	{
		m_list = new ObjectList();
	}

	/**
	 * Creates an empty List with the specified initial capacity.
	 * 
	 * @param initialCapacity
	 *            -
	 *            the desired initial capacity of the list.
	 */
	public DefaultIDocSegmentList(int initialCapacity)
	{
		m_list = new ObjectList(initialCapacity);
	}

	/**
	 * Creates an empty List with the specified initial capacity and capacity
	 * increment.
	 * 
	 * @param initialCapacity
	 *            -
	 *            the desired initial capacity of the list.
	 * @param capacityIncrement
	 *            -
	 *            the desired capacity increment of the list.
	 */
	public DefaultIDocSegmentList(int initialCapacity, int capacityIncrement)
	{
		m_list = new ObjectList(initialCapacity, capacityIncrement);
	}

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param segment
	 *            -
	 *            is to be appended to this list.
	 * 
	 * @return the result of the underlying list's add operation
	 */
	public final boolean add(IDocSegment segment)
	{
		return m_list.add(segment);
	}

	/**
	 * Inserts a new element into the list at the specified position.
	 * 
	 * @param index
	 *            -
	 *            specifies the zero-based array index where the new element
	 *            will be inserted.
	 * 
	 * @param segment
	 *            -
	 *            is to be inserted in this list.
	 */
	public final void add(int index, IDocSegment segment)
	{
		m_list.add(index, segment);
	}

	/**
	 * Inserts a new element into the list after the specified
	 * <i>afterSegment</i>.
	 * 
	 * @param afterSegment
	 *            -
	 *            search for this Item.
	 * 
	 * @param newSegment
	 *            -
	 *            is to be inserted in this list.
	 * 
	 * @return the index returned by the underlying list
	 */
	public final int addAfter(IDocSegment afterSegment, IDocSegment newSegment)
	{
		return m_list.addAfter(afterSegment, newSegment);
	}

	/**
	 * Inserts a new element into the list before the specified
	 * <i>beforeSegment</i>.
	 * 
	 * @param beforeSegment
	 *            -
	 *            search for this Item.
	 * 
	 * @param newSegment
	 *            -
	 *            is to be inserted in this list.
	 * 
	 * @return the index returned by the underlying list
	 */
	public final int addBefore(IDocSegment beforeSegment, IDocSegment newSegment)
	{
		return m_list.addBefore(beforeSegment, newSegment);
	}

	/**
	 * Returns the current capacity of this list.
	 * 
	 * @return the current capacity of the list
	 */
	public final int capacity()
	{
		return m_list.capacity();
	}

	/**
	 * Removes all elements from this list.
	 */
	public final void clear()
	{
		m_list.clear();
	}

	/**
	 * Creates a shallow copy of this object - the internal list is cloned as
	 * well.
	 * 
	 * @return a copy of the DefaultIDocSegmentList, or null if cloning is not
	 *         supported
	 */
	public Object clone()
	{
		try
		{
			// super.clone() copies only the reference. Replacing it gives the copy its own list so
			// that edits to one do not affect the other. This method does not copy the segments
			// themselves.
			DefaultIDocSegmentList clone = (DefaultIDocSegmentList) super.clone();
			clone.m_list = (ObjectList) m_list.clone();

			return clone;
		}
		catch (CloneNotSupportedException ex)
		{
			// Object.clone does not throw this exception for a class that implements Cloneable.
			return null;
		}
	}

	/**
	 * Returns true if this list contains the specified element.
	 * 
	 * @param segment
	 *            - element whose presence in this list is to be tested.
	 * 
	 * @return true if the specified element is present; false otherwise.
	 */
	public final boolean contains(IDocSegment segment)
	{
		return m_list.contains(segment);
	}

	/**
	 * Increases the capacity of the list, if necessary, to ensure that it can
	 * hold the number of elements specified by the minimum capacity argument.
	 * 
	 * @param minCapacity
	 *            - the desired minimum capacity.
	 */
	public final void ensureCapacity(int minCapacity)
	{
		m_list.ensureCapacity(minCapacity);
	}

	/**
	 * Returns the first item from the list.
	 * 
	 * @return the first item from the list.
	 */
	public final IDocSegment first()
	{
		// The cast relies on every element being an IDocSegment. add, addAfter, addBefore and set
		// accept only that type.
		return (IDocSegment) m_list.first();
	}

	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param index
	 *            -
	 *            index of element to return.
	 * 
	 * @return the element at the specified position in this list.
	 */
	public final IDocSegment get(int index)
	{
		return (IDocSegment) m_list.get(index);
	}

	/**
	 * Returns the element following the given segment in the list.
	 * 
	 * @param segment
	 *            -
	 *            search for the next segment.
	 * 
	 * @return the next element from the list.
	 */
	public final IDocSegment getNext(IDocSegment segment)
	{
		return (IDocSegment) m_list.getNext(segment);
	}

	/**
	 * Returns the element preceding the given segment in the list.
	 * 
	 * @param segment
	 *            -
	 *            search for the previous element.
	 * 
	 * @return the previous element from the list.
	 */
	public final IDocSegment getPrevious(IDocSegment segment)
	{
		return (IDocSegment) m_list.getPrevious(segment);
	}

	/**
	 * Returns the zero based index of the first occurrence of the searched
	 * element.
	 * 
	 * @param segment
	 *            -
	 *            search for this element.
	 * 
	 * @return index of the first occurrence that is found.
	 */
	public final int indexOf(IDocSegment segment)
	{
		return m_list.indexOf(segment);
	}

	/**
	 * Returns the zero based index of the element searched beginning with the
	 * passed startIndex.
	 * 
	 * @param segment
	 *            -
	 *            search for this element.
	 * 
	 * @param startIndex
	 *            -
	 *            start searching for the element from this index.
	 * 
	 * @return the index of the first occurrence that is found.
	 */
	public final int indexOf(IDocSegment segment, int startIndex)
	{
		return m_list.indexOf(segment, startIndex);
	}

	/**
	 * Returns zero based index of the element searched beginning with the
	 * passed startIndex, in forward or reverse direction.
	 * 
	 * @param segment
	 *            -
	 *            search for this element.
	 * 
	 * @param startIndex
	 *            -
	 *            start searching for the element from this index.
	 * 
	 * @param searchForward
	 *            -
	 *            if search direction is forward.
	 * 
	 * @return the index of the first occurrence that is found.
	 */
	public final int indexOf(IDocSegment segment, int startIndex, boolean searchForward)
	{
		return m_list.indexOf(segment, startIndex, searchForward);
	}

	/**
	 * Returns zero based index of the element searched beginning with the
	 * passed startIndex, in forward or reverse direction, optionally wrapping
	 * around.
	 * 
	 * @param segment
	 *            -
	 *            search for this element.
	 * 
	 * @param startIndex
	 *            -
	 *            start searching for the element from this index.
	 * 
	 * @param searchForward
	 *            -
	 *            if search direction is forward.
	 * 
	 * @param wrapAround
	 *            -
	 *            continue searching from beginning.
	 * 
	 * @return zero based index of the first occurrence that is found.
	 */
	public final int indexOf(IDocSegment segment, int startIndex, boolean searchForward, boolean wrapAround)
	{
		return m_list.indexOf(segment, startIndex, searchForward, wrapAround);
	}

	/**
	 * Tests if this list has no components.
	 * 
	 * @return <b>true</b> if this list has no components; <b>false</b>
	 *         otherwise.
	 */
	public final boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	/**
	 * Returns the last element from the list.
	 * 
	 * @return the last element from the list.
	 */
	public final IDocSegment last()
	{
		return (IDocSegment) m_list.last();
	}

	/**
	 * Returns the index of the last occurrence of the specified segment in this
	 * list.
	 * 
	 * @param segment
	 *            -
	 *            search for the last occurrence of the element.
	 * 
	 * @return the index of the last occurrence of the specified segment in this
	 *         list.
	 */
	public final int lastIndexOf(IDocSegment segment)
	{
		return m_list.lastIndexOf(segment);
	}

	/**
	 * Removes the element at the specified position in this list.
	 * 
	 * @param index
	 *            -
	 *            the index of the element to remove.
	 */
	public final IDocSegment remove(int index)
	{
		return (IDocSegment) m_list.remove(index);
	}

	/**
	 * Removes the first occurrence of the specified element from this list.
	 * 
	 * @param segment
	 *            -
	 *            the element that should be deleted.
	 * 
	 * @return boolean <b>true</b> if the object was deleted, otherwise
	 *         <b>false</b>
	 */
	public final boolean remove(IDocSegment segment)
	{
		return m_list.remove(segment);
	}

	/**
	 * Replace the element at the specified position to the new specified value.
	 * 
	 * @param index
	 *            -
	 *            index of element to replace.
	 * 
	 * @return previous element at index.
	 */
	public final IDocSegment set(int index, IDocSegment segment)
	{
		return (IDocSegment) m_list.set(index, segment);
	}

	/**
	 * Returns the number of elements in this list.
	 * 
	 * @return the number of components in the list.
	 */
	public final int size()
	{
		return m_list.size();
	}

	/**
	 * Copies the elements of this list into a new array.
	 * 
	 * @return an array of all the segments in the list.
	 */
	public final IDocSegment[] toArray()
	{
		// ObjectList returns Object[], so the elements are copied into a typed array. An empty
		// list gives a zero-length array, and an element of another type causes
		// ArrayStoreException.
		Object[] objectArray = m_list.toArray();
		IDocSegment[] segmentArray = new IDocSegment[objectArray.length];
		System.arraycopy(objectArray, 0, segmentArray, 0, objectArray.length);

		return segmentArray;
	}

	/**
	 * Trims the capacity of this list to be the list's current size.
	 */
	public final void trimToSize()
	{
		m_list.trimToSize();
	}
}
