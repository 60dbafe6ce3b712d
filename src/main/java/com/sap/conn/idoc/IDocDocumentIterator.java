package com.sap.conn.idoc;

import java.util.Iterator;

/**
 * Iterator interface used to iterate over the elements or documents in
 * an IDoc document list.
 */
public interface IDocDocumentIterator extends Iterator<IDocDocument> {
    /**
     * Returns the next element or IDoc document in the IDoc list.
     *
     * @return IDoc document The next IDoc in this list.
     *
     * @exception NoSuchElementException
     *     Thrown if the iterator has no more elements.
     */
    @Override
    public IDocDocument next();
}
