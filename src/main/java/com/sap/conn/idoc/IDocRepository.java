/*
 * Exposes a named repository of segment metadata keyed by IDoc type, extension, version, release
 * and segment type. Its cache can be listed, cleared as a whole or pruned entry by entry, and it
 * also provides a monitor.
 */
package com.sap.conn.idoc;

import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;

import java.io.Serializable;

public interface IDocRepository extends Serializable
{
	void clear();
	String[][] getCachedIDocTypes();
	String getIDocCompoundType(String idocType, String idocExtension);
	String getName();
	IDocSegmentMetaData getRootSegmentMetaData(String idocType, String idocExtension, String idocVersion, String idocRelease);
	IDocSegmentMetaData getSegmentMetaData(String idocType, String idocExtension, String idocVersion, String idocRelease, String segmentType);
	/**
	 * Each removal comes in a single-entry form and a tree form. The key-based forms return an
	 * IDocSegmentMetaData, while the forms that take a metadata object return only a boolean.
	 */
	IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String idocType, String idocExtension, String idocVersion, String idocRelease);
	IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String idocType, String idocExtension, String idocVersion, String idocRelease);
	IDocSegmentMetaData removeSegmentMetaDataFromCache(String idocType, String idocExtension, String idocVersion, String idocRelease, String segmentType);
	boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData segmentMetaData);
	IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(String idocType, String idocExtension, String idocVersion, String idocRelease, String segmentType);
	boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segmentMetaData);
	IDocRepositoryMonitor getMonitor();
}
