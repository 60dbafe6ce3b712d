/*
 * Stand-in for the connector's UTF-8 helper (not the real library): hands on to the JDK's charset.
 */
package com.sap.conn.jco.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Utf8ByteToCharConverter
{
	public static final Charset UTF_8 = StandardCharsets.UTF_8;
}
