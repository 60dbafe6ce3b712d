package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.JCoAttributes;

/**
 * Helper class to handle several versions of JCoStaticRepository
 */
final class JCoStaticRepositories
{
	private static JCoStaticRepository310 m_JCoStaticRepository310 = null;								// JCoStaticRepository for SAP system releases below 4
	private static JCoStaticRepository610 m_JCoStaticRepository610 = new JCoStaticRepository610();		// JCoStaticRepository for any other SAP system
	
	/**
	 * Returns the appropriate JCoStaticRepository instance for the given SAP system release.
	 * @param systemRelease the release string, e.g "46C" or "6.10"
	 * @return a JCoStaticRepository which contains IDoc metadata for the given release
	 */
	static JCoStaticRepository getJCoStaticRepository(String systemRelease)
	{
		// Dots are removed and the result is compared as a string, not as a number. "31I" sorts
		// below "4", while "46C" and "6.10" ("610") do not. A null or blank release gets the 610
		// repository.
		if(systemRelease != null
			&& Utils.trimTrailingSpaces(systemRelease).length() != 0
			&& Utils.removeAllDotsFromString(systemRelease).compareTo("4") < 0)
		{
			// releases below 4: 310 repository, created on first use
			if(m_JCoStaticRepository310 == null) m_JCoStaticRepository310 = new JCoStaticRepository310();
			return m_JCoStaticRepository310;
		}
		else
		{
			// any other release or unknown release: 610 repository
			return m_JCoStaticRepository610;
		}
	}

	/**
	 * Returns true if the partner system of the given JCoAttributes is unicode.
	 */
	static boolean isPartnerSystemUnicode(JCoAttributes attributes)
	{
		if(attributes == null) return false;
		return isPartnerSystemUnicode(attributes.getPartnerCodepage());
	}

	/**
	 * Returns true if the given codepage is unicode.
	 */
	static boolean isPartnerSystemUnicode(String codepage)
	{
		if(codepage != null && codepage.length() > 0)
		{
			// Only the first character is checked. A codepage such as "4103" counts as unicode,
			// while null or "" does not.
			if(codepage.charAt(0) == '4') return true;
		}

		return false;
	}
}
