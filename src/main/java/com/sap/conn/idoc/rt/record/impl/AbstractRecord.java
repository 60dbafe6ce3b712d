package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.record.MetaDataBase;
import com.sap.conn.idoc.rt.record.RecordMetaData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base implementation of a record that keeps all field values as text in one char buffer. Field i
 * occupies the buffer positions getJavaBufferOffset(i) .. +getJavaBufferLength(i) of the record's
 * metadata, so the buffer has the layout of a non-Unicode table row and can be copied to and from
 * such rows as it is. Values are stored left-aligned and padded with blanks.
 */
public abstract class AbstractRecord implements IDocRecord, Cloneable {

    static final long serialVersionUID = 3100L;

    /**
     * The record's metadata. It gives names, types and the buffer layout of the fields.
     */
    protected DefaultRecordMetaData metaData;

    /**
     * The raw buffer, one char per non-Unicode byte of the record. Character fields start blank.
     */
    protected char[] data;

    /**
     * The record type is accepted for subclasses that distinguish record kinds; nothing reads it
     * back, so it is not kept.
     */
    protected AbstractRecord(int type, DefaultRecordMetaData metaData) {
        super();
        this.metaData = metaData;

        // The buffer ends where the last field ends, or at the record length if that is larger.
        // A record without fields, such as the root segment's, gets a buffer of length 0.
        int length = metaData.getRecordLength();
        for (int i = metaData.getFieldCount() - 1; i >= 0; --i) {
            length = Math.max(length, metaData.getJavaBufferOffset(i) + metaData.getJavaBufferLength(i));
        }
        this.data = new char[length];
        Arrays.fill(this.data, ' ');
    }

    /**
     * Returns the live buffer, not a copy. Writes to it change the field values.
     */
    protected char[] getRawBuffer() {
        return this.data;
    }

    protected int getRawBufferLength() {
        return this.data.length;
    }

    protected RecordMetaData getBaseMetaData() {
        return this.metaData;
    }

    /**
     * Throws IDocFieldNotFoundException for an unknown name.
     */
    protected int indexOf(String name) throws IDocFieldNotFoundException {
        return this.metaData.indexOf(name);
    }

    /**
     * A field counts as initialized when it holds anything but blanks. This also covers content
     * written straight into the raw buffer.
     */
    protected boolean isInitialized(int index) {
        int offset = this.offset(index);
        for (int i = offset + this.metaData.getJavaBufferLength(index) - 1; i >= offset; --i) {
            if (this.data[i] != ' ' && this.data[i] != '\0') {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies all field content of source, which must have the same layout, into this record. No
     * check is run.
     */
    public void copyContent(AbstractRecord source) {
        System.arraycopy(source.data, 0, this.data, 0, Math.min(source.data.length, this.data.length));
    }

    /**
     * The copy has its own buffer and shares the metadata.
     */
    @Override
    public Object clone() {
        try {
            AbstractRecord cloned = (AbstractRecord) super.clone();
            cloned.data = this.data.clone();
            return cloned;
        } catch (CloneNotSupportedException cnse) {
            // Cannot happen: this class implements Cloneable.
            throw new IDocRuntimeException(cnse);
        }
    }

    /**
     * Index check on the field count, the same bounds as AbstractMetaData.checkIndex.
     */
    private int offset(int index) {
        if (index < 0 || index >= this.metaData.getFieldCount()) {
            throw new IndexOutOfBoundsException(new StringBuilder(100).append("Index [").append(index).append("] is out of bounds in record '").append(this.metaData.getName()).append("' which contains ").append(this.metaData.getFieldCount()).append(" fields").toString());
        }
        return this.metaData.getJavaBufferOffset(index);
    }

    // ///////////////////
    // Getters
    // ///////////////////

    /**
     * Returns the field text without trailing blanks; never null, "" for an empty field.
     */
    @Override
    public String getString(int index) {
        int offset = this.offset(index);
        int end = offset + this.metaData.getJavaBufferLength(index);
        while (end > offset && (this.data[end - 1] == ' ' || this.data[end - 1] == '\0')) {
            --end;
        }
        return new String(this.data, offset, end - offset);
    }

    @Override
    public String getString(String name) throws IDocFieldNotFoundException {
        return this.getString(this.indexOf(name));
    }

    @Override
    public Object getValue(String name) throws IDocFieldNotFoundException, IDocConversionException {
        // Goes through getValue(int), so a subclass' datatype mapping applies.
        return this.getValue(this.indexOf(name));
    }

    /**
     * The first character of the field, a blank for an empty field.
     */
    @Override
    public char getChar(int index) throws IDocConversionException {
        String value = this.getString(index);
        return value.length() == 0 ? ' ' : value.charAt(0);
    }

    @Override
    public char getChar(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getChar(this.indexOf(name));
    }

    /**
     * Parses a date stored as yyyyMMdd. An empty field or 00000000 gives null.
     */
    @Override
    public Date getDate(int index) throws IDocConversionException {
        return this.parseDate(index, "yyyyMMdd", "00000000");
    }

    @Override
    public Date getDate(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getDate(this.indexOf(name));
    }

    /**
     * Parses a time stored as HHmmss. An empty field gives null.
     */
    @Override
    public Date getTime(int index) throws IDocConversionException {
        return this.parseDate(index, "HHmmss", null);
    }

    @Override
    public Date getTime(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getTime(this.indexOf(name));
    }

    private Date parseDate(int index, String pattern, String initialValue) throws IDocConversionException {
        String value = this.getString(index).trim();
        if (value.length() == 0 || value.equals(initialValue)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(value, pos);
        if (date == null || pos.getIndex() != value.length()) {
            throw this.conversionException(index, value, pattern, null);
        }
        return date;
    }

    /**
     * Numeric getters: an empty field gives 0 (or null for the object types). A trailing sign, as
     * in "12-", is accepted.
     */
    @Override
    public int getInt(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "int", nfe);
        }
    }

    @Override
    public int getInt(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getInt(this.indexOf(name));
    }

    @Override
    public long getLong(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? 0L : Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "long", nfe);
        }
    }

    @Override
    public long getLong(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getLong(this.indexOf(name));
    }

    @Override
    public short getShort(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? 0 : Short.parseShort(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "short", nfe);
        }
    }

    @Override
    public short getShort(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getShort(this.indexOf(name));
    }

    @Override
    public double getDouble(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? 0.0d : Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "double", nfe);
        }
    }

    @Override
    public double getDouble(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getDouble(this.indexOf(name));
    }

    @Override
    public BigInteger getBigInteger(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? null : new BigInteger(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "BigInteger", nfe);
        }
    }

    @Override
    public BigInteger getBigInteger(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getBigInteger(this.indexOf(name));
    }

    @Override
    public BigDecimal getBigDecimal(int index) throws IDocConversionException {
        String value = this.numberText(index);
        try {
            return value.length() == 0 ? null : new BigDecimal(value);
        } catch (NumberFormatException nfe) {
            throw this.conversionException(index, value, "BigDecimal", nfe);
        }
    }

    @Override
    public BigDecimal getBigDecimal(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getBigDecimal(this.indexOf(name));
    }

    /**
     * Binary field content is held as hexadecimal text, two characters per byte. An empty field
     * gives null.
     */
    @Override
    public byte[] getByteArray(int index) throws IDocConversionException {
        String value = this.getString(index).trim();
        if (value.length() == 0) {
            return null;
        }
        if ((value.length() & 1) != 0) {
            throw this.conversionException(index, value, "byte[]", null);
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            int high = Character.digit(value.charAt(2 * i), 16);
            int low = Character.digit(value.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw this.conversionException(index, value, "byte[]", null);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    @Override
    public byte[] getByteArray(String name) throws IDocFieldNotFoundException, IDocConversionException {
        return this.getByteArray(this.indexOf(name));
    }

    /**
     * The trimmed field text with a trailing sign moved to the front: "12-" gives "-12".
     */
    private String numberText(int index) {
        String value = this.getString(index).trim();
        int last = value.length() - 1;
        if (last > 0 && (value.charAt(last) == '-' || value.charAt(last) == '+')) {
            value = value.charAt(last) + value.substring(0, last).trim();
        }
        return value;
    }

    private IDocConversionException conversionException(int index, String value, String target, Throwable cause) {
        String fieldName = this.metaData.getName(index);
        return new IDocConversionException(this, fieldName, new StringBuilder(100).append("Value \"").append(value).append("\" of field \"").append(fieldName).append("\" cannot be converted to ").append(target).append('.').toString(), cause);
    }

    // ///////////////////
    // Setters
    // ///////////////////

    /**
     * Writes the value left-aligned and pads the field with blanks; null clears the field. A value
     * longer than the field, trailing blanks not counted, throws IDocSyntaxException and leaves
     * the field unchanged.
     */
    @Override
    public void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, value);
    }

    /**
     * The other setters convert to text and store through here rather than through
     * setValue(int, String), so a subclass' checks in its setValue overrides run once.
     */
    private void store(int index, String value) throws IDocSyntaxException {
        int offset = this.offset(index);
        int length = this.metaData.getJavaBufferLength(index);
        int valueLength = 0;
        if (value != null) {
            valueLength = value.length();
            while (valueLength > length && value.charAt(valueLength - 1) == ' ') {
                --valueLength;
            }
            if (valueLength > length) {
                String fieldName = this.metaData.getName(index);
                throw new IDocSyntaxException(this, fieldName, new StringBuilder(120).append("Value \"").append(value).append("\" is too long for field \"").append(fieldName).append("\" with length ").append(length).append('.').toString());
            }
            value.getChars(0, valueLength, this.data, offset);
        }
        Arrays.fill(this.data, offset + valueLength, offset + length, ' ');
    }

    /**
     * Stored as hexadecimal text, two upper-case characters per byte.
     */
    @Override
    public void setValue(int index, byte[] value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, hex(value));
    }

    private static String hex(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length * 2);
        for (int i = 0; i < value.length; ++i) {
            sb.append(Character.toUpperCase(Character.forDigit((value[i] >> 4) & 0x0f, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(value[i] & 0x0f, 16)));
        }
        return sb.toString();
    }

    @Override
    public void setValue(int index, char value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, String.valueOf(value));
    }

    /**
     * Written in plain notation without exponent, e.g. 1.5E3 as "1500.0".
     */
    @Override
    public void setValue(int index, double value) throws IDocConversionException, IDocSyntaxException {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            String fieldName = this.metaData.getName(index);
            throw new IDocConversionException(this, fieldName, "Value " + value + " of field \"" + fieldName + "\" cannot be stored.");
        }
        this.store(index, BigDecimal.valueOf(value).toPlainString());
    }

    @Override
    public void setValue(int index, int value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, String.valueOf(value));
    }

    @Override
    public void setValue(int index, long value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, String.valueOf(value));
    }

    @Override
    public void setValue(int index, short value) throws IDocConversionException, IDocSyntaxException {
        this.store(index, String.valueOf(value));
    }

    /**
     * A Date is written as HHmmss into TIME fields and into other fields of 6 characters or less,
     * otherwise as yyyyMMdd. byte[] is written as hexadecimal text, BigDecimal is written in plain
     * notation, null clears the field and any other object is written as its toString().
     */
    @Override
    public void setValue(int index, Object value) throws IDocConversionException, IDocSyntaxException {
        String text;
        if (value == null || value instanceof String) {
            text = (String) value;
        } else if (value instanceof Date) {
            boolean isTime = this.metaData.getType(index) == MetaDataBase.TYPE_TIME
                || (this.metaData.getType(index) != MetaDataBase.TYPE_DATE && this.metaData.getJavaBufferLength(index) < 8);
            text = new SimpleDateFormat(isTime ? "HHmmss" : "yyyyMMdd").format((Date) value);
        } else if (value instanceof byte[]) {
            text = hex((byte[]) value);
        } else if (value instanceof BigDecimal) {
            text = ((BigDecimal) value).toPlainString();
        } else {
            text = value.toString();
        }
        this.store(index, text);
    }

    /**
     * Returns row 0 with the field names and row 1 with the values (as getString). With
     * withoutEmptyFields set, fields with an empty value are left out. The rows of the passed
     * array are used when they exist and grown when too short; size, if passed, receives the
     * number of entries, and a null terminator follows them when a slot is left.
     */
    @Override
    public String[][] toFieldNameStringValueArray(String[][] namesAndValues, boolean withoutEmptyFields, AtomicInteger size) {
        int numFields = this.metaData.getFieldCount();
        if (namesAndValues == null || namesAndValues.length < 2) {
            namesAndValues = new String[2][numFields];
        }
        for (int r = 0; r < 2; ++r) {
            if (namesAndValues[r] == null) {
                namesAndValues[r] = new String[numFields];
            }
        }

        int pos = 0;
        for (int i = 0; i < numFields; ++i) {
            String value = this.getString(i);
            if (withoutEmptyFields && value.length() == 0) {
                continue;
            }
            for (int r = 0; r < 2; ++r) {
                if (pos >= namesAndValues[r].length) {
                    String[] row = new String[numFields];
                    System.arraycopy(namesAndValues[r], 0, row, 0, pos);
                    namesAndValues[r] = row;
                }
            }
            namesAndValues[0][pos] = this.metaData.getName(i);
            namesAndValues[1][pos] = value;
            ++pos;
        }

        for (int r = 0; r < 2; ++r) {
            if (pos < namesAndValues[r].length) {
                namesAndValues[r][pos] = null;
            }
        }
        if (size != null) {
            size.set(pos);
        }
        return namesAndValues;
    }

    /**
     * One line per field: name = value.
     */
    @Override
    public String toString() {
        int numFields = this.metaData.getFieldCount();
        StringBuilder sb = new StringBuilder(numFields * 30);
        for (int i = 0; i < numFields; ++i) {
            if (i > 0) {
                sb.append(DefaultIDocRuntime.CRLF);
            }
            sb.append(this.metaData.getName(i)).append(" = ").append(this.getString(i));
        }
        return sb.toString();
    }
}
