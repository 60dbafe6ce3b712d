/*
 * Keeps segment metadata in memory, keyed by strings built with
 * DefaultIDocSegmentMetaData.createKey, together with a separate table that maps a type and
 * extension to a compound type name. Root segments are stored under keys whose definition part is
 * ROOT, and getCachedIDocTypes derives the list of cached types from those keys. That list is
 * memoized in a volatile field, which is reset to null whenever a key is newly added, actually
 * removed, or the cache is cleared. getSegmentMetaData refills a missing segment from its cached
 * root tree. Most accessors stamp m_lastAccessTimestamp, which the inner monitor reports.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;

public class BasicIDocRepository implements IDocRepository {
  private static final long serialVersionUID = 3007L;

  protected String          m_name                = null;
  /**
   * Written with System.currentTimeMillis() by most lookups and mutators without any locking; the
   * monitor reads it as-is.
   */
  protected long            m_lastAccessTimestamp;
  /**
   * Initial capacity 100; clear() swaps in a fresh table instead of emptying this one.
   */
  protected Hashtable<String, IDocSegmentMetaData>    m_segmentMetaDataCache      = new Hashtable<String, IDocSegmentMetaData>(100);
  /**
   * Created lazily under a double-checked lock on this, which is why the field is volatile.
   */
  protected volatile Hashtable<String, String>        m_iDocCompoundTypesCache    = null;

  protected transient volatile BasicIDocRepositoryMonitor m_monitor               = null;

  /**
   * Null means the type list must be rebuilt; being transient, it is always rebuilt after
   * deserialization.
   */
  protected transient volatile String[][]           m_latestCachedIDocTypes       = null;
  /**
   * Serializes only the rebuild in getCachedIDocTypes; the fast path reads the memo without taking
   * it.
   */
  protected transient Object m_latestCachedIDocTypesSemaphore                     = new Object();

  protected static final String ROOT                  = "ROOT";
  protected static final String ROOT_SEGMENT_DESCRIPTION = "General root segment";

  protected BasicIDocRepository(String name) {
    m_name                = name;
    m_lastAccessTimestamp = System.currentTimeMillis();
  }

  // The lock is transient, so a deserialized repository needs a new one.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    in.defaultReadObject();
    m_latestCachedIDocTypesSemaphore = new Object();
  }

  /**
   * Null input is ignored. The memo is reset only when put returns null, meaning the key was new;
   * replacing an existing key leaves the key set, and so the type list, unchanged.
   */
  public void addSegmentMetaDataToCache(IDocSegmentMetaData segmentMetaData) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (segmentMetaData != null) {
      segmentMetaData.lock();
      if (m_segmentMetaDataCache.put(segmentMetaData.getKey(), segmentMetaData) == null)
        m_latestCachedIDocTypes = null;
    }
  }

  /**
   * Walks the tree depth-first, locking and storing every node; recursion depth equals tree depth.
   */
  public void addSegmentMetaDataTreeToCache(IDocSegmentMetaData segmentMetaData) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (segmentMetaData != null) {
      segmentMetaData.lock();  
      if (m_segmentMetaDataCache.put(segmentMetaData.getKey(), segmentMetaData) == null)
        m_latestCachedIDocTypes = null;  
      int numChilds = segmentMetaData.getNumChildren();
      for (int i = 0; i < numChilds; i++)
        addSegmentMetaDataTreeToCache(segmentMetaData.getChild(i));
    }
  }

  @Override
  public void clear() {
    m_lastAccessTimestamp   = System.currentTimeMillis();
    // Only segment entries and the type memo are dropped; the compound-type table is kept.
    m_segmentMetaDataCache  = new Hashtable<String, IDocSegmentMetaData>(100);
    m_latestCachedIDocTypes = null;
  }

  @Override
  public String[][] getCachedIDocTypes() {
    String[][] iDocTypes = m_latestCachedIDocTypes;
    if (iDocTypes != null)
      return iDocTypes;
    synchronized (m_latestCachedIDocTypesSemaphore) {
      // Rechecked under the lock so that threads waiting on it reuse the list that the first
      // thread built.
      iDocTypes = m_latestCachedIDocTypes;
      if (iDocTypes != null)
        return iDocTypes;
      int numKeys = m_segmentMetaDataCache.size();
      ObjectList rootKeys = new ObjectList(numKeys);
      String key;
      Enumeration<String> keys = m_segmentMetaDataCache.keys();
      while (keys.hasMoreElements()) {
        key = keys.nextElement();
        // Root entries are recognised purely by the ROOT suffix of their key.
        if (key.endsWith(ROOT))
          rootKeys.add(key);
      }
      iDocTypes = new String[rootKeys.size()][4];
      int endIndex;
      int beginIndex;
      // split the first four '|'-separated parts of each root key
      for (int i = 0; i < rootKeys.size(); i++) {
        key = (String) rootKeys.get(i);
        // Each root key must contain at least four '|' separators, otherwise indexOf returns -1
        // and substring throws; for "T|X|S|A|ROOT" the row becomes T, X, S, A.
        endIndex = key.indexOf('|'); 
        iDocTypes[i][0] = key.substring(0, endIndex);
        beginIndex = endIndex+1;
        endIndex = key.indexOf('|', beginIndex); 
        iDocTypes[i][1] = key.substring(beginIndex, endIndex);
        beginIndex = endIndex+1;
        endIndex = key.indexOf('|', beginIndex); 
        iDocTypes[i][2] = key.substring(beginIndex, endIndex);
        beginIndex = endIndex+1;
        endIndex = key.indexOf('|', beginIndex); 
        iDocTypes[i][3] = key.substring(beginIndex, endIndex);
      }
      // keep the result only if the cache did not change in the meantime
      if (m_segmentMetaDataCache.size() == numKeys)
        m_latestCachedIDocTypes = iDocTypes;
      // When memoized, every caller receives this same array instance.
      return iDocTypes;
    }  
  }

  /**
   * Cache-only lookup with ROOT as the definition; returns null on a miss.
   */
  public IDocSegmentMetaData getCachedRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    return m_segmentMetaDataCache.get(DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, ROOT));
  }

  public IDocSegmentMetaData getCachedSegmentMetaData(String key) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    return m_segmentMetaDataCache.get(key);
  }
  
  public IDocSegmentMetaData getCachedSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String definition) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (ROOT.equals(definition))
      return getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    return m_segmentMetaDataCache.get(DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition));
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public IDocSegmentMetaData getRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    return getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }

  @Override
  public IDocSegmentMetaData getSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease,
      String applicationRelease, String definition) {
    // On a miss the cached root tree is re-added and the lookup retried. For example, a child
    // removed with removeSegmentMetaDataFromCache while its root stayed cached is restored here
    // from the root's children. Without a cached root the result stays null.
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (ROOT.equals(definition))
      return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    String key = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
    IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
    if (segmentMetaData == null) {
      IDocSegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
      if (rootSegmentMetaData != null) {
        addSegmentMetaDataTreeToCache(rootSegmentMetaData);
        segmentMetaData = getCachedSegmentMetaData(key);
      }  
    }  
    return segmentMetaData;
  }

  /**
   * Does not touch the access timestamp. Null or empty input is ignored.
   */
  protected void addIDocCompoundTypesToCache(Hashtable<String, String> iDocCompoundTypesHashtable) {
      if (iDocCompoundTypesHashtable == null || iDocCompoundTypesHashtable.size() == 0)    
        return;
      if (m_iDocCompoundTypesCache == null) { 
        synchronized (this) {
          if (m_iDocCompoundTypesCache == null) {
            // The first bulk load stores a shallow clone, so later changes to the caller's table
            // do not reach the cache, and it returns at once because the clone already holds every
            // entry.
            m_iDocCompoundTypesCache = (Hashtable<String, String>) iDocCompoundTypesHashtable.clone();
            return;
          }  
        }
      }
      // Reached when the table already existed; putAll overwrites entries with equal keys.
      m_iDocCompoundTypesCache.putAll(iDocCompoundTypesHashtable);
  }

  /**
   * Type and compound type must be non-empty; the extension may be null or empty.
   */
  public void addIDocCompoundTypeToCache(String iDocType, String iDocTypeExtension, String iDocCompoundType) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (iDocType == null || iDocType.length() == 0 ||
         iDocCompoundType == null || iDocCompoundType.length() == 0 )
      return; 
    if (m_iDocCompoundTypesCache == null) { 
      synchronized (this) {
        if (m_iDocCompoundTypesCache == null)
          m_iDocCompoundTypesCache = new Hashtable<String, String>(50);
      }
    }  
    m_iDocCompoundTypesCache.put(createIDocCompoundTypeKey(iDocType, iDocTypeExtension), iDocCompoundType);
  }

  /**
   * With no extension the key is the type alone, otherwise "type|extension", for example ("T",
   * "X") gives "T|X". A null type with an extension gives "|X".
   */
  protected static String createIDocCompoundTypeKey(String iDocType, String iDocTypeExtension) {
    if (iDocTypeExtension == null || iDocTypeExtension.length() == 0)
      return iDocType;
    StringBuilder key = new StringBuilder(61); 
    if (iDocType != null) 
      key.append(iDocType);
    key.append('|'); 
    key.append(iDocTypeExtension);  
    return key.toString();
  }

  /**
   * Returns null until some compound type has been added.
   */
  public String getCachedIDocCompoundType(String iDocType, String iDocTypeExtension) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (m_iDocCompoundTypesCache == null)
      return null;
    return m_iDocCompoundTypesCache.get(createIDocCompoundTypeKey(iDocType, iDocTypeExtension));
  }  
  
  @Override
  public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    return getCachedIDocCompoundType(iDocType, iDocTypeExtension);
  }

  @Override
  public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, 
    String systemRelease, String applicationRelease) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    // Reports the metadata only if it was really removed, not merely looked up.
    IDocSegmentMetaData segmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    if (removeSegmentMetaDataFromCache(segmentMetaData))
      return segmentMetaData;
    return null;
  }

  @Override
  public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, 
    String systemRelease, String applicationRelease) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    IDocSegmentMetaData segmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    if (removeSegmentMetaDataTreeFromCache(segmentMetaData))
      return segmentMetaData;
    return null;
  }

  @Override
  public boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData segmentMetaData) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (segmentMetaData == null)
      return false;
    // Removal is by the object's key, so whichever entry currently holds that key is dropped.
    boolean removed = (m_segmentMetaDataCache.remove(segmentMetaData.getKey()) != null);
    if (removed)
      m_latestCachedIDocTypes = null;  
    return removed;
  }

  @Override
  public boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segmentMetaData) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (segmentMetaData == null)
      return false;

    // The result reflects only this node; the children are still visited even when it was not
    // cached.
    boolean removed = (m_segmentMetaDataCache.remove(segmentMetaData.getKey()) != null);
    if (removed)
      m_latestCachedIDocTypes = null;  
    int numChilds = segmentMetaData.getNumChildren();
    for (int i = 0; i < numChilds; i++)
      removeSegmentMetaDataTreeFromCache(segmentMetaData.getChild(i));
    return removed;
  }

  @Override
  public IDocSegmentMetaData removeSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, 
    String systemRelease, String applicationRelease, String definition) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    // ROOT is routed to the root removal so that both forms of call behave alike.
    if (ROOT.equals(definition))
      return removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
    if (removeSegmentMetaDataFromCache(segmentMetaData))
      return segmentMetaData;
    return null;
  }

  @Override
  public IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, 
    String systemRelease, String applicationRelease, String definition) {
    m_lastAccessTimestamp = System.currentTimeMillis();
    if (ROOT.equals(definition))
      return removeRootSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
    if (removeSegmentMetaDataTreeFromCache(segmentMetaData))
      return segmentMetaData;
    return null;
  }

  @Override
  public IDocRepositoryMonitor getMonitor() {
    // Lazily created with double-checked locking on this, the same monitor used for the
    // compound-type table.
    if (m_monitor == null) {
      synchronized (this) {
        if (m_monitor == null)
          m_monitor = new BasicIDocRepositoryMonitor();
      }
    }
    return m_monitor;
  }

  /**
   * Reads the outer repository's fields live rather than taking a snapshot.
   */
  protected class BasicIDocRepositoryMonitor implements IDocRepositoryMonitor {
    @Override
    public String getRepositoryID() {
      return m_name;
    }

    @Override
    public long getLastAccessTimestamp() {
      return m_lastAccessTimestamp;
    }

    @Override
    public long getLastRemoteQueryTimestamp() {
      // No remote queries happen in this class, so this is constantly zero.
      return 0l;
    }

    @Override
    public int getIDocTypeCount() {
      // May trigger a rebuild of the type list when the memo is stale.
      return getCachedIDocTypes().length;
    }
  }
}
