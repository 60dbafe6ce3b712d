/*
 * Writes trace messages as timestamped lines to System.out, System.err or a file that rolls over
 * to a numbered successor once it passes a size limit, and serves as the process-wide IDoc trace
 * listener. getListener hands out one lazily created instance. setTracePath changes the shared
 * target and closes any open file. trace asks getWriter for output under the static monitor, and
 * getWriter opens output lazily on the first message and handles the rollover. The path, monitor
 * and singleton are static and shared, while the writer fields belong to the instance.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.util.Utf8ByteToCharConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class DefaultTrace extends Trace implements IDocTraceListener {

            
    /**
     * Path values that send trace to the standard streams instead of to a file.
     */
    public static final String STDOUT                  = "stdout";
    public static final String STDERR                  = "stderr";

    /**
     * Checked before each message: once the file is longer than 20 * 1024 * 1024 = 20,971,520
     * bytes, output moves to a new numbered file.
     */
    private static final int    MAX_TRACE_FILE_LENGTH  = 20 * 1024 * 1024;


    /**
     * SimpleDateFormat is not thread-safe, so both formats are used only in trace and in
     * getWriter, which trace calls while holding monitor.
     */
    private static final SimpleDateFormat fmtFileName  = new SimpleDateFormat("'IDoc'yyyyMMdd'_'HHmmssSSS");

    private static final SimpleDateFormat fmtTime      = new SimpleDateFormat("HH':'mm':'ss':'SSS");

    /**
     * One static lock guarding the shared path, the singleton and the writer fields of every
     * instance.
     */
    private static final Object monitor                = new Object();

    /**
     * null means no path was set, which getWriter treats as stdout.
     */
    private static String  idocTracePath               = null;

    private static IDocTraceListener singleton         = null;   // singleton idoc trace listener
    
    private String baseTraceFileName                   = "";

    private File traceFile                             = null;

    private Writer traceWriter                         = null;

    /**
     * stdTraceWriter wraps a standard stream, while traceWriter and traceFile are set only for
     * file output.
     */
    private Writer stdTraceWriter                      = null;

    /**
     * Rollover counter appended to baseTraceFileName, giving <base>.1.trc, <base>.2.trc and so on;
     * nothing in this class resets it.
     */
    private int files_count                            = 0;
    
    
    
    public void setTrace(int level, String path) {
        setTraceLevel(level);
        setTracePath(path);
    }
    
    static int setIDocTraceLevel(int level) {
        return setTraceLevel(level);
    }
    
    public void setTracePath(String path) {
        // Only a real change of path closes the current file. The next write then reopens output
        // for the new path. Under monitor, so that no trace in between reopens the old path.
        synchronized (monitor) {
            if ((path == null && idocTracePath != null) || (path != null && !path.equals(idocTracePath))) {
                // Closed before the path is replaced, so isStandardOutputOn inside
                // closeTraceWriter still sees the old path: a file writer is closed, while a
                // stream writer is only dropped.
                closeTraceWriter();
                idocTracePath = path;
            }
        }
    }
    
    public static int getStandaloneTraceLevel(int internalLevel) {
        return Trace.toExternalTraceLevel(internalLevel);
    }

    /**
     * Lazy creation under monitor, so concurrent first calls still share one instance.
     */
    public static IDocTraceListener getListener() {
        synchronized (monitor) {
            if (singleton == null) {
                singleton = new DefaultTrace();
            }
            return singleton;
        }
    }

    
    // ========================================================================
    // L O C A L   H E L P E R   M E T H O D S
    // ========================================================================
    
    public boolean isStandardOutputOn() {
        return idocTracePath == null || idocTracePath.equals(STDOUT) || idocTracePath.equals(STDERR);
    }

    private Writer createNewFile(File file) {
        try {
            Writer writer = null;
            try {
                // The writer wraps the same stream but has written nothing yet, so these three
                // bytes go straight to fos and land at the start of the file ahead of all text.
                FileOutputStream fos = new FileOutputStream(file);
                writer = new OutputStreamWriter(fos, Utf8ByteToCharConverter.UTF_8);
                fos.write(new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, 0, 3);
                fos.flush();
            }
            catch (UnsupportedEncodingException uee) {
                // If UTF-8 is reported unsupported, the platform default charset is used and no
                // leading bytes are written.
                writer = new OutputStreamWriter(new FileOutputStream(file));
            }
            return writer;
        }
        catch (IOException ioe) {
            // Open failures become unchecked; trace swallows them, so a missing file only means
            // that the message is lost.
            throw new RuntimeException("JIDocLib-TraceWriter: cannot open trace file ["+file.getAbsolutePath()+"]", ioe);
        }
    }
    
    private void closeTraceWriter() {
        synchronized (monitor) {
            // System.out and System.err are never closed here. Clearing both references makes the
            // next getWriter call reopen output for the then-current path.
            if (traceWriter != null && !isStandardOutputOn()) {
                try {
                    traceWriter.close();
                }
                catch (Throwable t) { }
            }
            traceWriter = null;
            stdTraceWriter = null;
        }
    }
    
    /**
     * Must run under monitor, as trace does. It opens output on the first message after start or
     * after closeTraceWriter, and rolls an open file over when it has grown past the limit.
     */
    private Writer getWriter() {
        
        // trace writes into a file which is already opened
        if (traceWriter != null) {
            try {
                // The length comes from disk and trace flushes after every line, so it includes
                // all earlier messages. The check runs before writing, so a file can exceed the
                // limit by one message.
                if (traceFile != null && traceFile.length() > MAX_TRACE_FILE_LENGTH) {
                    traceWriter.close();
                    // Cleared first, so that a file that cannot be created is tried again on the
                    // next message instead of writing to the closed writer.
                    traceWriter = null;
                    traceFile = new File(
                        new StringBuilder(baseTraceFileName.length() + 9)
                        .append(baseTraceFileName)
                        .append('.')
                        .append(++files_count)
                        .append(".trc")
                        .toString()
                    );
                    traceWriter = new BufferedWriter(createNewFile(traceFile));
                    writeInfo(this);
                }
            }
            catch (IOException ioe) {
                throw new RuntimeException("TraceWriter exception: "+ioe.toString(), ioe);
            }
            return traceWriter;
        }

        // standard trace output
        else if (idocTracePath == null && stdTraceWriter != null) {
            return stdTraceWriter;
        }
        
        // trace writes to standard out or err or a new file should be opened
        final String path = (idocTracePath != null) ? idocTracePath : STDOUT;
        if (path.equalsIgnoreCase(STDOUT)) {
            stdTraceWriter = new BufferedWriter(new OutputStreamWriter(System.out));
        }
        else if (path.equalsIgnoreCase(STDERR)) {
            stdTraceWriter = new BufferedWriter(new OutputStreamWriter(System.err));
        }
        else {
            File pathFile = new File(path);
            // A path that is not an existing directory puts the file into the current working
            // directory instead.
            String tempPath = (pathFile.isDirectory() ? path : ".");
            StringBuilder traceFileName = new StringBuilder(tempPath.length() + 27)
                .append(tempPath)
                .append(File.separatorChar)
                .append(fmtFileName.format(new Date()));
            // The name without extension is kept, so that rollover names can append a counter
            // before ".trc".
            baseTraceFileName = traceFileName.toString();
            traceFileName.append(".trc");
            traceFile = new File(traceFileName.toString());
            traceWriter = new BufferedWriter(createNewFile(traceFile));
            // writeInfo runs for every newly opened file, both here and after each rollover.
            writeInfo(this);
            return traceWriter;
        }
        return stdTraceWriter;
    }

    /**
     * @see com.sap.conn.idoc.IDocTraceListener#trace(int, String)
     */
    @Override
    public void trace(int messageLevel, String message) {
        try {
            synchronized (monitor) {
                Writer traceWriter = getWriter();
                // Each message becomes one line: the thread name, the time of day in brackets, the
                // message and CRLF. The flush after every line keeps the file length read in
                // getWriter current.
                traceWriter.write(Thread.currentThread().getName());
                traceWriter.write(" [");
                traceWriter.write(fmtTime.format(new Date()));
                traceWriter.write("]: ");
                traceWriter.write(message);
                traceWriter.write(DefaultIDocRuntime.CRLF);
                traceWriter.flush();
            }
        }
        catch (Throwable t) { }
    }
    
    
    /**
     * These three overrides supply Trace with the class location, the properties and the version
     * of DefaultIDocRuntime.
     */
    @Override
    protected String getOwnFilePath() {
        return getFilePathToClass(DefaultIDocRuntime.get().getClass());
    }   
    
    @Override
    protected Properties getProperties() {
        return DefaultIDocRuntime.properties;
    }
    
    @Override
    protected String getVersion() {
        return DefaultIDocRuntime.get().getVersion();
    }
}
