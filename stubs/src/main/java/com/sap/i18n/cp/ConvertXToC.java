/*
 * Stand-in for the code-page converters of the connector (not the real library): converts the
 * bytes of a code page to characters through java.nio.charset.
 */
package com.sap.i18n.cp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ConvertXToC
{
	private final Charset charset;

	public ConvertXToC(String codepage) throws UnsupportedEncodingException
	{
		charset = CodePages.charsetOf(codepage);
	}

	/** Converts the bytes from start up to end (exclusive). */
	public char[] ConvertArr(byte[] bytes, int start, int end)
	{
		CharBuffer buffer = charset.decode(ByteBuffer.wrap(bytes, start, end - start));
		char[] chars = new char[buffer.remaining()];
		buffer.get(chars);
		return chars;
	}
}
