package com.sap.conn.idoc;

import java.io.Serializable;

/**
 * Represents a list of IDoc documents.
 */
public interface IDocDocumentList extends Serializable {
    /**
     * Appends the specified IDoc document to the end of this list.
     *
     * @param doc
     *          The IDoc document to append.
     *
     * @return true when the IDoc document was added; else false.
     *
     * @exception IDocIllegalTypeException
     *            When the document must not be added to the list
     *            because the metadata for this IDoc document is not
     *            compatible with the metadata of this list
     */
    public boolean add(IDocDocument doc) throws IDocIllegalTypeException;

    /**
     * Creates a new IDoc document and appends it to the end of this list.
     *
     * @return the newly appended IDoc document
     *
     * @exception IDocMetaDataUnavailableException
     *            Thrown when the metadata for the document type cannot be
     *            retrieved.
     *
     */
    public IDocDocument addNew() throws IDocMetaDataUnavailableException;

    /**
     * Returns the IDoc type used in this list.
     *
     * @return The IDoc basic type used in this list.
     */
    public String getIDocType();
    
    /**
     * Returns the extension used in this list.
     *
     * @return The extension name used in this list.
     */
    public String getIDocTypeExtension();

    /**
     * Returns the application SAP release used in this list.
     *
     * @return The SAP release used in this list.
     */
    public String getApplicationRelease();

    /**
     * Returns the system SAP release used in this list.
     *
     * @return The SAP release used in this list.
     */
    public String getSystemRelease();

    /**
     * Removes all elements from this list.
     */
    public void clear();
    
    /**
     * Removes the "number" information of all segments in all IDocs
     * of this list.
     */
    public void clearSegmentNumbers();

    /**
     * Increases the capacity of this IDoc list.
     *
     * @param minCapacity
     *                  The desired minimum capacity.
     */
    public void ensureCapacity(int minCapacity);

    /**
     * Returns the first IDoc document in this list.
     *
     * @return the first IDoc document; or null when the list is empty.
     */
    public IDocDocument first();

    /**
     * Returns the IDoc at the specified index.
     *
     * @param index
     *            The index of the IDoc to be returned.
     *
     * @return The IDoc at the specified index.
     *
     * @exception IndexOutOfBoundsException when the specified index is negative
     *                                      or >= getNumDocuments()
     */
    public IDocDocument get(int index);

    /**
     * Returns an IDoc document followed by given IDoc document.
     *
     * @param doc
     *          The given IDoc document.
     *
     * @return The next IDoc after 'doc'; or null if doc is the last
     * element in this list or null.
     */
    public IDocDocument getNext(IDocDocument doc);

    /**
     * Returns the number of IDoc documents in this list.
     *
     * @return The number of IDoc documents in this list.
     */
    public int getNumDocuments();

    /**
     * Returns an iterator for accessing the elements in this list.
     *
     * @return The IDocDocumentIterator for this list.
     */
    public IDocDocumentIterator iterator();

    /**
     * Returns an IDoc document located before given IDoc document.
     *
     * @param doc The given IDoc document.
     *
     * @return The previous IDoc before 'doc'; or null when doc is
     * the first element in this list or when null.
     */
    public IDocDocument getPrevious(IDocDocument doc);

    /**
     * Returns the index of the first occurrence of given IDoc document.
     * <br>The comparison uses the equality operator.
     *
     * @param doc
     *      The given IDoc document.
     *
     * @return The index in this list of the specified IDoc; or -1 when not found.
     *
     * @see     #lastIndexOf
     */
    public int indexOf(IDocDocument doc);

    /**
     * Returns the index of the next occurrence of given IDoc document.
     * The search is started at the specified index position.
     * <br>The comparison uses the equality operator.
     *
     * @param doc
     *      The given IDoc document.
     * @param index
     *      The start position to search for the IDoc.
     *
     * @return The index in this list of the specified IDoc; or -1
     * when not found.
     *
     * @see     #lastIndexOf
     */
    public int indexOf(IDocDocument doc, int index);

    /**
     * Tests whether this list has any IDoc documents.
     *
     * @return true when this list does not contain any element;
     * else false.
     */
    public boolean isEmpty();

    /**
     * Determines whether and IDoc document can be added to this IDoc document
     * list without the occurrence of a data conversion error.
     *
     * @param doc
     *        The IDoc document to be checked.
     *
     * @return true when the IDoc contains the same metadata objects as the
     * IDoc list; else false.
     */
    public boolean isCompatible(IDocDocument doc);

    /**
     * Returns the last IDoc document in this list.
     *
     * @return the last IDoc document; or null when the list is empty.
     */
    public IDocDocument last();

    /**
     * Returns the last index of the specified IDoc document.
     * The search is started at the end of the list.
     * <br>The comparison uses the equality operator.
     *
     * @param doc
     *      The given IDoc document.
     *
     * @return The last index in this list of the specified IDoc;
     * or -1 when not found.
     *
     * @see     #indexOf
     */
    public int lastIndexOf(IDocDocument doc);

    /**
     * Removes and returns the IDoc at the specified index.
     *
     * @param index
     *       The index of the IDoc element to be removed.
     *
     * @return The IDoc that was stored at the specified position.
     *
     * @exception IndexOutOfBoundsException when the specified index is
     *                                      invalid
     */
    public IDocDocument remove(int index);

    /**
     * Removes the specified IDoc document from this list.
     * <br>If this list contains more than one such IDoc document,
     * only the first one can be removed.
     *
     * @param doc
     *       The given IDoc document.
     *
     * @return true when an IDoc document could be removed; else false.
     */
    public boolean remove(IDocDocument doc);

    /**
     * Returns the number of IDoc documents in this list.
     *
     * @return The number of IDoc documents in this list.
     */
    public int size();

    /**
     * Returns an array containing all IDoc documents in this list.
     *
     * @return An array containing the IDoc documents within this list.
     *
     */
    public IDocDocument[] toArray();

    /**
     * Minimizes the capacity of this list to the current size.
     */
    public void trimToSize();
}
