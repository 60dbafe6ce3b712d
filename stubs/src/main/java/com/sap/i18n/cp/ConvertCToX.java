/*
 * Stand-in for the code-page converters of the connector (not the real library): converts
 * characters to the bytes of a code page through java.nio.charset.
 */
package com.sap.i18n.cp;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ConvertCToX
{
	private final Charset charset;

	public ConvertCToX(String codepage) throws UnsupportedEncodingException
	{
		charset = CodePages.charsetOf(codepage);
	}

	/** Converts the characters from start up to end (exclusive). */
	public byte[] ConvertArr(char[] chars, int start, int end)
	{
		java.nio.ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars, start, end - start));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}
}
