package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

/**
 * Typed wrapper around ObjectList for segment metadata. Every method delegates to m_list and casts
 * its result to IDocSegmentMetaData.
 */
public class DefaultIDocSegmentMetaDataList implements Cloneable, Serializable
{
	/**
	 * Part of the serialized form. Changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1000L;
	/**
	 * Every constructor creates its own ObjectList, and clone replaces this reference with a
	 * cloned one.
	 */
	protected ObjectList m_list = null;

	/**
	 * Constructs an empty list. 
	 */
	public DefaultIDocSegmentMetaDataList()
	{
		m_list = new ObjectList();
	}

	/**
	 * Constructs an empty list with the specified initial capacity and the 
     * default capacity increment.
	 * 
	 * @param initialCapacity the initial capacity of the list
	 */
	public DefaultIDocSegmentMetaDataList(final int initialCapacity)
	{
		m_list = new ObjectList(initialCapacity);
	}

	/**
	 * Constructs an empty list with the specified initial capacity and capacity increment.
	 * 
	 * @param initialCapacity the initial capacity of the list
	 * @param capacityIncrement the amount by which the capacity is increased when
     *        the list overflows
	 */
	public DefaultIDocSegmentMetaDataList(final int initialCapacity, final int capacityIncrement)
	{
		m_list = new ObjectList(initialCapacity, capacityIncrement);
	}

	/**
	 * Appends the specified element to the end of this list.
	 *
	 * @param segmentMetaData the value to add
	 * @return <b>true</b> if the value was successfully added
	 */
	public final boolean add(final IDocSegmentMetaData segmentMetaData)
	{
		// Any IDocSegmentMetaData is accepted here, and toArray returns every one of them.
		return m_list.add(segmentMetaData);
	}

	/**
	 *  Inserts the specified <i>segmentMetaData</i> at the specified position in this list.
     *  Shifts the element currently at that position (if any) and any subsequent elements
     *  to the right (adds one to their indices).
     *
     * @param index the index at which the specified element is to be inserted
	 * @param segmentMetaData the value to add
	 */
	public final void add(final int index, final IDocSegmentMetaData segmentMetaData)
	{
		m_list.add(index, segmentMetaData);
	}

	/**
     * Adds a <code>DefaultIDocSegmentMetaData</code> object <i>newSegmentMetaData</i>
     * behind the existing <code>DefaultIDocSegmentMetaData</code> object
     * <i>afterSegmentMetaData</i>.
     * <p>The behavior of this call is like <br><code>index = indexOf(afterSegmentMetaData);<br> add(index+1, newSegmentMetaData);</code>
     *
	 * @param afterSegmentMetaData the existing value in the list, after which the new value should be added
	 * @param newSegmentMetaData the new value, which has to be added
     * @return the index of the element added or -1 if <i>afterSegmentMetaData</i> was not found and thus the object
     *         <i>newSegmentMetaData</i> has not been added to the list
	 */
	public final int addAfter(final IDocSegmentMetaData afterSegmentMetaData,
											final IDocSegmentMetaData newSegmentMetaData)
	{
		return m_list.addAfter(afterSegmentMetaData, newSegmentMetaData);
    }

	/**
     * Adds a <code>DefaultIDocSegmentMetaData</code> object <i>newSegmentMetaData</i>
     * before the <code>DefaultIDocSegmentMetaData</code> object <i>beforeSegmentMetaData</i>.
	 * <p>The behavior of this call is like <br><code>index = indexOf(beforeSegmentMetaData);<br> add(index, newSegmentMetaData);</code>
	 *
	 * @param beforeSegmentMetaData the existing value before which the new value should be added
	 * @param newSegmentMetaData the new value, which has to be added
     * @return the index of the element added or -1 if <i>beforeSegmentMetaData</i> was not found and thus the object
     *         <i>newSegmentMetaData</i> has not been added to the list
     */
	public final int addBefore(final IDocSegmentMetaData beforeSegmentMetaData,
												final IDocSegmentMetaData newSegmentMetaData)
	{
		return m_list.addBefore(beforeSegmentMetaData, newSegmentMetaData);
    }

	/**
	 * Returns the current capacity of this list.
	 * 
	 * @return current capacity of this list
	 */
	public final int capacity()
	{
		return m_list.capacity();
	}

	/**
	 * Removes all of the elements from this list.  The list will be empty after this call returns.
	 */
	public final void clear()
	{
		m_list.clear();
	}

	/**
	 * Returns a copy of this <code>DefaultIDocSegmentMetaDataList</code> instance with a
	 * cloned backing list.
	 *
	 * @return a clone of this <code>DefaultIDocSegmentMetaDataList</code> instance
	 */
	public Object clone()
	{
		try
		{
			// super.clone alone would leave the copy pointing at the same ObjectList as the
			// original. Replacing the reference gives the copy its own list object. The segment
			// elements are not copied by this method.
			DefaultIDocSegmentMetaDataList cloned = (DefaultIDocSegmentMetaDataList)super.clone();

			// ObjectList.clone returns Object, so the cast is needed before the field can be
			// assigned.
			cloned.m_list = (ObjectList)m_list.clone();
			return cloned;
		}
		catch ( CloneNotSupportedException ex )
		{
			// this shouldn't ever happen since we are cloneable
			return null;
		}
	}

	/**
	 * Returns <b>true</b> if this list contains the specified <i>segmentMetaData</i> element.
	 * 
	 * @param segmentMetaData the element
	 * @return <b>true</b> if this list contains the specified <i>segmentMetaData</i> element,
     *         otherwise <b>false</b>
	 */

	public final boolean contains(final IDocSegmentMetaData segmentMetaData)
	{
		return m_list.contains(segmentMetaData);
	}

	/**
     * Checks if the list's current capacity is at least equal to the given minimum capacity.  If not,
	 * the backing array is replaced with a larger array.
     * 
     * @param minCapacity the desired minimum capacity
	 */
	public final void ensureCapacity(final int minCapacity)
	{
		m_list.ensureCapacity(minCapacity);
	}

	/**
	 * Returns the first element of this list.
	 * 
	 * @return the first element of this list, and if the list is empty,
     *         then <b>null</b> is returned
	 */
	public final IDocSegmentMetaData first()
	{
		return (IDocSegmentMetaData)m_list.first();
	}

	/**
	 * Returns the element at the specified <i>index</i>.  If the index is out of bounds,
     * then a <code>ArrayIndexOutOfBoundsException</code> runtime exception is thrown.
     *
	 * @param index the index of the element to return
	 * @return the element at the specified <i>index</i>
     * @throws ArrayIndexOutOfBoundsException if index is out of range (index < 0 || index >= size())
	 */
	public final IDocSegmentMetaData get(final int index)
	{
		// Bounds are enforced by ObjectList. This method only casts the result.
		return (IDocSegmentMetaData)m_list.get(index);
	}

	/**
	 * Returns the element that follows immediately after the specified element.
	 * 
	 * @param segmentMetaData the element
	 * @return the element that follows immediately after the specified element,
     *         and if <i>segmentMetaData</i> was not found SEARCH_FAILED
	 */

	public final IDocSegmentMetaData getNext(final IDocSegmentMetaData segmentMetaData)
	{
		return (IDocSegmentMetaData)m_list.getNext(segmentMetaData);
	}

	/**
	 * Returns the element that comes before the specified element.
	 * 
	 * @param segmentMetaData the element
	 * @return the element that comes before the specified element,
     *         and if <i>segmentMetaData</i> was not found SEARCH_FAILED
	 */
	public final IDocSegmentMetaData getPrevious(final IDocSegmentMetaData segmentMetaData)
	{
		return (IDocSegmentMetaData)m_list.getPrevious(segmentMetaData);
	}

	/**
	 * Searches for the first occurrence of the specified <i>segmentMetaData</i>
     * element in the receiver, beginning the search at index {@code 0}.  Tests for equality
     * using the {@code equals} method.
     *
	 * @param segmentMetaData element to search for
     * @return the index of the first occurrence of the object argument in
     *         this list; returns {@code -1} if the object is not found
	 */
	public final int indexOf(final IDocSegmentMetaData segmentMetaData)
	{
		// The documented equals matching means that for DefaultIDocSegmentMetaData a distinct
		// segment with an equal tree is found as well.
		return m_list.indexOf(segmentMetaData);
	}

	/**
	 * Searches for the first occurrence of the specified <i>segmentMetaData</i>
     * element in the receiver, beginning the search at the specified <i>startIndex</i>.Tests
	 * for equality using the {@code equals} method.
     *
	 * @param segmentMetaData element to search for
	 * @param startIndex index to start searching from (inclusive)
     * @return the index of the first occurrence of the object argument in this list at
     *         position <i>startIndex</i> or later in the list, or -1 if the object is not found
	 */
	public final int indexOf(final IDocSegmentMetaData segmentMetaData, final int startIndex)
	{
		return m_list.indexOf(segmentMetaData, startIndex);
	}

	/**
	 * Searches for the first occurrence of the given object element, beginning the search
     * at the specified <i>startIndex</i>.Tests for equality using the {@code equals}
     * method.
	 * <br>If the specified <i>startIndex</i>, the search will be in the "forward" direction, else
     * in the "backward" direction if it is <b>false</b>.  If <i>startIndex</i> is less than
     * or equal to {@code 0}, then searching starts from the end of the list.
     * 
	 * @param segmentMetaData element to search for
	 * @param startIndex startIndex index to start searching from (inclusive)
	 * @param searchForward indicates in which direction to search
     * @return the index of the first occurrence of the object argument in this list at
     *         position <i>startIndex</i> or later in the list, or -1 if the object is not found
	 */
	public final int indexOf(final IDocSegmentMetaData segmentMetaData, final int startIndex, final boolean searchForward)
	{
		return m_list.indexOf(segmentMetaData, startIndex, searchForward);
	}

	/**
	 * Searches for the first occurrence of the given object element, beginning the search
     * at the specified <i>startIndex</i>.Tests for equality using the {@code equals}
     * method.
	 * <br>If the specified <i>startIndex</i>, the search will be in the "forward" direction, else
     * in the "backward" direction if it is <b>false</b>.  If <i>startIndex</i> is less than
     * or equal to {@code 0}, then searching starts from the end of the list.
	 * <br>If <i>wrapAround</i> is <b>true</b>, searching continues from the end (or beginning) of
     * the list.
	 * <br>If <i>startIndex</i> was <b>-1</b> and <i>searchForward</i> is <b>false</b>, or
     * <i>startIndex</i> was <b>0</b> and <i>searchForward</i> is <b>true</b>, and <i>wrapAround</i>
     * is <b>false</b>, the search fails; i.e., the search is not wrapped around.
     * 
	 * @param segmentMetaData element to search for
	 * @param startIndex startIndex index to start searching from (inclusive)
	 * @param searchForward indicates in which direction to search
	 * @param wrapAround flag indicating whether to wrap around
     * @return the index of the first occurrence of the object argument in this list or
     *         {@code -1} if the object is not found
	 */
	public final int indexOf(final IDocSegmentMetaData segmentMetaData,
                             final int startIndex, final boolean searchForward, final boolean wrapAround)
	{
		return m_list.indexOf(segmentMetaData, startIndex, searchForward, wrapAround);
	}

	/**
	 * Tests if this list has no elements.
     * 
	 * @return <b>true</b> if this collection contains no elements
	 */
	public final boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	/**
	 * Returns the last element of this list.
	 * 
	 * @return the last element of this list, and if the list is empty,
     *         then <b>null</b> is returned
	 */
	public final IDocSegmentMetaData last()
	{
		return (IDocSegmentMetaData)m_list.last();
	}

	/**
	 * Returns the index in this list of the last occurrence of the specified 
     * <i>segmentMetaData</i> element. Returns <b>-1</b> if this list does not
     * contain the element.
     * 
	 * @param segmentMetaData the element
	 * @return the index in this list of the last occurrence of the specified
     *  <i>segmentMetaData</i> element, and -1 if this list does not contain
     *  this <i>segmentMetaData</i> element
	 */

	public final int lastIndexOf(final IDocSegmentMetaData segmentMetaData)
	{
		return m_list.lastIndexOf(segmentMetaData);
	}

	/**
	 * Removes the object at the specified <i>index</i> in this list and
     * returns the object that was removed.
     * 
	 * @param index the index of the object to remove
	 * @return the element previously at the specified <i>index</i>, or
     *         <b>null</b> if a <i>null</i> element was deleted
	 */
	public final IDocSegmentMetaData remove(final int index)
	{
		return (IDocSegmentMetaData)m_list.remove(index);
	}

	/**
	 * Removes the first occurrence of the specified <i>segmentMetaData</i>
     * element in this list. An element <i>e</i> is removed if (segmentMetaData.equals(e)).
	 * <p>If the list does not contain the specified element, it is unchanged.
     * 
	 * @param segmentMetaData the element
	 * @return <b>true</b> if it contained the element, otherwise <b>false</b>
	 */

	public final boolean remove(final IDocSegmentMetaData segmentMetaData)
	{
		// Removes the first element equal to the argument. Because equality between
		// DefaultIDocSegmentMetaData objects is tree-wide, an earlier object with an equal tree
		// can be removed instead of the one passed.
		return m_list.remove(segmentMetaData);
	}

	/**
	 * Replaces the element at the specified position in this list with
     * the <i>segmentMetaData</i> element.
     *
	 * @param index the index of the element to replace
	 * @param segmentMetaData the value to be stored at the specified position
     * @return the element previously at the specified <i>index</i>
	 */
	public final IDocSegmentMetaData set(final int index, final IDocSegmentMetaData segmentMetaData)
	{
		return (IDocSegmentMetaData)m_list.set(index, segmentMetaData);
	}

	/**
     * Returns the number of currently used array positions; in other words:
     * it returns the number of objects currently stored in the list.
     * 
     * @return the current number of objects stored in this list
	 */
	public final int size()
	{
		return m_list.size();
	}

	/**
	 * Copies all of the elements in the receiver to a {@code
     * IDocSegmentMetaData} array. The resulting array is sized to
     * exactly contain all the elements in the receiver.
     * 
	 * @return array containing the elements of the receiver
	 */
	public final IDocSegmentMetaData[] toArray()
	{
		Object[] objectArray = m_list.toArray();
		// The array's runtime type is IDocSegmentMetaData[], so it takes every implementation that
		// add and set accept.
		IDocSegmentMetaData[] segmentMetaDataArray = new IDocSegmentMetaData[objectArray.length];

		// An empty list yields an empty array.
		System.arraycopy(objectArray, 0, segmentMetaDataArray, 0, objectArray.length);

		return segmentMetaDataArray;
	}

	/**
	 * Trims the capacity of this list to be the list's current size. An
     * application can use this operation to minimize the storage
     * of an list instance.
     *
	 */
	public final void trimToSize()
	{
		m_list.trimToSize();
	}
}
