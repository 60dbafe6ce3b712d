package com.sap.conn.idoc.monitor;

/**
 * Usage figures of an IDoc repository.
 */
public interface IDocRepositoryMonitor
{
  String getRepositoryID();

  /** Time in milliseconds of the last access to the repository's cache. */
  long getLastAccessTimestamp();

  /** Time in milliseconds of the last query of the remote system, 0 if none. */
  long getLastRemoteQueryTimestamp();

  /** Number of IDoc types in the cache. */
  int getIDocTypeCount();
}
