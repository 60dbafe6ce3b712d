package com.sap.conn.idoc.rt.util;

import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Collection of static utility methods
 */
public class Utils
{
	// -------------------------
	// attributes
	// -------------------------

	private static String m_systemDefaultCharEncoding = Charset.defaultCharset().name();

	// ----------------------------
	// construction - hide all this
	// ----------------------------

	/**
	 * Prevents instantiation
	 */
	private Utils()
	{

	}

	// -------------------------
	// operations
	// -------------------------

	/**
	 * Compares the contents of a CharSequence with another CharSequence
	 * lexicographically. A null CharSequence is less than any non-null
	 * CharSequence.
	 *
	 * @param cs1 the CharSequence to be compared
	 * @param cs2 the CharSequence to compare to
	 * @return an integer value less than, equal to, or greater than zero
         *          if the first CharSequence is lexicographically less than, equal to,
         *          or greater than the second CharSequence.
	 * @see <code>java.lang.CharSequence</code>
	 */
	static public int contentCompare(CharSequence cs1, CharSequence cs2)
	{
		// trivial cases
		if (cs1 == cs2)
			return 0;
		if (cs1 == null)
			return -1;
		if (cs2 == null)
			return 1;

		// compare characters
		int len1 = cs1.length();
		int len2 = cs2.length();
		// Compares raw UTF-16 char values, not locale collation. When one sequence is a prefix of
		// the other, the shorter sorts first, e.g. "ab" before "abc".
		for (int i = 0; i < len1 && i < len2; i++)
		{
			char c1 = cs1.charAt(i);
			char c2 = cs2.charAt(i);
			if (c1 < c2)
				return -1;
			if (c1 > c2)
				return 1;
		}

		// compare lengths
		if (len1 < len2)
			return -1;
		if (len1 > len2)
			return 1;
		return 0;
	}

	/**
	 * Compares the contents of a CharSequence with another CharSequence.
	 * To be true, the CharSequences must represent the same sequence of
	 * characters
	 *
	 * <p>By the definition of a CharSequence implementation, it is true
	 * if:
	 * <ul><li>cs1 == cs2</li>
	 * <li>cs1.length() == cs2.length() && cs1.charAt(i) == cs2.charAt(i) is true for index 0 to length()-1</li></ul></p>
	 *
	 * @param cs1 the CharSequence to be compared
	 * @param cs2 the CharSequence to compare to
	 * @return true if both CharSequences represent the same sequence of
	 *         character, otherwise false
	 * @see <code>java.lang.CharSequence</code>
	 */
	static public boolean contentEquals(CharSequence cs1, CharSequence cs2)
	{
		// trivial cases
		if (cs1 == cs2)
			return true;
		if ((cs1 == null) || (cs2 == null))
			return false;
		int len = cs1.length();
		if (len != cs2.length())
			return false;

		// compare characters - optimize for CharBuffers (their arrays are
                // directly accessible)
		if (cs1 instanceof CharBuffer)
		{
			CharBuffer b1 = (CharBuffer)cs1;
			if (b1.hasArray())
			{
				// cs1 is an array CharBuffer
				char[] c1 = b1.array();
				// CharBuffer length and charAt are relative to the current position, so the
				// backing array index must add arrayOffset and position.
				int o1 = b1.arrayOffset() + b1.position();
				if (cs2 instanceof CharBuffer)
				{
					CharBuffer b2 = (CharBuffer)cs2;
					if (b2.hasArray())
					{
						// cs2 is an array CharBuffer
						char[] c2 = b2.array();
						int o2 = b2.arrayOffset() + b2.position();
						// len becomes the end index in c1. Example: o1 3 and len 4 compare c1[3]
						// through c1[6].
						for (len+=o1; (o1 < len); o1++, o2++)
						{
							if (c1[o1] != c2[o2])
								return false;
						}
						return true;
					}
				}

				// cs2 is ANY CharSequence
				for (int o2=0; (o2 < len); o1++, o2++)
				{
					if (c1[o1] != cs2.charAt(o2))
						return false;
				}
				return true;
			}
		}
		if (cs2 instanceof CharBuffer)
		{
			CharBuffer b2 = (CharBuffer)cs2;
			if (b2.hasArray())
			{
				// cs2 is an array CharBuffer
				char[] c2 = b2.array();
				int o2 = b2.arrayOffset() + b2.position();
				for (int o1=0; (o1 < len); o1++, o2++)
				{
					if (cs1.charAt(o1) != c2[o2])
						return false;
				}
				return true;
			}
		}
		// Remaining cases involving a String are left to String.contentEquals, which accepts any
		// CharSequence.
		if (cs1 instanceof String)
			return ((String)cs1).contentEquals(cs2);
		if (cs2 instanceof String)
			return ((String)cs2).contentEquals(cs1);

		// non-optimized character compare
		for (int i=0; (i < len); i++)
		{
			if (cs1.charAt(i) != cs2.charAt(i))
				return false;
		}
		return true;
	}

	/**
	 * Compares the contents of a CharSequence with another CharSequence ignoring
	 * case considerations. To be true, the CharSequences must represent the same
	 * sequence of characters ignoring case
	 *
	 * @param cs1 the CharSequence to be compared
	 * @param cs2 the CharSequence to compare to
	 * @return true if both CharSequences represent the same sequence of
	 *         character ignoring case, otherwise false
	 * @see <code>java.lang.CharSequence</code>
	 */
	static public boolean contentEqualsIgnoreCase(CharSequence cs1, CharSequence cs2)
	{
		//trivial cases
		if (cs1 == cs2)
			return true;
		if ((cs1 == null) || (cs2 == null))
			return false;
		int len = cs1.length();
		if (len != cs2.length())
			return false;

		// compare characters
		for (int i=0; i < len; i++)
		{
			char c1 = cs1.charAt(i);
			char c2 = cs2.charAt(i);
			// Like String.equalsIgnoreCase, both upper and lower case are tried, because some
			// characters match only one way; no locale is involved.
			if ((c1 != c2) && (Character.toUpperCase(c1) != Character.toUpperCase(c2)) && (Character.toLowerCase(c1) != Character.toLowerCase(c2)))
				return false;
		}
		return true;
	}

	/**
	 * @return the local system's default character encoding name
	 */
	static public String getSystemDefaultCharEncoding()
	{
		// The name is taken once when the class is initialized and then cached.
		return Utils.m_systemDefaultCharEncoding;
	}

	/**
	 * Returns a copy of the given string without any dots
	 *
	 * @param strVersion the string, e.g. a version number
	 * @return the string without dots or null
	 */
	static public String removeAllDotsFromString(String strVersion)
	{
		if (strVersion == null)
			return null;

		// Without a dot, the same String instance is returned.
		if (strVersion.indexOf('.') < 0)
			return strVersion;

		int length = strVersion.length();
		// Sized length - 1 because at least one dot is dropped.
		StringBuilder sbVersion = new StringBuilder(length-1);

		char c;
		for (int i = 0; i < length; i++)
		{
			c = strVersion.charAt(i);
			if (c != '.')
			{
				sbVersion.append(c);
			}
		}

		return sbVersion.toString();
	}

	/**
	 * Returns a copy of the supplied String object, omitting any trailing
	 * spaces.
	 *
	 * @param str a String object
	 *
	 * @return a copy of the supplied String object, omitting any trailing
	 *         spaces.
	 */
	static public String trimTrailingSpaces(String str)
	{
		if (str == null)
			return null;

		int idx = str.length();
		// Only the space character counts; tabs and other whitespace are kept. A string of only
		// spaces becomes "".
		while ((--idx >= 0) && (str.charAt(idx) == ' '))
		{
			// do nothing
		}
		if (idx >= 0)
			str = str.substring(0, idx + 1);
		else
			str = "";
		return str;
	}

	/**
	 * Compares two version numbers (in string representations).
	 *
	 * A null or zero length version is handled as it was 0, but is lower
	 * than an explicit "0" version; a null version is lower than a zero
	 * length version.
	 *
	 * A version number consists of numbers separated by dots.
	 *
	 * @param version1 first version number to compare
	 * @param version2 second version number to compare
	 *
	 * @return 0 if the versions are same, less than 0
	 *         if first parameter is lower than second parameter,
	 *         and greater than 0 if first parameter is greater
	 *         than second one
	 *
	 * @throws NumberFormatException if one of the version number
         *         segments is not a number
	 */
	static public int versionsCompare(String version1, String version2)
		throws NumberFormatException
	{
		// At the edges the order is null < "" < "0". Otherwise null and "" compare as "0", so null
		// against "1" gives -1.
		if (version1 == null)
		{
			if (version2 == null)
			{
				return 0;
			}
			if (version2.length() == 0)
			{
				// null version is lower than empty version
				return -1;
			}
			if (version2.equals("0"))
			{
				// null version is lower than 0 version
				return -1;
			}
			// treat null version as 0
			version1 = "0";
		}
		if (version2 == null)
		{
			if (version1.length() == 0)
			{
				// empty version is higher than null version
				return 1;
			}
			if (version1.equals("0"))
			{
				// 0 version is higher than null version
				return 1;
			}
			// treat null version as 0
			version2 = "0";
		}

		if (version1.length() == 0)
		{
			if (version2.length() == 0)
			{
				return 0;
			}
			if (version2.equals("0"))
			{
				// empty version is lower than 0 version
				return -1;
			}
			// treat empty version as 0
			version1 = "0";
		}
		if (version2.length() == 0)
		{
			if (version1.equals("0"))
			{
				// 0 version is higher than empty version
				return 1;
			}
			// treat empty version as 0
			version2 = "0";
		}

		// compare version parts
		int endIdx1 = -1;
		int endIdx2 = -1;
		int startIdx1 = 0;
		int startIdx2 = 0;
		int segmentValue1 = 0;
		int segmentValue2 = 0;
		do
		{
			startIdx1 = endIdx1 + 1;
			startIdx2 = endIdx2 + 1;
		        endIdx1 = version1.indexOf('.', startIdx1);
		        endIdx2 = version2.indexOf('.', startIdx2);
			if (endIdx1 == -1)
			{
				endIdx1 = version1.length();
			}
			if (endIdx2 == -1)
			{
				endIdx2 = version2.length();
			}
			// Segments compare as numbers, so "1.10" is greater than "1.9" and "1.01" equals
			// "1.1". An empty segment, as in "1..2", or one outside int range throws
			// NumberFormatException.
			segmentValue1 = Integer.parseInt(version1.substring(startIdx1, endIdx1));
			segmentValue2 = Integer.parseInt(version2.substring(startIdx2, endIdx2));
			if (segmentValue1 > segmentValue2)
			{
				return 1;
			}
			else if (segmentValue1 < segmentValue2)
			{
				return -1;
			}
		}
		while ((endIdx1 < version1.length()) && (endIdx2 < version2.length()));

		// With equal leading segments, the shorter version is lower even if the rest is zeros:
		// "1.2" is lower than "1.2.0".
		if ((endIdx1 == version1.length()) && (endIdx2 == version2.length()))
		{
			// versions are equal
			return 0;
		}
		else if (endIdx1 == version1.length())
		{
			// version1 is a prefix of version2
			return -1;
		}
		// version2 is a prefix of version1
		return 1;
	}
}
