/*
 * Fetches IDoc metadata from a remote SAP system over JCo and keeps it in the base repository's
 * caches: segment trees, compound type names and outbound message releases. Public getters check
 * the cache first. On a miss, one thread per key runs the remote query, while other callers with
 * the same key wait on a shared AtomicInteger and then read the cache again. The partner release
 * read at construction picks the query path: a single call returning segments, fields and value
 * ranges, or, for older releases, a row-by-row build with several calls per segment. Every remote
 * call goes through ConnectionProvider.execute, which can retry on other destinations and records
 * the time read by the monitor.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;
import com.sap.conn.idoc.rt.BasicIDocRepository;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.ClientConnection;
import com.sap.conn.jco.rt.DefaultConnectionManager;
import com.sap.conn.jco.rt.DestinationList;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Repository tied to a list of JCo destinations. The private instance in connectionRepository has
 * no destination list and is used only to read system IDs.
 */
final class SAPRepository extends BasicIDocRepository {

	static final long serialVersionUID = 3013L;

	/**
	 * Shared instance built by the private constructor; getSystemID goes through its
	 * ConnectionProvider, which uses the destination passed in and never touches destinationList.
	 */
	private final static SAPRepository connectionRepository = new SAPRepository();
	
	/**
	 * Runs every remote function for this repository; marked transient, so Java serialization
	 * leaves it out.
	 */
	private final transient ConnectionProvider connectionProvider;
	/**
	 * Destinations tried in order. execute swaps the current one for the first fallback that
	 * succeeds. Null in the shared internal instance.
	 */
	protected transient DestinationList<JCoDestination> destinationList;
	
	/**
	 * Set before each remote call by execute and by queryRootSegmentMetaData; SAPRepositoryMonitor
	 * reports it.
	 */
	protected long m_lastRemoteQueryTimestamp = 0;
	
	/**
	 * Release of the partner behind the current destination, read once in the constructor. It
	 * decides between the 3.1 and 4.0 query paths and selects the static function repository for
	 * RFC_READ_TABLE and EDI_AGREE_OUT_MESSTYPE_READ.
	 */
	protected String m_partnerRelease = null;

	/**
	 * Counts threads running or waiting for a query, per key. Access is guarded by synchronizing
	 * on the map itself. An entry is removed when its count returns to zero, so finished keys do
	 * not pile up.
	 */
	protected final transient HashMap<String,AtomicInteger> m_querySemaphores = new HashMap<String, AtomicInteger>();
	
	/**
	 * Serializes the one-time load of the EDIDO compound type table in getIDocCompoundType.
	 */
	protected final transient Object m_iDocCompoundTypeQueryMonitor = new Object();
	/**
	 * Number of extra ROOT entries stored in the segment cache under a second key. The removal
	 * helpers do nothing while it is zero.
	 */
	protected int m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
	/**
	 * Set after the first load attempt, whether or not it found data, so EDIDO is read at most
	 * once until clear resets the flag.
	 */
	protected boolean m_iDocCompoundTypesQueried = false;
	
	/**
	 * Guards m_iDocOutboundMessageReleaseCache. That map is created lazily on the first put and
	 * dropped as a whole by clear.
	 */
	protected final transient Object m_iDocOutboundMessageReleaseCacheMonitor = new Object();
	protected HashMap<String,String[]> m_iDocOutboundMessageReleaseCache = null;

	/**
	 * Builds the internal instance without a destination list; only the system ID lookup may use
	 * it.
	 */
	private SAPRepository() {
		super("$$internal$$");
		connectionProvider = new ConnectionProvider();
	}
	
	/**
	 * Needs a live connection, because the partner release is read here. A JCoException therefore
	 * means no repository is created.
	 */
	protected SAPRepository(String name, JCoDestination firstDestination) throws JCoException {
		super(name);
		connectionProvider = new ConnectionProvider();
		// Must be set before getPartnerRelease, which reads the current destination from this
		// list.
		destinationList = new DestinationList<JCoDestination>(firstDestination);
		m_partnerRelease = connectionProvider.getPartnerRelease();
	}
	
	/**
	 * Borrows a client from the given destination, reads its system ID and releases the client
	 * again.
	 */
	static String getSystemID(JCoDestination jcoDestination) throws JCoException {
		return connectionRepository.getSystemIDInstance(jcoDestination);
	}
	
	private String getSystemIDInstance(JCoDestination jcoDestination) throws JCoException {
		return connectionProvider.getSystemID(jcoDestination);
	}
	
	// adds the value ranges of the field values table to the field metadata of the already created records
	protected static void addFieldMetaDataValueRanges(Hashtable<String, DefaultIDocRecordMetaData> recordMetaDataHashtable, 
			Hashtable<String,Integer> fieldMetaDataIndexHashtable, JCoTable metaFValuesTable) {
		
		// An empty table leaves every field unchanged; firstRow and the reads below need at least
		// one row.
		if(metaFValuesTable.getNumRows() == 0) {
			return;
		}
		
		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;
		Integer fieldMetaDataIndex = null;
		int fieldIndex;
		String type = null, nextType = null, fieldName = null, nextFieldName = null;
		boolean hasNext = true;

		// Rows must be grouped by record type (column 0) and field name (column 1). Each outer
		// pass resolves one field once, and the inner loop adds every consecutive row for that
		// pair as one value range from columns 2 to 4. For example, rows (R,F1),(R,F1),(R,F2) give
		// F1 two ranges in one pass and F2 one range in the next pass.
		metaFValuesTable.firstRow();
		type = metaFValuesTable.getString(0);
		fieldName = metaFValuesTable.getString(1);
		
		while(hasNext) {
			// A type or field that createRecordMetaDataHashtable40 did not build, or an index
			// outside the record's fields, leaves fieldMetaData null. Its rows are then stepped
			// over without effect.
			recordMetaData = recordMetaDataHashtable.get(type);

			fieldMetaData = null;
			if(recordMetaData != null) {
				fieldMetaDataIndex = fieldMetaDataIndexHashtable.get(DefaultIDocFieldMetaData.createKey(type, fieldName));
				if(fieldMetaDataIndex != null) {
					// get index of fieldMetaData from recordMetaData
					fieldIndex = fieldMetaDataIndex.intValue();
					if(fieldIndex >= 0 && fieldIndex < recordMetaData.getNumFields()) {
						fieldMetaData = recordMetaData.getFieldMetaData(fieldIndex);
					}
				}
			}
			
			do {
				// add values to fieldMetaData, if it has been found
				if(fieldMetaData != null) {
					fieldMetaData.addValueRange(metaFValuesTable.getString(2),
						metaFValuesTable.getString(3),	metaFValuesTable.getString(4));
				}
				
				// advance to next row
				hasNext = metaFValuesTable.nextRow();
				// When the table ends, nextType and nextFieldName keep their earlier values. The
				// false hasNext ends both loops, so those stale values are never used for a
				// lookup.
				if(hasNext) {
					nextType = metaFValuesTable.getString(0);
					nextFieldName = metaFValuesTable.getString(1);
				}
			} while(hasNext && fieldName.equals(nextFieldName) && type.equals(nextType));
			
			// The cursor already sits on the first row of the next group, so the outer loop starts
			// from these values without reading the row again.
			fieldName = nextFieldName;
			if(!hasNext || ! type.equals(nextType)) {
				type = nextType;
			}
		}

	}
	
	/**
	 * Ignores a blank key, a null array, an array whose length is not two, or one whose first
	 * element is null. The second element may be null, because the query leaves it unset when the
	 * structure lacks that field.
	 */
	protected void addIDocOutboundMessageReleaseToCache(String key, String[] iDocOutboundMessageRelease) {
		if(key == null || key.length() == 0 || iDocOutboundMessageRelease == null
				|| iDocOutboundMessageRelease.length != 2 || iDocOutboundMessageRelease[0] == null) {
			return;
		}
		
		synchronized (m_iDocOutboundMessageReleaseCacheMonitor) {
			if(m_iDocOutboundMessageReleaseCache == null) {
				m_iDocOutboundMessageReleaseCache = new HashMap<String,String[]>(32);
			}
			m_iDocOutboundMessageReleaseCache.put(key,iDocOutboundMessageRelease);
		}
	}
	
	@Override
	public void clear() {
		// Base caches are dropped first. The compound type state is then reset, so the next
		// getIDocCompoundType reloads EDIDO.
		super.clear();
		if(m_iDocCompoundTypesCache != null) {
			// Double-checked under this instance's lock. Replacing the table with an empty one
			// keeps it non-null, and the alias counter and query flag are reset together with it.
			synchronized(this) {
				if(m_iDocCompoundTypesCache != null) {
					m_iDocCompoundTypesCache = new Hashtable<String,String>(32);
					m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
					m_iDocCompoundTypesQueried = false;
				}
			}
		} else {
			// With no compound type table, only the query flag needs resetting.
			m_iDocCompoundTypesQueried = false;
		}
		// Dropping the map rather than emptying it returns getCachedIDocOutboundMessageRelease to
		// its null-map path until the next put.
		synchronized(m_iDocOutboundMessageReleaseCacheMonitor) {
			m_iDocOutboundMessageReleaseCache = null;
		}
	}
	
	/**
	 * Joins the eight values with '|' in a fixed order and writes nothing for a null, so null and
	 * empty give the same key. For example, client 800, partner P1, type LS and the rest null give
	 * 800|P1|LS|||||. The key indexes both the release cache and the query counters.
	 */
	protected static String createIDocMessagePartnerProfileKey(String client, 
			String partnerNumber, String partnerType, String partnerFunction, String messageType, 
			String messageCode, String messageFunction, String testFlag) {
		
		StringBuilder key = new StringBuilder(61);
		
		if(client != null) key.append(client);
		key.append('|');
		if(partnerNumber != null) key.append(partnerNumber);
		key.append('|');
		if(partnerType != null) key.append(partnerType);
		key.append('|');
		if(partnerFunction != null) key.append(partnerFunction);
		key.append('|');
		if(messageType != null) key.append(messageType);
		key.append('|');
		if(messageCode != null) key.append(messageCode);
		key.append('|');
		if(messageFunction != null) key.append(messageFunction);
		key.append('|');
		if(testFlag != null) key.append(testFlag);
		
		return key.toString();
	}
	
	/**
	 * Reads an RFC_READ_TABLE result for EDIDO. FIELDS gives each column's name, offset (column 1)
	 * and length (column 2), and each DATA row is one fixed-width string. Returns null when either
	 * table is missing or empty, or when DOCTYP, IDOCTYP and CIMTYP are not all present.
	 */
	protected static Hashtable<String, String> createIDocCompoundTypesHashtable(JCoTable tabEDIDOFields, JCoTable tabEDIDOData)
	{
		if(tabEDIDOFields == null || tabEDIDOData == null) {
			return null;
		}
		
		int numRowsData = tabEDIDOData.getNumRows(),
			iDocCompoundTypeOffset = -1, iDocCompoundTypeEnd = 0,
			iDocTypeOffset = -1, iDocTypeEnd = 0,
			iDocTypeExtensionOffset = -1, iDocTypeExtensionEnd = 0;
		
		if(numRowsData == 0 || tabEDIDOFields.getNumRows() == 0) {
			return null;
		}
		
		boolean complete = false;
		String fieldName = null;

		tabEDIDOFields.firstRow();
		// The scan stops as soon as the last of the three columns is seen, even if FIELDS has more
		// rows. complete is set only when the other two offsets are already known.
		do {
			fieldName = tabEDIDOFields.getString(0);
			
			if("DOCTYP".equals(fieldName)) {
				iDocCompoundTypeOffset = tabEDIDOFields.getInt(1);
				// End is offset plus length: offset 10 with length 30 cuts characters 10 to 39 of
				// each data row.
				iDocCompoundTypeEnd = iDocCompoundTypeOffset + tabEDIDOFields.getInt(2);
				if(iDocTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
					complete = true;
				}
			} else if("IDOCTYP".equals(fieldName)) {
				iDocTypeOffset = tabEDIDOFields.getInt(1);
				iDocTypeEnd = iDocTypeOffset + tabEDIDOFields.getInt(2);
				if(iDocCompoundTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
					complete = true;
				}
			} else if("CIMTYP".equals(fieldName)) {
				iDocTypeExtensionOffset = tabEDIDOFields.getInt(1);
				iDocTypeExtensionEnd = iDocTypeExtensionOffset + tabEDIDOFields.getInt(2);
				if(iDocCompoundTypeOffset >= 0 && iDocTypeOffset >= 0) {
					complete = true;
				}
			}
		} while(tabEDIDOFields.nextRow() && !complete);
		
		if(!complete) {
			return null;
		}
		
		Hashtable<String, String>  iDocCompoundTypesHashtable = new Hashtable<String, String>(numRowsData);
		boolean hasData = true;
		
		String dataRow = null, iDocType = null, iDocTypeExtension = null, 
			iDocCompoundType = null, key = null;
		
		tabEDIDOData.firstRow();
		do {
			dataRow = tabEDIDOData.getString(0);
			
			// substring needs every data row to reach the highest end. trim removes the padding of
			// the fixed-width fields.
			iDocCompoundType = dataRow.substring(iDocCompoundTypeOffset, iDocCompoundTypeEnd).trim();
			iDocType = dataRow.substring(iDocTypeOffset, iDocTypeEnd).trim();
			iDocTypeExtension = dataRow.substring(iDocTypeExtensionOffset, iDocTypeExtensionEnd).trim();
			
			// Keyed by IDoc type and extension; a later row with the same pair overwrites an
			// earlier one.
			key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			iDocCompoundTypesHashtable.put(key, iDocCompoundType);
			
			hasData = tabEDIDOData.nextRow();
		} while(hasData);
		
		return iDocCompoundTypesHashtable;
	}
	
	/**
	 * Builds a locked segment tree for a pre-4.0 system from an EDI syntax table, with three
	 * remote calls per row: definition, description and fields. Each row gives its own number
	 * (column 2) and its parent's number (column 5). A parent must appear before its children so
	 * that it is in the map when they arrive.
	 */
	protected IDocSegmentMetaData createRootSegmentMetaData31(String iDocType, String iDocTypeExtension, String systemRelease, 
			JCoTable metaSegmentsTable) throws AbapException {
		
		DefaultIDocSegmentMetaData parentSegmentMetaData = null, 
			segmentMetaData = null, 
			rootSegmentMetaData = null;
		
		Hashtable<Integer,DefaultIDocSegmentMetaData> segmentMetaDataHashtable = null;
		
		DefaultIDocRecordMetaData recordMetaData = null;
		
		boolean nextRow = metaSegmentsTable.getNumRows() > 0;
		
		if(nextRow) {
			metaSegmentsTable.firstRow();
			
			String segmentMetaDataType = null, rootSegmentIDocCompoundTypeKey = null,
			segmentMetaDataDefinition = null, segmentMetaDataDescription = null,
			realIDocType, realIDocTypeExtension, iDocCompoundType;
			
			// Column 11 of the first row holds the compound type. When the table reports a
			// different IDoc type or extension (columns 0 and 1) than requested, the tree is built
			// under the reported names. The requested names are kept as an extra ROOT key that
			// points to the same tree.
			iDocCompoundType = metaSegmentsTable.getString(11);
			if(iDocCompoundType != null && iDocCompoundType.length() > 0) {
				realIDocType = metaSegmentsTable.getString(0);
				realIDocTypeExtension = metaSegmentsTable.getString(1);
				if((realIDocType != null && realIDocType.length() > 0 && ! realIDocType.equals(iDocType))
						|| (realIDocTypeExtension != null && realIDocTypeExtension.length() > 0 
							&& ! realIDocTypeExtension.equals(iDocTypeExtension))) {
					rootSegmentIDocCompoundTypeKey = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, 
							systemRelease, null, "ROOT");
					iDocType = realIDocType;
					iDocTypeExtension = realIDocTypeExtension;
				}
				// The compound type is cached under the names the tree is actually built with.
				addIDocCompoundTypeToCache(iDocType, iDocTypeExtension, iDocCompoundType);
			}
			
			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData( 
					iDocType, iDocTypeExtension, systemRelease, null, "ROOT", 
					"General root segment");
			segmentMetaDataHashtable = new Hashtable<Integer,DefaultIDocSegmentMetaData>(64);
			// Root is registered as number 0, so rows whose parent column is 0 attach directly to
			// it.
			segmentMetaDataHashtable.put(0, rootSegmentMetaData);

			Integer segmentMetaDataNumber = null, parentSegmentMetaDataNumber = null;
			
			boolean segmentMetaDataIsMandatory = false;
			long segmentMetaDataMinOccurrence = 0, segmentMetaDataMaxOccurrence = 0;
			
			// Reused as an out parameter for every row. querySegmentDefinition31 writes the
			// segment length into it, and queryRecordMetaData31 then uses that length as the
			// cut-off for fields.
			AtomicInteger segmentMetaDataLength = new AtomicInteger();
			
			while(nextRow) {
				segmentMetaDataNumber = Integer.valueOf(metaSegmentsTable.getInt(2));

				parentSegmentMetaDataNumber = Integer.valueOf(metaSegmentsTable.getInt(5));

				segmentMetaDataType = metaSegmentsTable.getString(3);
				
				// Must run before queryRecordMetaData31 below, because it sets the length that
				// call reads.
				segmentMetaDataDefinition = querySegmentDefinition31(segmentMetaDataType, systemRelease, segmentMetaDataLength);
				
				// 'X' marks a mandatory segment; columns 8 and 9 give the minimum and maximum
				// occurrence.
				segmentMetaDataIsMandatory = metaSegmentsTable.getChar(7) == 'X';
				segmentMetaDataMinOccurrence = metaSegmentsTable.getLong(8);
				segmentMetaDataMaxOccurrence = metaSegmentsTable.getLong(9);
				
				segmentMetaDataDescription = querySegmentDescription31(segmentMetaDataType);

				recordMetaData = queryRecordMetaData31(segmentMetaDataType, segmentMetaDataLength.get());
				
				segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(
					iDocType, iDocTypeExtension, systemRelease, null, segmentMetaDataType, 
					segmentMetaDataDefinition, metaSegmentsTable.getInt(10), segmentMetaDataDescription, 
					segmentMetaDataIsMandatory, segmentMetaDataMinOccurrence, segmentMetaDataMaxOccurrence, 
					false, recordMetaData);
				
				// The number-to-segment map lets later rows find this segment as their parent once
				// it is stored.
				parentSegmentMetaData = segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				
				parentSegmentMetaData.addChild(segmentMetaData);
			
				nextRow = metaSegmentsTable.nextRow();
			}
			// The alias is stored only once the whole tree is built and locked, so a query that
			// fails in the loop above leaves no partial root in the cache.
			if(rootSegmentIDocCompoundTypeKey != null) {
				rootSegmentMetaData.lock();
				// The alias is counted only when its key was new, so a repeated build does not
				// inflate the counter that the removal helpers check. m_latestCachedIDocTypes is
				// nulled whenever the set of cached keys changes.
				if(m_segmentMetaDataCache.put(rootSegmentIDocCompoundTypeKey, rootSegmentMetaData) == null) {
					m_iDocCompoundTypeKeysInSegmentMetaDataCache++;
					m_latestCachedIDocTypes = null;
				}
			}
		} else {
			// With no syntax rows the result is a root without children, and nothing is added to
			// the compound type cache.
			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData( 
					iDocType, iDocTypeExtension, systemRelease, null, "ROOT", 
					"General root segment");
		}
		
		// Both branches end here, so the returned tree is always locked.
		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}
	
	/**
	 * Builds the tree from PT_SEGMENTS of IDOCTYPE_READ_COMPLETE without further remote calls.
	 * Each row gives its number (column 0), segment type (column 1), definition (column 2) and
	 * parent number (column 6). The field layout comes from the prebuilt record map, keyed by
	 * segment type; a type missing from that map gets null record metadata.
	 */
	protected static IDocSegmentMetaData createRootSegmentMetaData40(String iDocType, String iDocTypeExtension, 
				String systemRelease, String applicationRelease,
				JCoTable metaSegmentsTable, Hashtable<String,DefaultIDocRecordMetaData> recordMetaDataHashtable) {
		
		DefaultIDocSegmentMetaData rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData( 
				iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", 
				"General root segment");

		DefaultIDocSegmentMetaData parentSegmentMetaData = null, 
			segmentMetaData = null;
		
		boolean nextRow = metaSegmentsTable.getNumRows() > 0;
		
		if(nextRow) {
			Hashtable<Integer,DefaultIDocSegmentMetaData> segmentMetaDataHashtable = 
				new Hashtable<Integer,DefaultIDocSegmentMetaData>(64);
			// Number 0 is the root, so rows with parent number 0 become top-level children.
			segmentMetaDataHashtable.put(0, rootSegmentMetaData);
			
			DefaultIDocRecordMetaData recordMetaData = null;
			
			Integer segmentMetaDataNumber = null, parentSegmentMetaDataNumber = null;
			String segmentMetaDataType = null;
			boolean segmentMetaDataIsParent = false;

			metaSegmentsTable.firstRow();
			while(nextRow) {
				segmentMetaDataNumber = Integer.valueOf(metaSegmentsTable.getInt(0));
				segmentMetaDataType = metaSegmentsTable.getString(1);
				parentSegmentMetaDataNumber = Integer.valueOf(metaSegmentsTable.getInt(6));
				segmentMetaDataIsParent = metaSegmentsTable.getChar(7) == 'X';

				recordMetaData = recordMetaDataHashtable.get(segmentMetaDataType);
				
				// Rows flagged 'X' in column 7 take the mandatory flag and occurrence limits from
				// columns 13 to 15; other rows take them from columns 8 to 10. Column 3 feeds the
				// final boolean argument in both cases.
				if(segmentMetaDataIsParent) {
					segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(
						iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, 
						metaSegmentsTable.getString(2), metaSegmentsTable.getInt(11), metaSegmentsTable.getString(12), 
						metaSegmentsTable.getChar(13) == 'X', metaSegmentsTable.getLong(14), metaSegmentsTable.getLong(15), 
						metaSegmentsTable.getChar(3) == 'X', recordMetaData);
				} else {
					segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(
							iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, 
							metaSegmentsTable.getString(2), metaSegmentsTable.getInt(11), metaSegmentsTable.getString(12), 
							metaSegmentsTable.getChar(8) == 'X', metaSegmentsTable.getLong(9), metaSegmentsTable.getLong(10), 
							metaSegmentsTable.getChar(3) == 'X', recordMetaData);
				}
				
				// The parent must already be in the map, so rows have to list a parent before its
				// children.
				parentSegmentMetaData = segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				
				parentSegmentMetaData.addChild(segmentMetaData);
				
				nextRow = metaSegmentsTable.nextRow();
			}
		}
		
		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}
	
	/**
	 * Groups PT_FIELDS rows by record type (column 0), which must be contiguous, into one record
	 * per type. It also fills a type-and-field to field-index map that the value range pass needs.
	 * An empty table gives an empty map rather than null, so the segment builder can still look
	 * types up.
	 */
	protected static Hashtable<String, DefaultIDocRecordMetaData> createRecordMetaDataHashtable40(JCoTable metaFieldsTable,
			JCoTable metaFValuesTable) {
		
		if(metaFieldsTable.getNumRows() == 0) {
			return new Hashtable<String, DefaultIDocRecordMetaData>(0);
		}
		
		Hashtable<String, DefaultIDocRecordMetaData> recordMetaDataHashtable = 
			new Hashtable<String, DefaultIDocRecordMetaData>(64);
		
		// field index per record type and field name
		Hashtable<String, Integer> fieldMetaDataIndexHashtable = 
			new Hashtable<String, Integer>(1000);
		
		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;

		int startOffset = 0, offset = 0, internalLength = 0, outputLength = 0, fieldIndex;
		
		String nextType = null, type = null, fieldName = null,
			dataTypeName = null, dataElementName = null, domainName = null, description = null, checkTableName = null;
		
		Character isISOCode;

		metaFieldsTable.firstRow();
		type = metaFieldsTable.getString(0);
		// A single base offset, read once from column 5 of the table's first row; every field's
		// offset below is taken relative to it.
		startOffset = metaFieldsTable.getInt(5);
		boolean hasNext = true;
		
		while(hasNext) {
			recordMetaData = JCoIDocRuntime.get().createIDocRecordMetaData(type);
			fieldIndex = 0;
			
			do {
				// get record structure from record
				fieldName = metaFieldsTable.getString(1);
				internalLength = metaFieldsTable.getInt(2);
				outputLength = metaFieldsTable.getInt(3);
				// Example: a base of 63 and a column 5 value of 73 give an offset of 10.
				offset = metaFieldsTable.getInt(5) - startOffset;
				dataTypeName = metaFieldsTable.getString(9);
				dataElementName = metaFieldsTable.getString(7);
				domainName = metaFieldsTable.getString(8);
				description = metaFieldsTable.getString(10);
				checkTableName = metaFieldsTable.getString(12);
				// 'X' in column 11 marks a field as an ISO code.
				isISOCode = Character.valueOf(metaFieldsTable.getChar(11));
				
				/* field metadata */
				fieldMetaData = JCoIDocRuntime.get().createIDocFieldMetaData(
					fieldName, internalLength, outputLength,
					dataTypeName, dataElementName, domainName, description,
					checkTableName, isISOCode.charValue() == 'X');
				// Both views get the output length and the same offset, so each field is laid out
				// at its output width.
				recordMetaData.add(fieldName, 0, outputLength, offset, outputLength, offset, 0, 
					description, null, fieldMetaData);
				// The index is the field's position within this record, counting from 0.
				// addFieldMetaDataValueRanges uses it to find the field again.
				fieldMetaDataIndexHashtable.put(DefaultIDocFieldMetaData.createKey(type, fieldName), 
						Integer.valueOf(fieldIndex));
				
				// advance to next row
				hasNext = metaFieldsTable.nextRow();
				if(hasNext) {
					nextType = metaFieldsTable.getString(0);
					// The index also advances when the next row starts a new type, but the outer
					// loop resets it to 0 before it is used.
					fieldIndex++;
				}
			} while(hasNext && type.equals(nextType));
			
			// set actual record length - after this, add record to hashtable
			recordMetaData.setRecordLength(offset + outputLength, offset + outputLength);
			recordMetaDataHashtable.put(type, recordMetaData);
			
			// The outer loop tests hasNext, so the nextType left over after the last row is never
			// used to build a record.
			type = nextType;
		}
		
		/* recordset data is added here, as the object model access elements need to be created before*/
		addFieldMetaDataValueRanges(recordMetaDataHashtable, fieldMetaDataIndexHashtable, metaFValuesTable);
		
		return recordMetaDataHashtable;
	}
	
	/**
	 * Builds a record from DDIF_FIELDINFO_GET rows. An optional second table with the same row
	 * count supplies type, element, domain and description for a row when its field name (column
	 * 1) matches. Rows are read until the table ends or a field reaches maxRecordLength: with a
	 * maximum of 30, a field at offset 25 with length 5 is the last one taken. At least one row is
	 * needed, which queryRecordMetaData31 checks first.
	 */
	protected static DefaultIDocRecordMetaData createRecordMetaData31(String recordName, 
			int maxRecordLength, JCoTable metaFieldInfoTable1, JCoTable metaFieldInfoTable3)
		{
		
		DefaultIDocRecordMetaData recordMetaData = JCoIDocRuntime.get().createIDocRecordMetaData(recordName);
		DefaultIDocFieldMetaData fieldMetaData = null;

		int offset = 0, internalLength = 0, outputLength = 0;
		
		String fieldName = null,
			dataTypeName = null, dataElementName = null, domainName = null, description = null;
		
		metaFieldInfoTable1.firstRow();
		if(metaFieldInfoTable3 != null) {
			metaFieldInfoTable3.firstRow();
		}
		
		do {
			// get record structure from record
			fieldName = metaFieldInfoTable1.getString(1);
			// Column 9 is read as the internal length, column 8 as the output length and column 4
			// as the offset.
			internalLength = metaFieldInfoTable1.getInt(9);
			outputLength = metaFieldInfoTable1.getInt(8);
			offset = metaFieldInfoTable1.getInt(4);
			
			// The two tables advance in lockstep, so matching is by position. A name mismatch at
			// one position falls back to the first table for that field only.
			if(metaFieldInfoTable3 != null && fieldName.equals(metaFieldInfoTable3.getString(1))) {
				dataTypeName = metaFieldInfoTable3.getString(12);
				dataElementName = metaFieldInfoTable3.getString(6);
				domainName = metaFieldInfoTable3.getString(5);
				description = metaFieldInfoTable3.getString(27);
			} else {
				dataTypeName = metaFieldInfoTable1.getString(12);
				dataElementName = metaFieldInfoTable1.getString(6);
				domainName = metaFieldInfoTable1.getString(5);
				description = metaFieldInfoTable1.getString(27);
			}

			/* field metadata */
			fieldMetaData = JCoIDocRuntime.get().createIDocFieldMetaData(
				fieldName, internalLength, outputLength,
				dataTypeName, dataElementName, domainName, description, null, false);
			recordMetaData.add(fieldName, 0, outputLength, offset, outputLength, offset, 0, 
				description, null, fieldMetaData);
			
			// advance to next record field
			if(metaFieldInfoTable3 != null) {
				// Advanced even when the names did not match, which keeps the two positions
				// aligned.
				metaFieldInfoTable3.nextRow();
			}
		} while(metaFieldInfoTable1.nextRow() && (offset + outputLength) < maxRecordLength);

		// set actual record length
		recordMetaData.setRecordLength(offset + outputLength, offset + outputLength);
		
		return recordMetaData;
	}
	
	protected String[] getCachedIDocOutboundMessageRelease(String key) {
		// Updates m_lastAccessTimestamp on every lookup, whether it hits or misses.
		m_lastAccessTimestamp = System.currentTimeMillis();
		
		synchronized (m_iDocOutboundMessageReleaseCacheMonitor) {
			if(m_iDocOutboundMessageReleaseCache == null) {
				return null;
			} else {
				return m_iDocOutboundMessageReleaseCache.get(key);
			}
		}
	}
	
	@Override
	public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
		String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
		
		if(iDocCompoundType == null) {
			
			// The unsynchronized flag read is a fast path. Flag and cache are checked again under
			// the monitor, so only one thread runs the query.
			if(! m_iDocCompoundTypesQueried) {
				synchronized (m_iDocCompoundTypeQueryMonitor) {
					
					iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
					
					if(iDocCompoundType != null) {
						return iDocCompoundType;
					}
					
					if(! m_iDocCompoundTypesQueried) {
						Hashtable<String, String> iDocCompoundTypesHashtable = queryIDocCompoundTypes();
						// Set even when the query returned null, so a failed load is not retried
						// until clear.
						m_iDocCompoundTypesQueried = true;
						
						if(iDocCompoundTypesHashtable != null) {
							addIDocCompoundTypesToCache(iDocCompoundTypesHashtable);
							
							iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
							if(iDocCompoundType != null) {
								return iDocCompoundType;
							}
						}
					}
				}
			}
			
			// The fallback value is returned without being cached.
			if(iDocType != null && (iDocTypeExtension == null || iDocTypeExtension.length() == 0)) {
				iDocCompoundType = iDocType;
			}
		}
		
		return iDocCompoundType;
	}
	
	/**
	 * Returns a two-element release array from the partner profile for the given key, or null when
	 * the remote lookup ends in an ABAP exception. Callers with the same key share a query: the
	 * first registers a counter in m_querySemaphores and later ones increment it. They all then
	 * synchronize on that counter object and check the cache again in turn.
	 */
	public String[] getIDocOutboundMessageRelease(String client,
			String recipientPartnerNumber, String recipientPartnerType,
			String recipientPartnerFunction, String messageType,
			String messageCode, String messageFunction, String testFlag) {
		
		String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber,
				recipientPartnerType, recipientPartnerFunction, messageType, messageCode,
				messageFunction, testFlag);
		
		String[] iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
		if(iDocOutboundMessageRelease == null) {
			
			AtomicInteger semaphore = null;
			
			// The cache re-check and the counter registration share the map lock with the finally
			// block below, so a caller cannot pick up a counter that is about to be removed.
			synchronized (m_querySemaphores) {

				iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
				if(iDocOutboundMessageRelease == null) {
					semaphore = m_querySemaphores.get(key);
					if(semaphore == null) {
						semaphore = new AtomicInteger(1);
						m_querySemaphores.put(key, semaphore);
					} else {
						semaphore.incrementAndGet();
					}
				}
			}
			
			// semaphore stays null only when the second cache read found a value.
			if(semaphore != null) {
				
				// Threads with the same key pass here one at a time. Once the first stores a
				// result, the rest find it in the cache. A null result is not cached, so each
				// waiting thread queries again.
				synchronized (semaphore) {
					try {
						iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key); // double check
						if(iDocOutboundMessageRelease == null) {
							if(Trace.isOn(Trace.PATH)) {
								JCoDestination dest = destinationList.getCurrentDestination();
								String queryMsg = 
									new StringBuilder(120)
										.append("[IDocAPI] IDocRepository.queryIDocOutboundMessageRelease(\"")
										.append(key).append("\") for repository ")
										.append(m_name).append(" version ")
										.append(m_partnerRelease)
										.append(" using destination ")
										.append(dest != null ? dest.getDestinationName() : "<null>")
										.toString();
								Trace.fireTrace(Trace.PATH, queryMsg);
							}
							iDocOutboundMessageRelease = queryIDocOutboundMessageRelease(client, recipientPartnerNumber,
									recipientPartnerType, recipientPartnerFunction, messageType, messageCode,
									messageFunction, testFlag);
							if(iDocOutboundMessageRelease != null) {
								addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
							}
						}
					} finally {
						// Decrement and removal use the same lock as registration, so a counter
						// leaves the map only when no thread holds or waits for it. This also
						// happens when the query throws.
						synchronized(m_querySemaphores) {
							if(semaphore.decrementAndGet() == 0) {
								m_querySemaphores.remove(key);
							}
						}
					}
				}
				
			}
		}
		
		return iDocOutboundMessageRelease;
	}

	@Override
	public IDocSegmentMetaData getRootSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		
		IDocSegmentMetaData rootSegmentMetaData =
			getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		
		if(rootSegmentMetaData == null) {
			
			AtomicInteger semaphore = null;
			
			String key = DefaultIDocSegmentMetaData.createKey(iDocType,
					iDocTypeExtension, systemRelease, applicationRelease,
					"ROOT");
			
			synchronized (m_querySemaphores) {

				// The first cache lookup takes the four parts; this one, under the map lock, uses
				// the built key.
				rootSegmentMetaData = getCachedSegmentMetaData(key);
				if(rootSegmentMetaData == null) {
					semaphore = m_querySemaphores.get(key);
					if(semaphore == null) {
						semaphore = new AtomicInteger(1);
						m_querySemaphores.put(key, semaphore);
					} else {
						semaphore.incrementAndGet();
					}
				}
			}
			
			if(semaphore != null) {
				
				synchronized (semaphore) {
					try {
						rootSegmentMetaData = getCachedSegmentMetaData(key); // double check
						if(rootSegmentMetaData == null) {
							rootSegmentMetaData =
								queryRootSegmentMetaData(iDocType, iDocTypeExtension,
									systemRelease, applicationRelease);

							if(rootSegmentMetaData != null) {
								// Only non-null results are cached, so an unknown type is queried
								// again on every call.
								addSegmentMetaDataToCache(rootSegmentMetaData);
							}
						}
					} finally {
						synchronized(m_querySemaphores) {
							if(semaphore.decrementAndGet() == 0) {
								m_querySemaphores.remove(key);
							}
						}
					}
				}
				
			}
		}
		
		return rootSegmentMetaData;
	}
	
	@Override
	public IDocSegmentMetaData getSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		
		// ROOT is delegated to getRootSegmentMetaData. Any other definition is looked up by its
		// full key; on a miss the root tree is fetched, its segments are indexed, and the key is
		// looked up again. A definition that is not in the tree still gives null.
		if("ROOT".equals(definition)) {
			return getRootSegmentMetaData(iDocType, iDocTypeExtension,
					systemRelease, applicationRelease);
		}
		
		String key = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension,
				systemRelease, applicationRelease, definition);
		
		IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
		
		if(segmentMetaData == null) {
			IDocSegmentMetaData rootSegmentMetaData = getRootSegmentMetaData(iDocType, iDocTypeExtension,
					systemRelease, applicationRelease);
			
			if(rootSegmentMetaData != null) {
				// Puts every segment of the tree into the cache, so the second lookup can find the
				// requested one by its own key.
				addSegmentMetaDataTreeToCache(rootSegmentMetaData);
				segmentMetaData = getCachedSegmentMetaData(key);
			}
		}
		
		return segmentMetaData;
	}
	
	/**
	 * Reads the whole table EDIDO through RFC_READ_TABLE and turns it into a compound type map. An
	 * ABAP error gives an empty map and any other failure gives null; getIDocCompoundType marks
	 * the load as done either way.
	 */
	public Hashtable<String, String> queryIDocCompoundTypes() {
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository(m_partnerRelease);
			JCoFunction metaFunction = jcoRepository.getFunction("RFC_READ_TABLE");
			JCoParameterList impParamList = metaFunction.getImportParameterList(),
				tabParamList = metaFunction.getTableParameterList();
			
			impParamList.setValue("QUERY_TABLE", "EDIDO");
			// With OPTIONS inactive no selection is sent, so every row is read.
			tabParamList.setActive("OPTIONS", false);
			
			// Goes through execute, so a connection failure can switch destinations.
			connectionProvider.execute(metaFunction);
			
			JCoTable tabEDIDOFields = tabParamList.getTable("FIELDS"),
				tabEDIDOData = tabParamList.getTable("DATA");
			
			return createIDocCompoundTypesHashtable(tabEDIDOFields, tabEDIDOData);
		} catch (AbapException ex) {
			return new Hashtable<String, String>(0);
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Fills REC_EDK13 by position with the eight profile values and calls
	 * EDI_AGREE_OUT_MESSTYPE_READ. Element 0 of the result is field 17 of REC_EDD13; element 1 is
	 * field 19 when the structure has more than 19 fields, otherwise null. An ABAP exception is
	 * traced and gives null; any other exception is traced and rethrown as IDocRuntimeException.
	 */
	private String[] queryIDocOutboundMessageRelease(String client,
			String recipientPartnerNumber, String recipientPartnerType,
			String recipientPartnerFunction, String messageType,
			String messageCode, String messageFunction, String testFlag) {
		
		String[] iDocOutboundMessageRelease = null;
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository(m_partnerRelease);
			JCoFunction metaFunction = jcoRepository.getFunction("EDI_AGREE_OUT_MESSTYPE_READ");
			JCoStructure importStruct = metaFunction.getImportParameterList().getStructure("REC_EDK13"),
				exportStruct = metaFunction.getExportParameterList().getStructure("REC_EDD13");
			
			// Positions 0 to 7 take the values in the same order as the cache key.
			importStruct.setValue(0, client);
			importStruct.setValue(1, recipientPartnerNumber);
			importStruct.setValue(2, recipientPartnerType);
			importStruct.setValue(3, recipientPartnerFunction);
			importStruct.setValue(4, messageType);
			importStruct.setValue(5, messageCode);
			importStruct.setValue(6, messageFunction);
			importStruct.setValue(7, testFlag);
			
			connectionProvider.execute(metaFunction);
			
			// The array exists only after a successful call, so an ABAP failure leaves the result
			// null.
			iDocOutboundMessageRelease = new String[2];
			iDocOutboundMessageRelease[0] = exportStruct.getString(17);
			if(exportStruct.getFieldCount() > 19) {  // field 19 may be missing in the structure
				iDocOutboundMessageRelease[1] = exportStruct.getString(19);
			}
			
		} catch (AbapException ex) {
			if(Trace.isOn(Trace.INFO)) {
				String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber,
					recipientPartnerType, recipientPartnerFunction, messageType, messageCode,
					messageFunction, testFlag);
				
				Trace.fireTrace(Trace.INFO,
					new StringBuilder(120)
						.append("[IDocAPI] queryIDocOutboundMessageRelease(\"")
						.append(key)
						.append("\") failed with ABAP exception: ")
						.append(ex.getKey())
						.toString());
			}
		} catch (Exception ex) {
			String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber,
					recipientPartnerType, recipientPartnerFunction, messageType, messageCode,
					messageFunction, testFlag);
			
			if(Trace.isOn(Trace.WARNING)) {
				Trace.fireTrace(Trace.WARNING,
					new StringBuilder(120)
						.append("[IDocAPI] queryIDocOutboundMessageRelease(\"")
						.append(key)
						.append("\") failed with exception: ")
						.append(ex.toString())
						.toString());
			}
			// Keeps the cause. The exception reaches the caller of getIDocOutboundMessageRelease
			// after its finally has released the counter.
			throw new IDocRuntimeException("Unable to get outbound message release for " + key, ex);
		}
		return iDocOutboundMessageRelease;
	}
	
	/**
	 * Chooses the path by comparing the partner release as a string. Null, empty, or any value
	 * sorting at or after "4", such as "46C" or "700", uses the 4.0 path; "31I", for example, uses
	 * the 3.1 path. IDocRuntimeException passes through unchanged, and any other exception is
	 * wrapped with the type and extension in its message.
	 */
	public IDocSegmentMetaData queryRootSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		
		if(iDocType == null || iDocType.length() == 0) {
			return null;
		}
		
		// Set here as well as in execute, so the monitor shows the attempt even when it fails
		// before the remote call.
		m_lastRemoteQueryTimestamp = System.currentTimeMillis();
		
		try {
			if(Trace.isOn(Trace.PATH)) {
					String queryMsg = 
						new StringBuilder(250)
							.append("[IDocAPI] IDocRepository.queryRootSegmentMetaData(")
							.append(iDocType).append(", ")
							.append((iDocTypeExtension != null && iDocTypeExtension.length() <= 0) ? "empty" : iDocTypeExtension).append(", ")
							.append((systemRelease != null && systemRelease.length() <= 0) ? "empty" : systemRelease).append(", ")
							.append((applicationRelease != null && applicationRelease.length() <= 0) ? "empty" : applicationRelease)
							.append(") for repository ")
							.append(m_name).append(" version '")
							.append(m_partnerRelease).append("' using destination ")
							.append(destinationList.getCurrentDestination() != null ?
								destinationList.getCurrentDestination().getDestinationName() : "null")
							.toString();
					Trace.fireTrace(Trace.PATH, queryMsg);
			}
			if(m_partnerRelease == null || m_partnerRelease.length() == 0 || m_partnerRelease.compareTo("4") >= 0) {
				return queryRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
			} else {
				return queryRootSegmentMetaData31(iDocType, iDocTypeExtension, systemRelease);
			}
		} catch (IDocRuntimeException iex) {
			throw iex;
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING)) {
				Trace.fireTrace(Trace.WARNING,
					new StringBuilder(300)
						.append("[IDocAPI] IDocRepository.queryRootSegmentMetaData(")
						.append(iDocType).append(", ")
						.append(iDocTypeExtension).append(", ")
						.append(systemRelease).append(", ")
						.append(applicationRelease)
						.append(") failed with exception: ")
						.append(ex.toString())
						.toString());
			}
			String errmsg = "Unable to get metadata for IDoc type " + iDocType;
			if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
				errmsg = errmsg + " with extension " + iDocTypeExtension;
			}
			throw new IDocRuntimeException(errmsg, ex);
		}
				
	}

	/**
	 * With an extension, it merges type and extension through EDI_IDOC_MERGE_WITH_EXTENSION and
	 * reads INT_EDISYN; without one, it reads SYNTAX_TABLE from EDI_IDOC_SYNTAX_GET. Both feed
	 * createRootSegmentMetaData31. SYNTAX_NOT_FOUND gives null; any other failure becomes
	 * IDocRuntimeException.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData31(String iDocType,
			String iDocTypeExtension, String systemRelease) {
		
		if(iDocType == null || iDocType.length() == 0) {
			return null;
		}
		
		try {
			// Templates come from the static repository for "31I", whatever m_partnerRelease is.
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31I");
			JCoFunction metaFunction = null;
			JCoParameterList impParamList = null, tabParamList = null;
			JCoTable metaSegmentsTable = null;
			
			if(iDocTypeExtension != null && iDocTypeExtension.length() != 0) {
				metaFunction = jcoRepository.getFunctionTemplate(
					"EDI_IDOC_MERGE_WITH_EXTENSION").getFunction();

				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("IDOCTYP", iDocType);  /* iDocType */
				impParamList.setValue("CIMTYP", iDocTypeExtension);  /* extension */
				
				// Only INT_EDISYN is read, so the two input syntax tables are left inactive.
				tabParamList.setActive("INT_IDOCSYN", false);
				tabParamList.setActive("INT_CIMSYN", false);
				
				connectionProvider.execute(metaFunction);
				
				metaSegmentsTable = tabParamList.getTable("INT_EDISYN");
			} else {
				metaFunction = jcoRepository.getFunctionTemplate(
					"EDI_IDOC_SYNTAX_GET").getFunction();
				
				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("DOCTYP", iDocType);
				
				connectionProvider.execute(metaFunction);
				
				metaSegmentsTable = tabParamList.getTable("SYNTAX_TABLE");  
			}
			
		// Segment building runs inside this try, so ABAP errors from its per-segment calls are
		// handled below in the same way as errors from the syntax call.
		return createRootSegmentMetaData31(iDocType, iDocTypeExtension,
				systemRelease, metaSegmentsTable);		
			
		} catch (AbapException ae) {
			if(Trace.isOn(Trace.INFO, true)) {
				StringBuilder sb =
					new StringBuilder(200)
						.append("[IDocAPI] IDocRepository.queryRootSegmentMetaData31(")
						.append(iDocType).append(", ")
						.append((iDocTypeExtension != null && iDocTypeExtension.length() <= 0) ? "empty" : iDocTypeExtension)
						.append(", ")
						.append((systemRelease != null && systemRelease.length() <= 0) ? "empty" : systemRelease)
						.append(") threw an AbapException in repository ")
						.append(m_name)
						.append(". Exception: ")
						.append(ae.getKey());
				Trace.fireTrace(Trace.INFO, sb.toString(), ae);
			}
			// Only SYNTAX_NOT_FOUND is treated as an unknown type and returns null; other keys
			// throw with the ABAP message.
			if("SYNTAX_NOT_FOUND".equals(ae.getKey())) {
				return null;
			} else {
				StringBuilder sb =
					new StringBuilder(200).append("Unable to get metadata for IDoc type ").append(iDocType);
				if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
					sb.append(" with extension ").append(iDocTypeExtension);
				}
				sb.append(": ").append(ae.getMessage());
				throw new IDocRuntimeException(sb.toString(), ae);
			}
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING,
						"[IDocAPI] Exception during queryRootSegmentMetaData31 on repository " + this.getName(),
						ex);
			}
			StringBuilder sb =
				new StringBuilder(200).append("Unable to get metadata for IDoc type ").append(iDocType);
			if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
				sb.append(" with extension ").append(iDocTypeExtension);
			}
			sb.append(": ").append(ex.getMessage());
			throw new IDocRuntimeException(sb.toString(), ex);
		}
	}
	
	/**
	 * One IDOCTYPE_READ_COMPLETE call returns segments, fields and value ranges. Fields are
	 * grouped into records first, so the tree builder can attach them by segment type.
	 * OBJECT_UNKNOWN in message class EA gives null unless its message number is 444 or 445; those
	 * throw with a text about missing authorization for basic types or extensions.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData40(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		
		if(iDocType == null || iDocType.length() == 0) {
			return null;
		}
		
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("40");

			JCoFunction metaFunction =
				jcoRepository.getFunctionTemplate("IDOCTYPE_READ_COMPLETE").getFunction();
			
			JCoParameterList impParamList = metaFunction.getImportParameterList(),
				tabParamList = metaFunction.getTableParameterList();
			
			impParamList.setValue("PI_IDOCTYP", iDocType); // iDocType
			impParamList.setValue("PI_CIMTYP", iDocTypeExtension); //extension
			impParamList.setValue("PI_RELEASE", Utils.removeAllDotsFromString(systemRelease)); //systemRelease
			impParamList.setValue("PI_APPLREL", Utils.removeAllDotsFromString(applicationRelease)); //applicationRelease
			
			// PT_MESSAGES is never read, so it is deactivated.
			tabParamList.setActive("PT_MESSAGES", false);
			
			connectionProvider.execute(metaFunction);
			
			JCoTable metaSegmentsTable = tabParamList.getTable("PT_SEGMENTS"),
				metaFieldsTable = tabParamList.getTable("PT_FIELDS"),
				metaFValuesTable = tabParamList.getTable("PT_FVALUES");
			
			// Records are built before segments, because each segment takes its record from this
			// map by type.
			Hashtable<String,DefaultIDocRecordMetaData> 
				recordMetaDataHashtable = createRecordMetaDataHashtable40(metaFieldsTable, metaFValuesTable);

			return createRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease,
					applicationRelease, metaSegmentsTable, recordMetaDataHashtable);
			
		} catch (AbapException ae) {
			if(Trace.isOn(Trace.INFO, true)) {
				StringBuilder sb =
					new StringBuilder(200)
						.append("[IDocAPI] IDocRepository.queryRootSegmentMetaData40(")
						.append(iDocType).append(", ")
						.append((iDocTypeExtension != null && iDocTypeExtension.length() <= 0) ? "empty" : iDocTypeExtension)
						.append(", ")
						.append((systemRelease != null && systemRelease.length() <= 0) ? "empty" : systemRelease)
						.append(", ")
						.append((applicationRelease != null && applicationRelease.length() <= 0) ? "empty" : applicationRelease)
						.append(") threw an AbapException in repository ")
						.append(m_name)
						.append(". Exception: ")
						.append(ae.getKey());
				Trace.fireTrace(Trace.INFO, sb.toString());
				// The authorization text is traced only when INFO tracing is on; the same text is
				// built again below for the exception.
				if("OBJECT_UNKNOWN".equals(ae.getKey()) && "EA".equals(ae.getMessageClass())) {
					String messageNumber = ae.getMessageNumber();
					if("444".equals(messageNumber) || "445".equals(messageNumber)) {
						sb.setLength(0);
						sb.append("You have no authorization for ");
						sb.append("444".equals(messageNumber) ? "basic types" : "extensions").append(" (activity ");
						// Message parameter 0 is shown as the activity and parameter 1 as the type
						// or extension name.
						sb.append(ae.getMessageParameter(0)).append("). IDoc type");
						sb.append("444".equals(messageNumber) ? ": " : " extension: ");
						sb.append(ae.getMessageParameter(1));
						Trace.fireTrace(Trace.INFO, sb.toString());
					}
				}
			}
			if("OBJECT_UNKNOWN".equals(ae.getKey()) && "EA".equals(ae.getMessageClass())) {
				String messageNumber = ae.getMessageNumber();
				if("444".equals(messageNumber) || "445".equals(messageNumber)) {
					StringBuilder sb =
						new StringBuilder(250).append("Unable to get metadata for IDoc type ").append(iDocType);
					if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
						sb.append(" with extension ").append(iDocTypeExtension);
					}
					sb.append(": ");

					sb.append("You have no authorization for ");
					sb.append("444".equals(messageNumber) ? "basic types" : "extensions").append(" (activity ");
					sb.append(ae.getMessageParameter(0)).append("). IDoc type");
					sb.append("444".equals(messageNumber) ? ": " : " extension: ");
					sb.append(ae.getMessageParameter(1));

					throw new IDocRuntimeException(sb.toString(), ae);
				}
				// Any other EA OBJECT_UNKNOWN message is treated as an unknown type and gives
				// null, which getRootSegmentMetaData does not cache.
				return null;
			} else {
				StringBuilder sb =
					new StringBuilder(200).append("Unable to get metadata for IDoc type ").append(iDocType);
				if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
					sb.append(" with extension ").append(iDocTypeExtension);
				}
				sb.append(": ").append(ae.getMessage());
				throw new IDocRuntimeException(sb.toString(), ae);
			}
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING,
						"[IDocAPI] Exception during queryRootSegmentMetaData40 on repository " + this.getName(),
						ex);
			}
			StringBuilder sb =
				new StringBuilder(200).append("Unable to get metadata for IDoc type ").append(iDocType);
			if(iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
				sb.append(" with extension ").append(iDocTypeExtension);
			}
			sb.append(": ").append(ex.getMessage());
			throw new IDocRuntimeException(sb.toString(), ex);
		}
	}
	
	/**
	 * Asks EDI_SEGTYP_GET for the definition name (SEGNAM) of a segment type at a release, and
	 * writes the length (SEGLEN) into segmentLength when one is given. An empty type or a non-ABAP
	 * failure sets the length to 0. An ABAP exception leaves it as it was and propagates.
	 */
	protected final String querySegmentDefinition31(String segmentType, String systemRelease, AtomicInteger segmentLength) throws AbapException {
		
		if(segmentType == null || segmentType.length() == 0) {
			if(segmentLength != null) {
				segmentLength.set(0);
			}
			return null;
		}
		
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");
			
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
				"EDI_SEGTYP_GET").getFunction();
			
			JCoParameterList impParamList = metaFunction.getImportParameterList(),
				expParamList = metaFunction.getExportParameterList();
			
			impParamList.setValue("SEGTYP", segmentType);
			impParamList.setValue("RELEASED", Utils.removeAllDotsFromString(systemRelease));
			
			connectionProvider.execute(metaFunction);
			
			if(segmentLength != null) {
				segmentLength.set(expParamList.getInt("SEGLEN"));
			}
			
			return expParamList.getString("SEGNAM");
			
		} catch (AbapException ae) {
			// Passed on unchanged so that queryRootSegmentMetaData31 can act on its key.
			throw ae;
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING,
						"[IDocAPI] Exception during querySegmentDefinition31 on repository " + this.getName(),
						ex);
			}
			
			if(segmentLength != null) {
				segmentLength.set(0);
			}
			throw new IDocRuntimeException("Unable to get segment definition for " + segmentType +
					": " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the DESCRP text of EDI_SEGMENT_DESCRIPTION_GET, or null for an empty type. ABAP
	 * errors are rethrown and other failures are wrapped.
	 */
	protected final String querySegmentDescription31(String segmentType) throws AbapException {
		
		if(segmentType == null || segmentType.length() == 0) {
			return null;
		}
		
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");

			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
				"EDI_SEGMENT_DESCRIPTION_GET").getFunction();
			
			JCoParameterList impParamList = metaFunction.getImportParameterList(),
				expParamList = metaFunction.getExportParameterList();
			
			impParamList.setValue("SEGTYP", segmentType);
			
			connectionProvider.execute(metaFunction);
			
			return expParamList.getString("DESCRP");
			
		} catch (AbapException ae) {
			throw ae;
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING,
						"[IDocAPI] Exception during querySegmentDescription31 on repository " + this.getName(),
						ex);
			}

			throw new IDocRuntimeException("Unable to get segment description for " + segmentType +
					": " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns null for an empty name or when DDIF_FIELDINFO_GET gives no fields. ABAP errors and
	 * IDocRuntimeException propagate; any other failure is traced and becomes
	 * IDocRuntimeException, so no segment is built without its fields.
	 */
	protected final DefaultIDocRecordMetaData queryRecordMetaData31(String recordName, 
			int maxRecordLength)
		throws AbapException {

		if(recordName == null || recordName.length() == 0) {
			return null;
		}
		
		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");
			
			// The template is kept so a second, fresh function can be made for the companion
			// structure.
			JCoFunctionTemplate metaFunctionTemplate = jcoRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
			JCoFunction metaFunction = metaFunctionTemplate.getFunction();
			
			JCoParameterList impParamList = metaFunction.getImportParameterList(),
				tabParamList = metaFunction.getTableParameterList();
			
			impParamList.setValue("TABNAME", recordName);
			
			connectionProvider.execute(metaFunction);
			
			JCoTable metaFieldInfoTable1 = tabParamList.getTable("DFIES_TAB"),
				metaFieldInfoTable3 = null;

			// No fields means no record: null goes back to the caller and becomes the segment's
			// record metadata.
			if(metaFieldInfoTable1.getNumRows() == 0) {
				return null;
			}
			
			try {
				// When the name's second character is '1', it is swapped for '3' and that
				// structure is read too; for example, E1ABC becomes E3ABC. Its rows are used only
				// if it has exactly as many fields as the first table.
				StringBuilder recordName3 = new StringBuilder(recordName);
				if(recordName3.length() > 1 && recordName3.charAt(1) == '1') {
					recordName3.setCharAt(1, '3');
					metaFunction = metaFunctionTemplate.getFunction();
					impParamList = metaFunction.getImportParameterList();
					tabParamList = metaFunction.getTableParameterList();
					impParamList.setValue("TABNAME", recordName3.toString());
					connectionProvider.execute(metaFunction);
					metaFieldInfoTable3 = tabParamList.getTable("DFIES_TAB");
					// A count mismatch drops the second table, because createRecordMetaData31
					// pairs rows by position.
					if(metaFieldInfoTable3.getNumRows() != metaFieldInfoTable1.getNumRows()) {
						metaFieldInfoTable3 = null;
					}
				}
			} catch(AbapException ae) {
				throw ae;
			} catch(Exception ex) {
				if(Trace.isOn(Trace.WARNING, true)) {
					Trace.fireTrace(Trace.WARNING,
							"[IDocAPI] Exception during queryRecordMetaData31 on repository " + this.getName(),
							ex);
				}
				throw new IDocRuntimeException("Unable to get metadata for record " + recordName +
						": " + ex.getMessage(), ex);
			}
			
			return createRecordMetaData31(recordName, maxRecordLength, metaFieldInfoTable1, metaFieldInfoTable3);
			
		} catch (AbapException ae) {
			throw ae;
		} catch (IDocRuntimeException ire) {
			throw ire;
		} catch (Exception ex) {
			if(Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING,
						"[IDocAPI] Exception during queryRecordMetaData31 on repository " + this.getName(),
						ex);
			}
			throw new IDocRuntimeException("Unable to get metadata for record " + recordName +
					": " + ex.getMessage(), ex);
		}
	}

	@Override
	public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		
		IDocSegmentMetaData rootSegmentMetaData = super.removeRootSegmentMetaDataFromCache(iDocType,
				iDocTypeExtension, systemRelease, applicationRelease);
		
		removeSecondRootSegmentMetaDataFromCache(iDocType,
				iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
		
		return rootSegmentMetaData;
	}

	@Override
	public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		
		IDocSegmentMetaData rootSegmentMetaData = super
				.removeRootSegmentMetaDataTreeFromCache(iDocType,
						iDocTypeExtension, systemRelease, applicationRelease);
		
		removeSecondRootSegmentMetaDataFromCache(iDocType,
				iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
		
		return rootSegmentMetaData;
	}

	/**
	 * Builds the second key from the removed root's own type, extension and releases: the compound
	 * type looked up for type and extension takes the type's place, with no extension. Does
	 * nothing while no extra key is counted or when no root was removed.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(
			IDocSegmentMetaData rootSegmentMetaData) {
		if(m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaData != null) {
			String iDocCompoundType = getCachedIDocCompoundType(rootSegmentMetaData.getIDocType(), rootSegmentMetaData.getIDocTypeExtension());
			if(iDocCompoundType != null) {
				String key = DefaultIDocSegmentMetaData.createKey(
						iDocCompoundType, null, rootSegmentMetaData.getSystemRelease(),
						rootSegmentMetaData.getApplicationRelease(), "ROOT");
				if(m_segmentMetaDataCache.remove(key) != null) {
					m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
					m_latestCachedIDocTypes = null;
				}
			}
		}
	}

	/**
	 * When the removed root carries the requested key, the second key is built from its compound
	 * type and the same releases. Otherwise the requested key itself names an extra entry and is
	 * removed directly. The counter and m_latestCachedIDocTypes change only when an entry was
	 * actually removed.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease, IDocSegmentMetaData rootSegmentMetaData) {
		String iDocCompoundType;
		if(m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaData != null) {
			String key = DefaultIDocSegmentMetaData.createKey(iDocType,
					iDocTypeExtension, systemRelease, applicationRelease,
					"ROOT");
			if(key.equals(rootSegmentMetaData.getKey())) {
				iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
				if(iDocCompoundType != null) {
					key = DefaultIDocSegmentMetaData.createKey(iDocCompoundType, null,
							systemRelease, applicationRelease, "ROOT");
					if(m_segmentMetaDataCache.remove(key) != null) {
						m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
						m_latestCachedIDocTypes = null;
					}
				}
			} else {
				if(m_segmentMetaDataCache.remove(key) != null) {
					m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
					m_latestCachedIDocTypes = null;
				}
			}
		}
	}

	@Override
	public boolean removeSegmentMetaDataFromCache(
			IDocSegmentMetaData segmentMetaData) {
		
		boolean removed = super.removeSegmentMetaDataFromCache(segmentMetaData);
		
		// Cleanup of the second key runs only after a successful removal of a ROOT segment.
		if(removed && "ROOT".equals(segmentMetaData.getDefinition())) {
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		}
		
		return removed;
	}

	@Override
	public boolean removeSegmentMetaDataTreeFromCache(
			IDocSegmentMetaData segmentMetaData) {
		
		boolean removed = super.removeSegmentMetaDataTreeFromCache(
				segmentMetaData);
		// Same condition as in removeSegmentMetaDataFromCache, applied after removing a whole
		// tree.
		if(removed && "ROOT".equals(segmentMetaData.getDefinition())) {
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		}
		
		return removed;
	}

	@Override
	public IDocRepositoryMonitor getMonitor() {
		// Double-checked under this instance's lock, so the monitor is created at most once.
		if(m_monitor == null) {
			synchronized (this) {
				if(m_monitor == null) {
					m_monitor = new SAPRepositoryMonitor();
				}
			}
		}
		return m_monitor;
	}
	
	/**
	 * Inner connection manager. As a non-static inner class it reads the outer destinationList and
	 * writes m_lastRemoteQueryTimestamp.
	 */
	private class ConnectionProvider extends DefaultConnectionManager {
		/**
		 * Borrows a client, reads one attribute and releases the client in finally, also when
		 * reading the attribute fails.
		 */
		String getSystemID(JCoDestination jcoDestination) throws JCoException {
			ClientConnection client = null;
			try {
				client = getClient((RfcDestination)jcoDestination, true, false);
				return client.getAttributes().getSystemID();
			} finally {
				if(client != null) {
					releaseClient(client);
				}
			}
		}
		/**
		 * Uses the current destination, so destinationList must be set before this is called.
		 */
		String getPartnerRelease() throws JCoException {
			JCoDestination currentDestination = destinationList.getCurrentDestination();
			ClientConnection client = null;
			try {
				client = getClient((RfcDestination)currentDestination, true, false);
				return client.getAttributes().getPartnerRelease();
			} finally {
				if(client != null) {
					releaseClient(client);
				}
			}
		}
		/**
		 * Runs a function on the current destination and, for certain failures, retries it on each
		 * other destination in list order. The first destination that succeeds replaces the
		 * current one, so later calls start there. If every attempt fails, a JCoException with the
		 * first failure's group and key and a message listing all failures is thrown.
		 */
		private void execute(JCoFunction function) throws JCoException {
			m_lastRemoteQueryTimestamp = System.currentTimeMillis();
			JCoException e = null;
			JCoDestination currentDestination = destinationList.getCurrentDestination();
			try {
				internalExecute(function, currentDestination, true);
			} catch (AbapException ae) {
				// IDOCTYPE_READ_COMPLETE failing with EA 444 or 445 is retried elsewhere only when
				// there is more than one destination. The output lists are cleared so that partial
				// results from the failed call do not mix with the retry.
				if("IDOCTYPE_READ_COMPLETE".equals(function.getName()) && 
						"OBJECT_UNKNOWN".equals(ae.getKey()) && "EA".equals(ae.getMessageClass())) {
					if("444".equals(ae.getMessageNumber()) || "445".equals(ae.getMessageNumber())) {
						if(destinationList.size() > 1) {
							e = ae;
							function.getExportParameterList().clear();
							function.getTableParameterList().clear();
						} else {
							throw ae;
						}
					} else {
						throw ae;
					}
				} else {
					throw ae;
				}
			} catch (JCoException ex) {
				// Communication, logon and system failures and group 106 fall back when another
				// destination exists. Group 180 first releases this repository for the destination
				// and falls back whenever the list is not empty. Any other group is rethrown.
				switch(ex.getGroup()) {
				case JCoException.JCO_ERROR_COMMUNICATION:
				case JCoException.JCO_ERROR_LOGON_FAILURE:
				case JCoException.JCO_ERROR_SYSTEM_FAILURE:
				case 106:
					if(destinationList.size() > 1) {
						e = ex;
					} else {
						throw ex;
					}
					break;
				case 180:
					JCoIDocRepositoryManager.releaseRepository(currentDestination, SAPRepository.this);
					// Uses size() > 0 rather than > 1: with one destination the loop below skips
					// it, so the combined exception is thrown instead of the original one.
					if(destinationList.size() > 0) {
						e = ex;
					} else {
						throw ex;
					}
					break;
				default:
					throw ex;
				}
			}
			
			if(e != null) {
				
				// Execution failed on setup destination, try fallback destinations
				ArrayList<JCoException> excList = new ArrayList<JCoException>();
				excList.add(e);
				boolean throwException = true;
				
				Iterator<JCoDestination> it = destinationList.iterator();

				JCoDestination destination;
				
				// Stops at the first destination that completes. Errors of the kinds handled above
				// are collected and the loop moves on; any other error ends execute at once.
				while(throwException && it.hasNext()) {
					destination = it.next();
					
					// Identity comparison skips the destination that has already failed.
					if(destination == currentDestination) {
						continue;
					}
					try {
						internalExecute(function, destination, true);
					} catch (AbapException ae) {
						if("IDOCTYPE_READ_COMPLETE".equals(function.getName()) &&
								"OBJECT_UNKNOWN".equals(ae.getKey()) && "EA".equals(ae.getMessageClass()) &&
								("444".equals(ae.getMessageNumber()) || "445".equals(ae.getMessageNumber()))) {
							excList.add(ae);
							function.getExportParameterList().clear();
							function.getTableParameterList().clear();
							continue;
						} else {
							throw ae;
						}
					} catch (JCoException ex) {
						switch(ex.getGroup()) {
						case JCoException.JCO_ERROR_COMMUNICATION:
						case JCoException.JCO_ERROR_LOGON_FAILURE:
						case JCoException.JCO_ERROR_SYSTEM_FAILURE:
						case 106:
							excList.add(ex);
							continue;
						case 180:
							JCoIDocRepositoryManager.releaseRepository(destination, SAPRepository.this);
							excList.add(ex);
							continue;
						default:
							throw ex;
						}
					}
					
					throwException = false;
					// Promotes the working destination, so the next call does not try the failed
					// one first.
					destinationList.replaceCurrentDestination(currentDestination, destination);
				}
				
				if(throwException) {
					StringBuilder buf = new StringBuilder("Unable to query IDoc metadata, caused by:");
					for (Iterator<JCoException> excIterator = excList.iterator(); excIterator.hasNext();) {
						buf.append(DefaultIDocRuntime.CRLF).append("  ").append((excIterator.next()).toString());
					}
					// Keeps the group and key of the first error, so callers can still switch on
					// them.
					throw new JCoException(e.getGroup(), e.getKey(), buf.toString());
				}
			}
		}
	}
	
	/**
	 * Adds the remote query time to the base monitor, reading the outer field without locking.
	 */
	class SAPRepositoryMonitor extends BasicIDocRepositoryMonitor {
		SAPRepositoryMonitor() {
			super();
		}
		@Override
		public long getLastRemoteQueryTimestamp() {
			return m_lastRemoteQueryTimestamp;
		}
	}
}
