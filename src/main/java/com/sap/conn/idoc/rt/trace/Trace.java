package com.sap.conn.idoc.rt.trace;

import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Properties;

/**
 * Abstract base class for runtime trace.
 */
public abstract class Trace {
	

	/** Trace level none */
	public static final int NONE		=  0;

	/** Trace level error */
	public static final int	ERROR		=  1;
	/** Trace level warning */
	public static final int	WARNING		=  2;
	/** Trace level info */
	public static final int	INFO		=  4;
	/** Trace level path */
	public static final int	PATH		=  8;
	/** Trace level path2 */
	public static final int	PATH2		= 16;
	/** Trace level info2 */
	public static final int	INFO2		= 32;
	/** Trace level path3 */
	public static final int	PATH3		= 64;
	/** Trace level info3 */
	public static final int	INFO3		=128;
	
	/** internal use only */
        static final int DUMMY1 = 256;
        
	/** internal use only */
        static final int DUMMY2 = 512;
        
	/** Monitor guarding the listener list */
	protected static final Object listenerListMonitor = new Object();
	/** Registered trace listeners */
        protected static IDocTraceListener[] listenerList = new IDocTraceListener[0];
        
	private static final int systemTraceLevel;
	private static final String systemTracePath;

	// only store the very first trace entry
	// if more than the first entry is buffered events are
	// delivered out of time order
	static String firstTraceEntry = null;
	
	/**
	 * Number of used slots in listenerList; slots from this index on are null or spare.
	 */
	private static int	   listenerCount = 0;
	
	/**
	 * Bit mask of the enabled levels as built by toInternalTraceLevel; 0 means tracing is off.
	 */
	private static int internalLogLevel = 0;
	
	static {
		// Both values are read once when the class loads. A missing or non-numeric
		// idoc.trace_level yields 0.
		int level;
		try {
			level = Integer.parseInt(System.getProperty("idoc.trace_level","0"));
		}
		catch (Exception ex) {
			level = 0;
		}
		systemTraceLevel = level;
		String path;
		try {
			path = System.getProperty("idoc.trace_path",null);
		}
		catch (Exception ex) {
			path = null;
		}
		systemTracePath = path;
	}

	protected Trace() {
		// do nothing
	}
	

	/**
	 * add trace listener
	 * 
	 * @param listener trace listener
	 */
	public static void addTraceListener(IDocTraceListener listener) {
           	// A null listener is ignored, and one already registered (by identity) is not added
           	// twice. When the array is full it grows by three slots.
           	if (listener == null) return;
		synchronized (listenerListMonitor) {
			if (indexOf(listener) > -1) return;
			if (listenerCount == listenerList.length) {
				IDocTraceListener[] newList = 
                                        new IDocTraceListener[listenerList.length + 3];
				System.arraycopy(listenerList,0,newList,0,listenerList.length);
				listenerList = newList;
			}
			listenerList[listenerCount++] = listener;
		}
	}
	
	 /**
	 * remove trace listener
	 * 
	 * @param listener trace listener
	 */
	public static void removeTraceListener(IDocTraceListener listener) {
           	if (listener == null) return;
		synchronized (listenerListMonitor) {
			if (listenerCount == 0) return;
			int idx = indexOf(listener);
			if (idx == -1) return;
			// Later entries shift left to keep registration order. The freed last slot is cleared
			// so no reference to the removed listener remains.
			--listenerCount;
			if (idx < listenerCount) {
				System.arraycopy(listenerList,idx+1,listenerList,idx,listenerCount-idx);
			}
			listenerList[listenerCount] = null;
		}
	}

	private static int indexOf(IDocTraceListener listener) {
		// Compares by identity, not by equals.
		for (int i=0; i < listenerCount; i++)
			if (listener == listenerList[i]) return i;
		return -1;
	}

	/**
	 * get number of trace listeners
	 * 
	 * @return number of registered trace listener
	 */
	public static int getTraceListenerCount() {
		// Read without the monitor, so the value may lag a concurrent add or remove.
		return listenerCount;
	}	
	
	/**
	 * The highest set bit decides the result: a mask of ERROR|WARNING|INFO|PATH (15) gives 4. For
	 * masks built by toInternalTraceLevel this is the inverse mapping.
	 */
	protected static int toExternalTraceLevel(int level) {
	    if(level == 0) return 0;
	    if((level & DUMMY2) != 0 ) return 10;
	    if((level & DUMMY1) != 0 ) return 9;
	    if((level & INFO3) != 0 ) return 8;
	    if((level & PATH3) != 0 ) return 7;
	    if((level & INFO2) != 0 ) return 6;
	    if((level & PATH2) != 0 ) return 5;
	    if((level & PATH) != 0 ) return 4;
	    if((level & INFO) != 0 ) return 3;
	    if((level & WARNING) != 0 ) return 2;
	    if((level & ERROR) != 0 ) return 1;
	    // should never reach this point
	    return 0; 
	}
	
	protected static int toInternalTraceLevel(int level) {
		int logLevel = 0;
		
		// Levels above 10 are treated as 10. Zero or negative levels match no case and give an
		// empty mask.
		if(level > 10) level = 10;
		
		// each level falls through to include all lower levels
		switch(level) {
		// Level 3 thus gives INFO|WARNING|ERROR = 7, and level 10 gives 1023.
		case 10:
		    logLevel |= DUMMY2; 
		case 9:
                    logLevel |= DUMMY1;
		case 8:
                    logLevel |= INFO3;
		case 7:
                    logLevel |= PATH3;
		case 6:
                    logLevel |= INFO2;
		case 5:
                    logLevel |= PATH2;
		case 4:
                    logLevel |= PATH;
		case 3:
                    logLevel |= INFO;
		case 2:
                    logLevel |= WARNING;
		case 1:
                    logLevel |= ERROR;
		}
		return logLevel;
	}
	
	/**
	 * trace a message.
	 * 
	 * @param level trace level of the message
	 * @param message trace message
	 */
	public abstract void trace(int level, String message);
	
	/**
	 * Returns the system trace level (by setting system property
	 * <code>idoc.trace_level</code>, optional)
	 * 
	 * @return system trace level
	 */
	public static int getSystemTraceLevel() {
		return systemTraceLevel;
	}

	/**
	 * Returns the system trace path (by setting system property
	 * <code>idoc.trace_path</code>, optional)
	 * 
	 * @return system trace path
	 */
	public static String getSystemTracePath() {
		return systemTracePath;
	}
	
	/**
	 * Returns true if no first trace entry is buffered.
	 * 
	 * @return true if trace buffer is empty
	 */
	public static boolean isTraceBufferEmpty() {
		return firstTraceEntry == null;
	}
	
	/**
	 * Sets trace level with filter support for warning messages.
	 * If the requested level is lower than the system trace level
	 * then the levels are only set to the system trace level and
	 * a warning is traced.
	 * 
	 * @param level trace level
	 * @return trace level that was set
	 */
	protected static int setTraceLevel(int level) {
		// Clamps to 0..10. When the level does not change, nothing is traced and the mask stays as
		// it is.
		if (level > 10) level = 10;
		else if (level < 0) level = 0;
		int previousLevel = toExternalTraceLevel(internalLogLevel);
		if (previousLevel != level) {
			StringBuilder sb = new StringBuilder(256);
			// A request below the system minimum is raised to it, so tracing never drops below
			// idoc.trace_level.
			if (level < systemTraceLevel) {
				sb.append("[IDocAPI] WARNING: Requested IDoc trace level ").append(level);
				sb.append(" is rejected and ");
				if (previousLevel == systemTraceLevel)
					sb.append("kept at ");
				else
					sb.append("changed from ").append(previousLevel).append(" to ");
				sb.append("minimum system trace level ").append(systemTraceLevel);
				level = systemTraceLevel;
			}
			else {
				sb.append("[IDocAPI] INFO: IDoc trace level is ");
				if (previousLevel == 0)
					sb.append("set to ");
				else 
					sb.append("changed from ").append(previousLevel).append(" to ");
				sb.append(level);
			}
			// Add the invocation point
			StackTraceElement[] stack = (new Throwable()).getStackTrace();
			if (stack != null && stack.length > 1) {
				int i=1;
				while (!stack[i].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
					if (++i >= stack.length) break;
				}
				if (++i < stack.length) {
					while (stack[i].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
						if (++i >= stack.length) break;
					}
					if (i < stack.length) {
						while (stack[i].getMethodName().equals("readSystemProperties")) {
							if (++i >= stack.length) break;
						}
					}
				}
				if (i < stack.length) {
					if (stack[i-1].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
						String methodName = stack[i-1].getMethodName();
						sb.append(DefaultIDocRuntime.CRLF)
						.append("\tinvoked at com.sap.conn.idoc.IDocFactory.")
						.append(methodName);
						sb.append("(IDocFactory.java:").append(methodName.equals("setTrace")?"398)":"349)");
					}
				}
				else {
					sb.append(DefaultIDocRuntime.CRLF).append('\t').append(stack[0]);
					i=1;
				}
				do {
				    sb.append(DefaultIDocRuntime.CRLF)
				    .append("\tinvoked at ")
				    .append(stack[i]);
				} 
				while (++i<stack.length);
				sb.append(DefaultIDocRuntime.CRLF);
			}
			// While tracing is off, or an entry is still waiting, the message goes to
			// firstTraceEntry instead of to listeners. It replaces any earlier entry, and
			// writeInfo hands it out later.
			if (internalLogLevel == 0 || firstTraceEntry != null) {
				firstTraceEntry = sb.toString();
			}
			else {
				// This is sent before internalLogLevel changes. The old mask is nonzero here and
				// every nonzero mask includes ERROR, so listeners receive it.
				fireTrace(ERROR,sb.toString(),false);
			}
			internalLogLevel = toInternalTraceLevel(level);
		}
		return level;
	}

	/**
	 * Returns true if specified trace level is switched on.
	 * 
	 * @param level trace level
	 * @return true if trace level is switched on
	 */
	public static boolean isOn(int level) {
		// Any shared bit counts, so a combined mask is on when one of its levels is; isOn(0) is
		// always false.
		return (level & internalLogLevel) != 0;
	}

	/**
	 * Returns true if specified trace level is switched on.
	 * If second call parameter is not of interest just activate overloaded method
	 * #isOn(int level) for better performance.
	 * 
	 * @param level trace level
	 * @param ignore ignored parameter
	 * @return true if trace level is switched on
	 * 
	 * @see com.sap.conn.idoc.rt.trace.Trace#isOn(int level)
	 */
	public static boolean isOn(int level, boolean ignore) {
		return (level & internalLogLevel) != 0;
	}

	/**
	 * Fire trace event for all TraceListeners with specified message, exception and trace level,
	 * if trace level is switched on.
	 * 
	 * @param level level wanted
	 * @param message message to trace
	 * @param cause exception from which the message is caused
	 */
	public static void fireTrace(int level, String message, Throwable cause) {
		// The cause's stack trace is only rendered when the level is on.
		if (isOn(level)) {
			if (cause != null)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw  = new PrintWriter(sw);
				pw.print(message);
				pw.write(DefaultIDocRuntime.CRLF);
				cause.printStackTrace(pw);
				pw.close();   
				message = sw.toString();
			}
			fireTrace(level, message);
		}
	}
	
	/**
	 * Fire trace event for all TraceListeners with specified exception
	 * and trace level.
	 * 
	 * @param level level wanted
	 * @param exception exception to trace
	 */
	public static void fireTrace(int level, Throwable exception) {
		fireTrace(level, "[IDocAPI] exception occurred:", exception);
	}
	
	/**
	 * Fire trace event for all TraceListeners with specified message
	 * at level 1, if the error trace level is switched on.
	 * 
	 * @param message message to trace
	 */
	public static void fireTraceCritical(String message) {
		// always catch Throwable, also from listener method trace(int,message)
		try {
			// Gated on ERROR alone; listeners always receive external level 1.
			if (isOn(ERROR,true)) {
				int standaloneTraceLevel = toExternalTraceLevel(ERROR);
				synchronized (listenerListMonitor) {
					// Listeners run while the monitor is held, so another thread adding or
					// removing a listener waits until all have returned. A throwing listener is
					// skipped without stopping the rest.
					for (int i=0; i <listenerCount ; i++) {
						try {listenerList[i].trace(standaloneTraceLevel ,message);}
						catch (Throwable t) {/* do not interrupt */}
					}
				}
			}
		}
		catch (Throwable t) {
			// do not interrupt
		}
	}

	/**
	 * Fire trace event for all TraceListeners with specified message at level 1,
	 * optionally with a backtrace of the current position.
	 * 
	 * @param message message to trace
	 * @param printBacktrace whether to add a backtrace of current position
	 */
	public static void fireTraceCritical(String message, boolean printBacktrace) {
		try {
			if (printBacktrace) {
				StackTraceElement[] stack = (new Throwable()).getStackTrace();
				StringBuilder sb = new StringBuilder(stack.length * 100 + (message != null ? message.length() : 6));
				sb.append(message);
				// Starts at 1 to leave out frame 0, which is this method itself.
				for (int i = 1; i < stack.length; ++i) {
					sb.append(DefaultIDocRuntime.CRLF).append("\tinvoked at ").append(stack[i]);
				}
				message = sb.append(DefaultIDocRuntime.CRLF).toString();
			}
		} catch (Throwable t) {
			// do not interrupt
		}
		fireTraceCritical(message);
	}

	public static void fireTraceCritical(String message, Throwable cause) {
		try {
			if (cause != null)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw  = new PrintWriter(sw);
				pw.print(message);
				// Unlike in fireTrace, message and stack trace are joined by a space, not a line
				// break.
				pw.write(' ');
				cause.printStackTrace(pw);
				pw.close();   
				message = sw.toString();
			}
		} catch (Throwable t) {
			// do not interrupt
		}
		fireTraceCritical(message);
	}



	/**
	 * Fire trace message for all TraceListeners with specified trace level
	 * if trace level is switched on.
	 * 
	 * @param level level wanted
	 * @param message message to trace
	 */
	public static void fireTrace(int level, String message) {
		// always catch Throwable, also from listener method trace(int,message)
		try {
			fireTrace(level, message, false);
		}
		catch (Throwable t) {
			// do not interrupt
		}
	}

	/**
	 * Fire trace message for all TraceListeners with specified trace level
	 * if this trace level is switched on. 
	 * With a backtrace of position where fire trace is called (if location trace is wanted).
	 * 
	 * @param level level wanted
	 * @param message message to trace
	 * @param printBacktrace whether to add a backtrace of current position
	 */
	public static void fireTrace(int level, String message, boolean printBacktrace) {
		try {			
			if (printBacktrace) {
				StackTraceElement[] stack = (new Throwable()).getStackTrace();
				StringBuilder sb = new StringBuilder(stack.length * 100 + (message != null ? message.length() : 6));
				sb.append(message);
				for (int i = 1; i < stack.length; ++i) {
					sb.append(DefaultIDocRuntime.CRLF).append("\tinvoked at ").append(stack[i]);
				}
				message = sb.append(DefaultIDocRuntime.CRLF).toString();
			}
		} catch (Throwable t) {
			// do not interrupt
		}
		if ((level & internalLogLevel) != 0) {
			int standaloneTraceLevel = toExternalTraceLevel(level);
			synchronized (listenerListMonitor) {
				for (int i=0; i <listenerCount ; i++) {
					try {listenerList[i].trace(standaloneTraceLevel ,message);}
					catch (Throwable t) { /* do not interrupt */ }
				}
			}
		}
	}
	
	/**
	 * Returns the canonical path of the jar or directory that contains
	 * the given class.
	 * Returns null if the path could not be retrieved.
	 * 
	 * @param cls class to locate
	 * @return path pointing to the jar location
	 */
	public static String getFilePathToClass(Class<?> cls) {
		
		// Example for a jar: the file part "file:/lib/a.jar!/com/x/C.class" loses the resource
		// name plus "!/", then "file:", leaving "/lib/a.jar". For a directory, only the resource
		// name and one slash are cut. Any failure, including a class without a class loader, gives
		// null.
		String filepath = null;

		try {
			String rsc = cls.getName().replace('.', '/') + ".class";
			URL url = cls.getClassLoader().getResource(rsc);
			String ptc = url != null ? url.getProtocol() : null;
			// Bundle URLs are resolved through the Eclipse runtime, looked up reflectively with
			// FileLocator first and Platform as fallback, so the code has no compile-time
			// dependency on it.
			if ("bundleresource".equals(ptc)) {
				// resolve java.net.URL to java.io.File
				Class<?> classURLResolver = null;
				try {
					classURLResolver = 
						cls.getClassLoader().loadClass("org.eclipse.core.runtime.FileLocator");
				}
                                catch (Throwable t) {
					classURLResolver = 
						cls.getClassLoader().loadClass("org.eclipse.core.runtime.Platform");
				}
				Method methodResolve = classURLResolver.getDeclaredMethod("resolve", URL.class);
				url = (URL) methodResolve.invoke(classURLResolver, url);
				ptc = url.getProtocol();
			}
			if ("jar".equals(ptc) || "file".equals(ptc)) {
				// A '+' in the path is a plus sign, not an encoded space.
				filepath = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
				filepath = filepath.substring(0, filepath.length() - rsc.length()
					- ("jar".equals(ptc) ? 2 : 1));
				if (filepath.startsWith("jar:"))
					filepath = filepath.substring(4);
				if (filepath.startsWith("file:"))
					filepath = filepath.substring(5);
				filepath = new File(filepath).getCanonicalPath();
			}
		} catch (Throwable e) {
		}

		return filepath;
	}

	protected abstract String getOwnFilePath();

	protected abstract Properties getProperties();

	protected abstract String getVersion();
		
	/**
	 * Writes library / runtime system information to the given listener.
	 */
	protected void writeInfo( IDocTraceListener tl ) {
		if (tl == null) return;
		
		tl.trace(INFO,"************************  "+new Date()+"  ************************");
		tl.trace(INFO,"SAP Java IDoc Library runtime information");
		tl.trace(INFO,"");

		String os_version = System.getProperty("os.name")
			+ ' ' + System.getProperty("os.version")
		  	+  " for " +System.getProperty("os.arch");
		String java_version = System.getProperty("java.version")
			+ " " + System.getProperty("java.vendor");
		String default_charset = Charset.defaultCharset().name();

		tl.trace(INFO,"Java Runtime:");
		tl.trace(INFO,"\tOperating System    : "+os_version);
		tl.trace(INFO,"\tJava VM             : "+java_version);
		tl.trace(INFO,"\tDefault charset     : "+default_charset);
		tl.trace(INFO,"");
		
		// IDOC version
                String idoc_version = "3.1.1 (2020-09-18)";
		String idoc_path = null;
		// If getVersion throws, getOwnFilePath is not called and the path stays null; the version
		// keeps its preset text.
		try {
			idoc_version = getVersion();
			idoc_path    = getOwnFilePath();
		} catch (Throwable t) {}
		// JCO version
		String jco_version = null;
		String jco_path = null;
		try {
			// JCo is found reflectively, so a missing JCo only shows as "unknown" and "not found".
			Class<?> jcoClass = Class.forName("com.sap.conn.jco.JCo");
			jco_path = Trace.getFilePathToClass(jcoClass);
			Method getVersionM = jcoClass.getMethod("getVersion",(Class[]) null);
			jco_version = (String)getVersionM.invoke(null);
		}
                catch (Throwable t) { }
		tl.trace(INFO,"Versions:");
		tl.trace(INFO,"\tIDoc API     : "+((idoc_version != null && idoc_version.length() != 0)?idoc_version:"unknown"));
		tl.trace(INFO,"\tJCo API      : "+((jco_version != null && jco_version.length() != 0)?jco_version:"unknown"));
		tl.trace(INFO,"");

		tl.trace(INFO,"Library paths:");
		tl.trace(INFO,"\tIDoc archive : "+((idoc_path != null && idoc_path.length() != 0)?idoc_path:"not found"));
		tl.trace(INFO,"\tJCo archive  : "+((jco_path  != null && jco_path.length()  != 0)?jco_path: "not found"));
		tl.trace(INFO,"");

		Properties rtProps = getProperties();
		// The configuration block appears only when there is something to list.
		if (systemTraceLevel > 0 || systemTracePath != null || rtProps != null && rtProps.size() > 0) {
			StringBuilder sb = new StringBuilder(80);
			tl.trace(INFO,"Configuration:");
			if (systemTraceLevel > 0) {
			    sb.append('\t').append("idoc.trace_level")
			    .append(".system").append(" = ")
			    .append(systemTraceLevel);
			    tl.trace(INFO,sb.toString());
			    sb.setLength(0);
			}
			if (systemTracePath != null) {
                            sb.append('\t').append("idoc.trace_path")
                            .append(".system").append(" = ")
                            .append(systemTracePath);
                            tl.trace(INFO,sb.toString());
                            sb.setLength(0);
                        }
			if (rtProps != null) {
				for (Object key : rtProps.keySet()) {
				    sb.append('\t').append(key)
				    .append(" = ")
				    .append(rtProps.getProperty(
				        (String)key));
				    tl.trace(INFO,sb.toString());
				    sb.setLength(0);
				}
			}
			tl.trace(INFO,"");
		}
		tl.trace(INFO,"********************************************************************************");
		
		// output first entry if buffer is not empty 
		if (firstTraceEntry != null) {
			// A buffered entry goes only to the first listener passed to writeInfo, at ERROR, and
			// is then cleared.
			tl.trace(ERROR,firstTraceEntry);
			firstTraceEntry = null;
		}
	}
	
}
