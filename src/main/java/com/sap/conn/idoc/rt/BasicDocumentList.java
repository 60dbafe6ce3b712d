/*
 * Abstract list of IDoc documents that keeps its storage in an ObjectList and casts each element
 * it returns to IDocDocument. No adding method appears here, so subclasses must fill m_list.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentIterator;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

/**
 * BasicDocumentList.
 */
public abstract class BasicDocumentList
    implements
      IDocDocumentList,
      Cloneable,
      Serializable
{
    private static final long serialVersionUID = 1000L;
    protected ObjectList      m_list           = null;

    protected BasicDocumentList()
    {
        m_list = new ObjectList(10, 0);
    }

    public void clear()
    {

        m_list.clear();
    }

    /**
     * super.clone copies fields by reference, so the clone shares the same m_list as the original.
     */
    @Override
	protected Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // Unreachable in practice, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    public void ensureCapacity(int minCapacity)
    {

        m_list.ensureCapacity(minCapacity);
    }

    public IDocDocument first()
    {

        return (IDocDocument)m_list.first();
    }

    public IDocDocument get(int index)
    {

        return (IDocDocument)m_list.get(index);
    }

    /**
     * The neighbour is found by the ObjectList relative to the given document rather than by an
     * index.
     */
    public IDocDocument getNext(IDocDocument document)
    {

        return (IDocDocument)m_list.getNext(document);
    }

    public int getNumDocuments()
    {

        return m_list.size();
    }

    public IDocDocument getPrevious(IDocDocument document)
    {

        return (IDocDocument)m_list.getPrevious(document);
    }

    public int indexOf(IDocDocument document)
    {

        return m_list.indexOf(document);
    }

    public int indexOf(IDocDocument document, int startIndex)
    {

        return m_list.indexOf(document, startIndex);
    }

    public boolean isEmpty()
    {

        return m_list.isEmpty();
    }

    public IDocDocumentIterator iterator()
    {

        // The iterator is given this list, not the underlying ObjectList.
        return new DocumentIterator(this);
    }

    public IDocDocument last()
    {

        return (IDocDocument)m_list.last();
    }

    public int lastIndexOf(IDocDocument document)
    {

        return m_list.lastIndexOf(document);
    }

    public IDocDocument remove(int index)
    {

        return (IDocDocument)m_list.remove(index);
    }

    public boolean remove(IDocDocument document)
    {

        return m_list.remove(document);
    }

    public int size()
    {

        return m_list.size();
    }

    /**
     * Copies into a typed array; System.arraycopy throws ArrayStoreException if m_list holds an
     * element that is not an IDocDocument.
     */
    public IDocDocument[] toArray()
    {

        Object[] objectArray = m_list.toArray();
        IDocDocument[] documentArray = new IDocDocument[objectArray.length];
        System.arraycopy(objectArray, 0, documentArray, 0, objectArray.length);

        return documentArray;
    }

    public final void trimToSize()
    {

        m_list.trimToSize();
    }
}
