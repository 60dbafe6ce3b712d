/*
 * Describes one node of a segment-definition tree: its type, definition, owning IDoc type,
 * occurrence limits, hierarchy levels and record layout, plus links to its parent and children.
 * lock and isLocked expose its lock state.
 */
package com.sap.conn.idoc;

public interface IDocSegmentMetaData
{
	boolean equalsIgnoreParent(IDocSegmentMetaData other);
	String getApplicationRelease();
	IDocSegmentMetaData getChild(int index);
	IDocSegmentMetaData getChildByDefinition(String definition);
	IDocSegmentMetaData getChildByType(String type);
	IDocSegmentMetaData getChildMatchingDefinition(String definition);
	IDocSegmentMetaData[] getChildren();
	String[] getChildTypes();
	String getDefinition();
	String getDescription();
	/**
	 * Two hierarchy levels are exposed, getEDIHierarchyLevel and getHierarchyLevel, and nothing
	 * here ties one to the other.
	 */
	int getEDIHierarchyLevel();
	int getHierarchyLevel();
	String getIDocType();
	String getIDocTypeExtension();
	String getKey();
	long getMaxOccurrence();
	long getMinOccurrence();
	String getName();
	int getNumChildren();
	IDocSegmentMetaData getParent();
	IDocRecordMetaData getRecordMetaData();
	String getSystemRelease();
	String getType();
	int indexOfChild(IDocSegmentMetaData child);
	boolean isChild();
	boolean isLocked();
	boolean isMandatory();
	boolean isParent();
	boolean isQualified();
	boolean isRoot();
	void lock();
}
