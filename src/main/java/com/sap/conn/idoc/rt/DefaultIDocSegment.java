package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.cp.I18NConverters;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.i18n.cp.ConvertXToC;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class DefaultIDocSegment extends BasicIDocRecord implements IDocSegment {

  private static final long serialVersionUID = 3013L;

  protected IDocDocument m_document = null;
  protected DefaultIDocSegment m_parent = null;
  protected IDocSegmentMetaData m_segmentMetaData = null;
  protected DefaultIDocSegmentList m_childs = new DefaultIDocSegmentList(5);
  /**
   * Per-type child counts, kept parallel to m_childs so that getNumChildren(String) avoids a scan.
   * A counter stays in the map at 0 after its last child is removed.
   */
  protected Hashtable<String, Int> m_childSegmentTypeCounters = new Hashtable<>(5);

  /**
   * The segment number of this segment, as passed in when the segment is created from raw data.
   */
  protected String m_segmentNumber = null;

  protected DefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet) {
    super(8, segmentMetaData.getRecordMetaData());
    m_document = document;
    m_segmentMetaData = segmentMetaData;
    m_checkFieldDatatypesOnSet = checkFieldDatatypesOnSet;
    m_checkFieldValuesOnSet = checkFieldValuesOnSet;
    
    // Prefill the data buffer with blanks.
    char[] dataBuffer = getRawBuffer();
    for (int i=dataBuffer.length-1; i>=0; i--) {
      dataBuffer[i] = ' ';
    }
  }

  protected DefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet, String segmentNumber, byte[] sData, String sDataCharset) throws IDocConversionException, IDocSyntaxException { 
    super(8, segmentMetaData.getRecordMetaData());
    m_document = document;
    m_segmentMetaData = segmentMetaData;
    m_checkFieldDatatypesOnSet = checkFieldDatatypesOnSet;
    m_checkFieldValuesOnSet = checkFieldValuesOnSet;
    m_segmentNumber = segmentNumber;

    int numFields = recordMetaData.getNumFields();
    
    // A null charset is treated as the system default, which sends decoding straight to the plain
    // new String(bytes, off, len) path at the end.
    if (sDataCharset == null) {
      sDataCharset = Utils.getSystemDefaultCharEncoding();
    }
    
    if (!sDataCharset.equals(Utils.getSystemDefaultCharEncoding())) {
      ConvertXToC converter = I18NConverters.getConvertXToC(sDataCharset);
      if (converter != null) {
        char[] value = null;

        // Each field is decoded from its own byte range given by getOffset and getOutputLength,
        // last field first. sData must therefore cover offset+length of every field, or the String
        // constructor throws IndexOutOfBoundsException.
        for (int i=numFields-1; i>=0; i--) {
          int offset = recordMetaData.getOffset(i);
          int length = recordMetaData.getOutputLength(i);
          // ConvertArr is passed an end position, offset+length, not a length. This differs from
          // the String constructors below.
          value = converter.ConvertArr(sData, offset, offset+length);
          // Values go through setValueWithoutCheck, not the checked setters.
          setValueWithoutCheck(i, new String(value));
        }
        // Returning here skips the fallback decoding below. The fallback is reached only when the
        // charset is the system default or is unsupported.
        return;
      }
      else {
        try {
          String value = null;

          for (int i=numFields-1; i>=0; i--) {
            int offset = recordMetaData.getOffset(i);
            int length = recordMetaData.getOutputLength(i);
            value = new String(sData, offset, length, sDataCharset);
            setValueWithoutCheck(i, value);
          }
          return;
        }
        catch (UnsupportedEncodingException uee) {
          ; // Use default charset.
        }
      }
    }
    
    String value = null;

    for (int i=numFields-1; i>=0; i--) {
      int offset = recordMetaData.getOffset(i);
      int length = recordMetaData.getOutputLength(i);
      value = new String(sData, offset, length);
      setValueWithoutCheck(i, value);
    }
  }

  protected DefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet, String segmentNumber, String sData) {
    super(8, segmentMetaData.getRecordMetaData());
    m_document = document;
    m_segmentMetaData = segmentMetaData;
    m_checkFieldDatatypesOnSet = checkFieldDatatypesOnSet;
    m_checkFieldValuesOnSet = checkFieldValuesOnSet;
    m_segmentNumber = segmentNumber;
    char[] dataBuffer = getRawBuffer();   
    // Input longer than the record buffer is cut off without notice, and shorter input is padded
    // with blanks. With a 1000-char buffer and a 300-char sData, chars 0..299 are copied and
    // 300..999 become ' '.
    int len = Math.min(sData.length(), dataBuffer.length);
    sData.getChars(0, len, dataBuffer, 0);
    // Prefill the rest of the data buffer with blanks.
    for (int i=len, end=dataBuffer.length; i<end; i++) {
      dataBuffer[i] = ' ';
    }
  }

  //
  // Implementation of the com.sap.conn.idoc.IDocSegment interface.
  //

  /**
   * @see com.sap.conn.idoc.IDocSegment#addChild(String)
   */
  @Override
  public IDocSegment addChild(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return addChild(segmentType, true);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#addChild(String, boolean)
   */
  @Override
  public IDocSegment addChild(String segmentType, boolean subsequent) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    if (segmentType == null)  {
      throw new NullPointerException("segmentType == null");
    }
    if (segmentType.length() == 0) {
      throw new IDocIllegalTypeException(this, "Segment type \"" + segmentType + "\" is not a valid child segment type.");
    }
    
    DefaultIDocSegment child = null;
    // Determine the meta data for the new child segment based on the adjacent existing child segment (if any).
    IDocSegmentMetaData childMetaData = null;
    IDocSegment sibling = null;
    // Check whether another child of this type was already added to this segment. 
    if (subsequent) {
      sibling = getLastChild(segmentType);
    }
    else {
      sibling = getFirstChild(segmentType);
    }
    if (sibling != null) {
      childMetaData = sibling.getSegmentMetaData();
      if (childMetaData == null) {
        throw new IDocMetaDataUnavailableException("The meta data of the adjacent sibling segment is unavailable.");
      }
    }
    else {
      // No other child of this segment type exists.
      // Take the child's meta data from this segment's definition and look for the last existing
      // child of a preceding segment type, so the new child can be inserted after it.
      IDocSegmentMetaData myMetaData = getSegmentMetaData();
      if (myMetaData == null) {
        throw new IDocMetaDataUnavailableException("The meta data of this segment is unavailable.");
      }
      int index;
      childMetaData = myMetaData.getChildByType(segmentType);
      // This loop walks the definition's child list backwards from the new type's position and
      // stops at the first earlier type that already has children here. With definition order A,
      // B, C and existing children A1, A2, C1, adding B starts at index 1, finds A2, and inserts B
      // after it. Adding A finds nothing, because the loop body never runs at index 0.
      for (index=myMetaData.indexOfChild(childMetaData); sibling==null && index>0; index--) {
        sibling = getLastChild(myMetaData.getChild(index - 1).getType());      
      }
      
      // These branches override the caller's subsequent flag. If an earlier-typed child exists,
      // the new child goes right after it. Otherwise it goes to the front of the list, ahead of
      // any later-typed children.
      if (sibling != null) {
        subsequent = true;
      }
      else {
        subsequent = false;
      }
    }
    // If the type is not a child of this segment's definition, childMetaData stays null and the
    // IDocIllegalTypeException at the end of the method is thrown.
    if (childMetaData != null) {
      // Create the new child's runtime class.
      child = createDefaultIDocSegment(m_document, childMetaData, m_checkFieldDatatypesOnSet, m_checkFieldValuesOnSet);
      child.m_parent = this;
      // Invalidate the segment numbers of the parent IDoc document.
      m_document.clearSegmentNumbers();
      // Add the child to this segment.
      // If there is a sibling segment add the new child according to the order in the meta data definition.
      if (sibling != null) {
        if (subsequent) {
          m_childs.addAfter(sibling, child);
        }
        else {
          m_childs.addBefore(sibling, child);
        }
      }
      // No adjacent segment exists: add the new child at the end or the beginning of the child segment list. 
      else {
        if (subsequent) {
          m_childs.add(child);
        }
        else {
          m_childs.add(0, child);
        }
      }
      
      // Increment the segment type counter of the parent.
      Int counter = m_childSegmentTypeCounters.get(segmentType);
      if (counter != null) {
        counter.increment();
      }
      else {
        m_childSegmentTypeCounters.put(segmentType, new Int(1));
      }
      return child;
    }

    // Segment type not found.
    throw new IDocIllegalTypeException(this, "Segment type \""+ segmentType + "\" is not a valid child segment type.");
  }

  /**
   * Appends the given child segment to the end of this segment's child list
   * and attaches it to this segment and its document.
   * @param child The child to be added.
   */
  protected void addChild(DefaultIDocSegment child)  {
    child.m_parent = this;
    // The child is re-pointed at this segment's document, whatever document it had before.
    child.m_document = m_document;
    // Append child to the end of the m_childs list.
    m_childs.add(child);
    String childSegmentType = child.getType();
    // Update the segment type counter for this child segment.
    Int counter = m_childSegmentTypeCounters.get(childSegmentType);
    if (counter != null) {
      counter.increment();
    }
    else {
      m_childSegmentTypeCounters.put(childSegmentType, new Int(1));
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#addSibling()
   */
  @Override
  public IDocSegment addSibling() throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return addSibling(true);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#addSibling(boolean)
   */
  @Override
  public IDocSegment addSibling(boolean subsequent) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {    
    if (m_parent == null) {
      throw new IDocIllegalTypeException(this, "A root segment is not allowed to have sibling segments.");
    }
    IDocSegmentMetaData myMetaData = getSegmentMetaData();
    if (myMetaData == null) {
      throw new IDocMetaDataUnavailableException("The meta data of this segment is unavailable.");
    }
    String mySegmentType = myMetaData.getType();

    // Create the sibling's runtime class.
    DefaultIDocSegment sibling = createDefaultIDocSegment(m_document, myMetaData, m_checkFieldDatatypesOnSet, m_checkFieldValuesOnSet);
    sibling.m_parent = m_parent;
    // Invalidate the segment numbers of the parent IDoc document.
    m_document.clearSegmentNumbers();
    // Add the new sibling to the parent's child list.
    if (subsequent) {
      IDocSegment predecessor = m_parent.getLastChild(mySegmentType);
      m_parent.m_childs.addAfter(predecessor, sibling);
    }
    else {
      IDocSegment successor = m_parent.getFirstChild(mySegmentType);
      m_parent.m_childs.addBefore(successor, sibling);
    }
    
    // Increment the segment type counter of the parent.
    Int counter = m_parent.m_childSegmentTypeCounters.get(mySegmentType);
    if (counter != null) {
      counter.increment();
    }
    else {
      m_parent.m_childSegmentTypeCounters.put(mySegmentType, new Int(1));
    }
    
    return sibling;
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#addSibling(String)
   */
  @Override
  public IDocSegment addSibling(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    if (m_parent == null) {
      throw new IDocIllegalTypeException(this, "A root segment is not allowed to have sibling segments.");
    }
    
    if (segmentType == null)  {
      throw new NullPointerException("segmentType == null");
    }
    if (segmentType.length() == 0) {
      throw new IDocIllegalTypeException(this, "Segment type \"" + segmentType + "\" is not a valid sibling segment type.");
    }
    
    // A type equal to this segment's type adds a true sibling. Any other type is delegated to the
    // parent's addChild, which applies definition order.
    if (segmentType.equals(getType())) {
      return addSibling(true);
    }
    else {
      return m_parent.addChild(segmentType, true);
    }
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#addSibling(String, boolean)
   */
  @Override
  public IDocSegment addSibling(String segmentType, boolean subsequent) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    if (m_parent == null) {
      throw new IDocIllegalTypeException(this, "A root segment is not allowed to have sibling segments.");
    }
    
    if (segmentType == null)  {
      throw new NullPointerException("segmentType == null");
    }
    if (segmentType.length() == 0) {
      throw new IDocIllegalTypeException(this, "Segment type \"" + segmentType + "\" is not a valid sibling segment type.");
    }
    
    if (segmentType.equals(getType())) {
      return addSibling(subsequent);
    }
    else {
      return m_parent.addChild(segmentType, subsequent);
    }
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#checkChildSegmentsOccurrenceLimits()
   */
  @Override
  public void checkChildSegmentsOccurrenceLimits() throws IDocSyntaxException {
    // Check all child segments and make sure that no child segment occurs more often than the meta data 
    // definition allows.
    
    // If there are no child segments return.
    if (m_childs.size() == 0)  return;

    // If there are child segments:
    // For each meta data child segment check the number of existing segments of this type.
    IDocSegmentMetaData segmentMetaData = null;
    IDocSegmentMetaData lastSegmentMetaData = null;
    String segmentType = null;
    int numSegments = 0;
    IDocSegment[] childs = m_childs.toArray();
    for (int i=0, end=childs.length; i<end; i++) {
      segmentMetaData = childs[i].getSegmentMetaData();
      // Check all segments of a given type at once. Since the child segments are always grouped
      // by their types we only have to compare the references of the meta data segments.
      if (segmentMetaData != lastSegmentMetaData) {
        // Get the segment type and the number of segments of this type.
        segmentType = segmentMetaData.getType();
        numSegments = getNumChildren(segmentType);
        // Check whether the occurrence limits are valid.
        if (numSegments < segmentMetaData.getMinOccurrence()) {
          throw new IDocSyntaxException(childs[i], "Minimum number of segments not reached: " + segmentType);
        }
        if (numSegments > segmentMetaData.getMaxOccurrence()) {
          throw new IDocSyntaxException(childs[i], "Maximum number of segments exceeded: " + segmentType);
        }
        lastSegmentMetaData = segmentMetaData;
      }
    }
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#checkMandatoryChildSegments()
   */
  @Override
  public void checkMandatoryChildSegments() throws IDocMetaDataUnavailableException, IDocSyntaxException {
    // Check all mandatory child segment definitions from the meta data and make sure that there exists
    // a child segment of this type.
    
    IDocSegmentMetaData mySegmentMetaData = getSegmentMetaData();
    if (mySegmentMetaData == null) {
      throw new IDocMetaDataUnavailableException("Meta data for this segment is unavailable.");
    }

    // If there are no child segment definitions return.
    if (mySegmentMetaData.getNumChildren() == 0)  return;

    // If there are child segment definitions:
    // For each meta data child segment check the number of existing segments of this type.
    String segmentType = null;
    IDocSegmentMetaData[] childs = mySegmentMetaData.getChildren();
    for (int i=0, end=childs.length; i<end; i++) {
      if (childs[i].isMandatory()) {
        segmentType = childs[i].getType();
        if (getNumChildren(segmentType) == 0) {
          throw new IDocSyntaxException(this, "Missing mandatory segment: " + segmentType);
        }
      }
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#checkSyntax()
   */
  @Override
  public void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException {
    // 524 is 0x20C, which sets bits 0x200, 8 and 4 and leaves 0x2000 and 0x10000 clear. So field
    // values, mandatory children and occurrence limits are all checked, and the check recurses
    // into every child.
    checkSyntax(524);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#checkSyntax(int)
   */
  @Override
  public void checkSyntax(int options) throws IDocMetaDataUnavailableException, IDocSyntaxException {
    // Check the field values if the corresponding flag is set.
    if ((options & IDocDocument.CHECK_SEGMENT_FIELD_VALUES) != 0) {
      // The checks run in this order: own field values, then mandatory children, then occurrence
      // limits, then each child in list order. The first failure throws and stops the walk, so
      // later checks and siblings are not reached.
      checkFieldValues((options & IDocDocument.CHECK_WITHOUT_SEGMENT_FIELD_DATATYPES)==0);
    }

    // Check whether all mandatory segments have been added.
    if ((options & IDocDocument.CHECK_MANDATORY_CHILD_SEGMENTS) != 0) {
      checkMandatoryChildSegments();
    }
    
    // Check the occurrence limits of all child segments.
    if ((options & IDocDocument.CHECK_CHILD_SEGMENTS_OCCURRENCE_LIMITS) != 0) {
      checkChildSegmentsOccurrenceLimits();
    }
    
    // Unless the flag for skipping the children is set, check the child segments as well.
    if ((options & IDocDocument.CHECK_CURRENT_SEGMENT_ONLY) == 0) {
      // Perform the check for all child segments.
      int numChilds = m_childs.size();
      for (int i=0; i<numChilds; i++) {
        m_childs.get(i).checkSyntax(options);
      }
    }
  }

  @Override
  public Object clone() {
    // The result comes from the record superclass clone. This class adds no handling of the
    // parent, child list or counters.
    return super.clone();
  }
  
  /**
   * @param document The document to be attached to the new IDoc segment.
   * @param segmentMetaData The segment's meta data description.
   * @param checkFieldDatatypesOnSet Whether field datatypes are checked when field values are set.
   * @param checkFieldValuesOnSet Whether field values are checked when they are set.
   */
  protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet) {
    return new DefaultIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
  }

  @Override
  public void disableFieldDatatypeChecking() {
    disableFieldDatatypeChecking(true);
  }
  
  @Override
  public void disableFieldDatatypeChecking(boolean applyToChildren) {
    // With applyToChildren true, the flag change reaches every descendant, not just the direct
    // children. Segments added later get this segment's current flags through
    // createDefaultIDocSegment.
    m_checkFieldDatatypesOnSet = false;
    if (applyToChildren) {
      int numChildren = m_childs.size();
      for (int i=0; i<numChildren; i++) {
        m_childs.get(i).disableFieldDatatypeChecking(true);
      }
    }
  }

  @Override
  public void disableFieldValueChecking() {
    disableFieldValueChecking(true);
  }
  
  @Override
  public void disableFieldValueChecking(boolean applyToChildren) {
    m_checkFieldValuesOnSet = false;
    if (applyToChildren) {
      int numChildren = m_childs.size();
      for (int i=0; i<numChildren; i++) {
        m_childs.get(i).disableFieldValueChecking(true);
      }
    }
  }

  @Override
  public void enableFieldDatatypeChecking() {
    enableFieldDatatypeChecking(true);
  }
  
  @Override
  public void enableFieldDatatypeChecking(boolean applyToChildren) {
    m_checkFieldDatatypesOnSet = true;
    if (applyToChildren) {
      int numChildren = m_childs.size(); 
      for (int i=0; i<numChildren; i++) {
        m_childs.get(i).enableFieldDatatypeChecking(true);
      }
    }
  }

  @Override
  public void enableFieldValueChecking() {
    enableFieldValueChecking(true);
  }
  
  @Override
  public void enableFieldValueChecking(boolean applyToChildren) {
    m_checkFieldValuesOnSet = true;
    if (applyToChildren) {
      int numChildren = m_childs.size(); 
      for (int i=0; i<numChildren; i++) {
        m_childs.get(i).enableFieldValueChecking(true);
      }
    }
  }
  
  @Override
  public boolean equals(Object object) {
    if (object == this) return true;
    if (object == null) return false;
    if (!(object instanceof IDocSegment)) return false;
    // Any IDocSegment is passed on to the record comparison in the superclass, including ones from
    // other implementations.
    return super.equals(object);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getChild(int)
   */
  @Override
  public IDocSegment getChild(int index) {
    return m_childs.get(index);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getChildren()
   */
  @Override
  public IDocSegment[] getChildren() {
    return m_childs.toArray();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getChildren(String)
   */
  @Override
  public IDocSegment[] getChildren(String segmentType) {
    // Returns an empty array rather than null when the type is null or there are no children.
    if (segmentType == null || m_childs.isEmpty()) {
      return new IDocSegment[0];
    }

    DefaultIDocSegmentList childs = new DefaultIDocSegmentList(m_childs.size());
    IDocSegment segment = getFirstChild(segmentType);
    if (segment != null) {
      // Collects matches by hopping along siblings of the same type, starting from the first one.
      do {
        childs.add(segment);
        segment = segment.getNextSibling(segmentType);
      } while (segment != null);
    }
    
    return childs.toArray();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getChildrenIterator()
   */
  @Override
  public IDocSegmentIterator getChildrenIterator() {
    return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_CHILDREN);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getChildrenIterator(String)
   */
  @Override
  public IDocSegmentIterator getChildrenIterator(String segmentType) {
    return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_CHILDREN, segmentType);
  }

  @Override
  public String getDefinition() {
    if (m_segmentMetaData == null)  return null;
    else                            return m_segmentMetaData.getDefinition();
  }
    
  /**
   * @see com.sap.conn.idoc.IDocSegment#getDescendantsIterator()
   */
  @Override
  public IDocSegmentIterator getDescendantsIterator() {
    return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_DESCENDANTS);
  }

  @Override
  public String getDescription() {
    if (m_segmentMetaData == null)  return null;
    else                            return m_segmentMetaData.getDescription();
  }
  
  @Override
  public IDocDocument getDocument() {
    return m_document;
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstChild()
   */
  @Override
  public IDocSegment getFirstChild() {
    return m_childs.first();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstChild(String)
   */
  @Override
  public IDocSegment getFirstChild(String segmentType) {
    // The counter check returns null before any scan when no child of the type exists.
    if (segmentType == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.first();
      while (segment != null && !segmentType.equals(segment.getType())) {
        segment = m_childs.getNext(segment); 
      }
  
      return segment;
    }
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstChild(String, int, String)
   */
  @Override
  public IDocSegment getFirstChild(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.first();
      // String.equals(null) is false, so a null fieldValue never matches and the search returns
      // null.
      while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldIndex).equals(fieldValue))) {
        segment = m_childs.getNext(segment); 
      }
  
      return segment;
    }
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstChild(String, String, String)
   */
  @Override
  public IDocSegment getFirstChild(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.first();
      while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldName).equals(fieldValue))) {
        segment = m_childs.getNext(segment); 
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstDescendant(String)
   */
  @Override
  public IDocSegment getFirstDescendant(String segmentType) {
    if (m_childs.isEmpty() || segmentType == null) {
      return null;
    }
    else {
      // Direct children are searched first, so a child-level match always wins over any deeper
      // one.
      IDocSegment segment = getFirstChild(segmentType);
      // If the segment wasn't found among the child segments, search
      // through all child segments recursively.
      if (segment == null) {
        // Search through all child segments and pick the segment with the smallest level.
        IDocSegment descendant = null;
        IDocSegment child = m_childs.first();
        // The level is taken from the first child only, so all children are assumed to share one
        // hierarchy level.
        int childLevel = child.getHierarchyLevel();
        // Initialize segmentLevel to MAX_VALUE to make sure the first segment found will be taken.
        int segmentLevel = Integer.MAX_VALUE;
  
        while (child != null) {
          descendant = child.getFirstDescendant(segmentType);
          // The strict < keeps the earliest match among equally deep ones, so a later child's
          // subtree only wins if its match sits shallower.
          if (descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
            segment = descendant;
            segmentLevel = segment.getHierarchyLevel();
            // If this is the first segment found on the next level return it immediately.
            if (segmentLevel - 1 <= childLevel) {
              return segment;
            }
          }
  
          child = m_childs.getNext(child);
        }  // For all child segments at this level.
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstDescendant(String, int, String)
   */
  @Override
  public IDocSegment getFirstDescendant(String segmentType, int fieldIndex, String fieldValue) {
    if (m_childs.isEmpty() || segmentType == null) {
      return null;
    }
    else {
      IDocSegment segment = getFirstChild(segmentType, fieldIndex, fieldValue);
      // If the segment wasn't found among the child segments, search
      // through all child segments recursively.
      if (segment == null) {
        // Search through all child segments and pick the segment with the smallest level.
        IDocSegment descendant = null;
        IDocSegment child = m_childs.first();
        int childLevel = child.getHierarchyLevel();
        // Initialize segmentLevel to MAX_VALUE to make sure the first segment found will be taken.
        int segmentLevel = Integer.MAX_VALUE;
  
        while (child != null) {
          descendant = child.getFirstDescendant(segmentType, fieldIndex, fieldValue);
          if (descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
            segment = descendant;
            segmentLevel = segment.getHierarchyLevel();
            // If this is the first segment found on the next level return it immediately.
            if (segmentLevel - 1 <= childLevel) {
              return segment;
            }
          }
  
          child = m_childs.getNext(child);
        }  // For all child segments at this level.
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getFirstDescendant(String, String, String)
   */
  @Override
  public IDocSegment getFirstDescendant(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (m_childs.isEmpty() || segmentType == null || fieldName == null) {
      return null;
    }
    else {
      IDocSegment segment = getFirstChild(segmentType, fieldName, fieldValue);
      // If the segment wasn't found among the child segments, search
      // through all child segments recursively.
      if (segment == null) {
        // Search through all child segments and pick the segment with the smallest level.
        IDocSegment descendant = null;
        IDocSegment child = m_childs.first();
        int childLevel = child.getHierarchyLevel();
        // Initialize segmentLevel to MAX_VALUE to make sure the first segment found will be taken.
        int segmentLevel = Integer.MAX_VALUE;
  
        while (child != null) {
          descendant = child.getFirstDescendant(segmentType, fieldName, fieldValue);
          if (descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
            segment = descendant;
            segmentLevel = segment.getHierarchyLevel();
            // If this is the first segment found on the next level return it immediately.
            if (segmentLevel - 1 <= childLevel) {
              return segment;
            }
          }
  
          child = m_childs.getNext(child);
        }  // For all child segments at this level.
      }
  
      return segment;
    }
  }

  @Override
  public int getHierarchyLevel() {
    // -1 marks a segment with no meta data. Descendant searches compare against it as a level.
    if (m_segmentMetaData == null)  return -1;
    else                            return m_segmentMetaData.getHierarchyLevel();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getLastChild()
   */
  @Override
  public IDocSegment getLastChild() {
    return m_childs.last();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getLastChild(String)
   */
  @Override
  public IDocSegment getLastChild(String segmentType) {
    // Scans backwards from the last child. The counter check ahead of it avoids a full scan for an
    // absent type.
    if (segmentType == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.last();
      while (segment != null && !segmentType.equals(segment.getType())) {
        segment = m_childs.getPrevious(segment); 
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getLastChild(String, int, String)
   */
  @Override
  public IDocSegment getLastChild(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.last();
      while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldIndex).equals(fieldValue))) {
        segment = m_childs.getPrevious(segment); 
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getLastChild(String, String, String)
   */
  @Override
  public IDocSegment getLastChild(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null || getNumChildren(segmentType) == 0) {
      return null;
    }
    else {
      IDocSegment segment = m_childs.last();
      while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldName).equals(fieldValue))) {
        segment = m_childs.getPrevious(segment); 
      }
  
      return segment;
    }
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNext()
   */
  @Override
  public IDocSegment getNext() {
    IDocSegment segment = null;

    // If this segment has no childs we search for the next segment after this one.
    //
    // If we haven't yet reached the end of a segment series at this hierarchy level, 
    // the next segment is this segment's nextSibling().  
    // Otherwise we go up among the parents until we find a next sibling. 
    if (m_childs.isEmpty()) {
      // A leaf walks up through itself and its ancestors until one of them has a next sibling.
      // This gives pre-order document order, and the result is null after the last segment of the
      // tree.
      DefaultIDocSegment parent = this;
      do {
        segment = parent.getNextSibling();
        parent = parent.m_parent;
      } while (segment == null && parent != null);

      return segment;
    }
    else {    // this segment has childs.
      // The next segment is the first child.
      segment = m_childs.first();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNext(String)
   */
  @Override
  public IDocSegment getNext(String segmentType) {
    if (segmentType == null) return null;
    IDocSegment segment = getNext();
    while (segment != null && !segmentType.equals(segment.getType())) {
      segment = segment.getNext();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNext(String, int, String)
   */
  @Override
  public IDocSegment getNext(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null) return null;
    IDocSegment segment = getNext();
    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldIndex).equals(fieldValue))) {
      segment = segment.getNext();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNext(String, String, String)
   */
  @Override
  public IDocSegment getNext(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null) return null;
    IDocSegment segment = getNext();
    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldName).equals(fieldValue))) {
      segment = segment.getNext();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextDescendant(String)
   */
  @Override
  public IDocSegment getNextDescendant(String segmentType) {
    // If this segment doesn't contain any child segments return null.
    if (segmentType == null || m_childs.isEmpty()) return null;

    // Iterate through all succeeding segments.
    IDocSegment segment = m_childs.first();
    // This relies on the meta data levels of descendants being greater than this segment's own
    // level. A segment without meta data reports -1.
    int myLevel = getHierarchyLevel();

    // The first child is tested before any step. After each step, reaching a level equal to or
    // above this segment's level means the pre-order walk has left this subtree, so the search
    // ends with null.
    while (segment != null && !segmentType.equals(segment.getType())) {
      // Go to the next segment.
      segment = segment.getNext();
      
      // The descendants of this segment have been left.
      if (segment != null && segment.getHierarchyLevel() <= myLevel) {
        return null;
      }
    }

    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextDescendant(String, int, String)
   */
  @Override
  public IDocSegment getNextDescendant(String segmentType, int fieldIndex, String fieldValue) {
    // If this segment doesn't contain any child segments return null.
    if (segmentType == null || m_childs.isEmpty()) return null;

    // Iterate through all succeeding segments.
    IDocSegment segment = m_childs.first();
    int myLevel = getHierarchyLevel();

    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldIndex).equals(fieldValue))) {
      // Go to the next segment.
      segment = segment.getNext();
      
      // The descendants of this segment have been left.
      if (segment != null && segment.getHierarchyLevel() <= myLevel) {
        return null;
      }
    }

    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextDescendant(String, String, String)
   */
  @Override
  public IDocSegment getNextDescendant(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    // If this segment doesn't contain any child segments return null.
    if (segmentType == null || fieldName == null || m_childs.isEmpty()) return null;

    // Iterate through all succeeding segments.
    IDocSegment segment = m_childs.first();
    int myLevel = getHierarchyLevel();

    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldName).equals(fieldValue))) {
      // Go to the next segment.
      segment = segment.getNext();
      
      // The descendants of this segment have been left.
      if (segment != null && segment.getHierarchyLevel() <= myLevel) {
        return null;
      }
    }

    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextSibling()
   */
  @Override
  public IDocSegment getNextSibling() {
    // A root has no siblings, so both sibling lookups return null for it.
    if (m_parent == null) return null;
    else                  return m_parent.m_childs.getNext(this);
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextSibling(String)
   */
  @Override
  public IDocSegment getNextSibling(String segmentType) {
    if (segmentType == null) return null;
    IDocSegment nextSegment = getNextSibling();
    while (nextSegment != null && !segmentType.equals(nextSegment.getType())) {
      nextSegment = nextSegment.getNextSibling();
    }
    return nextSegment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextSibling(String, int, String)
   */
  @Override
  public IDocSegment getNextSibling(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null) return null;
    IDocSegment nextSegment = getNextSibling();
    while (nextSegment != null && (!segmentType.equals(nextSegment.getType()) || !nextSegment.getString(fieldIndex).equals(fieldValue))) {
      nextSegment = nextSegment.getNextSibling();
    }
    return nextSegment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNextSibling(String, String, String)
   */
  @Override
  public IDocSegment getNextSibling(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null) return null;
    IDocSegment nextSegment = getNextSibling();
    while (nextSegment != null && (!segmentType.equals(nextSegment.getType()) || !nextSegment.getString(fieldName).equals(fieldValue))) {
      nextSegment = nextSegment.getNextSibling();
    }
    return nextSegment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNumChildren()
   */
  @Override
  public int getNumChildren() {
    return m_childs.size();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getNumChildren(String)
   */
  @Override
  public int getNumChildren(String segmentType) {
    if (segmentType == null)  return 0;
    
    Int counter = m_childSegmentTypeCounters.get(segmentType);
    // This is O(1) and is only correct while the counters mirror m_childs.
    if (counter != null)  return counter.value(); 
    else                  return 0;
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getNumDescendants()
   */
  @Override
  public int getNumDescendants() {
    // Counts all descendants, not this segment itself. Two children with three children each give
    // 2 + 3 + 3 = 8.
    int numDescendants = m_childs.size();

    if (numDescendants > 0) {
      IDocSegment[] childs = m_childs.toArray();
      for (int i=0; i<childs.length; i++) {
        numDescendants += childs[i].getNumDescendants();
      }
    }
    return numDescendants;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getNumDescendants(String)
   */
  @Override
  public int getNumDescendants(String segmentType) {
    int numDescendants = 0;
      
    // A leaf returns 0 without looking at its counters.
    if (m_childs.size() > 0) {
      numDescendants = getNumChildren(segmentType);

      IDocSegment[] childs = m_childs.toArray();
      for (int i=0; i<childs.length; i++) {
        numDescendants += childs[i].getNumDescendants(segmentType);
      }
    }
     
    return numDescendants; 
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#getParent()
   */
  @Override
  public IDocSegment getParent() {
    return m_parent;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPrevious()
   */
  @Override
  public IDocSegment getPrevious() {
    // The reverse of getNext. The predecessor is the deepest last descendant of the previous
    // sibling, or the parent if there is no previous sibling. For a root without a previous
    // sibling, the result is null.
    IDocSegment segment = getPreviousSibling();
    if (segment == null) segment = m_parent;
    else                 while (segment.getNumChildren() > 0) segment = segment.getLastChild();

    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPrevious(String)
   */
  @Override
  public IDocSegment getPrevious(String segmentType) {
    if (segmentType == null) return null;
    IDocSegment segment = getPrevious();
    while (segment != null && !segmentType.equals(segment.getType())) {
      segment = segment.getPrevious();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPrevious(String, int, String)
   */
  @Override
  public IDocSegment getPrevious(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null) return null;
    IDocSegment segment = getPrevious();
    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldIndex).equals(fieldValue))) {
      segment = segment.getPrevious();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPrevious(String, String, String)
   */
  @Override
  public IDocSegment getPrevious(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null) return null;
    IDocSegment segment = getPrevious();
    while (segment != null && (!segmentType.equals(segment.getType()) || !segment.getString(fieldName).equals(fieldValue))) {
      segment = segment.getPrevious();
    }
    return segment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPreviousSibling()
   */
  @Override
  public IDocSegment getPreviousSibling() {
    if (m_parent == null) return null;
    else                  return m_parent.m_childs.getPrevious(this);
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPreviousSibling(String)
   */
  @Override
  public IDocSegment getPreviousSibling(String segmentType) {
    if (segmentType == null) return null;
    IDocSegment previousSegment = getPreviousSibling();
    while (previousSegment != null && !segmentType.equals(previousSegment.getType())) {
      previousSegment = previousSegment.getPreviousSibling();
    }
    return previousSegment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPreviousSibling(String, int, String)
   */
  @Override
  public IDocSegment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue) {
    if (segmentType == null) return null;
    IDocSegment previousSegment = getPreviousSibling();
    while (previousSegment != null && (!segmentType.equals(previousSegment.getType()) || !previousSegment.getString(fieldIndex).equals(fieldValue))) {
      previousSegment = previousSegment.getPreviousSibling();
    }
    return previousSegment;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getPreviousSibling(String, String, String)
   */
  @Override
  public IDocSegment getPreviousSibling(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException {
    if (segmentType == null || fieldName == null) return null;
    IDocSegment previousSegment = getPreviousSibling();
    while (previousSegment != null && (!segmentType.equals(previousSegment.getType()) || !previousSegment.getString(fieldName).equals(fieldValue))) {
      previousSegment = previousSegment.getPreviousSibling();
    }
    return previousSegment;
  }

  @Override
  public IDocSegmentMetaData getSegmentMetaData() {
    return m_segmentMetaData;
  }
  
  /**
   * @return The segment number of this segment, or <code>null</code> if none has been set.
   */
  @Override
  public String getSegmentNumber() {
    return m_segmentNumber;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#getType()
   */
  @Override
  public String getType() {
    if (m_segmentMetaData == null)  return null;
    else                            return m_segmentMetaData.getType();
  }
  
  @Override
  public int hashCode() {
    // The hash depends only on the record name from metaData, so segments with equal names share a
    // bucket regardless of field contents.
    if (metaData.getName() == null)  return 0;
    return metaData.getName().hashCode();    
  }
  
  /**
   * @return <code>true</code> if this segment has a parent (i.e. if this segment is not a root segment).
   */
  @Override
  public boolean isChild() {
    return (m_parent != null);
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#isLeaf()
   */
  @Override
  public boolean isLeaf() {
    return m_childs.isEmpty();
  }
  
  /**
   * @see com.sap.conn.idoc.IDocSegment#isParent()
   */
  @Override
  public boolean isParent() {
    return (!m_childs.isEmpty());
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#isRoot()
   */
  @Override
  public boolean isRoot() {
    return (m_parent == null);
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#remove()
   */
  @Override
  public boolean remove() {
    // A root segment cannot be removed this way and reports false.
    if (m_parent != null) {
      return m_parent.removeChild(this);
    }
    else return false;
  }

  /**
   * @see com.sap.conn.idoc.IDocSegment#removeChild(IDocSegment)
   */
  @Override
  public boolean removeChild(IDocSegment child) {
    if (child != null && m_childs != null) {
      // Try to remove the object reference from the list of this segment's childs.
      boolean removed = m_childs.remove(child);
      if (removed) {
        // Invalidate this IDoc document's segment number information.
        if (m_document != null)  m_document.clearSegmentNumbers();

        // Decrement the segment type counter of this segment for this child.
        Int counter = m_childSegmentTypeCounters.get(child.getType());
        // The counter is decremented, not removed, so the type's entry stays in the map with value
        // 0.
        if (counter != null) counter.decrement();
        
        // Remove any references of the child to its parent.
        // If the child was generated by this runtime environment.
        if (child instanceof DefaultIDocSegment) {
          ((DefaultIDocSegment)child).m_parent = null;
          ((DefaultIDocSegment)child).removeFromDocument();
        }
      }
      
      return removed;
    }
    
    return false;
  }
  
  /**
   * Removes any references to the IDoc document that this segment is associated with.
   */
  protected void removeFromDocument() {
    m_document = null;
    IDocSegment[] childs = m_childs.toArray();
    for (int i=0, end=childs.length; i<end; i++) {
      if (childs[i] instanceof DefaultIDocSegment)  ((DefaultIDocSegment)childs[i]).removeFromDocument();
    }
  }
  
  /**
   * @param segmentNumber The segment number to be set.
   */
  protected void setSegmentNumber(String segmentNumber) {
    m_segmentNumber = segmentNumber;
  }

  @Override
  public String toString() {
    // 1000 is only the initial builder capacity, and the builder grows as needed.
    StringBuilder sb = new StringBuilder(1000);
    sb.append("Name = ").append(metaData.getName());
    sb.append(DefaultIDocRuntime.CRLF).append("Type = ").append(getType());
    sb.append(DefaultIDocRuntime.CRLF).append("Hierarchy level = ").append(getHierarchyLevel());
    sb.append(DefaultIDocRuntime.CRLF).append("Definition = ").append(getDefinition());
    sb.append(DefaultIDocRuntime.CRLF).append("Description = ").append(getDescription());
    sb.append(DefaultIDocRuntime.CRLF).append(super.toString());
    return sb.toString();
  }
}
