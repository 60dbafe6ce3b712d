package com.sap.conn.idoc.rt.util;

/**
 * This class represents a basic object list; it is very much the same like
 * Vector. Null objects are not allowed within the list.
 */
public class ObjectList
		implements java.lang.Cloneable, java.io.Serializable
{
	private static final long serialVersionUID = 1000;

	// -------------------------
	// attributes
	// -------------------------

	protected Object[] m_list = null;
	protected int m_size = 0;
	protected int m_capacityIncrement = 0; // 0 - double size on growth
	/**
	 * Start position for anchor searches. Every mutator keeps it at 0 or below m_size, which
	 * indexOf requires. Being transient, it is 0 after deserialization, and 0 is accepted as a
	 * start even for an empty list.
	 */
	protected transient int m_idxLastAccess = 0; // performance support

	// -------------------------
	// construction
	// -------------------------

	/**
	 * Constructs an ObjectList with a capacity of 10 and a capacity
	 * increment of 0
	 */
	public ObjectList()
	{
		this(10, 0);
	}

	/**
	 * Constructs an ObjectList with the specified capacity and a capacity
	 * increment of 0
	 * 
	 * @param initialCapacity
	 *            the initial capacity of this list
	 */
	public ObjectList(int initialCapacity)
	{
		this(initialCapacity, 0);
	}

	/**
	 * Constructs an ObjectList with the specified capacity and capacity
	 * increment
	 * 
	 * @param initialCapacity
	 *            the initial capacity of this list
	 * @param capacityIncrement
	 *            the amount by which the capacity is increased if setting
	 *            bigger in size; If the capacityIncrement is 0 then the size
	 *            is automatically doubled every time it must be increased
	 */
	public ObjectList(int initialCapacity, int capacityIncrement)
	{
		if (initialCapacity < 0)
		{
			throw new IllegalArgumentException("initialCapacity < 0 [" + initialCapacity + "<0]");
		}
		if (capacityIncrement < 0)
		{
			throw new IllegalArgumentException("capacityIncrement < 0 [" + capacityIncrement + "<0]");
		}

		// init and empty list
		this.m_list = new Object[initialCapacity];
		this.m_capacityIncrement = capacityIncrement;
	}

	/**
	 * Constructs an ObjectList containing the specified object and a capacity
	 * increment of 0
	 * 
	 * @param object
	 *            the initial object to add
	 */
	public ObjectList(Object object)
	{
		this(object, 0);
	}

	/**
	 * Constructs an ObjectList containing the specified object and the
	 * specified capacity increment
	 * 
	 * @param object
	 *            the initial object to add
	 * @param capacityIncrement
	 *            the amount by which the capacity is increased if setting
	 *            bigger in size; If the capacityIncrement is 0 then the size
	 *            is automatically doubled every time it must be increased
	 */
	public ObjectList(Object object, int capacityIncrement)
	{
		if (object == null)
		{
			throw new IllegalArgumentException("object == null");
		}
		if (capacityIncrement < 0)
		{
			throw new IllegalArgumentException("capacityIncrement < 0 [" + capacityIncrement + "<0]");
		}

		this.m_list = new Object[]
		{ object };
		this.m_size = 1;
		this.m_capacityIncrement = capacityIncrement;
	}

	/**
	 * Constructs an ObjectList containing the elements of the specified
	 * object-array and a capacity increment of 0
	 * 
	 * @param objectArray
	 *            the object-array with the initial objects to add
	 */
	public ObjectList(Object[] objectArray)
	{
		this(objectArray, 0);
	}

	/**
	 * Constructs an ObjectList containing the elements of the specified
	 * object-array and the specified capacity increment
	 * 
	 * @param objectArray
	 *            the object-array with the initial objects to add
	 * @param capacityIncrement
	 *            the amount by which the capacity is increased if setting
	 *            bigger in size; If the capacityIncrement is 0 then the size
	 *            is automatically doubled every time it must be increased
	 */
	public ObjectList(Object[] objectArray, int capacityIncrement)
	{
		if (objectArray == null)
		{
			throw new IllegalArgumentException("objectArray == null");
		}
		for (int i = 0; i < objectArray.length; i++)
		{
			if (objectArray[i] == null)
			{
				throw new IllegalArgumentException("objectArray[" + i
						+ "] == null");
			}
		}
		if (capacityIncrement < 0)
		{
			throw new IllegalArgumentException("capacityIncrement < 0 [" + capacityIncrement + "<0]");
		}

		// The array is copied, so later changes to the caller's array do not reach this list.
		// Capacity equals the array length, so the first add grows it.
		this.m_list = objectArray.clone();
		this.m_size = objectArray.length;
		this.m_capacityIncrement = capacityIncrement;
	}

	// -------------------------
	// operations
	// -------------------------

	/**
	 * Appends the specified element to the end of this list. An element can
	 * be any object. Null objects are not allowed within the list.
	 * 
	 * @param object
	 *            the object to be added
	 * @return true if an object was added
	 * 
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public boolean add(Object object)
	{
		if (object == null)
		{
			throw new IllegalArgumentException("object == null");
		}

		// Grows only when full. With increment 0, capacity doubles, and capacity 0 (e.g. after
		// trimToSize on an empty list) becomes 1. Otherwise it grows by exactly
		// m_capacityIncrement.
		if (this.m_size == this.m_list.length)
		{
			Object[] oldList = this.m_list;
			if (this.m_capacityIncrement <= 0)
			{
				// automatically double list size
				if (this.m_size > 0)
				{
					this.m_list = new Object[this.m_size * 2];
				}
				else
				{
					this.m_list = new Object[1];
				}
			}
			else
			{
				// increase list size by specified capacityIncrement
				this.m_list = new Object[this.m_size + this.m_capacityIncrement];
			}
			System.arraycopy(oldList, 0, this.m_list, 0, this.m_size);
		}

		// append object
		this.m_idxLastAccess = this.m_size;
		this.m_list[this.m_size++] = object;
		return true;
	}

	/**
	 * Inserts the specified element at the specified position in this list
	 * and shifts the element currently at that position (if any) and any
	 * subsequent elements to the right (adds one to their indices). An
	 * element can be any object. Null objects are not allowed within the
	 * list.
	 * 
	 * @param index
	 *            the position the object is added
	 * @param object
	 *            the object to be added
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range (index < 0 || index > size())
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public void add(int index, Object object)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
		}
		if (index > this.m_size)
		{
			throw new IndexOutOfBoundsException("index > size() [" + index + ">" + this.m_size + "]");
		}
		if (object == null)
		{
			throw new IllegalArgumentException("object == null");
		}

		// increase list if necessary
		Object[] oldList = this.m_list;
		// Without growth, oldList and m_list are the same array and the shift below moves elements
		// within it; System.arraycopy copies overlapping ranges correctly.
		if (this.m_size == this.m_list.length)
		{
			if (this.m_capacityIncrement <= 0)
			{
				// automatically double list size
				if (this.m_size > 0)
				{
					this.m_list = new Object[this.m_size * 2];
				}
				else
				{
					this.m_list = new Object[1];
				}
			}
			else
			{
				// increase list size by specified capacityIncrement
				this.m_list = new Object[this.m_size + this.m_capacityIncrement];
			}
			// Only the part before index is copied here. The shift below copies the rest from
			// oldList one slot to the right, so together they fill every slot except index.
			System.arraycopy(oldList, 0, this.m_list, 0, index);
		}

		// shift elements to add object
		System.arraycopy(oldList, index, this.m_list, index + 1, this.m_size - index);

		// add object
		this.m_idxLastAccess = index;
		this.m_list[index] = object;
		this.m_size++;
	}

	/**
	 * Inserts the specified element after the specified object and shifts
	 * the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices). An element can be
	 * any object. Null objects are not allowed within the list.
	 * 
	 * @param afterObject
	 *            the object used as anchor for the position
	 * @param newObject
	 *            the object to be added
	 * @return the index of the added object or -1 if the anchor was not found
	 * 
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public int addAfter(Object afterObject, Object newObject)
	{
		if (newObject == null)
		{
			throw new IllegalArgumentException("newObject == null");
		}

		// The anchor is searched from the last access position with wrap-around, so with
		// duplicates the occurrence at or after that position wins, not necessarily the first. A
		// null or missing anchor returns -1 and adds nothing.
		int addedIndex = this.indexOf(afterObject, this.m_idxLastAccess, true,
				true);
		if (addedIndex >= 0)
		{
			// The new element goes directly after the anchor; an anchor at 2 puts it at 3.
			addedIndex++;
			this.add(addedIndex, newObject);
		}
		return addedIndex;
	}

	/**
	 * Appends all of the elements in the specified object-array to the end
	 * of this list. An element can be any object. Null objects are not
	 * allowed within the objectArray.
	 * 
	 * @param objectArray
	 *            the object-array to be added
	 * @return true if objects was added
	 * 
	 * @throws IllegalArgumentException
	 *             if the objectArray is null or empty or one of its elements
	 *             is null
	 */
	final public boolean addAll(Object[] objectArray)
	{
		if (objectArray == null)
		{
			throw new IllegalArgumentException("objectArray == null");
		}
		if (objectArray.length == 0)
		{
			// Unlike add, an empty array is rejected rather than ignored.
			throw new IllegalArgumentException("objectArray.length == 0");
		}
		for (int i = 0; i < objectArray.length; i++)
		{
			if (objectArray[i] == null)
			{
				throw new IllegalArgumentException("objectArray[" + i + "] == null");
			}
		}

		// append elements
		if (this.m_size + objectArray.length > this.m_list.length)
		{
			Object[] oldList = this.m_list;
			int newCapacity = 0;
			if (this.m_capacityIncrement <= 0)
			{
				// automatically double list size
				int minCapacity = this.m_size + objectArray.length;
				if (this.m_list.length > 0)
				{
					newCapacity = this.m_list.length * 2;
				}
				else
				{
					// Capacity 0 starts from 1 and is doubled from there.
					newCapacity = 1;
				}
				// repeat until large enough
				while (newCapacity < minCapacity)
				{
					newCapacity *= 2;
				}
			}
			else
			{
				int lack = this.m_size + objectArray.length - this.m_list.length;
				// Ceiling division of the shortfall by the increment. Example: capacity 10, size
				// 10, adding 7 with increment 5 gives lack 7, factor 2, new capacity 20.
				int factor = (lack / this.m_capacityIncrement) + ((lack % this.m_capacityIncrement) > 0 ? 1 : 0);
				newCapacity = this.m_list.length + (factor * this.m_capacityIncrement);
			}
			this.m_list = new Object[newCapacity];
			System.arraycopy(oldList, 0, this.m_list, 0, this.m_size);
		}
		System.arraycopy(objectArray, 0, this.m_list, this.m_size, objectArray.length);
		this.m_size += objectArray.length;
		// Marks the last appended element as the last access position.
		this.m_idxLastAccess = this.m_size - 1;
		return true;
	}

	/**
	 * Inserts the specified element before the specified object and shifts
	 * the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices). An element can be
	 * any object. Null objects are not allowed within the list.
	 * 
	 * @param beforeObject
	 *            the object used as anchor for the position
	 * @param newObject
	 *            the object to be added
	 * @return the index of the added object or -1 if the anchor was not found
	 * 
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public int addBefore(Object beforeObject, Object newObject)
	{
		if (newObject == null)
		{
			throw new IllegalArgumentException("newObject == null");
		}

		int addedIndex = this.indexOf(beforeObject, this.m_idxLastAccess, false, true);
		if (addedIndex >= 0)
		{
			this.add(addedIndex, newObject);
		}
		return addedIndex;
	}

	/**
	 * @return the current capacity of this list
	 */
	final public int capacity()
	{
		return this.m_list.length;
	}

	/**
	 * Removes all of the elements from this list. The list will be empty
	 * after this call returns.
	 */
	final public void clear()
	{
		for (int i = 0; i < this.m_size; i++)
		{
			// Drops the references so removed elements can be garbage collected; the capacity is
			// kept.
			this.m_list[i] = null;
		}

		this.m_size = 0;
		this.m_idxLastAccess = 0;
	}

	// -------------------------
	// inherited methods
	// -------------------------

	/**
	 * Creates and returns a NEW object that contains a copy of the internal
	 * fields
	 * 
	 * @return a copy of this object with its own element array
	 */
	@Override
	final public Object clone()
	{
		try
		{
			ObjectList cloned = (ObjectList) super.clone();
			// Without this copy both lists would share one element array. The elements themselves
			// remain shared references.
			cloned.m_list = this.m_list.clone();
			return cloned;
		}
		catch (CloneNotSupportedException cnse)
		{
			// should never occur, if so return null
			return null;
		}
	}

	/**
	 * Returns true if this list contains the specified object.
	 * 
	 * @param object
	 *            the object
	 * @return true if the object is found in the list
	 */
	final public boolean contains(Object object)
	{
		// Starts at 0 without wrap-around, so the whole list is scanned in order. Matching uses
		// equals, not identity.
		return (this.indexOf(object, 0, true, false) > -1);
	}

	/**
	 * Increases the capacity of this list, if necessary, to ensure that it
	 * can hold at least the number of elements specified by the
	 * minimum-capacity argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity
	 */
	final public void ensureCapacity(int minCapacity)
	{
		if (minCapacity <= this.m_list.length)
		{
			return;
		}

		// grow capacity
		Object[] oldList = this.m_list;
		// Grows to exactly minCapacity, not by doubling or m_capacityIncrement. A smaller request
		// never shrinks the list.
		this.m_list = new Object[minCapacity];
		System.arraycopy(oldList, 0, this.m_list, 0, this.m_size);
	}

	/**
	 * Returns the first element in this list.
	 * 
	 * @return the first element in this list or null if empty
	 */
	final public Object first()
	{
		if (this.m_size == 0)
		{
			return null;
		}

		// retrieve first elem
		this.m_idxLastAccess = 0;
		return this.m_list[0];
	}

	/**
	 * Returns the object at the specified position in this list.
	 * 
	 * @param index
	 *            index of the object to return
	 * @return the object at the specified position in this list
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range (index < 0 || index >= size())
	 */
	final public Object get(int index)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
		}
		if (index >= this.m_size)
		{
			throw new IndexOutOfBoundsException("index >= size() [" + index + ">=" + this.m_size + "]");
		}

		// retrieve object
		this.m_idxLastAccess = index;
		return this.m_list[index];
	}

	/**
	 * Returns the logical next successor object of the specified element
	 * that were added into this list.
	 * 
	 * @param object
	 *            the reference of the object whose successor is to be
	 *            returned
	 * @return the logical next successor object of the specified element that
	 *         were added into this list or null if not found
	 */
	final public Object getNext(Object object)
	{
		Object nextObject = null;
		// If the last access was this object, it is found at once. A match on the last element has
		// no successor and yields null.
		int index = this.indexOf(object, this.m_idxLastAccess, true, true);
		if ((index >= 0) && (index + 1 < this.m_size))
		{
			nextObject = this.m_list[index + 1];
			this.m_idxLastAccess = index + 1;
		}
		return nextObject;
	}

	/**
	 * Returns the predecessor of the specified object inside this list.
	 * 
	 * @param object
	 *            the reference of the object whose predecessor is to be
	 *            returned
	 * @return the predecessor of the found occurrence of this object or null
	 *         if not found
	 */
	final public Object getPrevious(Object object)
	{
		Object previousObject = null;
		// A match at index 0 has no predecessor and yields null.
		int index = this.indexOf(object, this.m_idxLastAccess, false, true);
		if (index > 0)
		{
			previousObject = this.m_list[index - 1];
			this.m_idxLastAccess = index - 1;
		}
		return previousObject;
	}

	/**
	 * Searches for the first occurrence of the given object inside this
	 * list and returns the index of the object
	 * 
	 * @param object
	 *            the object to search for
	 * @return the index of the first occurrence of this object in this list or
	 *         -1 if not found
	 */
	final public int indexOf(Object object)
	{
		return this.indexOf(object, 0, true, false);
	}

	/**
	 * Searches forwards for the first occurrence of the given object inside
	 * this list and returns the index of the object
	 * 
	 * @param object
	 *            the object to search for
	 * @param startIndex
	 *            specifies the start position of search
	 * @return the index of the object in this list or -1 if not found
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the start index is out of range (startIndex < 0 ||
	 *             startIndex > 0 && startIndex >= size())
	 */
	final public int indexOf(Object object, int startIndex)
	{
		return this.indexOf(object, startIndex, true, false);
	}

	/**
	 * Searches for the first occurrence of the given object inside this
	 * list and returns the index of the object
	 * 
	 * @param object
	 *            the object to search for
	 * @param startIndex
	 *            specifies the start position of search
	 * @param searchForward
	 *            searches from the start position towards the end of the
	 *            list if true, otherwise towards the beginning of the list
	 * @return the index of the object in this list or -1 if not found
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the start index is out of range (startIndex < 0 ||
	 *             startIndex > 0 && startIndex >= size())
	 */
	final public int indexOf(Object object, int startIndex, boolean searchForward)
	{
		return this.indexOf(object, startIndex, searchForward, false);
	}

	/**
	 * Searches for the first occurrence of the given object inside this
	 * list and returns the index of the object
	 * 
	 * @param object
	 *            the object to search for
	 * @param startIndex
	 *            specifies the start position of search
	 * @param searchForward
	 *            searches from the start position towards the end of the
	 *            list if true, otherwise towards the beginning of the list
	 * @param wrapAround
	 *            continues searching from the other end of the list until
	 *            startIndex if nothing was found
	 * @return the index of the object in this list or -1 if not found
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the start index is out of range (startIndex < 0 ||
	 *             startIndex > 0 && startIndex >= size())
	 */
	final public int indexOf(Object object, int startIndex, boolean searchForward, boolean wrapAround)
	{
		if (startIndex < 0)
		{
			throw new IndexOutOfBoundsException("startIndex < 0 [" + startIndex + "<0]");
		}
		// startIndex 0 is accepted even for an empty list, so searches from the default position
		// work; any other start must address an existing element.
		if (startIndex > 0 && startIndex >= this.m_size)
		{
			throw new IndexOutOfBoundsException("startIndex >= size() [" + startIndex + ">=" + this.m_size + "]");
		}

		// search for index
		if (object != null)
		{
			if (searchForward)
			{
				// search on forward
				for (int i = startIndex; i < this.m_size; i++)
				{
					// The argument's equals decides the match, so equal but distinct objects are
					// found.
					if (object.equals(m_list[i]))
					{
						return i;
					}
				}
			}
			else
			{
				// search on backward; an empty list has no element at startIndex 0
				for (int i = Math.min(startIndex, this.m_size - 1); i >= 0; i--)
				{
					if (object.equals(this.m_list[i]))
					{
						return i;
					}
				}
			}

			// search wrap around
			if (wrapAround)
			{
				// The wrap pass covers only the part not yet searched, so each element is tested
				// once. Example: size 5, forward from 3 tests 3, 4, then 0, 1, 2.
				if (searchForward)
				{
					// search on forward
					for (int i = 0; i < startIndex; i++)
					{
						if (object.equals(m_list[i]))
						{
							return i;
						}
					}
				}
				else
				{
					// search on backward
					for (int i = this.m_size - 1; i > startIndex; i--)
					{
						if (object.equals(this.m_list[i]))
						{
							return i;
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Tests if this list has no elements.
	 * 
	 * @return true if this list has no elements, false otherwise
	 */
	final public boolean isEmpty()
	{
		return this.m_size == 0;
	}

	/**
	 * Returns the last element in this list.
	 * 
	 * @return the last element in this list or null if empty
	 */
	final public Object last()
	{
		if (this.m_size == 0)
		{
			return null;
		}

		// retrieve last elem
		this.m_idxLastAccess = this.m_size - 1;
		return this.m_list[this.m_idxLastAccess];
	}

	/**
	 * Returns the index in this list of the last occurrence of the specified
	 * object, or -1 if this list does not contain the object. More
	 * formally, returns the highest index i such that object.equals(get(i))
	 * , or -1 if there is no such index.
	 * 
	 * @param object
	 *            the desired object
	 * @return the index of the last occurrence of the specified object in in
	 *         this list or -1 if not found
	 */
	final public int lastIndexOf(Object object)
	{
		// Guards the start index size - 1, which would be -1 for an empty list and be rejected by
		// indexOf.
		if (this.m_size == 0)
		{
			return -1;
		}

		// search for index starting at last element
		return this.indexOf(object, this.m_size - 1, false, false);
	}

	/**
	 * Same as last; returns the last element without removing it from the
	 * list
	 */
	final public Object peek()
	{
		return this.last();
	}

	/**
	 * Removes the last object of this list
	 * 
	 * @return the object that was removed from the end of this list
	 */
	final public Object pop()
	{
		if (this.m_size == 0)
		{
			return null;
		}

		// retrieve last element and remove it from list
		Object object = this.m_list[--this.m_size];
		// Releases the reference held by the freed slot.
		this.m_list[this.m_size] = null;
		if (this.m_size > 0)
		{
			this.m_idxLastAccess = this.m_size - 1;
		}
		else
		{
			this.m_idxLastAccess = 0;
		}
		return object;
	}

	/**
	 * Appends the passed object to this list (same add). The element can be
	 * any object. Null objects are not allowed within the list.
	 * 
	 * @param object
	 *            the objects to be added
	 * @return the added object for usage in method queues
	 * 
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public Object push(Object object)
	{
		this.add(object);
		// Returning the argument lets calls be chained.
		return object;
	}

	/**
	 * Removes the object at the specified position in this list. Shifts any
	 * subsequent objects to the left (subtracts one from their indices).
	 * 
	 * @param index
	 *            the index of the object to removed
	 * @return the object that was removed from the list
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range (index < 0 || index >= size())
	 */
	final public Object remove(int index)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
		}
		if (index >= this.m_size)
		{
			throw new IndexOutOfBoundsException("index >= size() [" + index + ">=" + this.m_size + "]");
		}

		// shrink list
		Object removedObject = this.m_list[index];
		int numToMove = this.m_size - index - 1;
		if (numToMove > 0)
		{
			// System.arraycopy copies overlapping ranges within the same array correctly.
			System.arraycopy(this.m_list, index + 1, this.m_list, index, numToMove);
		}
		// Clears the now unused last slot so it holds no stale reference.
		this.m_list[--this.m_size] = null;

		// The last access position stays on the removed index, which now holds the successor.
		// Removing the last element moves it to the new last, or to 0 when the list is empty.
		if (index < this.m_size)
		{
			this.m_idxLastAccess = index;
		}
		else if (this.m_size > 0)
		{
			this.m_idxLastAccess = this.m_size - 1;
		}
		else
		{
			this.m_idxLastAccess = 0;
		}
		return removedObject;
	}

	/**
	 * Removes a single instance of the specified object from this list, if
	 * it is present
	 * 
	 * @param object
	 *            the object to search for
	 * @return true if this list contained the object to remove, otherwise
	 *         false
	 */
	final public boolean remove(Object object)
	{
		// Searches from the last access position with wrap-around, so with duplicates it may
		// remove an occurrence other than the first. Example: for [a, b, a] with last access 2,
		// index 2 is removed.
		int index = this.indexOf(object, this.m_idxLastAccess, true, true);
		if (index >= 0)
		{
			this.remove(index);
			return true;
		}
		return false;
	}

	/**
	 * Removes all of this list's objects that are also contained in the
	 * specified object-array
	 * 
	 * @param objects
	 *            the object-array containing objects to be removed
	 * @return true if this list was changed during removing
	 */
	final public boolean removeAll(Object[] objects)
	{
		int index = 0;
		boolean removed = false;
		if (objects != null)
		{
			for (int i = 0; i < objects.length; i++)
			{
				// Each array entry removes at most one matching element. Null entries and a null
				// array remove nothing.
				index = this.indexOf(objects[i], this.m_idxLastAccess, true, true);
				if (index >= 0)
				{
					this.remove(index);
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Replaces the element at the specified position in this list with the
	 * specified object.
	 * 
	 * @param index
	 *            index of the object to replace
	 * @param object
	 *            object to be stored at the specified position
	 * @return the object that was replaced at the specified position
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range (index < 0 || index >= size())
	 * @throws IllegalArgumentException
	 *             if a null object is specified
	 */
	final public Object set(int index, Object object)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
		}
		if (index >= this.m_size)
		{
			throw new IndexOutOfBoundsException("index >= size() [" + index + ">=" + this.m_size + "]");
		}
		if (object == null)
		{
			throw new IllegalArgumentException("object == null");
		}

		Object replacedObject = this.m_list[index];
		this.m_list[index] = object;

		this.m_idxLastAccess = index;
		return replacedObject;
	}

	/**
	 * @return the number of elements in this list
	 */
	final public int size()
	{
		return this.m_size;
	}

	/**
	 * @return an object-array containing all of the elements of this list
	 */
	final public Object[] toArray()
	{
		// A new array sized exactly to the element count; changing it does not change this list.
		Object[] array = new Object[this.m_size];
		System.arraycopy(this.m_list, 0, array, 0, this.m_size);
		return array;
	}

	/**
	 * Trims the capacity of this list to be the list's current size. An
	 * application can use this operation to minimize the storage of an
	 * ObjectList.
	 */
	final public void trimToSize()
	{
		if (this.m_size == this.m_list.length)
		{
			return; // already trimmed
		}

		// shrink capacity
		Object[] oldList = this.m_list;
		// An empty list trims to capacity 0, and the next add then grows it to 1.
		this.m_list = new Object[this.m_size];
		System.arraycopy(oldList, 0, this.m_list, 0, this.m_size);
	}
}
