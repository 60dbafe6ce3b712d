/*
 * Describes the layout of a record's fields, with their type, length, offset and name, plus
 * dictionary facts such as data element, domain, check table and allowed values. Each can be
 * looked up by field name or by index. The by-name lookups declare IDocFieldNotFoundException,
 * while hasField answers the same presence question with a boolean. indexOf turns a name into the
 * index that the index forms take. lock and isLocked expose a lock state.
 */
package com.sap.conn.idoc;

import java.io.Serializable;

public interface IDocRecordMetaData extends Serializable
{
	/**
	 * UNINITIALIZED and TYPE_INVALID share the value -1, so a -1 compared against these constants
	 * matches both names.
	 */
	public static final int UNINITIALIZED = -1;
	public static final int TYPE_INVALID = -1;
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_BCD = 2;
	public static final int TYPE_TIME = 3;
	public static final int TYPE_BYTE = 4;
	@Deprecated
	public static final int TYPE_ITAB = 5;
	/**
	 * The type codes are not contiguous: 0 to 10 are used, with 5 deprecated, and then 17, 23, 24,
	 * 29, 30, 40, 98 and 99. Compare against the named constants rather than treating a code as an
	 * array index or a range.
	 */
	public static final int TYPE_NUM = 6;
	public static final int TYPE_FLOAT = 7;
	public static final int TYPE_INT = 8;
	public static final int TYPE_INT2 = 9;
	public static final int TYPE_INT1 = 10;
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_DECF16 = 23;
	public static final int TYPE_DECF34 = 24;
	public static final int TYPE_STRING = 29;
	public static final int TYPE_XSTRING = 30;
	public static final int TYPE_INT8 = 40;
	public static final int TYPE_EXCEPTION = 98;
	public static final int TYPE_TABLE = 99;
	
	String getDescription(String fieldName) throws IDocFieldNotFoundException;
	String getDescription(int index);
	int getLength(String fieldName) throws IDocFieldNotFoundException;
	int getLength(int index);
	String getName();
	String getName(int index);
	int getNumFields();
	int getOffset(String name) throws IDocFieldNotFoundException;
	int getOffset(int index);
	int getRecordLength();
	int getType(String name) throws IDocFieldNotFoundException;
	int getType(int index);
	String getTypeAsString(String name) throws IDocFieldNotFoundException;
	String getTypeAsString(int index);
	int indexOf(String name) throws IDocFieldNotFoundException;
	boolean hasField(String name);
	int getInternalLength(String fieldName) throws IDocFieldNotFoundException;
	int getInternalLength(int index);
	int getOutputLength(String fieldName) throws IDocFieldNotFoundException;
	int getOutputLength(int index);
	IDocDatatype getDatatype(String name) throws IDocFieldNotFoundException;
	IDocDatatype getDatatype(int index);
	String getDataTypeName(String name) throws IDocFieldNotFoundException;
	String getDataTypeName(int index);
	String getDataElementName(String name) throws IDocFieldNotFoundException;
	String getDataElementName(int index);
	String getDomainName(String name) throws IDocFieldNotFoundException;
	String getDomainName(int index);
	String getCheckTableName(String name) throws IDocFieldNotFoundException;
	String getCheckTableName(int index);
	boolean isISOCode(String name) throws IDocFieldNotFoundException;
	boolean isISOCode(int index);
	String getValueDescription(String name, String value) throws IDocFieldNotFoundException;;
	String getValueDescription(int index, String value);
	String[] getValueDescriptions(String name) throws IDocFieldNotFoundException;;
	String[] getValueDescriptions(int index);
	String[] getValues(String name) throws IDocFieldNotFoundException;;
	String[] getValues(int index);
	String[][] getValueRanges(String name) throws IDocFieldNotFoundException;;
	String[][] getValueRanges(int index);
	boolean isLocked();
	/**
	 * isValidValue comes with and without an isCaseSensitive flag; the two-argument forms leave
	 * the case rule to the implementation.
	 */
	boolean isValidValue(String name, String value) throws IDocFieldNotFoundException;;
	boolean isValidValue(int index, String value);
	boolean isValidValue(String name, String value, boolean isCaseSensitive) throws IDocFieldNotFoundException;;
	boolean isValidValue(int index, String value, boolean isCaseSensitive);
	/**
	 * The candidate value is passed as a String here, as it is for isValidValue and
	 * getValueDescription, so a non-text value must be turned into a String before it can be
	 * checked.
	 */
	boolean isValueMatchingDatatype(String name, String value) throws IDocFieldNotFoundException;;
	boolean isValueMatchingDatatype(int index, String value);
	void lock();
}
