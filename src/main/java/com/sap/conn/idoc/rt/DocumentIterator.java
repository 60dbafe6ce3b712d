/*
 * Iterates an IDocDocumentList by following first and getNext links, with a lookahead of one
 * document. hasNext fetches the successor of the current document only when needed and caches it.
 * next consumes the cached document. remove records the successor before deleting the current
 * document, so the walk goes on after a removal.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentIterator;
import com.sap.conn.idoc.IDocDocumentList;

import java.util.NoSuchElementException;

public class DocumentIterator implements IDocDocumentIterator {
    
    protected IDocDocumentList  m_documentList    = null;
    protected IDocDocument      m_currentDocument = null;
    protected IDocDocument      m_nextDocument    = null;
    
    
    // ========================================================================
    //
    // C O N S T R U C T O R   
    //
    // ========================================================================
    
    public DocumentIterator(IDocDocumentList documentList) {
        // With a null list both document fields stay null, so hasNext returns false and remove
        // throws.
        if (documentList == null) {
            return;
        }
        m_documentList = documentList;
        m_nextDocument = documentList.first();
    }


    // ========================================================================
    //
    // D O C U M E N T   I T E R A T O R   M E T H O D S   
    //
    // ========================================================================
    
    /**
     * @see com.sap.conn.idoc.IDocDocumentIterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        if (m_nextDocument != null) return true;
        if (m_currentDocument == null) return false;
        // Lazy lookahead: the successor is cached, so repeated hasNext calls do not advance the
        // walk.
        m_nextDocument = m_documentList.getNext(m_currentDocument);
        if (m_nextDocument == null) return false;
        return true;
    }


    /**
     * @see com.sap.conn.idoc.IDocDocumentIterator#next()
     */
    @Override
    public IDocDocument next() {
        if (hasNext()) {
            m_currentDocument = m_nextDocument;
            m_nextDocument = null;
            return m_currentDocument;
        }
        else {
            // Clearing the current document makes a following remove throw IllegalStateException.
            m_currentDocument = null;
            throw new NoSuchElementException("DocumentIterator.nextDocument()");
        }
    }


    /**
     * @see com.sap.conn.idoc.IDocDocumentIterator#remove()
     */
    @Override
    public void remove() {
        if (m_currentDocument == null) {
            throw new IllegalStateException("DocumentIterator.remove()");
        }
        // The successor is looked up while the document is still in the list and cached, so the
        // next hasNext returns it without consulting the removed document.
        m_nextDocument = m_documentList.getNext(m_currentDocument);
        m_documentList.remove(m_currentDocument);
        // A second remove without a call to next in between throws.
        m_currentDocument = null;
    }
    
    
}
