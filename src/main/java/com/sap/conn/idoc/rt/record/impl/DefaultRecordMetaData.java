package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.RecordMetaData;

/**
 * Record meta data that adds, per field, a byte offset in the non-unicode (index 0) and unicode
 * (index 1) layout to what AbstractMetaData keeps. Both offset rows are resized together with the
 * superclass arrays in ensureCapacity.
 */
public class DefaultRecordMetaData extends AbstractMetaData implements RecordMetaData {

	/**
	 * Serial version UID for Serializable interface.
	 */
	private static final long serialVersionUID = 1000L;

	/**
	 * The byte offset for the NUC and UC field of an IDOC-field.
	 * Is set by add(). 
	 */
	protected int[][] offset = { DefaultIDocRuntime.EMPTY_INT_ARRAY,
		DefaultIDocRuntime.EMPTY_INT_ARRAY };
	

	protected DefaultRecordMetaData(String name) {
		super(name);
	}

	protected DefaultRecordMetaData(String name, int length) {
		super(name);
		ensureCapacity(length);
	}
	
	/**
	 * Clones the passed record meta data object, makes a deep copy, 
	 * the contained record meta data objects are cloned recursively.  
	 *  
	 * @param obj the record meta data to copy
	 */
	DefaultRecordMetaData(RecordMetaData obj) {
		super(obj.getName());
		ensureCapacity(obj.getFieldCount());
		copy(obj);
		// Nested record meta data is deep-copied, String entries are kept as they are, and any
		// other non-null entry becomes null. The copy therefore never shares a nested record with
		// the source.
		for (int i=0; i<numFields; ++i) {
			if (tabMeta[i] != null && !(tabMeta[i] instanceof  String)) {
				if (tabMeta[i] instanceof  RecordMetaData){
					tabMeta[i] = new DefaultRecordMetaData((RecordMetaData)tabMeta[i]);
				}
				else {
					tabMeta[i] = null;
				}
			}
		}
	}


	@Override
	public final void ensureCapacity(int length) {
		// Capacity is judged by the name array. When it already holds length entries, nothing is
		// reallocated and existing offsets stay put.
		if (name.length >= length)
			return;
		
		super.ensureCapacity(length);
		int[][] oldOffset = offset;
		offset = new int[2][length];
		// Only the numFields used entries are carried over; later slots start at zero.
		System.arraycopy(oldOffset[0], 0, offset[0], 0, numFields);
		System.arraycopy(oldOffset[1], 0, offset[1], 0, numFields);
	}

	protected final void copy(RecordMetaData obj) {
		if (obj == null)
			return;
		
		super.copy(obj);
		setRecordLength(obj.getRecordLength(),obj.getUnicodeRecordLength());
		// Another DefaultRecordMetaData has the same layout, so its offsets are copied wholesale.
		// This relies on capacity for numFields having been ensured first, as the constructors do.
		if (obj instanceof DefaultRecordMetaData) {
			DefaultRecordMetaData meta = (DefaultRecordMetaData) obj;
			System.arraycopy(meta.offset[0], 0, offset[0], 0, numFields);
			System.arraycopy(meta.offset[1], 0, offset[1], 0, numFields);
		} else {
			// For any other implementation, every field is re-added through add so that its
			// offsets come from the source getters.
			int n = obj.getFieldCount();
			for (int i = 0; i < n; ++i)
				add(obj.getName(i), obj.getType(i), obj.getByteLength(i), obj.getByteOffset(i), obj.getUnicodeByteLength(i),
						obj.getUnicodeByteOffset(i), obj.getDecimals(i), obj.getDescription(i), obj.getRecordTypeName(i), obj
								.getExtendedFieldMetaData(i));
		}
	}

	/**
	 * Adds a field to this record meta data.
	 * 
	 * @param name name of the field
	 * @param type type of the field as JCO type
	 * @param nucByteLength the length of the NUC field in the IDOC
	 * @param nucByteOffset the byte offset of the NUC field in the IDOC
	 * @param ucByteLength the length of the UC field in the IDOC
	 * @param ucByteOffset the byte offset of the UC field in the IDOC
	 * @param decimals number of digits after the decimal point
	 * @param description the column description
	 * @param recordMetaData structure meta data
	 * @param extended extended field meta data
	 */
        @Override
	public void add(String name, int type, int nucByteLength, int nucByteOffset, int ucByteLength, int ucByteOffset, int decimals,
			String description, Object recordMetaData, ExtendedFieldMetaData extended) {
		// After this call the new field sits at index numFields - 1, which is where its two
		// offsets are stored below.
		super.add(name,type,nucByteLength,ucByteLength,decimals,description,recordMetaData,extended);
		
		// set byte offset
		// if offset is less than zero, then ignore the offset and
		// just compute the next following offset from the preceding field at numFields - 2
                final int offset0 = nucByteOffset < 0 ? ((numFields > 1) ? (offset[0][numFields - 2] + length[0][numFields - 2])
                        : 0) : nucByteOffset;
                final int offset1 = ucByteOffset < 0 ? ((numFields > 1) ? (offset[1][numFields - 2] + length[1][numFields - 2])
                        : 0) : ucByteOffset;
                offset[0][numFields-1] = offset0;
               offset[1][numFields-1] = offset1;
	}

	/**
	 * Returns the unicode length (in bytes) of this IDOC record.
	 * @return the unicode length (in bytes) of this IDOC record
	 */
        @Override        
	public int getUnicodeRecordLength() {
		return tabLength[1];
	}
	/**
	 * Returns the non-unicode length (in bytes) of this IDOC record.
	 * @return the non-unicode length (in bytes) of this IDOC record
	 */
        @Override        
	public int getRecordLength() {
		return tabLength[0];
	}
	
	/**
	 * Sets unicode and non-unicode length of this IDOC record.
	 * Like all other setters also this setter throws 
	 * UnsupportedOperationException if the object is locked.
	 * @param nucLength the length of the record in non-unicode systems.
	 * @param ucLength the length of the record in unicode systems.
 	 */
        @Override        
	public void setRecordLength(int nucLength, int ucLength) {
		// Once locked, the lengths cannot change, not even to the same values.
		if(isLocked()){
			throw new UnsupportedOperationException("The RecordMetaData object '"+getName()+"' is already locked and cannot be modified anymore");
		}
		tabLength[0] = nucLength;
		tabLength[1] = ucLength;
	}
	

	/**
	 * Give the byteoffset for the UC field of an IDOC-field.
	 * 
	 * @param index
	 * @return Byteoffset for the UC field of an IDOC-field
	 */
        @Override        
	public int getUnicodeByteOffset(int index) {
		checkIndex(index);
		return offset[1][index];
	}

	/**
	 * Give the byteoffset for the UC field of an IDOC-field.
	 * 
	 * @param s name of IDoc field
	 * @return Byteoffset for the UC field of an IDOC-field
	 */
        @Override        
	public int getUnicodeByteOffset(String s) throws IDocFieldNotFoundException {
		// An unknown name fails in indexOf with IDocFieldNotFoundException, so no separate index
		// check is needed.
		return offset[1][indexOf(s)];
	}
	
	/**
	 * Give the byteoffset for the NUC field of an IDOC-field.
	 * 
	 * @param index
	 * @return Byteoffset for the NUC field of an IDOC-field
	 */
        @Override        
	public int getByteOffset(int index) {
		super.checkIndex(index);
		return offset[0][index]; 
	}
	/**
	 * Give the byteoffset for the NUC field of an IDOC-field.
	 * 
	 * @param s name of IDoc field
	 * @return Byteoffset for the NUC field of an IDOC-field
	 */
        @Override        
	public int getByteOffset(String s) throws IDocFieldNotFoundException {
		return offset[0][indexOf(s)];
	}	
	
	/**
	 * Writes one comma-separated line per field, indented 10 spaces per nesting level (level 2
	 * gives 20). Name and segment are padded to 32 columns; longer values are not cut. A closing
	 * line gives the non-unicode and unicode record lengths.
	 */
	@Override
	protected String toString(int level) {
		int n = getFieldCount();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; ++i) {
			int k;
			for(k=0; k<level*10;k++)
				sb.append(' ');
			
			// append name of field
			sb.append(this.name[i]);
			for(k=this.name[i].length(); k<32;k++)
				sb.append(' ');
			sb.append(',');
			
			// append segment
			if (tabMeta[i] != null) {
				if (tabMeta[i] instanceof String) {
					sb.append((String)tabMeta[i]);
					for(k=(((String)tabMeta[i])).length(); k<32;k++)
						sb.append(' ');
				} else if (tabMeta[i] instanceof DefaultRecordMetaData) {
					String name = (((DefaultRecordMetaData)tabMeta[i])).getName();
					sb.append(name);
					for(k=name.length(); k<32;k++)
						sb.append(' ');
				} else {
					for(k=0; k<32;k++)
						sb.append(' ');
				}
			} else {
				for(k=0; k<32;k++)
					sb.append(' ');
			}
			
			// append type
			sb.append(',').append(getJCOTypeChar(type[i]));
			
			
			// append IDOC length and offset
			sb.append(',').append(blength[i]);
			sb.append(',').append(boffset[i]);

			// append non-unicode length and offset
			sb.append(',').append(length[0][i]);
			sb.append(',').append(offset[0][i]);
			
			// append unicode length and offset
			sb.append(',').append(length[1][i]);
			sb.append(',').append(offset[1][i]);
			
			// append decimal places
			sb.append(',').append(decimals[i]);
			
			// Without a description array the column is left out for every field. A single missing
			// description prints as one space, so the column count stays the same.
			if(description != null) {
				sb.append(',');
				sb.append(getDescription(i)!=null ? (Object) getDescription(i) : (Object) Character.valueOf(' '));
			}
			// A nested record is printed recursively below its field at level + 1. A segment name
			// held as String is repeated at the end of the line instead.
			if (tabMeta[i] != null && (tabMeta[i] instanceof DefaultRecordMetaData)) {
				sb.append(DefaultIDocRuntime.CRLF);
				sb.append(((DefaultRecordMetaData) tabMeta[i]).toString(level + 1));
			} 
			else if (tabMeta[i] != null && (tabMeta[i] instanceof String)) {
				sb.append(',');
				sb.append((String) tabMeta[i]);
				sb.append(DefaultIDocRuntime.CRLF);
			} 
			else
				sb.append(DefaultIDocRuntime.CRLF);
		}
		for(int k=0; k<level*10;k++)
			sb.append(' ');
		sb.append("Record length: ").append(tabLength[0]).append(',').append(tabLength[1]).append(DefaultIDocRuntime.CRLF);
		return sb.toString();
	}
	

	
}
