/*
 * Runs the main method of each of the two About classes by reflection while standard output goes
 * to a buffer. It then checks that the printed text lists the IDoc and JCo versions and the
 * canonical paths of the archives those libraries were loaded from. The expected paths are
 * computed once before the loop, so both programs are compared against the same values.
 */
package com.sap.conn.idoc.rt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCo;

/**
 * Runs both About programs headless and checks the printed versions and archive paths.
 */
class AboutTest
{
	@Test
	void aboutPrintsVersionsAndArchivePaths() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		// The path is made canonical so the comparison does not depend on relative segments or
		// links in the code source location.
		String idocPath = new File(JCoIDoc.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getCanonicalPath();
		String jcoPath = new File(JCo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getCanonicalPath();
		for (Class<?> about : new Class<?>[] { com.sap.conn.idoc.jco.rt.About.class, About.class })
		{
			PrintStream out = System.out;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The print stream flushes automatically and writes UTF-8, so everything main prints
			// reaches the buffer and is decoded below with the same charset.
			System.setOut(new PrintStream(buffer, true, "UTF-8"));
			try
			{
				about.getMethod("main", String[].class).invoke(null, (Object)new String[0]);
			}
			finally
			{
				// Output is restored in finally, so a main that throws does not leave later output
				// going into the buffer.
				System.setOut(out);
			}
			String text = buffer.toString("UTF-8");
			assertEntry(text, "IDoc API", JCoIDoc.getVersion());
			assertEntry(text, "JCo API", JCo.getVersion());
			assertEntry(text, "IDoc archive", idocPath);
			assertEntry(text, "JCo archive", jcoPath);
			assertFalse(text.contains("Initialization"), text);
		}
	}

	/**
	 * An entry matches when a line holds a tab, the name, one or more spaces, a colon, a space,
	 * then the value exactly and a line break of any kind. Pattern.quote keeps dots and
	 * backslashes in paths from acting as regex syntax.
	 */
	private static void assertEntry(String text, String name, String value)
	{
		assertTrue(Pattern.compile("\t" + name + " +: " + Pattern.quote(value) + "\\R").matcher(text).find(), text);
	}
}
