/*
 * Serializes IDoc segment field values into caller-provided char buffers in two layouts: a byte
 * layout that packs encoded bytes two per char, and a char layout that puts each field's
 * characters at its metadata offset. Static variants take any IDocSegment and read values by field
 * name; instance variants use this segment's recordMetaData, values and raw buffer. Each variant
 * clips output at offset+length and at the array end. The field-wise variants also cut each value
 * to its slot and pad the rest of the slot with spaces. The factory override makes segments the
 * base class creates of this type.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.cp.I18NConverters;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.i18n.cp.ConvertCToX;

import java.io.UnsupportedEncodingException;

/**
 * Custom implementation of the IDocSegment
 */
public class JCoIDocSegment extends DefaultIDocSegment
{
	static final long serialVersionUID = 3013L;

	protected JCoIDocSegment(IDocDocument doc, IDocSegmentMetaData mMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet)
	{
		super(doc, mMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}

	/**
	 * Variant that starts from existing serialized data; the base constructor may throw the
	 * declared conversion or syntax exceptions.
	 */
	protected JCoIDocSegment(IDocDocument doc, IDocSegmentMetaData mMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet, String mSegmentNumber, byte[] sData, String sDataCharset) throws IDocConversionException, IDocSyntaxException
	{
		super(doc, mMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet, mSegmentNumber, sData, sDataCharset);
	}

	protected JCoIDocSegment(IDocDocument doc, IDocSegmentMetaData mMetaData , boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet, String mSegmentNumber , String sData)
	{
		super(doc, mMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet, mSegmentNumber , sData);
	}

	/**
	 * Writes each field as bytes in charEncoding, two bytes per char, starting at char index
	 * offset. Bytes are OR-ed in, so the target chars must start at zero for the result to hold
	 * only these bytes. It returns without writing on a null segment or array, null metadata, an
	 * offset outside 0..charArray.length, or length <= 0.
	 */
	protected static void copyDataToByteArray(IDocSegment segment, char[] charArray, int offset, int length, String charEncoding)
	{
		if(	segment == null || charArray == null
			|| offset < 0 || offset > charArray.length
			|| length <= 0) return;

		IDocRecordMetaData metaData = segment.getRecordMetaData();
		if(metaData == null) return;

		int endPos = offset + length;
		if(endPos > charArray.length) endPos = charArray.length;

		String s = null;
		char[] c = null;
		byte[] b = null;
		byte[] defb = null;
		int slength = 0;
		int len = 0;
		int soffset = 0;
		int coffset = 0;
		int clen = 0;
		int byteShift = 0;
		int i = 0;
		int j = 0; // b
		int k = 0; // defb
		ConvertCToX cv = null;

		// Encoding choice: an I18N converter, if one exists, encodes both values and padding. The
		// system default encoding, or a name the JVM rejects, falls back to String.getBytes()
		// without a charset. Any other name is used with getBytes(charEncoding).
		if(charEncoding != null)
		{
			cv = I18NConverters.getConvertCToX(charEncoding);
			if(cv != null) defb = cv.ConvertArr(DefaultIDocRuntime.SPACE_CHARARRAY, 0, DefaultIDocRuntime.SPACE_CHARARRAY.length);
			else if(charEncoding.equals(Utils.getSystemDefaultCharEncoding())) charEncoding = null;
			else
			{
				try
				{
					defb = "                                ".getBytes(charEncoding);
				}
				catch (UnsupportedEncodingException ex)
				{
					charEncoding = null;
				}
			}
		}

		try
		{
			if(defb == null) defb = "                                ".getBytes();

			int size = metaData.getNumFields();
			for(i = 0; i < size; i++)
			{
				s = segment.getString(metaData.getName(i));
				slength = metaData.getOutputLength(i);
				// Metadata offsets are in bytes: byte offset 5 maps to char offset+2 with
				// byteShift 1, the low half of that char.
				soffset = metaData.getOffset(i);
				coffset = offset + (soffset >> 1);
				byteShift = soffset & 0x01;
				// A slot spans to the next field's offset, while the last field gets all remaining
				// bytes up to endPos.
				if(i+1 < size)
				{
					len = metaData.getOffset(i+1) - soffset;
					// Bytes left in the destination from this field's start: with 3 chars left and
					// byteShift 1, that is 3*2-1 = 5. A field reaching that limit is cut to it,
					// and i = size ends the loop after this field.
					int maxLen = ((endPos - coffset) << 1) - byteShift;
					if(len >= maxLen)
					{
						len = maxLen;
						i = size;
					}
				}
				else len = ((endPos - coffset) << 1) - byteShift;

				if(s != null)
				{
					if(cv != null)
					{
						c = s.toCharArray();
						b = cv.ConvertArr(c, 0, c.length);
					}
					else if(charEncoding != null) b = s.getBytes(charEncoding);
					else b = s.getBytes();

					clen = b.length;
					if(slength > len) slength = len; // cut at destination buffer length
					if(clen > slength) clen = slength; // cut at required output length

					for(j = 0; j < clen; j++)
					{
						// The shift is 8 when byteShift is even and 0 when odd, so each char is
						// filled high half first; byteShift >> 1 moves to the next char every two
						// bytes.
						charArray[coffset + (byteShift >> 1)] |= (char)((b[j] & 0xff) << (((~byteShift) & 1) << 3));
						byteShift++;
					}
				}
				else j = 0;

				// Pads from j to len with encoded spaces, restarting the space run each time it is
				// used up; a null value gets its whole slot padded.
				while(j < len)
				{
					for(k = 0; j < len && k < defb.length; j++, k++)
					{
						charArray[coffset + (byteShift >> 1)] |= (char)((defb[k] & 0xff) << (((~byteShift) & 1) << 3));
						byteShift++;
					}
				}
			}
		}
		catch (IDocFieldNotFoundException ex)
		{
			// A failed lookup of a field by name is rethrown unchecked.
			throw new IDocRuntimeException(ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Traced as critical and rethrown unchecked.
			Trace.fireTraceCritical("Missing standard Java char converter", ex);
			throw new IDocRuntimeException("Missing standard Java char converter", ex);
		}
	}

	/**
	 * Char-layout counterpart with the same early returns: each field's string is copied at offset
	 * plus its metadata offset in chars, cut to its metadata length and to its slot, and the slot
	 * is space-filled up to the next field's start or endPos. No encoding is involved.
	 */
	protected static void copyDataToCharArray(IDocSegment segment, char[] charArray, int offset, int length)
	{
		if(	segment == null || charArray == null
			|| offset < 0 || offset > charArray.length
			|| length <= 0) return;

		IDocRecordMetaData metaData = segment.getRecordMetaData();
		if(metaData == null) return;

		int endPos = offset + length;
		if(endPos > charArray.length) endPos = charArray.length;

		String s = null;
		int slength = 0;
		int len = 0;
		int coffset = 0;

		try
		{
			int size = metaData.getNumFields();
			for(int i = 0; i < size; i++)
			{
				s = segment.getString(metaData.getName(i));
				slength = metaData.getLength(i);
				coffset = offset + metaData.getOffset(i);
				if(i+1 < size)
				{
					// Here len is an absolute end index, not a length: offset plus the next
					// field's offset, capped at endPos. Hitting the cap makes this the last field
					// written.
					len = offset + metaData.getOffset(i+1);
					if(len >= endPos)
					{
						len = endPos;
						i = size;
					}
				}
				else len = endPos;

				if(s != null)
				{
					// The parameter length is reused as the copy count; endPos already holds the
					// caller's limit. For example, with offset 10, field offsets 0 and 4, and
					// value "AB", chars 10-11 get AB and chars 12-13 get spaces.
					length = s.length();
					if(coffset + slength > len) slength = len - coffset; // cut at destination buffer length
					if(length > slength) length = slength; // cut at required output length

					s.getChars(0, length, charArray, coffset);
					coffset += length;
				}

				// fill remaining chars
				while(coffset < len)
				{
					charArray[coffset++] = ' ';
				}
			}
		}
		catch (IDocFieldNotFoundException ex)
		{
			throw new IDocRuntimeException(ex);
		}
	}
	
	/**
	 * Redeclaring a protected base method here makes it callable from other classes in this
	 * package. The same holds for removeFromDocument and setSegmentNumber.
	 */
	@Override
	protected void addChild(DefaultIDocSegment child)
	{
		super.addChild(child);
	}
	
	/**
	 * Instance form of the byte layout, reading values by index from this segment's
	 * recordMetaData. Encoding choice, slot sizing and padding follow the static variant.
	 */
	protected void copyDataToByteArray(char[] charArray, int offset, int length, String charEncoding)
	{
		if(	charArray == null
			|| offset < 0 || offset > charArray.length
			|| length <= 0) return;

		int endPos = offset + length;
		if(endPos > charArray.length) endPos = charArray.length;

		String s = null;
		char[] c = null;
		byte[] b = null;
		byte[] defb = null;
		int slength = 0;
		int len = 0;
		int soffset = 0;
		int coffset = 0;
		int clen = 0;
		int byteShift = 0;
		int i = 0;
		int j = 0; // b
		int k = 0; // defb
		ConvertCToX cv = null;

		if(charEncoding != null)
		{
			cv = I18NConverters.getConvertCToX(charEncoding);
			if(cv != null) defb = cv.ConvertArr(DefaultIDocRuntime.SPACE_CHARARRAY, 0, DefaultIDocRuntime.SPACE_CHARARRAY.length);
			else if(charEncoding.equals(Utils.getSystemDefaultCharEncoding())) charEncoding = null;
			else
			{
				try
				{
					defb = "                                ".getBytes(charEncoding);
				}
				catch (UnsupportedEncodingException ex)
				{
					charEncoding = null;
				}
			}
		}

		if(defb == null) defb = "                                ".getBytes();

		try
		{
			int size = recordMetaData.getNumFields();
			for(i = 0; i < size; i++)
			{
				s = getString(i);
				slength = recordMetaData.getOutputLength(i);
				soffset = recordMetaData.getOffset(i);
				coffset = offset + (soffset >> 1);
				byteShift = soffset & 0x01;
				if(i+1 < size)
				{
					len = recordMetaData.getOffset(i+1) - soffset;
					int maxLen = ((endPos - coffset) << 1) - byteShift;
					if(len >= maxLen)
					{
						len = maxLen;
						i = size;
					}
				}
				else len = ((endPos - coffset) << 1) - byteShift;

				if(cv != null)
				{
					c = s.toCharArray();
					b = cv.ConvertArr(c, 0, c.length);
				}
				else if(charEncoding != null) b = s.getBytes(charEncoding);
				else b = s.getBytes();

				clen = b.length;
				if(slength > len) slength = len; // cut at destination buffer length
				if(clen > slength) clen = slength; // cut at required output length

				for(j = 0; j < clen; j++)
				{
					charArray[coffset + (byteShift >> 1)] |= (char)((b[j] & 0xff) << (((~byteShift) & 1) << 3));
					byteShift++;
				}

				while(j < len)
				{
					for(k = 0; j < len && k < defb.length; j++, k++)
					{
						charArray[coffset + (byteShift >> 1)] |= (char)((defb[k] & 0xff) << (((~byteShift) & 1) << 3));
						byteShift++;
					}
				}
			}
		}
		catch (UnsupportedEncodingException ex)
		{
			Trace.fireTraceCritical("Missing standard Java char converter", ex);
			throw new IDocRuntimeException("Missing standard Java char converter", ex);
		}
	}

	/**
	 * Copies this segment's raw char buffer as is, up to data.length chars, then pads with spaces
	 * to endPos. length is first clipped to the array: an array of 100 with offset 90 and length
	 * 20 gives 10.
	 */
	protected void copyDataToCharArray(char[] charArray, int offset, int length)
	{
		if(	charArray == null
			|| offset < 0 || offset > charArray.length
			|| length <= 0) return;

		if(offset + length > charArray.length) length = charArray.length - offset;
		int endPos = offset + length;

		int clen = data.length;
		if(clen > length) clen = length;
		char[] dataBuffer = getRawBuffer();
		System.arraycopy(dataBuffer, 0, charArray, offset, clen);
		offset += clen;
		while(offset < endPos) charArray[offset++] = ' ';
	}
	
	/**
	 * Children created through this factory are JCoIDocSegment instances, so the serializers here
	 * apply to them as well.
	 */
	@Override
	protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument doc, IDocSegmentMetaData mMetaData , boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet)
	{
		return new JCoIDocSegment(doc, mMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}

	@Override
	protected void removeFromDocument()
	{
		super.removeFromDocument();
	}

	@Override
	protected void setSegmentNumber(String segmentNr)
	{
		super.setSegmentNumber(segmentNr);
	}
}
