package com.sap.conn.idoc.rt.record;

import com.sap.conn.idoc.IDocFieldNotFoundException;

import java.io.Serializable;

/**
 * Metadata for complex IDoc fields (i.e.,
 * {@link com.sap.conn.idoc.IDocRecord IDocRecords}).
 */
public interface MetaDataBase extends Serializable, Cloneable
{

  /**
   * Codes are not contiguous, and AbstractMetaData stores each field's code in a byte, so any new
   * code must fit in a byte. This value is what getJCOType returns for a type character it does
   * not map, and add rejects it as an unknown type.
   */
  public static final int TYPE_INVALID = -1;

  /* Types for fields used in IDoc scenarios */

  public static final int TYPE_CHAR = 0;

  /**
   * For DATE, add ignores the lengths passed in and fixes them at 8 non-Unicode and 16 Unicode
   * bytes.
   */
  public static final int TYPE_DATE = 1;

  /**
   * BCD is the only type whose decimals argument add keeps. Its buffer length is half the byte
   * length rounded half up, e.g. 5 bytes gives 3.
   */
  public static final int TYPE_BCD = 2;

  /**
   * For TIME, add fixes the lengths at 6 non-Unicode and 12 Unicode bytes.
   */
  public static final int TYPE_TIME = 3;

  public static final int TYPE_BYTE = 4;

  /**
   * NUM is handled like CHAR in add: the buffer length equals the non-Unicode byte length.
   */
  public static final int TYPE_NUM = 6;

  /**
   * For FLOAT, add always records 16 decimals, whatever argument is passed.
   */
  public static final int TYPE_FLOAT = 7;

  public static final int TYPE_INT = 8;

  public static final int TYPE_INT2 = 9;

  public static final int TYPE_INT1 = 10;

  /**
   * Kept outside the data buffer under an object index, with both byte lengths set to 8.
   * getJCOType maps both '*' and '+' here, but getJCOTypeChar maps back only to '*'.
   */
  public static final int TYPE_ABAPOBJECT = 16;

  /**
   * add requires non-null metadata for this type, either a RecordMetaData or a record type name.
   * Both 'u' and 'v' map here, and it maps back to 'u'.
   */
  public static final int TYPE_STRUCTURE = 17;

  public static final int TYPE_DECF16 = 23;

  public static final int TYPE_DECF34 = 24;

  /**
   * STRING and XSTRING take an object index and no buffer space, and getLength returns 0 for them.
   */
  public static final int TYPE_STRING = 29;

  public static final int TYPE_XSTRING = 30;

  /**
   * add accepts BOX and GENERIC_BOX but stores them as STRUCTURE, so AbstractMetaData.getType
   * reports STRUCTURE for such fields.
   */
  public static final int TYPE_BOX = 31;

  public static final int TYPE_GENERIC_BOX = 32;

  /**
   * Reported with class java.lang.Long. UTCLONG has the same lengths but is reported as
   * java.lang.String.
   */
  public static final int TYPE_INT8 = 40;

  public static final int TYPE_UTCLONG = 51;

  /**
   * add accepts this type without fixing lengths, a buffer length or an object index.
   * getClassNameOfField reports java.lang.Object for it.
   */
  public static final int TYPE_EXCEPTION = 98;

  /**
   * Needs metadata in add, as STRUCTURE does. lock recurses into the metadata held for these
   * fields.
   */
  public static final int TYPE_TABLE = 99;

  /**
   * Returns the index of the field <code>name</code>.
   *
   * @return The index of the field <code>name</code>.
   */
  int indexOf(String fieldName) throws IDocFieldNotFoundException;

  /**
   * Returns <tt>true</tt> if the field <code>name</code> exists in this
   * IDoc meta data, and <tt>false</tt> otherwise.
   *
   * @param name The name of the field to check.
   * @return <tt>true</tt> if the field <code>name</code> exists in this
   *         IDoc meta data, <tt>false</tt> otherwise.
   */
  boolean hasField(String name);

  /**
   * Returns the name of the IDoc metadata.
   *
   * @return The name of the IDoc metadata.
   */
    String getName();

  /**
   * Returns the number of fields contained in the metadata.
   *
   * @return The number of fields contained in the metadata.
   */
  int getFieldCount();

  /**
   * Should return the name of an IDoc field.
   *
   * @param index Field index.
   * @return The name of an IDoc field.
   */
  String getName(int index);

  /**
   * Returns the name of the record type of an IDoc field.
   *
   * @param index Field index.
   * @return The name of the record type of an IDoc field.
   */
  String getRecordTypeName(int index);

  /**
   * Returns the name of the record type of an IDoc field.
   *
   * @param name Field name.
   * @return The name of the record type of an IDoc field.
   */
  String getRecordTypeName(String name) throws IDocFieldNotFoundException;

  /**
   * Returns the extended meta data object, if available, or
   * <code>null</code> otherwise.
   *
   * @param index Field index.
   * @return The extended meta data object, if available, or
   *         <code>null</code> otherwise.
   */
  ExtendedFieldMetaData getExtendedFieldMetaData(int index);

  /**
   * Returns the extended meta data object, if available, or
   * <code>null</code> otherwise.
   *
   * @param name Field name.
   * @return The extended meta data object, if available, or
   *         <code>null</code> otherwise.
   */
  ExtendedFieldMetaData getExtendedFieldMetaData(String name) throws IDocFieldNotFoundException;

  /**
   * Should return the Unicode byte length of an IDoc field.
   *
   * @param index Field index.
   * @return The Unicode byte length of an IDoc field.
   */
  int getUnicodeByteLength(int index);

  /**
   * Should return the Unicode byte length of an IDoc field.
   *
   * @param name Field name.
   * @return The Unicode byte length of an IDoc field.
   */
  int getUnicodeByteLength(String name) throws IDocFieldNotFoundException;

  /**
   * Should return the byte length of an IDoc field.
   *
   * @param index Field index.
   * @return The byte length of an IDoc field.
   */
  int getByteLength(int index);

  /**
   * Should return the byte length of an IDoc field.
   *
   * @param name Field name.
   * @return The byte length of an IDoc field.
   */
  int getByteLength(String name) throws IDocFieldNotFoundException;

  /**
   * Should return the character length of an IDoc field. It corresponds to
   * the number of characters of that field as defined in the IDoc metadata.
   *
   * @param index Field index.
   * @return The character length of an IDoc field.
   */
  int getLength(int index);

  /**
   * Should return the character length of an IDoc field. It corresponds to
   * the number of characters of that field as defined in the IDoc metadata.
   *
   * @param name Field name.
   * @return The character length of an IDoc field.
   */
  int getLength(String name) throws IDocFieldNotFoundException;

  /**
   * Should return the type of an IDoc field.
   *
   * @param index Field index.
   * @return The type of an IDoc field.
   */
  int getType(int index);

  /**
   * Should return the type of an IDoc field.
   *
   * @param name Field name.
   * @return The type of an IDoc field.
   */
  int getType(String name) throws IDocFieldNotFoundException;


  /**
   * Returns the type of an IDoc field as string.
   *
   * @param index Field index.
   * @return The type of an IDoc field as string.
   */
  String getTypeAsString(int index);

  /**
   * Returns the type of an IDoc field as string.
   *
   * @param name Field name.
   * @return The type of an IDoc field as string.
   */
  String getTypeAsString(String name) throws IDocFieldNotFoundException;


  /**
   * Returns the class name of an IDoc field.
   *
   * @param name Field name.
   * @return The class name of an IDoc field.
   */
  String getClassNameOfField(String name) throws IDocFieldNotFoundException;

  /**
   * Returns the class name of an IDoc field.
   *
   * @param index Field index.
   * @return The class name of an IDoc field.
   */
  String getClassNameOfField(int index);

  /**
   * Returns the number of decimals of an IDoc field.
   *
   * @param index Field index.
   * @return The number of decimals of an IDoc field.
   */
  int getDecimals(int index);

  /**
   * Returns the number of decimals of an IDoc field.
   *
   * @param name Field name.
   * @return The number of decimals of an IDoc field.
   */
  int getDecimals(String name) throws IDocFieldNotFoundException;

  /**
   * Should return the description of an IDoc field.
   *
   * @param index Field index.
   * @return The description of an IDoc field.
   */
  String getDescription(int index);

  /**
   * Should return the description of an IDoc field.
   *
   * @param name Field name.
   * @return The description of an IDoc field.
   */
  String getDescription(String name) throws IDocFieldNotFoundException;

  /**
   * Returns <tt>true</tt> if an IDoc field is a structure, and
   * <tt>false</tt> otherwise.
   *
   * @param index Field index.
   * @return <tt>true</tt> if an IDoc field is a structure, and
   *         <tt>false</tt> otherwise.
   */
  boolean isStructure(int index);

  /**
   * Returns <tt>true</tt> if an IDoc field is a structure, and
   * <tt>false</tt> otherwise.
   *
   * @param name Field name.
   * @return <tt>true</tt> if an IDoc field is a structure, and
   *         <tt>false</tt> otherwise.
   */
  boolean isStructure(String name) throws IDocFieldNotFoundException;

  /**
   * Returns <tt>true</tt> if an IDoc field is a table, and
   * <tt>false</tt> otherwise.
   *
   * @param index Field index.
   * @return <tt>true</tt> if an IDoc field is a table, and
   *         <tt>false</tt> otherwise.
   */
  boolean isTable(int index);

  /**
   * Returns <tt>true</tt> if an IDoc field is a table, and
   * <tt>false</tt> otherwise.
   *
   * @param name Field name.
   * @return <tt>true</tt> if an IDoc field is a table, and
   *         <tt>false</tt> otherwise.
   */
  boolean isTable(String name) throws IDocFieldNotFoundException;

  /**
   * Locks the metadata instance. This means, all structures and tables are locked
   * recursively, too. After the call to the method, any call to a modifying
   * method will throw an exception instead of modifying the records.
   *
   * @see #isLocked
   */
  void lock();

  /**
   * Returns true if the object has been locked before by having {@link #lock} called.
   *
   * @return true if the object has been locked
   * @see #lock
   */
  boolean isLocked();

}
