/*
 * Walks IDoc segments in one of four modes: every following segment in document order, only those
 * of one type, following siblings, or following siblings of one type. The first constructor starts
 * at a given segment. The parent-based constructors turn "children" into a sibling mode that
 * starts at the first child, and "descendants" into a document-order mode bounded by
 * m_parentLevel. hasNext computes the successor of the current segment lazily and caches it in
 * m_nextSegment, next consumes it, and remove records the successor before unlinking the current
 * segment.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;

import java.util.NoSuchElementException;

public class SegmentIterator implements IDocSegmentIterator {
    
    public static final int ITERATE_OVER_ALL                       = 1;
    public static final int ITERATE_OVER_ALL_OF_SAME_TYPE          = 2;
    public static final int ITERATE_OVER_SIBLINGS                  = 3;
    public static final int ITERATE_OVER_SIBLINGS_OF_SAME_TYPE     = 4;
    public static final int ITERATE_OVER_CHILDREN                  = 5;
    public static final int ITERATE_OVER_DESCENDANTS               = 6;
    
    /**
     * m_parentLevel stays -1 when there is no subtree bound. Otherwise it holds the parent's
     * hierarchy level, and any segment at that level or lower ends the walk.
     */
    protected IDocSegment    m_currentSegment     = null;
    protected IDocSegment    m_nextSegment        = null;
    protected String         m_segmentType        = null;
    protected int            m_iterationType      = 0;
    protected int            m_parentLevel        = -1;
    
    
    // ========================================================================
    //
    // C O N S T R U C T O R   
    //
    // ========================================================================
    
    public SegmentIterator(int iterationType, IDocSegment firstSegment) {
        // Only modes 1 to 4 are accepted here; CHILDREN and DESCENDANTS are accepted only by the
        // parent-based constructors.
        if (iterationType < ITERATE_OVER_ALL || iterationType > ITERATE_OVER_SIBLINGS_OF_SAME_TYPE) {
            throw new IllegalArgumentException("Invalid iteration type (iterationType == "+iterationType+')');
        }
        if (firstSegment == null) {
            // A null start leaves m_iterationType at 0 and nothing cached, so hasNext returns
            // false.
            return;
        }   
        m_iterationType = iterationType;
        m_nextSegment = firstSegment;
        if (iterationType == ITERATE_OVER_ALL_OF_SAME_TYPE
            || iterationType == ITERATE_OVER_SIBLINGS_OF_SAME_TYPE
        ) {
            m_segmentType = firstSegment.getType();
        }
    }
    
    public SegmentIterator(IDocSegment parentSegment, int iterationType) {
        if (iterationType < ITERATE_OVER_CHILDREN || iterationType > ITERATE_OVER_DESCENDANTS) {
            throw new IllegalArgumentException("Invalid iteration type (iterationType == "+iterationType+')');
        }
        if (parentSegment == null) {
            return;
        }
        // The first child is also the first descendant in document order, so both modes start
        // here.
        m_nextSegment = parentSegment.getFirstChild();
        switch (iterationType) {
            case ITERATE_OVER_CHILDREN: m_iterationType = ITERATE_OVER_SIBLINGS; break;
            case ITERATE_OVER_DESCENDANTS: {
                m_iterationType = ITERATE_OVER_ALL;
                // Example: for a parent at level 2, descendants at levels 3 and 4 are returned,
                // and the first following segment at level 2 or below ends the walk.
                m_parentLevel = parentSegment.getHierarchyLevel();
                break;
            }
        }
    }

    public SegmentIterator(IDocSegment parentSegment, int iterationType, String segmentType) {
        if (iterationType < ITERATE_OVER_CHILDREN || iterationType > ITERATE_OVER_DESCENDANTS) {
            throw new IllegalArgumentException("Invalid iteration type (iterationType == "+iterationType+')');
        }
        if (parentSegment == null) {
            return;
        }
        // Iteration starts at the first child (descendants: the first descendant in document
        // order) of the requested type, and the same type filters every later step.
        m_nextSegment = parentSegment.getFirstChild(segmentType);
        m_segmentType = segmentType;
        switch (iterationType) {
            case ITERATE_OVER_CHILDREN: m_iterationType = ITERATE_OVER_SIBLINGS_OF_SAME_TYPE; break;
            case ITERATE_OVER_DESCENDANTS: {
                m_nextSegment = parentSegment.getNextDescendant(segmentType);
                m_iterationType = ITERATE_OVER_ALL_OF_SAME_TYPE;
                m_parentLevel = parentSegment.getHierarchyLevel();
                break;
            }
        }
    }
    

    // ========================================================================
    //
    // S E G M E N T   I T E R A T O R   M E T H O D S   
    //
    // ========================================================================
    
    /**
     * @see com.sap.conn.idoc.IDocSegmentIterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        if (m_nextSegment != null) return true;
        if (m_currentSegment == null) return false;
        
        switch (m_iterationType) {
            // Document-order modes may leave the parent's subtree, so their result goes through
            // the level check below.
            case ITERATE_OVER_ALL                   : m_nextSegment = m_currentSegment.getNext(); break;
            case ITERATE_OVER_ALL_OF_SAME_TYPE      : m_nextSegment = getNextOfType(m_currentSegment); break;
            // Sibling modes return at once without the level check, because siblings of a child
            // stay inside the parent.
            case ITERATE_OVER_SIBLINGS              : {
                m_nextSegment = m_currentSegment.getNextSibling();
                return (m_nextSegment != null);
            }
            case ITERATE_OVER_SIBLINGS_OF_SAME_TYPE : {
                m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
                return (m_nextSegment != null);
            }
        }
        if (m_nextSegment == null) return false;
        // Clearing the cache here means that later hasNext calls also return false.
        if (m_parentLevel > -1 && m_nextSegment.getHierarchyLevel() <= m_parentLevel) {
            m_nextSegment = null;
            return false;
        }
        return true;
    }

    /**
     * The next segment of m_segmentType in document order. With a parent level the walk stops at
     * the first segment outside the parent's subtree, which hasNext and remove then drop.
     */
    private IDocSegment getNextOfType(IDocSegment segment) {
        // The do-while skips the starting segment. The loop ends at a segment of the type, at the
        // end of the document, or at the first segment outside a bounded subtree.
        do segment = segment.getNext();
        while (segment != null && !m_segmentType.equals(segment.getType())
            && (m_parentLevel < 0 || segment.getHierarchyLevel() > m_parentLevel));
        return segment;
    }

    /**
     * @see com.sap.conn.idoc.IDocSegmentIterator#next()
     */
    @Override
    public IDocSegment next() {
        if (hasNext()) {
            m_currentSegment = m_nextSegment;
            m_nextSegment = null;
            return m_currentSegment;
        }
        else {
            // Clearing the current segment makes a following remove throw IllegalStateException.
            m_currentSegment = null;
            throw new NoSuchElementException("SegmentIterator.nextSegment()");
        }
    }

    /**
     * @see com.sap.conn.idoc.IDocSegmentIterator#remove()
     */
    @Override
    public void remove() {
        if (m_currentSegment == null) {
            throw new IllegalStateException("SegmentIterator.remove()");
        }
        switch (m_iterationType) {
            case ITERATE_OVER_ALL: {
                // In document order, the next sibling is the first segment after the current
                // segment's whole subtree.
                m_nextSegment = m_currentSegment.getNextSibling();
                if (m_nextSegment == null) {
                    // Step from the last descendant, so that the walk passes the removed subtree.
                    IDocSegment last = m_currentSegment;
                    while (last.getNumChildren() > 0) last = last.getLastChild();
                    m_nextSegment = last.getNext();
                    // The step past the subtree can leave the parent's subtree, so it gets the
                    // same level bound as hasNext.
                    if (m_parentLevel > -1 && m_nextSegment != null && m_nextSegment.getHierarchyLevel() <= m_parentLevel) {
                        m_nextSegment = null;
                    }
                }
                break;
            }
            case ITERATE_OVER_ALL_OF_SAME_TYPE: {
                // A same-type sibling is preferred; otherwise the document-order search runs and
                // is then bounded by the parent level.
                m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
                if (m_nextSegment == null) {
                    m_nextSegment = getNextOfType(m_currentSegment);
                    if (m_parentLevel > -1 && m_nextSegment != null && m_nextSegment.getHierarchyLevel() <= m_parentLevel) {
                        m_nextSegment = null;
                    }
                }
                break;
            }
            case ITERATE_OVER_SIBLINGS: {
                m_nextSegment = m_currentSegment.getNextSibling();
                break;
            }
            case ITERATE_OVER_SIBLINGS_OF_SAME_TYPE: {
                m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
                break;
            }
        }
        // The successor was determined while the segment was still linked. Clearing the current
        // segment blocks a second remove.
        m_currentSegment.remove();
        m_currentSegment = null;
    }
    
    
}
