package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.record.impl.AbstractRecord;

/**
 * The BasicIDocRecord class implements the IDocRecord interface in a basic manner.
 * If this implementation does not fit your needs (for example  because it does 
 * know nothing about segment structures, although this would provide the most comfortable interface for IDoc programmer), then you must provide your own 
 * implementation. To do so: write a simple class that implements 
 * the IDocRecord interface. In this implementation 
 * you can use the com.sap.conn.idoc.rt.record.impl.AbstractRecord 
 * class as a basic framework if you like.
 */
public class BasicIDocRecord
    extends
      AbstractRecord
    implements
      IDocRecord
{
    private static final long  serialVersionUID    = 3011L;
    /**
     * Indicates whether datatype checking is turned on forcing all new field 
     * values to match the IDoc metadata datatype. The default IDoc runtime 
     * generally enables datatype checking.
     */
    protected boolean          m_checkFieldDatatypesOnSet = true;
    /**
     * Indicates whether value checking is turned on forcing all new field 
     * values to match the IDoc metadata valid value settings.
     */
    protected boolean          m_checkFieldValuesOnSet    = false;
    // //////////////////////
    // Protected attributes.
    // //////////////////////
    /**
     * Record metadata.
     */
    protected DefaultIDocRecordMetaData recordMetaData            = null;

    public BasicIDocRecord(
        int type,
        IDocRecordMetaData recordMetaData)
    {
        // Metadata that is not a DefaultIDocRecordMetaData fails here with ClassCastException.
        super(type,(DefaultIDocRecordMetaData)recordMetaData);
        this.recordMetaData = (DefaultIDocRecordMetaData)recordMetaData;
    }

    public BasicIDocRecord(
        IDocRecordMetaData recordMetaData)
    {
        // Record type defaults to 1.
        this(1,recordMetaData);
    }

    /**
     * Checks whether the data type of the value of a field matches the data type 
     * defined in the metadata. If the data types do not match, an 
     * IDocConversionException is thrown.
     *
     * @param index Index of field
     *
     * @throws IDocConversionException Value is incompatibel with field
     */
    public void checkFieldMatchingDatatype(
        int index)
        throws IDocConversionException
    {
        // Bounds are checked before any metadata access. For example, index 5 on a record with 5
        // fields fails with "index >= getNumFields() [5>=5]".
        if (index < 0)
        {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        int fieldCount = metaData.getFieldCount();
        if (index >= fieldCount)
        {
            throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">="
                + fieldCount + ']');
        }

        // Unset fields are skipped, so this never throws for a field that has no value.
        if (isInitialized(index))
        {
            // The value is checked in its string form against the field's metadata datatype.
            if (!recordMetaData.isValueMatchingDatatype(index,getString(index)))
            {
                throw new IDocConversionException(this,getName(index),"Value \""
                    + getString(index) + "\" of segment field \"" + getName(index)
                    + "\" cannot be converted to datatype "
                    + recordMetaData.getDatatype(index) + '.');
            }
        }
    }

    /**
     * Checks whether the value of a field has a valid format. If this method
     * is not overwritten by subclasses, only the data type (and mandatory
     * setting) is checked. If the value has an invalid format or if a 
     * mandatory value is not initialized, an IDocSyntaxException is thrown.
     * (The same checks are made when an IDoc is serialized.)
     * This method is useful, if one wants to test whether a value is valid.
     *
     * @param index Index of field
     *
     * @throws IDocSyntaxException Invalid value
     */
    @Override
	public void checkFieldValue(
        int index)
        throws IDocSyntaxException
    {
        // Delegates with datatype checking on.
        this.checkFieldValue(index,true);
    }

    /**
     * Checks whether the value of a field has a valid format. If this method
     * is not overwritten by subclasses, only the data type (and mandatory
     * setting) is checked. If the value has an invalid format or if a 
     * mandatory value is not initialized, an IDocSyntaxException is thrown.
     * (The same checks are made when an IDoc is serialized.)
     * This method is useful, if one wants to test whether a value is valid.
     *
     * @param index         Index of field
     * @param checkDatatype Indicates if the datatype should be checked
     *
     * @throws IDocSyntaxException Invalid value
     */
    public void checkFieldValue(
        int index,
        boolean checkDatatype)
        throws IDocSyntaxException
    {
        if (index < 0)
        {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        int fieldCount = metaData.getFieldCount();
        if (index >= fieldCount)
        {
            throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">="
                + fieldCount + ']');
        }

        // Only initialized fields are validated here, so an unset field passes.
        if (isInitialized(index))
        {
            // With checkDatatype false, the metadata validation skips the datatype part and
            // applies only the remaining value rules.
            if (!recordMetaData.isValidValue(index,getString(index),checkDatatype))
            {

                throw new IDocSyntaxException(this,getName(index),"Invalid value \""
                    + getString(index) + "\" for segment field \"" + getName(index)
                    + "\".");
            }
        }
    }

    /**
     * Checks whether the values of all fields have a valid format. If this method
     * is not overwritten by subclasses, only the data type (and mandatory
     * setting) is checked. If a value has an invalid format or if a 
     * mandatory value is not initialized, an IDocSyntaxException is thrown.
     * (The same checks are made when an IDoc is serialized.)
     * This method is useful, if one wants to test whether the fields of the
     * entire record have valid values.
     *
     * @throws IDocSyntaxException Invalid value
     */
    @Override
	public void checkFieldValues()
        throws IDocSyntaxException
    {
        this.checkFieldValues(true);
    }

    /**
     * Checks whether the values of all fields have a valid format. If this method
     * is not overwritten by subclasses, only the data type (and mandatory
     * setting) is checked. If a value has an invalid format or if a 
     * mandatory value is not initialized, an IDocSyntaxException is thrown.
     * (The same checks are made when an IDoc is serialized.)
     * This method is useful, if one wants to test whether the fields of the
     * entire record have valid values.
     *
     * @param checkDatatype Indicates if the datatype should be checked
     *
     * @throws IDocSyntaxException Invalid value
     */
    public void checkFieldValues(
        boolean checkDatatype)
        throws IDocSyntaxException
    {
        // Stops at the first invalid field, and the exception names only that field. An empty
        // record (0 fields) always passes.
        int numFields = metaData.getFieldCount();
        for (int i=0; i<numFields; ++i)
        {
            if (isInitialized(i))
            {
                if (!recordMetaData.isValidValue(i,getString(i),checkDatatype))
                {

                    throw new IDocSyntaxException(this,getName(i),"Invalid value \""
                        + getString(i) + "\" for segment field \"" + getName(i) + "\".");
                }
            }
        }
    }

    @Override
	public Object clone()
    {

        return super.clone();
    }

    /**
     * Disables datatype checking for new field values. By default a field 
     * datatype is checked. By disabling datatype checking one can 
     * avoid IDocConversionExceptions from being thrown when running under 
     * high performance. Instead of IDocConversionExceptions from "setter" methods, 
     * the later serialization of the segment may fail in unpredictable ways as 
     * a result of invalid field values. <br/>
     * <b>Caution:</b>
     * If possible, only new field values should be checked, see the
     * {@link #enableFieldDatatypeChecking()} method.
     */
    public void disableFieldDatatypeChecking()
    {
        // Affects only later setValue calls. Values already stored are not rechecked.
        m_checkFieldDatatypesOnSet = false;
    }

    /**
     * Disables (syntax) value checking for new field values. By default a field 
     * value is (syntactically) not checked. By enabling and disabling value checking 
     * one can avoid IDocSyntaxExceptions, when initializing the file with 
     * syntactically incorrect values. Instead, the later serialization of the 
     * segment may fail as a result of invalid field values. <br/>
     * <b>Caution:</b>
     * If possible, only new field values should be checked. If value checking 
     * is enabled before initializing a large number of fields, it may degrade 
     * performance in an unacceptable manner.
     */
    public void disableFieldValueChecking()
    {
        // Like the datatype flag, this only governs later setValue calls.
        m_checkFieldValuesOnSet = false;
    }

    /**
     * Enables datatype checking for new field values. By enabling and disabling
     * datatype checking one can avoid IDocConversionExceptions when initializing 
     * the file with incorrect values. Instead, the later serialization of 
     * segment may fail as a result of invalid field values. <br/>
     * <b>Caution:</b>
     * If possible enable 
     * the value checking for new field values. If value checking 
     * is enabled before initializing a large number of fields, it may degrade the 
     * performance.
     */
    public void enableFieldDatatypeChecking()
    {
        m_checkFieldDatatypesOnSet = true;
    }

    /**
     * Enables field value checking for new field values. By default a field 
     * value is not (syntactically) checked. By enabling and disabling value checking 
     * one can avoid IDocSyntaxExceptions when initializing the file 
     * with syntactically incorrect values. Instead, the later serialization of 
     * segment may fail as a result of invalid field values. <br/>
     * <b>Caution:</b>
     * If possible enable 
     * the value checking for new field values. If value checking 
     * is enabled before initializing a large number of fields, it may degrade the 
     * performance.    
     */
    public void enableFieldValueChecking()
    {
        m_checkFieldValuesOnSet = true;
    }

    /**
     * Gets the metadata information of a field.
     *
     * @param index Index of field
     *
     * @return Metadata information
     */
    public DefaultIDocFieldMetaData getFieldMetaData(
        int index)
    {
        // TODO: check index
        return (DefaultIDocFieldMetaData)metaData.getExtendedFieldMetaData(index);
    }

    /**
     * Gets the metadata information of a field.
     *
     * @param name Field name
     *
     * @return Metadata information
     *
     * @throws IDocFieldNotFoundException Field not found
     */
    public DefaultIDocFieldMetaData getFieldMetaData(
        String name)
        throws IDocFieldNotFoundException
    {
        // Lookup by name. An unknown name is reported as IDocFieldNotFoundException.
        return (DefaultIDocFieldMetaData)metaData.getExtendedFieldMetaData(name);
    }

    /**
     * Gets the record length.
     *
     * @return The segment length as the sum of the length all fields
     */
    public int getLength()
    {
        // !!! Field length != serialized field value length !!!
        // Here, the total record length is required
        return recordMetaData.getRecordLength();
    }

    /**
     * Gets the field name.
     *
     * @param index Index of field
     *
     * @return Field name
     */
    public String getName(
        int index)
    {
        // Same bounds rule as checkFieldMatchingDatatype. Valid indexes run from 0 to
        // getNumFields() - 1.
        if (index < 0)
        {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        int num_fields = metaData.getFieldCount();
        if (index >= num_fields)
        {
            throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">="
                + num_fields + ']');
        }

        return metaData.getName(index);
    }

    /**
     * Gets number of fields.
     *
     * @return Number of fields
     */
    public int getNumFields()
    {
        return metaData.getFieldCount();
    }

    /**
     * Gets the datatype-specific value of a field. If the datatype of the field 
     * is known, the value is converted into the matching Object subclass; 
     * otherwise the String value of the field is returned.
     *
     * @param index Field index
     *
     * @return Value as an Object subclass or String representation of the field
     *
     * @throws IDocConversionException Field value cannot be converted to Object 
     *                                 subclass
     */
    public Object getValue(
        int index)
        throws IDocConversionException
    {
        if (index < 0)
        {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        int num_fields = metaData.getFieldCount();
        if (index >= num_fields)
        {
            throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">="
                + num_fields + ']');
        }

        // Maps the field datatype to a Java type. STRING and NUMERIC both come back as String,
        // without numeric conversion.
        DefaultIDocFieldMetaData fieldMetaData = getFieldMetaData(index);
        if (fieldMetaData != null)
        {
            IDocDatatype fieldDatatype = fieldMetaData.getDatatype();
            // A missing field metadata or datatype falls through to the String value below.
            if (fieldDatatype != null)
            {
	            if (fieldDatatype == IDocDatatype.STRING)
	            {
	                return getString(index);
	            }
	            else if (fieldDatatype == IDocDatatype.NUMERIC)
	            {
	                return getString(index);
	            }
	            else if (fieldDatatype == IDocDatatype.INTEGER)
	            {
	                return getBigInteger(index);
	            }
	            else if (fieldDatatype == IDocDatatype.DECIMAL)
	            {
	                return getBigDecimal(index);
	            }
	            else if (fieldDatatype == IDocDatatype.DATE)
	            {
	                return getDate(index);
	            }
	            else if (fieldDatatype == IDocDatatype.TIME)
	            {
	                return getTime(index);
	            }
	            else if (fieldDatatype == IDocDatatype.BINARY)
	            {
	                return getByteArray(index);
	            }
            }
        }

        // Also reached for datatypes not listed above.
        return getString(index);
    }

    /**
     * Gets the record metadata.
     *
     * @return The record metadata
     */
    public IDocRecordMetaData getRecordMetaData()
    {
        // metaData was stored from a DefaultIDocRecordMetaData in the constructor, so this cast
        // holds.
        return (IDocRecordMetaData)metaData;
    }

    /**
     * Check if datatype checking is enabled
     *
     * @return true if datatype checking is enabled otherwise false
     */
    public boolean isFieldDatatypeCheckingEnabled()
    {
        return m_checkFieldDatatypesOnSet;
    }

    /**
     * Check if field value checking is enabled
     *
     * @return true if value checking is enabled otherwise false
     */
    public boolean isFieldValueCheckingEnabled()
    {
        return m_checkFieldValuesOnSet;
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        byte[] value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        // The value is stored before it is checked. If a check throws, the new value stays in the
        // record.
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            // Throws IDocConversionException, identifying the field by name, when the stored
            // string does not fit the datatype.
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            // Passes false so the datatype is not checked a second time. Datatype checking on set
            // is governed only by m_checkFieldDatatypesOnSet.
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        char value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        // Same store-then-check order as the byte[] overload, so a failing check leaves the value
        // set.
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        double value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        int value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        long value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        Object value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        short value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param index Field index
     * @param value Value
     *
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     */
    @Override
	public void setValue(
        int index,
        String value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        super.setValue(index,value);
        if (m_checkFieldDatatypesOnSet)
        {
            checkFieldMatchingDatatype(index);
        }
        if (m_checkFieldValuesOnSet)
        {
            this.checkFieldValue(index,false);
        }
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        byte[] value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        // Name overloads resolve the index and go through the index overloads, so the same on-set
        // checks apply.
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        char value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        double value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        int value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        long value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        Object value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        short value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value.
     *
     * @param name  Field name
     * @param value Raw value
     *
     * @throws IDocFieldNotFoundException Field not found
     * @throws IDocConversionException Conversion error
     * @throws IDocSyntaxException Syntax error
     *
     */
    @Override
	public void setValue(
        String name,
        String value)
        throws IDocFieldNotFoundException,
            IDocConversionException,
            IDocSyntaxException
    {
        this.setValue(indexOf(name),value);
    }

    /**
     * Sets the field value without a check of the content.
     *
     * @param index  Field index
     * @param value  Field value
     * @throws IDocConversionException
     * @throws IDocSyntaxException
     */
    void setValueWithoutCheck(
        int index,
        String value)
        throws IDocConversionException,
            IDocSyntaxException
    {
        // Skips both on-set checks regardless of the flags. It is package-private, so only callers
        // in this package can use it.
        super.setValue(index,value);
    }
}
