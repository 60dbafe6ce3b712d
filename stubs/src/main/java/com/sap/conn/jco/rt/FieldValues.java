/*
 * Stand-in (not the real connector): reads and writes one field value inside a char buffer, by
 * type (see DefaultRecordMetaData for the layout). Used by tables, structures and parameter lists.
 */
package com.sap.conn.jco.rt;

import static com.sap.conn.jco.JCoMetaData.*;

import java.util.Arrays;

final class FieldValues
{
	private FieldValues()
	{
	}

	/** Initial value: CHAR blanks, NUM/DATE/TIME zeros, BYTE and INT binary zeros. */
	static void init(char[] buf, int off, int type, int len)
	{
		char c = type == TYPE_CHAR ? ' ' : type == TYPE_NUM || type == TYPE_DATE || type == TYPE_TIME ? '0' : '\u0000';
		Arrays.fill(buf, off, off + len, c);
	}

	/** CHAR without trailing blanks, NUM/DATE/TIME as stored, INT as decimal, BYTE as hex. */
	static String getString(char[] buf, int off, int type, int byteLength, int len)
	{
		switch (type)
		{
			case TYPE_CHAR:
				int end = off + len;
				while (end > off && buf[end - 1] == ' ')
					end--;
				return new String(buf, off, end - off);
			case TYPE_NUM:
			case TYPE_DATE:
			case TYPE_TIME:
				return new String(buf, off, len);
			case TYPE_INT:
				return Integer.toString(getInt(buf, off, type, byteLength, len));
			case TYPE_BYTE:
				return hex(getBytes(buf, off, type, byteLength, len));
			default:
				throw new IllegalArgumentException("no string value for type " + type);
		}
	}

	/** The bytes as upper-case hex digits, two a byte. */
	static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString().toUpperCase();
	}

	static void setString(char[] buf, int off, int type, int byteLength, int len, String value)
	{
		if (value == null)
		{
			init(buf, off, type, len);
			return;
		}
		switch (type)
		{
			case TYPE_CHAR:
			case TYPE_DATE:
			case TYPE_TIME:
				int n = Math.min(value.length(), len);
				value.getChars(0, n, buf, off);
				Arrays.fill(buf, off + n, off + len, ' ');
				return;
			case TYPE_NUM:
				String digits = value.trim();
				for (int i = 0; i < digits.length(); i++)
					if (digits.charAt(i) < '0' || digits.charAt(i) > '9')
						throw new IllegalArgumentException("\"" + value + "\" is not a value for a NUM field");
				if (digits.length() > len)
					throw new IllegalArgumentException("\"" + value + "\" is too long for a NUM field of length " + len);
				Arrays.fill(buf, off, off + len - digits.length(), '0');
				digits.getChars(0, digits.length(), buf, off + len - digits.length());
				return;
			case TYPE_INT:
				String s = value.trim();
				setInt(buf, off, type, byteLength, len, s.length() == 0 ? 0 : Integer.parseInt(s));
				return;
			case TYPE_BYTE:
				if (value.length() % 2 != 0)
					throw new IllegalArgumentException("hex value \"" + value + "\" has an odd length");
				byte[] bytes = new byte[value.length() / 2];
				for (int i = 0; i < bytes.length; i++)
					bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
				setBytes(buf, off, type, byteLength, len, bytes);
				return;
			default:
				throw new IllegalArgumentException("no string value for type " + type);
		}
	}

	static void setInt(char[] buf, int off, int type, int byteLength, int len, int value)
	{
		if (type == TYPE_INT)
		{
			buf[off] = (char) (value >>> 16);
			buf[off + 1] = (char) value;
		}
		else
			setString(buf, off, type, byteLength, len, Integer.toString(value));
	}

	static int getInt(char[] buf, int off, int type, int byteLength, int len)
	{
		if (type == TYPE_INT)
			return (buf[off] << 16) | buf[off + 1];
		return (int) getLong(buf, off, type, byteLength, len);
	}

	/** INT as is, NUM and CHAR parsed (blank gives 0). */
	static long getLong(char[] buf, int off, int type, int byteLength, int len)
	{
		if (type == TYPE_INT)
			return getInt(buf, off, type, byteLength, len);
		if (type != TYPE_NUM && type != TYPE_CHAR)
			throw new IllegalArgumentException("no numeric value for type " + type);
		String s = new String(buf, off, len).trim();
		return s.length() == 0 ? 0 : Long.parseLong(s);
	}

	static char getChar(char[] buf, int off, int type, int byteLength, int len)
	{
		if (type != TYPE_CHAR && type != TYPE_NUM && type != TYPE_DATE && type != TYPE_TIME)
			throw new IllegalArgumentException("no char value for type " + type);
		return len == 0 ? ' ' : buf[off];
	}

	/** The byteLength bytes of a BYTE field, two a char, high byte first. */
	static byte[] getBytes(char[] buf, int off, int type, int byteLength, int len)
	{
		if (type != TYPE_BYTE)
			throw new IllegalArgumentException("no byte array value for type " + type);
		byte[] bytes = new byte[byteLength];
		for (int i = 0; i < byteLength; i++)
			bytes[i] = (byte) (i % 2 == 0 ? buf[off + i / 2] >> 8 : buf[off + i / 2]);
		return bytes;
	}

	/** Packs the bytes into a BYTE field; the rest of the field becomes zero. */
	static void setBytes(char[] buf, int off, int type, int byteLength, int len, byte[] bytes)
	{
		if (type != TYPE_BYTE)
			throw new IllegalArgumentException("no byte array value for type " + type);
		if (bytes.length > byteLength)
			throw new IllegalArgumentException(bytes.length + " bytes are too long for a BYTE field of length " + byteLength);
		Arrays.fill(buf, off, off + len, '\u0000');
		for (int i = 0; i < bytes.length; i++)
			buf[off + i / 2] |= i % 2 == 0 ? (bytes[i] & 0xFF) << 8 : bytes[i] & 0xFF;
	}
}
