/*
 * Collects version strings and archive locations for the IDoc library and for the JCo library,
 * which is looked up by reflection, and hands them to the inherited dialog as named sections. Each
 * lookup runs in its own try block, so a failure in one still lets the other's values appear. A
 * failure's stack trace is printed to standard output and listed in an extra Initialization
 * section, which is added only when at least one lookup failed. The constructor does all the
 * gathering; main only builds the object and calls show with the arguments.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.rt.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * This class enables the user to read information about technical context for SAP Java IDoc Library.
 * It shows version number, class locations, etc.
 */

public final class About extends AboutDialog
{

    private static final String NOT_FOUND = "not found";

    private static final String UNKNOWN = "unknown";

	/**
	 * Constructor for this class.
	 */
	public About()
	{
		super("SAP Java IDoc Library");

        // Defaults stay for whichever step throws: if getVersion throws after the path was found,
        // the path is shown and the version reads "unknown".
        String idocPath     = NOT_FOUND;
        String jcoPath      = NOT_FOUND;
        String idocVersion  = UNKNOWN;
        String jcoVersion   = UNKNOWN;
        String idocError    = null;
        String jcoError     = null;

        try
        {
            idocPath = getOwnFilePath();
            idocVersion = JCoIDoc.getVersion();
        }
        catch (Throwable t)
        {
            // The stack trace is turned into a string so it can become a dialog entry as well as
            // console output.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            idocError = sw.toString();
            System.out.println(idocError);
        }

        try
        {
            // Because JCo is reached by name, its absence becomes a caught exception recorded in
            // jcoError instead of stopping the IDoc values from showing.
            Class<?> jcoClass = Class.forName("com.sap.conn.jco.JCo");
            jcoPath = getFilePathToClass(jcoClass);
            // A null parameter-type array selects the no-argument getVersion; invoking it with a
            // null target works only as a static call, and any other outcome is caught below.
            Method m = jcoClass.getMethod("getVersion", (Class[])null);
            jcoVersion = (String)m.invoke(null);
        }
        catch (Throwable t)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            jcoError = sw.toString();
            System.out.println(jcoError);
        }

        Section section = new Section("Versions");
        section.addEntry("IDoc API", idocVersion);
        section.addEntry("JCo API", jcoVersion);
        addSection(section);
        section = new Section("Library Paths");
        section.addEntry("IDoc archive", idocPath);
        section.addEntry("JCo archive", jcoPath);
        addSection(section);

        if (idocError != null || jcoError != null)
        {
            section = new Section("Initialization");
            if (idocError != null)
            {
                section.addEntry("IDoc error", idocError);
            }
            if (jcoError != null)
            {
                section.addEntry("JCo error", jcoError);
            }
            addSection(section);
        }
	}

	/**
	 * This method starts the <code>About</code> dialog application.
	 *
	 * @param args the command line arguments, passed on to the dialog
	 */
	public static void main(String args[])
	{
		new About().show(args);
	}
}
