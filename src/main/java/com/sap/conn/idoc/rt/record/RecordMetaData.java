package com.sap.conn.idoc.rt.record;

import com.sap.conn.idoc.IDocFieldNotFoundException;

/**
 * Record metadata that keeps, per field, a byte offset in the non-unicode and the unicode layout,
 * and the record length of both layouts.
 */
public interface RecordMetaData extends MetaDataBase
{
  /**
   * Adds a field. A negative offset makes the field follow the previous one.
   */
  public void add(String name, int type, int nucByteLength, int nucByteOffset, int ucByteLength,
      int ucByteOffset, int decimals, String description, Object recordMetaData,
      ExtendedFieldMetaData extended);

  public int getUnicodeRecordLength();

  public int getRecordLength();

  /**
   * Throws UnsupportedOperationException when the metadata is locked.
   */
  public void setRecordLength(int nucLength, int ucLength);

  public int getUnicodeByteOffset(int index);

  public int getUnicodeByteOffset(String name) throws IDocFieldNotFoundException;

  public int getByteOffset(int index);

  public int getByteOffset(String name) throws IDocFieldNotFoundException;
}
