/*
 * IDoc record metadata built on the generic DefaultRecordMetaData. Each field's extended metadata
 * is expected to be a DefaultIDocFieldMetaData. Almost every per-field getter comes in an index
 * form and a name form, and each one casts that extended metadata and delegates to the field
 * object. add also records each field's non-Unicode byte offset as its data buffer offset.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.impl.DefaultRecordMetaData;

/**
 * This is the default implementation of IDoc record meta data
 */
public class DefaultIDocRecordMetaData extends DefaultRecordMetaData implements IDocRecordMetaData {

  private static final long serialVersionUID = 1000L;

  /**
   * Constructor
   */
  protected DefaultIDocRecordMetaData(String recordMetaDataName) {
    super(recordMetaDataName);
  }

  protected DefaultIDocRecordMetaData(String recordMetaDataName, int capacity) {
    super(recordMetaDataName, capacity);
  }

  protected void setName(String recordMetaDataName) {
    super.setName(recordMetaDataName);
  }

  public void add(String name, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset,
      int decimals, String description, Object recordMetaData, ExtendedFieldMetaData extended) {
    super.add(name, type, byteLength, byteOffset, unicodeByteLength, unicodeByteOffset, decimals, description,
        recordMetaData, extended);
    // The new field's index is taken as getNumFields() - 1, so this relies on super.add appending
    // at the end. Its data buffer offset is set to the non-Unicode byte offset, not the Unicode
    // one.
    setDataBufferOffset(getNumFields() - 1, getOffset(getNumFields() - 1));
  }

  /**
   * Every index-based getter below goes through this method. If a field was added with extended
   * metadata of another class, the cast throws ClassCastException.
   */
  public DefaultIDocFieldMetaData getFieldMetaData(int index) {
    return (DefaultIDocFieldMetaData)getExtendedFieldMetaData(index);
  }

  /**
   * Every name-based getter goes through this method, and an IDocFieldNotFoundException from the
   * name lookup propagates unchanged to the caller.
   */
  public DefaultIDocFieldMetaData getFieldMetaData(String name) throws IDocFieldNotFoundException {
    return (DefaultIDocFieldMetaData)getExtendedFieldMetaData(name);
  }
  
  public int getNumFields() {
    return getFieldCount();
  }

  /**
   * Returns the same non-Unicode byte offset that add stores as the data buffer offset.
   */
  public int getOffset(int index) {
    return getByteOffset(index);
  }

  public int getOffset(String name) throws IDocFieldNotFoundException {
    return getByteOffset(name);
  }

  public String getCheckTableName(int index) {
    return getFieldMetaData(index).getCheckTableName();
  }

  public String getCheckTableName(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getCheckTableName();
  }

  public String getDataElementName(int index) {
    return getFieldMetaData(index).getDataElementName();
  }

  public String getDataElementName(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getDataElementName();
  }

  public IDocDatatype getDatatype(int index) {
    return getFieldMetaData(index).getDatatype();
  }

  public IDocDatatype getDatatype(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getDatatype();
  }

  public String getDataTypeName(int index) {
    return getFieldMetaData(index).getDataTypeName();
  }

  public String getDataTypeName(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getDataTypeName();
  }

  public String getDomainName(int index) {
    return getFieldMetaData(index).getDomainName();
  }

  public String getDomainName(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getDomainName();
  }

  public int getInternalLength(int index) {
    return getFieldMetaData(index).getInternalLength();
  }

  public int getInternalLength(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getInternalLength();
  }

  public int getOutputLength(int index) {
    return getFieldMetaData(index).getOutputLength();
  }

  public int getOutputLength(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getOutputLength();
  }

  /**
   * Returns null when the field has no value list or no entry matches.
   */
  public String getValueDescription(int index, String value) {
    return getFieldMetaData(index).getValueDescription(value);
  }

  public String getValueDescription(String name, String value) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getValueDescription(value);
  }

  public String[] getValueDescriptions(int index) {
    return getFieldMetaData(index).getValueDescriptions();
  }

  public String[] getValueDescriptions(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getValueDescriptions();
  }

  public String[][] getValueRanges(int index) {
    return getFieldMetaData(index).getValueRanges();
  }

  public String[][] getValueRanges(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getValueRanges();
  }

  public String[] getValues(int index) {
    return getFieldMetaData(index).getValues();
  }

  public String[] getValues(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).getValues();
  }

  public boolean isISOCode(int index) {
    return getFieldMetaData(index).isISOCode();
  }

  public boolean isISOCode(String name) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).isISOCode();
  }

  /**
   * When checkDatatype is false, the type scan is skipped, but the slash shortcut and the
   * value-range check still apply.
   */
  public boolean isValidValue(int index, String value, boolean checkDatatype) {
    return getFieldMetaData(index).isValidValue(value, checkDatatype);
  }

  public boolean isValidValue(String name, String value, boolean checkDatatype) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).isValidValue(value, checkDatatype);
  }
  
  /**
   * Also checks the datatype, the same as passing true for checkDatatype.
   */
  public boolean isValidValue(int index, String value) {
    return getFieldMetaData(index).isValidValue(value);
  }

  public boolean isValidValue(String name, String value) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).isValidValue(value);
  }

  /**
   * Checks only the datatype form and ignores any value ranges, so a well-formed value outside the
   * allowed list still returns true.
   */
  public boolean isValueMatchingDatatype(int index, String value) {
    return getFieldMetaData(index).isValueMatchingDatatype(value);
  }

  public boolean isValueMatchingDatatype(String name, String value) throws IDocFieldNotFoundException {
    return getFieldMetaData(name).isValueMatchingDatatype(value);
  }
}
