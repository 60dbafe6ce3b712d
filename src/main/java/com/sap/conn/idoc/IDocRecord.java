/*
 * Describes a record of named, indexed fields that can be read as many Java types, written from
 * many Java types, and checked on request. Each value getter and each setter comes in a name form
 * and an index form. Only the name forms declare IDocFieldNotFoundException, so a caller that
 * works with indexes taken from getRecordMetaData() has no such case to handle. Datatype checking
 * and value checking are two independent switches, each with enable, disable and query calls.
 * checkFieldValue and checkFieldValues run value checks explicitly.
 */
package com.sap.conn.idoc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public interface IDocRecord extends Serializable
{
	void disableFieldDatatypeChecking();
	void disableFieldValueChecking();
	void enableFieldDatatypeChecking();
	void enableFieldValueChecking();
	BigDecimal getBigDecimal(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	BigDecimal getBigDecimal(int fieldIndex) throws IDocConversionException;
	BigInteger getBigInteger(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	BigInteger getBigInteger(int fieldIndex) throws IDocConversionException;
	byte[] getByteArray(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	byte[] getByteArray(int fieldIndex) throws IDocConversionException;
	char getChar(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	char getChar(int fieldIndex) throws IDocConversionException;
	Date getDate(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	Date getDate(int fieldIndex) throws IDocConversionException;
	double getDouble(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	double getDouble(int fieldIndex) throws IDocConversionException;
	int getInt(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	int getInt(int fieldIndex) throws IDocConversionException;
	long getLong(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	long getLong(int fieldIndex) throws IDocConversionException;
	String getName(int fieldIndex);
	int getNumFields();
	short getShort(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	short getShort(int fieldIndex) throws IDocConversionException;
	/**
	 * Unlike the other getters, neither getString form declares IDocConversionException, so
	 * reading any field as text carries no checked conversion failure.
	 */
	String getString(String fieldName) throws IDocFieldNotFoundException;
	String getString(int fieldIndex);
	/**
	 * getDate and getTime both return java.util.Date, so the caller picks the method by the field,
	 * not by the result type.
	 */
	Date getTime(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	Date getTime(int fieldIndex) throws IDocConversionException;
	Object getValue(String fieldName) throws IDocFieldNotFoundException, IDocConversionException;
	Object getValue(int fieldIndex) throws IDocConversionException;
	boolean isFieldDatatypeCheckingEnabled();
	boolean isFieldValueCheckingEnabled();
	/**
	 * No setter takes BigDecimal, BigInteger, Date, boolean or float. A float argument widens to
	 * the double overload and a byte widens to short, while boolean, BigDecimal, BigInteger and
	 * Date values resolve to the Object overload.
	 */
	void setValue(String fieldName, byte[] value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, byte[] value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, char value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, char value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, double value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, double value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, int value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, int value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, long value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, long value) throws IDocConversionException, IDocSyntaxException;
	/**
	 * A null literal as the value does not compile, because the byte[], String and Object
	 * overloads all accept it and neither byte[] nor String is more specific than the other; cast
	 * the null to choose one.
	 */
	void setValue(String fieldName, Object value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, Object value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, short value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, short value) throws IDocConversionException, IDocSyntaxException;
	void setValue(String fieldName, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
	void setValue(int fieldIndex, String value) throws IDocConversionException, IDocSyntaxException;
	/**
	 * Both checks declare IDocSyntaxException, the same checked exception that every setter
	 * declares.
	 */
	void checkFieldValue(int fieldIndex) throws IDocSyntaxException;
	void checkFieldValues() throws IDocSyntaxException;
	IDocRecordMetaData getRecordMetaData();
	/**
	 * The buffer argument and the AtomicInteger are both mutable, so the call can hand results
	 * back through them as well as through the returned two-dimensional array.
	 */
	String[][] toFieldNameStringValueArray(String[][] fieldNameStringValueBuffer, boolean withoutEmptyFields, AtomicInteger numFieldValues);
}
