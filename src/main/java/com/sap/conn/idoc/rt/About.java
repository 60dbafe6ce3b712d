/*
 * Builds an about dialog that lists the IDoc and JCo versions and archive paths. Each lookup runs
 * in its own try block, so a failure in one still lets the other fill its entries. Any failure
 * prints its stack trace to standard output and also shows it in an extra Initialization section.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.rt.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 *
 * This class is about dialog for SAP Java IDoc Library.
 */
public final class About extends AboutDialog
{
    /**
     * Placeholder for a library path that could not be determined.
     */
    private static final String NOT_FOUND = "not found";

    /**
     * Undefined JCo version.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Creates new about dialog.
     */
    public About()
    {
        super("SAP Java IDoc Library");
        String idoc_path = NOT_FOUND;
        String jco_path = NOT_FOUND;
        // Fallback shown if the runtime lookup fails; when getOwnFilePath succeeds but getVersion
        // throws, the path is filled in and this fallback remains.
        String idoc_version = "3.1.1 (2020-09-18)";
        String jco_version = UNKNOWN;
        String idoc_error = null;
        String jco_error = null;
        try
        {
            idoc_path = this.getOwnFilePath();
            idoc_version = DefaultIDocRuntime.get().getVersion();
        }
        catch (Throwable t)
        {
            // last fail safe 
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            // Keeps the full stack trace text so it can be shown in the dialog as well as printed.
            idoc_error = sw.toString();
            System.out.println(idoc_error);
        }

        try
        {
            // Loading JCo by name means a missing JCo surfaces as a caught exception here, and the
            // JCo entries stay "not found" and "unknown".
            Class<?> jcoClass = Class.forName("com.sap.conn.jco.JCo");
            jco_path = getFilePathToClass(jcoClass);
            // A null parameter-type array selects the no-argument getVersion, and invoke(null)
            // calls it as a static method.
            Method getVersionMethod = jcoClass.getMethod("getVersion", (Class<?>[])null);
            jco_version = (String)getVersionMethod.invoke(null);

        }
        catch (Throwable t)
        {
            // last fail safe 
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            jco_error = sw.toString();
            System.out.println(jco_error);
        }

        Section section = new Section("Versions");
        section.addEntry("IDoc API", idoc_version);
        section.addEntry("JCo API", jco_version);
        addSection(section);
        section = new Section("Library Paths");
        section.addEntry("IDoc archive", idoc_path);
        section.addEntry("JCo archive", jco_path);
        addSection(section);
        // The Initialization section is added only when at least one lookup failed.
        if (idoc_error != null || jco_error != null)
        {
            section = new Section("Initialization");
            if (idoc_error != null)
            {
                section.addEntry("IDoc error", idoc_error);
            }
            if (jco_error != null)
            {
                section.addEntry("JCo error", jco_error);
            }
            addSection(section);
        }
    }

    /**
     * about main method.
     *
     * @param args the argument values
     */
    public static void main(String[] args)
    {
        new About().show(args);
    }
}
