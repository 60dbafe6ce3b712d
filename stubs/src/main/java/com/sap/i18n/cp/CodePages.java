/*
 * Stand-in for the code-page converters of the connector (not the real library): the code pages
 * that the stand-in business system can report, handed on to java.nio.charset.
 */
package com.sap.i18n.cp;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

final class CodePages
{
	private CodePages()
	{
	}

	/** The Java charset of a code page number such as "1100" (Latin-1) or "4110" (UTF-8). */
	static Charset charsetOf(String codepage) throws UnsupportedEncodingException
	{
		String name;
		switch (codepage == null ? "" : codepage.trim())
		{
			case "1100": name = "ISO-8859-1"; break;
			case "1160": name = "windows-1252"; break;
			case "1401": name = "ISO-8859-2"; break;
			case "4102": name = "UTF-16BE"; break;
			case "4103": name = "UTF-16LE"; break;
			case "4110": name = "UTF-8"; break;
			default: throw new UnsupportedEncodingException("Unknown code page " + codepage);
		}
		return Charset.forName(name);
	}
}
