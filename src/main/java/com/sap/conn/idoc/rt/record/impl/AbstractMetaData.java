/*
 * Stores field metadata for a record as parallel arrays indexed by field position. add fills them
 * one field at a time and copy fills them in bulk; the MetaDataBase getters read them back by
 * index or by name. For each field, add derives the non-Unicode and Unicode byte lengths, the
 * length and offset in the record data buffer, and a running oindex for string, object, box,
 * structure and table fields. numFields marks how many leading slots are in use, and only
 * ensureCapacity grows the arrays. lock() caches the hash code, builds the name-to-index map that
 * every by-name lookup reads, locks nested metadata and then blocks further add, copy and
 * ensureCapacity calls.
 */
package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.MetaDataBase;
import com.sap.conn.idoc.rt.record.RecordMetaData;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base implementation of the {@link MetaDataBase} interface.
 */
public abstract class AbstractMetaData implements MetaDataBase {

    /**
     * Serialization version identifier; the class is Serializable through MetaDataBase.
     */
    static final long serialVersionUID = 3100L;

    /**
     * Field names, one per slot; only the first numFields entries are in use, and the array length
     * is the current capacity.
     */
    protected String[] name;

    /**
     * Per field, the record type name as a String, a RecordMetaData, or null; add stores an empty
     * String as null.
     */
    protected Serializable[] tabMeta;

    /**
     * length[0] holds each field's non-Unicode byte length and length[1] its Unicode byte length;
     * add overrides both for fixed-size types.
     */
    protected int[][] length;  /* Byte lengths: UC and non-UC */

    /**
     * add sets each offset to the previous field's offset plus that field's blength, so the first
     * field sits at 0.
     */
    protected int[] boffset;    /* offset in IDocRecord data buffer */

    /**
     * For fixed-width binary types, add stores half the byte length (an INT of 4 bytes gets 2);
     * string, object, box, structure and table fields take no buffer space.
     */
    protected int[] blength;    /* length in IDocRecord data buffer */

    /**
     * Type codes are narrowed to byte, which every TYPE_ constant fits; add records box types as
     * TYPE_STRUCTURE.
     */
    protected byte[] type;

    /**
     * add writes this only for BCD fields (the caller's value) and FLOAT fields (16).
     */
    protected byte[] decimals;

    /**
     * -1 for fields held in the data buffer; otherwise the field's position in the sequence
     * counted by numOdata.
     */
    protected int[] oindex;

    /**
     * Stays the shared empty array until add receives a first non-null description; a zero length
     * means getDescription returns null for every field.
     */
    protected String[] description;

    /**
     * Null until add receives a first extended entry; it is then sized to the capacity at that
     * moment and grown with the other arrays.
     */
    protected ExtendedFieldMetaData[] extendedFieldMetaData;

    /**
     * Number of slots in use; also the index the next add writes to.
     */
    protected int numFields;

    /**
     * Count of fields given an oindex (string, xstring, object, box, structure and table fields);
     * the next such field takes this value.
     */
    protected int numOdata;

    /**
     * Not used.
     */
    protected int[] tabLength;

    /**
     * The IDoc metadata name.
     */
    protected String recName;

    /**
     * Returned by getRecordTypeName(); add never sets it, and within this class only copy fills
     * it, from an AbstractMetaData source.
     */
    protected String typeName;

    /**
     * Map from field name to index, built only by rebuildIndices, which runs from lock(); indexOf,
     * hasField and every by-name getter therefore rely on lock() having run.
     */
    protected HashMap<String, Integer> hashOfIndices;

    /**
     * Set last by lock(); once true, add, copy and ensureCapacity throw IllegalStateException.
     */
    private boolean isLocked;

    // computed lazily
    private int hashcode;

    /**
     * Starts with no fields and shared empty arrays, so the first add must replace them through
     * ensureCapacity before writing any slot; only the metadata name comes from the argument.
     */
    protected AbstractMetaData(String name) {
        super();

        this.name = DefaultIDocRuntime.EMPTY_STR_ARRAY;
        this.tabMeta = DefaultIDocRuntime.EMPTY_SER_ARRAY;
        this.length = new int[][]{DefaultIDocRuntime.EMPTY_INT_ARRAY, DefaultIDocRuntime.EMPTY_INT_ARRAY};
        this.boffset = DefaultIDocRuntime.EMPTY_INT_ARRAY;
        this.blength = DefaultIDocRuntime.EMPTY_INT_ARRAY;
        this.type = DefaultIDocRuntime.EMPTY_BYTE_ARRAY;
        this.decimals = DefaultIDocRuntime.EMPTY_BYTE_ARRAY;
        this.oindex = DefaultIDocRuntime.EMPTY_INT_ARRAY;
        this.description = DefaultIDocRuntime.EMPTY_STR_ARRAY;
        this.extendedFieldMetaData = null;
        this.numFields = 0;
        this.numOdata = 0;
        this.tabLength = new int[]{0, 0};
        this.recName = null;
        this.typeName = null;
        this.hashOfIndices = null;
        this.isLocked = false;
        this.hashcode = 0;
        this.recName = name;
    }

    /**
     * Replaces this metadata's content with obj's: the name always, and the field arrays, counts
     * and typeName only when obj is an AbstractMetaData. The hash cache is cleared but the name
     * map is not rebuilt, so lock() still has to run before by-name lookups.
     */
    protected void copy(MetaDataBase obj) {
        if (this.isLocked) {
            throw new IllegalStateException("The AbstractMetaData object '" + this.recName + "' is already locked and cannot be modified anymore");
        }
        // A null source leaves this object unchanged.
        if (obj == null) {
            return;
        }

        this.hashcode = 0;
        // Growing first guarantees the arraycopy calls below have room for the source's numFields
        // entries.
        ensureCapacity(obj.getFieldCount());

        recName = obj.getName();
        if (obj instanceof AbstractMetaData m) {

            this.numFields = m.numFields;
            this.numOdata = m.numOdata;
            this.typeName = m.typeName;

            System.arraycopy(m.name, 0, this.name, 0, this.numFields);
            System.arraycopy(m.tabMeta, 0, this.tabMeta, 0, this.numFields);
            System.arraycopy(m.boffset, 0, this.boffset, 0, this.numFields);
            System.arraycopy(m.length[0], 0, this.length[0], 0, this.numFields);
            System.arraycopy(m.length[1], 0, this.length[1], 0, this.numFields);
            System.arraycopy(m.blength, 0, this.blength, 0, this.numFields);
            System.arraycopy(m.type, 0, this.type, 0, this.numFields);
            System.arraycopy(m.decimals, 0, this.decimals, 0, this.numFields);
            System.arraycopy(m.oindex, 0, this.oindex, 0, this.numFields);

            // Array clone is shallow: the new array shares the source's entries, and its length is
            // the source's capacity rather than this object's.
            if (m.description != null) {
                this.description = m.description.clone();
            }
            if (m.extendedFieldMetaData != null) {
                this.extendedFieldMetaData = m.extendedFieldMetaData.clone();
            }
        }
    }

    /**
     * Appends one field at index numFields. It validates lengths and the nested metadata argument,
     * derives stored lengths, buffer length and oindex from the type, then increments numFields
     * and chains the buffer offset. Capacity grows to exactly numFields + 1, so each add on a full
     * object reallocates every array; an exception thrown before the increment leaves the field
     * uncounted.
     */
    protected void add(String fieldName, int fieldType, int nucByteLength, int ucByteLength, int fieldDecimals, String fieldDesc, Object tabMetaData, ExtendedFieldMetaData extended) {
        if (this.isLocked) {
            throw new IllegalStateException("The AbstractMetaData object '" + this.recName + "' is already locked and cannot be modified anymore");
        }
        // Any change invalidates the lazily cached hash code.
        this.hashcode = 0;

        ensureCapacity(numFields + 1);

        // Only negative values are rejected; zero is accepted, and the fixed-size types below
        // replace the caller's lengths anyway.
        if (ucByteLength < 0 || nucByteLength < 0) {
            throw new IllegalArgumentException(new StringBuilder(90).append("Negative field length values are not allowed [nucByteLength=").append(nucByteLength).append(", ucByteLength=").append(ucByteLength).append(']').toString());
        }

        // Default for fields stored in the data buffer; only the object-like cases below assign an
        // oindex.
        this.oindex[this.numFields] = -1;

        this.length[0][this.numFields] = nucByteLength;
        this.length[1][this.numFields] = ucByteLength;

        switch (fieldType) {

            // Boxes and ABAP objects take no buffer space and report 8 bytes in both encodings,
            // whatever the caller passed.
            case TYPE_ABAPOBJECT, TYPE_BOX, TYPE_GENERIC_BOX:
                this.blength[this.numFields] = 0;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 8;
                this.oindex[this.numFields] = this.numOdata++;
                break;

            // Structures and tables take the next oindex and must come with nested metadata or a
            // record type name; the kind of that argument is checked after the switch.
            case TYPE_STRUCTURE, TYPE_TABLE:
                this.blength[this.numFields] = 0;
                this.oindex[this.numFields] = this.numOdata++;

                if (tabMetaData == null) {
                    throw new IllegalArgumentException(new StringBuilder(170).append("Metadata object is null and not allowed for complex field '").append(fieldName).append("' with type ").append(getJCOTypeString(fieldType)).append(" in metadata record '").append(this.recName).append('\'').toString());
                }
                break;

            // Character-like fields use the non-Unicode byte length as buffer length, so a CHAR of
            // 10 takes 10 buffer units.
            case TYPE_CHAR, TYPE_NUM:
                this.blength[this.numFields] = this.length[0][this.numFields];
                break;

            // Dates are fixed at 8 non-Unicode and 16 Unicode bytes, whatever the caller passed.
            case TYPE_DATE:
                this.blength[this.numFields] = 8;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 16;
                break;

            // Buffer length is half the byte length rounded up: 5 gives 5/2 + 0.5 = 3.0, so 3,
            // while 4 gives 2.5, which truncates to 2.
            case TYPE_BCD, TYPE_BYTE:
                this.blength[this.numFields] = (int) (((double) this.length[0][this.numFields]) / 2.0d + 0.5d);
                // Only BCD keeps the caller's decimals; the byte cast keeps only the low 8 bits,
                // so values above 127 wrap.
                if (fieldType == TYPE_BCD) {
                    this.decimals[this.numFields] = (byte) fieldDecimals;
                }
                break;

            case TYPE_TIME:
                this.blength[this.numFields] = 6;
                this.length[0][this.numFields] = 6;
                this.length[1][this.numFields] = 12;
                break;

            // Strings, like objects, live outside the buffer and report 8 bytes in both encodings.
            case TYPE_STRING, TYPE_XSTRING:
                this.blength[this.numFields] = 0;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 8;
                this.oindex[this.numFields] = this.numOdata++;
                break;

            // Binary numbers keep half their byte length as buffer length: 4 bytes give 2, and the
            // same pattern holds for INT8, FLOAT and the DECF types below.
            case TYPE_INT:
                this.blength[this.numFields] = 2;
                this.length[0][this.numFields] = 4;
                this.length[1][this.numFields] = 4;
                break;

            case TYPE_INT8, TYPE_UTCLONG:
                this.blength[this.numFields] = 4;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 8;
                break;

            case TYPE_INT2:
                this.blength[this.numFields] = 1;
                this.length[0][this.numFields] = 2;
                this.length[1][this.numFields] = 2;
                break;

            case TYPE_INT1:
                this.blength[this.numFields] = 1;
                this.length[0][this.numFields] = 1;
                this.length[1][this.numFields] = 1;
                break;

            // FLOAT gets a fixed 16 decimals regardless of fieldDecimals.
            case TYPE_FLOAT:
                this.blength[this.numFields] = 4;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 8;
                this.decimals[this.numFields] = 16;
                break;

            case TYPE_DECF16:
                this.blength[this.numFields] = 4;
                this.length[0][this.numFields] = 8;
                this.length[1][this.numFields] = 8;
                break;

            case TYPE_DECF34:
                this.blength[this.numFields] = 8;
                this.length[0][this.numFields] = 16;
                this.length[1][this.numFields] = 16;
                break;

            // Exceptions set no lengths or buffer space here: the slots keep what they hold (0 in
            // a freshly grown slot), and oindex stays -1.
            case TYPE_EXCEPTION:
                break;

            // Unknown codes, including TYPE_INVALID, throw after capacity has grown but before
            // numFields moves.
            default:
                throw new IllegalArgumentException(new StringBuilder(130).append("Unknown type ").append(fieldType).append(" when trying to add field '").append(fieldName).append("' to metadata record '").append(this.recName).append('\'').toString());
        }

        this.name[this.numFields] = fieldName;

        // tabMetaData may be a RecordMetaData or a String; an empty String is stored as null
        if (tabMetaData == null || tabMetaData instanceof RecordMetaData) {
            // Null is accepted here only for non-complex fields, because structures and tables
            // with null were rejected in the switch.
            this.tabMeta[this.numFields] = (Serializable) tabMetaData;
        } else if (tabMetaData instanceof String stringMeta) {
            this.tabMeta[this.numFields] = stringMeta.length() == 0 ? null : stringMeta;
        } else {
            // Any other metadata class is rejected, even for simple fields.
            throw new IllegalArgumentException(new StringBuilder(260).append("Metadata instance of class ").append(tabMetaData.getClass().getName()).append(" is not allowed for field '").append(fieldName).append("' in metadata record '").append(this.recName).append("'. Allowed metadata object types are String and RecordMetaData.").toString());
        }

        // BOX types are stored as structures
        if (fieldType == TYPE_BOX || fieldType == TYPE_GENERIC_BOX) {
            // Boxes are recorded as TYPE_STRUCTURE, so getType, isStructure and equals treat them
            // as structures, and add never stores the BOX codes.
            fieldType = TYPE_STRUCTURE;
        }

        this.type[this.numFields] = (byte) fieldType;

        if (fieldDesc != null) {
            // The first description allocates the array at the current capacity; earlier fields
            // keep null entries.
            if (this.description.length == 0) {
                this.description = new String[this.name.length];
            }
            this.description[this.numFields] = fieldDesc;
        }

        if (extended != null) {
            // Allocated on first use in the same way as descriptions; earlier fields read back as
            // null.
            if (this.extendedFieldMetaData == null) {
                this.extendedFieldMetaData = new ExtendedFieldMetaData[this.name.length];
            }
            this.extendedFieldMetaData[this.numFields] = extended;
        }

        // Counting the field before the offset step makes numFields - 1 the new field and
        // numFields - 2 its predecessor.
        this.numFields++;

        // Compute offset in data buffer
        if (this.numFields > 1) {
            // Example: a CHAR of 10 at offset 0 followed by an INT puts the INT at 10 and the next
            // field at 12; the first field keeps offset 0 from the zero-filled array.
            this.boffset[this.numFields - 1] = this.boffset[this.numFields - 2] + this.blength[this.numFields - 2];
        }
    }

    /**
     * Builds the name-to-index map over every slot of the name array, not only the first
     * numFields, synchronizing on the name array itself. It rebuilds only when the map is missing
     * or has fewer entries than the capacity. Duplicate names collapse to the last index and keep
     * the map smaller, so such metadata is rebuilt on every call.
     */
    private void rebuildIndices() {
        synchronized (this.name) {
            if (this.hashOfIndices == null || this.hashOfIndices.size() < this.name.length) {
                // Initial map capacity is 7 for fewer than 4 slots, else 2n + 1: 10 slots give 21.
                this.hashOfIndices = new HashMap<>(this.name.length < 4 ? 7 : (2 * this.name.length) + 1);
                for (int i = 0; i < this.name.length; ++i) {
                    this.hashOfIndices.put(this.name[i], i);
                }
            }
        }
    }

    /**
     * Accepts 0 through numFields - 1. A negative or larger index throws
     * IndexOutOfBoundsException.
     */
    protected void checkIndex(int i) {
        if ((i < 0) || (i >= this.numFields)) {
            throw new IndexOutOfBoundsException(new StringBuilder(120).append("Index [").append(i).append("] is ouf of bounds in metadata object '").append(this.recName).append("' which contains ").append(this.numFields).append(" fields").toString());
        }
    }

    /**
     * Grows every parallel array to exactly n and copies the first numFields entries; a capacity
     * already at least n is left alone, so the arrays never shrink. The lock check comes first, so
     * even a call that would change nothing throws on locked metadata.
     */
    protected void ensureCapacity(int n) {
        if (this.isLocked) {
            throw new IllegalStateException("AbstractMetaData object '" + this.recName + "' is already locked and cannot be modified anymore");
        }

        if (this.name.length >= n) {
            return;
        }

        String[] old_name = this.name;
        this.name = new String[n];
        System.arraycopy(old_name, 0, this.name, 0, this.numFields);

        Serializable[] old_tabs = this.tabMeta;
        this.tabMeta = new Serializable[n];
        System.arraycopy(old_tabs, 0, this.tabMeta, 0, this.numFields);

        int[] old_boffset = this.boffset;
        this.boffset = new int[n];
        System.arraycopy(old_boffset, 0, this.boffset, 0, this.numFields);

        int[][] old_field_length = this.length;
        this.length = new int[2][n];
        System.arraycopy(old_field_length[0], 0, this.length[0], 0, this.numFields);
        System.arraycopy(old_field_length[1], 0, this.length[1], 0, this.numFields);

        int[] old_blength = this.blength;
        this.blength = new int[n];
        System.arraycopy(old_blength, 0, this.blength, 0, this.numFields);

        byte[] old_type = this.type;
        this.type = new byte[n];
        System.arraycopy(old_type, 0, this.type, 0, this.numFields);

        byte[] old_decimals = this.decimals;
        this.decimals = new byte[n];
        System.arraycopy(old_decimals, 0, this.decimals, 0, this.numFields);

        int[] old_oindex = this.oindex;
        this.oindex = new int[n];
        System.arraycopy(old_oindex, 0, this.oindex, 0, this.numFields);

        // Descriptions and extended metadata are grown only once they exist, which keeps their
        // lazy allocation in add intact.
        if (this.description.length > 0) {
            String[] old_description = this.description;
            this.description = new String[n];
            System.arraycopy(old_description, 0, this.description, 0, this.numFields);
        }

        if (this.extendedFieldMetaData != null) {
            ExtendedFieldMetaData[] oldExtendedFieldMetaData = this.extendedFieldMetaData;
            this.extendedFieldMetaData = new ExtendedFieldMetaData[n];
            System.arraycopy(oldExtendedFieldMetaData, 0, this.extendedFieldMetaData, 0, this.numFields);
        }
    }

    /**
     * Returns the number of bytes the field's value occupies in the data buffer.
     *
     * @param i Field index.
     * @return length The length in bytes.
     */
    public final int getJavaBufferLength(int i) {
        this.checkIndex(i);
        return this.blength[i];
    }

    /**
     * Start of the field in the data buffer, as chained by add or set through setDataBufferOffset.
     */
    public final int getJavaBufferOffset(int i) {
        this.checkIndex(i);
        return this.boffset[i];
    }

    @Override
    public final int indexOf(String name) throws IDocFieldNotFoundException {
        // Reads the map built by lock(), which is null until then; a name not present throws
        // IDocFieldNotFoundException naming this metadata.
        Integer index = this.hashOfIndices.get(name);
        if (index != null) {
            return index;
        } else {
            throw new IDocFieldNotFoundException(null, name, new StringBuilder(120).append("Field '").append(name).append("' is not a member of IDocRecordMetaData '").append(this.recName).append('\'').toString());
        }
    }

    @Override
    public final boolean hasField(String name) {
        // Unlike indexOf, a missing name gives false rather than an exception; the name array is
        // never null after construction, so the map is always consulted.
        return this.name == null ? false : this.hashOfIndices.get(name) != null;
    }

    @Override
    public final String getName() {
        return this.recName;
    }

    /**
     * Returns typeName, which is separate from the per-field record type names returned by the
     * indexed overloads.
     */
    public String getRecordTypeName() {
        return this.typeName;
    }

    @Override
    public final int getFieldCount() {
        return this.numFields;
    }

    @Override
    public String getName(int i) {
        this.checkIndex(i);
        return this.name[i];
    }

    /**
     * For structure and table fields, this is the String stored by add or the name of the nested
     * metadata; it is null when neither was given.
     */
    @Override
    public String getRecordTypeName(int i) {
        this.checkIndex(i);
        if (this.tabMeta[i] instanceof String) {
            return (String) this.tabMeta[i];
        } else if (this.tabMeta[i] instanceof MetaDataBase) {
            return ((MetaDataBase) this.tabMeta[i]).getName();
        } else {
            return null;
        }
    }

    @Override
    public String getRecordTypeName(String name) throws IDocFieldNotFoundException {
        return this.getRecordTypeName(this.indexOf(name));
    }

    @Override
    public ExtendedFieldMetaData getExtendedFieldMetaData(int index) {
        this.checkIndex(index);
        return (this.extendedFieldMetaData == null) ? null : this.extendedFieldMetaData[index];
    }

    /**
     * The by-name variant skips checkIndex and relies on the map holding only positions of the
     * name array.
     */
    @Override
    public ExtendedFieldMetaData getExtendedFieldMetaData(String name) throws IDocFieldNotFoundException {
        int index = this.indexOf(name);
        return (this.extendedFieldMetaData == null) ? null : this.extendedFieldMetaData[index];
    }

    @Override
    public int getUnicodeByteLength(int i) {
        this.checkIndex(i);
        return this.length[1][i];
    }

    /**
     * Name-based getters index the arrays directly with the mapped position instead of going
     * through checkIndex.
     */
    @Override
    public int getUnicodeByteLength(String name) throws IDocFieldNotFoundException {
        return this.length[1][this.indexOf(name)];
    }

    @Override
    public int getByteLength(int i) {
        this.checkIndex(i);
        return this.length[0][i];
    }

    @Override
    public int getByteLength(String name) throws IDocFieldNotFoundException {
        return this.length[0][this.indexOf(name)];
    }

    /**
     * Reports 0 for tables, structures, boxes and strings, and otherwise the non-Unicode byte
     * length, e.g. 8 for a DATE field.
     */
    @Override
    public int getLength(int i) {
        this.checkIndex(i);
        switch (this.type[i]) {
            case TYPE_TABLE, TYPE_STRUCTURE, TYPE_BOX, TYPE_GENERIC_BOX, TYPE_XSTRING, TYPE_STRING:
                return 0;
            default:
                return this.getByteLength(i);
        }
    }

    @Override
    public int getLength(String name) throws IDocFieldNotFoundException {
        return this.getLength(this.indexOf(name));
    }

    /**
     * @param i Field index.
     * @param blength The blength to set.
     */
    protected void setDataBufferLength(int i, int blength) {
        // Writes the slot without an index or lock check, and later fields' offsets are not
        // recomputed, so callers must adjust boffset to match.
        this.blength[i] = blength;
    }

    /**
     * @param i Field index.
     * @param boffset The boffset to set.
     */
    protected void setDataBufferOffset(int i, int boffset) {
        this.boffset[i] = boffset;
    }

    /**
     * @param name The metadata name to set.
     */
    protected void setName(String name) {
        // Also allowed after lock(); the name plays no part in equals or hashCode, so the cached
        // hash stays valid.
        this.recName = name;
    }

    @Override
    public int getType(int i) {
        this.checkIndex(i);
        return this.type[i];
    }

    @Override
    public int getType(String name) throws IDocFieldNotFoundException {
        return this.type[this.indexOf(name)];
    }

    @Override
    public String getTypeAsString(int i) {
        // Unrecognised codes come back as "CHAR" from getJCOTypeString.
        return getJCOTypeString(this.getType(i));
    }

    @Override
    public String getTypeAsString(String name) throws IDocFieldNotFoundException {
        return getJCOTypeString(this.getType(name));
    }

    @Override
    public int getDecimals(int i) {
        this.checkIndex(i);
        return this.decimals[i];
    }

    @Override
    public int getDecimals(String name) throws IDocFieldNotFoundException {
        return this.decimals[this.indexOf(name)];
    }

    @Override
    public String getDescription(int i) {
        // A zero-length description array means none were ever given, so null is returned without
        // indexing.
        this.checkIndex(i);
        return (this.description.length == 0) ? null : this.description[i];
    }

    @Override
    public String getDescription(String field_name) throws IDocFieldNotFoundException {
        return this.getDescription(this.indexOf(field_name));
    }

    @Override
    public boolean isStructure(int i) {
        // Box fields also answer true, because add stores them as TYPE_STRUCTURE.
        this.checkIndex(i);
        return (this.type[i] == TYPE_STRUCTURE);
    }

    @Override
    public boolean isStructure(String field_name) throws IDocFieldNotFoundException {
        return (this.type[this.indexOf(field_name)] == TYPE_STRUCTURE);
    }

    @Override
    public boolean isTable(int i) {
        this.checkIndex(i);
        return (this.type[i] == TYPE_TABLE);
    }

    @Override
    public boolean isTable(String field_name) throws IDocFieldNotFoundException {
        return (this.type[this.indexOf(field_name)] == TYPE_TABLE);
    }

    /**
     * Compares a MetaData object with this. MetaData objects are considered equal
     * if all their fields have the same type, lengths, name, decimals and, for
     * structures and tables, the same record type name.
     */
    @Override
    public boolean equals(Object obj) {
        // Works against any MetaDataBase through its getters, comparing fields in position order
        // and stopping at the first difference. Descriptions, offsets, buffer lengths, extended
        // metadata and the metadata name are not compared, so two differently named records with
        // identical fields are equal.
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MetaDataBase md)) {
            return false;
        }

        if (this.numFields != md.getFieldCount()) {
            return false;
        }

        for (int i = 0; i < this.numFields; i++) {

            if (this.type[i] != md.getType(i)) {
                return false;
            }

            if (this.length[1][i] != md.getUnicodeByteLength(i)) {
                return false;
            }

            if (this.length[0][i] != md.getByteLength(i)) {
                return false;
            }

            if (!this.name[i].equals(md.getName(i))) {
                return false;
            }

            if (this.decimals[i] != md.getDecimals(i)) {
                return false;
            }

            if ((this.type[i] == TYPE_STRUCTURE) || (this.type[i] == TYPE_TABLE)) {
                String o1 = this.getRecordTypeName(i);
                String o2 = md.getRecordTypeName(i);

                // Record type names compare by value; if either is null, both must be null, so
                // null and "A" differ.
                if (o1 != null && o2 != null) {
                    if (!o1.equals(o2)) {
                        return false;
                    }
                } else if (o1 != o2) {
                    return false;
                }
            }
        } // for [i=0..numFields]

        return true;
    }

    @Override
    public int hashCode() {

        // Zero means not yet computed, so a result that is itself 0 is recomputed on every call;
        // add and copy reset the cache to 0.
        if (this.hashcode == 0) {
            for (int i = 0; i < this.numFields; ++i) {
                this.hashcode = (31 * this.hashcode) + this.type[i];

                // Non-positive lengths are skipped, which still gives equal objects equal hashes
                // because their lengths match.
                if (this.length[0][i] > 0) {
                    this.hashcode = (31 * this.hashcode) + this.length[0][i];
                }

                if (this.length[1][i] > 0) {
                    this.hashcode = (31 * this.hashcode) + this.length[1][i];
                }

                this.hashcode = (31 * this.hashcode) + this.name[i].hashCode();
                this.hashcode = (31 * this.hashcode) + this.decimals[i];

                if ((this.type[i] == TYPE_STRUCTURE) || (this.type[i] == TYPE_TABLE)) {
                    String tname = this.getRecordTypeName(i);
                    this.hashcode = (31 * this.hashcode) + (tname == null ? 0 : tname.hashCode());
                }
            }
        }
        return this.hashcode;
    }

    /**
     * @param type The R/3 type character
     * @return JCO base type
     */
    protected static byte getJCOType(char type) {
        // Maps a type letter to a TYPE_ code: 'v' and 'u' both give STRUCTURE, '*' and '+' give
        // ABAPOBJECT, and any other letter gives TYPE_INVALID, which add rejects.
        return switch (type) {
            case 'C' -> TYPE_CHAR;
            case 'D' -> TYPE_DATE;
            case 'N' -> TYPE_NUM;
            case 'P' -> TYPE_BCD;
            case 'T' -> TYPE_TIME;
            case 'X' -> TYPE_BYTE;
            case 'g' -> TYPE_STRING;
            case 'y' -> TYPE_XSTRING;
            case 'v' -> TYPE_STRUCTURE;
            case 'u' -> TYPE_STRUCTURE;
            case 'h' -> TYPE_TABLE;
            case 'I' -> TYPE_INT;
            case 'F' -> TYPE_FLOAT;
            case 's' -> TYPE_INT2;
            case 'b' -> TYPE_INT1;
            case 'a' -> TYPE_DECF16;
            case 'e' -> TYPE_DECF34;
            case 'j' -> TYPE_BOX;
            case 'k' -> TYPE_GENERIC_BOX;
            case 'p' -> TYPE_UTCLONG;
            case '8' -> TYPE_INT8;
            case 'E' -> TYPE_EXCEPTION;
            case '*', '+' -> TYPE_ABAPOBJECT;
            default -> TYPE_INVALID;
        };
    }

    /**
     * @param type JCO base type
     * @return The R/3 type character
     */
    protected static char getJCOTypeChar(int type) {
        // Reverse mapping: STRUCTURE always yields 'u' and ABAPOBJECT '*', so 'v' and '+' do not
        // round-trip, and unknown codes, including TYPE_INVALID, fall back to 'C'.
        return switch (type) {
            case TYPE_CHAR -> 'C';
            case TYPE_DATE -> 'D';
            case TYPE_NUM -> 'N';
            case TYPE_BCD -> 'P';
            case TYPE_TIME -> 'T';
            case TYPE_BYTE -> 'X';
            case TYPE_STRING -> 'g';
            case TYPE_XSTRING -> 'y';
            case TYPE_STRUCTURE -> 'u';
            case TYPE_UTCLONG -> 'p';
            case TYPE_TABLE -> 'h';
            case TYPE_INT -> 'I';
            case TYPE_FLOAT -> 'F';
            case TYPE_INT1 -> 'b';
            case TYPE_INT2 -> 's';
            case TYPE_DECF16 -> 'a';
            case TYPE_DECF34 -> 'e';
            case TYPE_BOX -> 'j';
            case TYPE_GENERIC_BOX -> 'k';
            case TYPE_INT8 -> '8';
            case TYPE_EXCEPTION -> 'E';
            case TYPE_ABAPOBJECT -> '*';
            default -> 'C';
        };
    }

    /**
     * @param type JCO base type
     * @return The JCO type string
     */
    protected static String getJCOTypeString(int type) {
        // Used in error messages and by getTypeAsString; unknown codes read as "CHAR".
        return switch (type) {
            case TYPE_CHAR -> "CHAR";
            case TYPE_DATE -> "DATE";
            case TYPE_NUM -> "NUM";
            case TYPE_BCD -> "BCD";
            case TYPE_TIME -> "TIME";
            case TYPE_BYTE -> "BYTE";
            case TYPE_STRING -> "STRING";
            case TYPE_XSTRING -> "XSTRING";
            case TYPE_STRUCTURE -> "STRUCTURE";
            case TYPE_UTCLONG -> "UTCLONG";
            case TYPE_TABLE -> "TABLE";
            case TYPE_INT -> "INT";
            case TYPE_FLOAT -> "FLOAT";
            case TYPE_INT1 -> "INT1";
            case TYPE_INT2 -> "INT2";
            case TYPE_DECF16 -> "DECF16";
            case TYPE_DECF34 -> "DECF34";
            case TYPE_BOX -> "BOX";
            case TYPE_GENERIC_BOX -> "GENERIC_BOX";
            case TYPE_INT8 -> "INT8";
            case TYPE_EXCEPTION -> "EXCEPTION";
            case TYPE_ABAPOBJECT -> "ABAPOBJECT";
            default -> "CHAR";
        };
    }

    @Override
    public final String getClassNameOfField(String name) throws IDocFieldNotFoundException {
        return this.getClassNameOfField(this.indexOf(name));
    }

    @Override
    public final String getClassNameOfField(int index) {
        // Gives the Java class name for a field's value without calling checkIndex; EXCEPTION,
        // ABAPOBJECT and unknown codes fall through to java.lang.Object.
        switch (this.type[index]) {
            case TYPE_CHAR, TYPE_NUM, TYPE_STRING, TYPE_UTCLONG:
                return "java.lang.String";
            case TYPE_DATE, TYPE_TIME:
                return "java.util.Date";
            case TYPE_BCD, TYPE_DECF16, TYPE_DECF34:
                return "java.math.BigDecimal";
            case TYPE_XSTRING, TYPE_BYTE:
                return "byte[]";
            case TYPE_FLOAT:
                return "java.lang.Double";
            case TYPE_INT, TYPE_INT1, TYPE_INT2:
                return "java.lang.Integer";
            case TYPE_STRUCTURE, TYPE_BOX, TYPE_GENERIC_BOX:
                return "com.sap.conn.jco.JCoStructure";
            case TYPE_TABLE:
                return "com.sap.conn.jco.JCoTable";
            case TYPE_INT8:
                return "java.lang.Long";
            default:
                return "java.lang.Object";
        }
    }

    /**
     * Returns a string representation of the MetaData object.
     *
     * @return String representation of <code>this</code>
     */
    @Override
    public String toString() {
        // Delegates to the subclass rendering, starting at indentation 0.
        return this.toString(0);
    }

    /**
     * Subclasses render themselves at the given indentation; toString() passes 0.
     */
    protected abstract String toString(int indent);

    @Override
    public final boolean isLocked() {
        return this.isLocked;
    }

    @Override
    public final void lock() {
        // A second call returns at once, which also ends the recursion for nested metadata that is
        // already locked.
        if (this.isLocked()) {
            return;
        }
        // The hash is cached and the name map built before isLocked is set. After that, nested
        // MetaDataBase entries are locked recursively; String entries have nothing to lock.
        this.hashCode(); // caches the hash code
        this.rebuildIndices();
        if (this.tabMeta != null) {
            for (int i = 0; i < this.tabMeta.length; ++i) {
                if (this.tabMeta[i] instanceof MetaDataBase) {
                    ((MetaDataBase) this.tabMeta[i]).lock();
                }
            }
        }

        this.isLocked = true;
    }
}
