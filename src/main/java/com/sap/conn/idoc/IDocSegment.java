/*
 * Extends a field record into a node of a segment tree. Segments are created through addChild and
 * addSibling, walked with parent, child, sibling and document-order navigation or with iterators,
 * removed, and checked for syntax. Many navigation methods share four filter forms: none, by
 * segment type, by type plus a field index and String value, and by type plus a field name and
 * value. Only the field-name forms declare IDocFieldNotFoundException. The checking switches
 * inherited from IDocRecord gain overloads with a propagateToDescendants flag.
 */
package com.sap.conn.idoc;

public interface IDocSegment extends IDocRecord
{
	/**
	 * Both add methods declare IDocMetaDataUnavailableException and IDocIllegalTypeException, so
	 * adding a segment can fail for lack of metadata or because of a disallowed type. The
	 * buildDescendants overloads take a flag that the shorter forms do not expose.
	 */
	IDocSegment addChild(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	IDocSegment addChild(String segmentType, boolean buildDescendants) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	/**
	 * addSibling also has forms without a segment type, unlike addChild, which always needs one.
	 */
	IDocSegment addSibling() throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	IDocSegment addSibling(boolean buildDescendants) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	IDocSegment addSibling(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	IDocSegment addSibling(String segmentType, boolean buildDescendants) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
	/**
	 * All four check methods declare IDocMetaDataUnavailableException as well as
	 * IDocSyntaxException, and checkSyntax also has an overload that takes an int of flags.
	 */
	void checkChildSegmentsOccurrenceLimits() throws IDocMetaDataUnavailableException, IDocSyntaxException;
	void checkMandatoryChildSegments() throws IDocMetaDataUnavailableException, IDocSyntaxException;
	void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException;
	void checkSyntax(int syntaxCheckFlags) throws IDocMetaDataUnavailableException, IDocSyntaxException;
	/**
	 * These re-declarations keep the inherited no-argument switches beside the overloads that take
	 * propagateToDescendants.
	 */
	@Override
	void disableFieldDatatypeChecking();
	void disableFieldDatatypeChecking(boolean propagateToDescendants);
	@Override
	void disableFieldValueChecking();
	void disableFieldValueChecking(boolean propagateToDescendants);
	@Override
	void enableFieldDatatypeChecking();
	void enableFieldDatatypeChecking(boolean propagateToDescendants);
	@Override
	void enableFieldValueChecking();
	void enableFieldValueChecking(boolean propagateToDescendants);
	IDocSegment getChild(int index);
	IDocSegment[] getChildren();
	IDocSegment[] getChildren(String segmentType);
	IDocSegmentIterator getChildrenIterator();
	IDocSegmentIterator getChildrenIterator(String segmentType);
	String getDefinition();
	IDocSegmentIterator getDescendantsIterator();
	String getDescription();
	IDocDocument getDocument();
	IDocSegment getFirstChild();
	IDocSegment getFirstChild(String segmentType);
	/**
	 * The field value to match is always passed as a String, whatever the field's declared type.
	 */
	IDocSegment getFirstChild(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getFirstChild(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	/**
	 * The descendant searches have no unfiltered form: getFirstDescendant and getNextDescendant
	 * always need a segment type.
	 */
	IDocSegment getFirstDescendant(String segmentType);
	IDocSegment getFirstDescendant(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getFirstDescendant(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	int getHierarchyLevel();
	IDocSegment getLastChild();
	IDocSegment getLastChild(String segmentType);
	IDocSegment getLastChild(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getLastChild(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	IDocSegment getNext();
	IDocSegment getNext(String segmentType);
	IDocSegment getNext(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getNext(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	IDocSegment getNextDescendant(String segmentType);
	IDocSegment getNextDescendant(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getNextDescendant(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	IDocSegment getNextSibling();
	IDocSegment getNextSibling(String segmentType);
	IDocSegment getNextSibling(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getNextSibling(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	int getNumChildren();
	int getNumChildren(String segmentType);
	int getNumDescendants();
	int getNumDescendants(String segmentType);
	IDocSegment getParent();
	IDocSegment getPrevious();
	IDocSegment getPrevious(String segmentType);
	IDocSegment getPrevious(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getPrevious(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	IDocSegment getPreviousSibling();
	IDocSegment getPreviousSibling(String segmentType);
	IDocSegment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue);
	IDocSegment getPreviousSibling(String segmentType, String fieldName, String fieldValue) throws IDocFieldNotFoundException;
	IDocSegmentMetaData getSegmentMetaData();
	String getSegmentNumber();
	String getType();
	boolean isChild();
	boolean isLeaf();
	boolean isParent();
	boolean isRoot();
	/**
	 * remove and removeChild declare no checked exception and report their outcome as a boolean.
	 */
	boolean remove();
	boolean removeChild(IDocSegment segment);
}
