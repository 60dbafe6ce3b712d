/*
 * Abstract IDoc factory base that keeps one shared runtime instance, found by reflection, together
 * with a shared XML processor and a static Properties table of settings. readSystemProperties
 * copies the trace settings and the XML render and parse options from JVM system properties into
 * static fields and that table. setTrace and setProperty send trace level and path changes through
 * Trace and a built-in DefaultTrace listener. The create overloads fill omitted trailing arguments
 * with null and delegate to the longest overload, which builds the document, list, metadata or
 * SegmentIterator.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.xml.DefaultIDocXMLProcessor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Subclasses supply getVersion; the object returned reflectively by get() is cast to this type, so
 * it must extend it.
 */
public abstract class DefaultIDocRuntime implements IDocFactory
{
	public static final String VERSION = "3.1.1 (2020-09-18)";
	

	/** Shared global "empty" variables and constants */
	public static final String	CRLF					= System.getProperty("line.separator");
	/**
	 * Both padding arrays hold 32 characters, 16 per row.
	 */
	public static final char[]	ZERO_CHARARRAY			= new char[] {
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'
								};
	public static final char[]	SPACE_CHARARRAY			= new char[] {
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '
								};
	public static final String	SPACE_STRING			= "                                ";
	public static final char[]	EMPTY_CHAR_ARRAY		= new char[] {};
	public static final byte[]	EMPTY_BYTE_ARRAY		= new byte[] {};
	public static final int[]	EMPTY_INT_ARRAY			= new int[] {};
	public static final Object[]EMPTY_OBJ_ARRAY			= new Object[] {};
	public static final String[]EMPTY_STR_ARRAY			= new String[] {};
	public static final Serializable[] EMPTY_SER_ARRAY	= new Serializable[] {};
	public static final String	EMPTY_STRING			= "";

	/**
	 * Each key is read from the JVM system properties and also used to store the raw value in
	 * properties, so getProperty returns it under the same name.
	 */
	private static final String RENDER_XMLVERSION_DEFAULT = "idoc.xml.render.default_xml_version";
	private static final String RENDER_IGNORE_INVALID_CHAR_ERRORS = "idoc.xml.render.always_ignore_invalid_char_errors";
	private static final String  PARSE_IGNORE_INVALID_CHAR_ERRORS = "idoc.xml.parse.always_ignore_invalid_char_errors";

	/**
	 * Filled by get() on its first call and returned unchanged afterwards.
	 */
	protected static DefaultIDocRuntime		runtime       = null;

	/**
	 * volatile so the double-checked creation in getIDocXMLProcessor hands other threads a fully
	 * constructed processor.
	 */
	protected static volatile IDocXMLProcessor xmlProcessor	= null;
	/**
	 * Static, so all runtime instances share the trace level, the trace path and the raw XML
	 * option strings kept here.
	 */
	protected static final Properties			properties    = new Properties();
	
	/**
	 * The listener this runtime registered with Trace itself because no other listener existed;
	 * null when the level is 0 or after addTraceListener displaced it.
	 */
	private DefaultTrace					defaultTrace  = null;
	
	
	/**
	 * Default XML version render option, set from system property
	 * "idoc.xml.render.default_xml_version".
	 * */
	private static int			xmlRenderOption_defaultXMLVersion = 0;


	/**
	 * When set ignores invalid character exceptions while processing IDoc XML
	 * during rendering of IDoc XML. This property is set by system property
	 * "idoc.xml.render.always_ignore_invalid_char_errors".
	 */
	private static int			xmlRenderOptions_useAlways        = 0;


	/**
	 * When set ignores invalid character exceptions while processing IDoc XML
	 * during parsing of IDoc XML. This property is set by system property
	 * "idoc.xml.parse.always_ignore_invalid_char_errors".
	 */
	private static int			xmlParseOptions_useAlways         = 0;
	/**
	 * 0 means no default version was chosen; otherwise it holds RENDER_XMLVERSION_10 or
	 * RENDER_XMLVERSION_11.
	 */
	public static int getXmlRenderOption_defaultXMLVersion()
	{
		return xmlRenderOption_defaultXMLVersion;
	}

	/**
	 * Bit mask that readSystemProperties only ORs into, so it stays 0 unless the property was
	 * exactly "1".
	 */
	public static int getXmlRenderOptions_useAlways()
	{
		return xmlRenderOptions_useAlways;
	}

	public static int getXmlParseOptions_useAlways()
	{
		return xmlParseOptions_useAlways;
	}

	public abstract String getVersion();

	/**
	 * Synchronized on the class so concurrent first calls do the lookup once. It loads JCoIDoc by
	 * name and calls its static no-argument getIDocFactory with a null receiver. Any failure, such
	 * as a missing class or method or a failing cast, is wrapped in ExceptionInInitializerError.
	 */
	protected synchronized static DefaultIDocRuntime get()
	{
		if (runtime == null)
		{
			try
			{
				Class<?> jcoIDoc = Class.forName("com.sap.conn.idoc.jco.JCoIDoc");
				Method getIDocFactoryMethod = jcoIDoc.getMethod("getIDocFactory", (Class[]) null);
				runtime = (DefaultIDocRuntime) getIDocFactoryMethod.invoke(null);
			}
			catch (Exception ex)
			{
				throw new ExceptionInInitializerError(ex);
			}
		}
		return runtime;
	}

	/**
	 * Trace settings come first: with idoc.trace_level set its value is parsed, with only
	 * idoc.trace_path set level 0 is used, and with neither setTrace is not called. Both wrapping
	 * exceptions are RuntimeExceptions, so the outer catch logs them through
	 * Trace.fireTraceCritical and skips the XML option blocks that follow.
	 */
	protected void readSystemProperties()
	{
		try
		{
			{
				String path = null;
				String value = null;
				try {
					path  = System.getProperty("idoc.trace_path");
					 value = System.getProperty("idoc.trace_level");
					if (value != null)
						setTrace(Integer.parseInt(value), path);
					else if (path != null)
						setTrace(0,path);
				} catch (NumberFormatException nfe) {
					// A non-numeric level, such as "high", ends up here; every other exception
					// from setTrace is reported below as an invalid path.
					throw new IllegalArgumentException(
							"Value for property idoc.trace_level [="+value+"] is not an integer.");
				}
				catch (Exception ex) {
					throw new IllegalArgumentException(
							"Value for property idoc.trace_path is not a valid path.");
				}
			}
			// read system property "idoc.xml.render.default_xml_version"
			{
				String value = System.getProperty(RENDER_XMLVERSION_DEFAULT);
				if (value != null)
				{
					// The raw value is stored whenever the property is present, even if it is not
					// recognised.
					properties.setProperty(RENDER_XMLVERSION_DEFAULT, value);
					// Only exactly "1.0" or "1.1" selects a version; any other value, for example
					// "1.2", sets the field back to 0.
					if ("1.0".equals(value))
					{
						xmlRenderOption_defaultXMLVersion = IDocXMLProcessor.RENDER_XMLVERSION_10;
					}
					else if ("1.1".equals(value))
					{
						xmlRenderOption_defaultXMLVersion = IDocXMLProcessor.RENDER_XMLVERSION_11;
					}
					else
					{
						xmlRenderOption_defaultXMLVersion = 0;
					}
				}
			}
			// read system property "idoc.xml.render.always_ignore_invalid_char_errors"
			{
				String value = System.getProperty(RENDER_IGNORE_INVALID_CHAR_ERRORS);
				if (value != null)
				{
					properties.setProperty(RENDER_IGNORE_INVALID_CHAR_ERRORS, value);
					// Only the exact string "1" sets the bit; values like "true" leave the mask as
					// it was, and no branch ever clears a bit.
					if ("1".equals(value))
					{
						xmlRenderOptions_useAlways |= IDocXMLProcessor.RENDER_IGNORE_INVALID_CHAR_ERRORS;
					}
				}
			}
	
			// read system property "idoc.xml.parse.always_ignore_invalid_char_errors"
			{
				String value = System.getProperty(PARSE_IGNORE_INVALID_CHAR_ERRORS);
				if (value != null)
				{
					properties.setProperty(PARSE_IGNORE_INVALID_CHAR_ERRORS, value);
					if ("1".equals(value))
					{
						xmlParseOptions_useAlways |= IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS;
					}
				}
			}
		}
		catch (RuntimeException ex)
		{
			Trace.fireTraceCritical("Exception while reading system properties:", ex);
		}
	}

	/**
	 * Returns what readSystemProperties or setTrace stored; any key never stored yields null.
	 */
	public String getProperty(String key)
	{
		return properties.getProperty(key);
	}

	/**
	 * Only the two trace keys have an effect; any other key is ignored and not stored. A new level
	 * reuses the stored path, and a new path reuses the stored level or "0" when none is stored.
	 * For the path key any exception, including a non-numeric stored level, is reported as an
	 * invalid path.
	 */
	public void setProperty(String key, String value)
	{
		if ("idoc.trace_level".equals(key)) {
			try {
				setTrace(Integer.parseInt(value),properties.getProperty("idoc.trace_path"));
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(
						"Value for property idoc.trace_level [="+value+"] is not an integer.");
			}
		} else if ("idoc.trace_path".equals(key)) {
			try {
				setTrace(Integer.parseInt(
						properties.getProperty("idoc.trace_level","0")),value);
			}
			catch (Exception ex) {
				throw new IllegalArgumentException(
						"Value for property idoc.trace_path is not a valid path.");
			}
		}
	}

	/**
	 * Adding any listener displaces the built-in defaultTrace, but only when it writes to standard
	 * output; one writing to a path stays registered beside the new listener.
	 */
	public void addTraceListener(IDocTraceListener listener)
	{
		Trace.addTraceListener(listener);
		if ( defaultTrace != null && defaultTrace.isStandardOutputOn() )
		{
			Trace.removeTraceListener(defaultTrace);
			defaultTrace = null;
		}
	}

	public void removeTraceListener(IDocTraceListener listener)
	{
		Trace.removeTraceListener(listener);
	}
	
	/**
	 * The level is first normalised by DefaultTrace.setIDocTraceLevel, and that value is what gets
	 * stored and compared with 0 below.
	 */
	public void setTrace(int level, String path)
	{
		level = DefaultTrace.setIDocTraceLevel(level);
		properties.setProperty("idoc.trace_level",String.valueOf(level));
		String previousPath;
		// With no system trace path the requested path replaces the stored one, and null removes
		// it; previousPath records the old value for the message.
		if (Trace.getSystemTracePath()==null)
		{
			if (path!=null)
				previousPath =
					(String)properties.setProperty("idoc.trace_path",path);
			else
				previousPath = (String)properties.remove("idoc.trace_path");
		}
		else {
			// With a system trace path the requested path is never stored. If no path was stored,
			// the system path is stored and, for a positive level and a different request,
			// reported as the previous path.
			previousPath = properties.getProperty("idoc.trace_path");
			if (previousPath==null) {
				String systemPath = Trace.getSystemTracePath();
				properties.setProperty("idoc.trace_path",systemPath);
				if ((level>0)&&(!systemPath.equals(path)))
					previousPath = systemPath;
			}
		}
		// A message is built only for a positive level, an empty trace buffer and a request that
		// differs from previousPath. Example: stored "a", request "b", no system path, level 1
		// gives INFO changed from "a" to "b".
		if (level>0&&Trace.isTraceBufferEmpty()&&
			((path!=null&&!path.equals(previousPath))||(path==null&&previousPath!=null))) {
			StringBuilder sb = new StringBuilder(256);
			// When a system path is fixed and a previous path is known, the message is a WARNING
			// that the request was rejected; otherwise it is an INFO about the new path.
			if (Trace.getSystemTracePath()!=null&&previousPath!=null) {
				sb.append("[JCoAPI] WARNING: Requested IDoc trace path ");
				if (path!=null) sb.append('"').append(path).append('"');
				else sb.append("setting to <null>");
				sb.append(" is rejected and the system trace path \"").append(previousPath).append("\" is kept");
			} else {
				sb.append("[JCoAPI] INFO: IDoc trace path is ");
				if (previousPath==null)
					sb.append("set to ");
				else 
					sb.append("changed from \"").append(previousPath).append("\" to ");
				if (path!=null) sb.append('"').append(path).append('"');
				else sb.append("<null>");
			}
			// locate the first caller outside this class to report where the path was changed
			StackTraceElement[] stack = (new Throwable()).getStackTrace();
			if (stack!=null&&stack.length>1) {
				// Frame 0 is setTrace itself, so the search finds this class also when outside
				// code called setTrace directly.
				int i = 0;
				while (!stack[i].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
					i++;
					if (i>=stack.length)
						break;
				}
				if (++i<stack.length) {
					while (stack[i].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
						i++;
						if (i>=stack.length)
							break;
					}
					if (i<stack.length) {
						while (stack[i].getMethodName().equals("readSystemProperties")) {
							i++;
							if (i>=stack.length)
								break;
						}
					}
				}
				// If an outside caller was found and the frame before it belongs to this class, a
				// fixed IDocFactory location naming that entry method is added. Its text depends
				// only on whether that method is setTrace.
				if (i<stack.length) {
					if (stack[i-1].getClassName().equals("com.sap.conn.idoc.rt.DefaultIDocRuntime")) {
						final String methodName = stack[i-1].getMethodName();
						sb.append(CRLF).append("\tinvoked at com.sap.conn.idoc.IDocFactory.").append(methodName);
						sb.append("(IDocFactory.java:").append(methodName.equals("setTrace") ? "398)" : "349)");
					}
				} else {
					sb.append(CRLF).append('\t').append(stack[0]);
					i = 1;
				}
				// Here i is always inside the stack, because the found branch checked it and the
				// other branch set it to 1 with a length above 1.
				do
					sb.append(CRLF).append("\tinvoked at ").append(stack[i]);
				while (++i<stack.length);
				sb.append(CRLF);
			}
			// Sent at ERROR level for the WARNING and the INFO text alike.
			Trace.fireTrace(Trace.ERROR, sb.toString(), false);
		}
		// Level 0 removes only the built-in listener; listeners added through addTraceListener
		// stay registered.
		if (level==0) {
			if (defaultTrace!=null) {
				Trace.removeTraceListener(defaultTrace);
				defaultTrace = null;
			}
		} else {
			if (defaultTrace==null) {
				// The built-in listener is created only when no listener at all is registered, so
				// with user listeners present no default output is added.
				if (Trace.getTraceListenerCount()==0) {
					defaultTrace = (DefaultTrace)DefaultTrace.getListener();
					Trace.addTraceListener(defaultTrace);
					defaultTrace.setTracePath(properties.getProperty("idoc.trace_path"));
				}
			} else {
				// The stored path, which may be the system path rather than the requested one, is
				// passed to the existing listener.
				defaultTrace.setTracePath(properties.getProperty("idoc.trace_path"));
			}
		}
	}

	/**
	 * Each shorter overload passes null for the omitted trailing arguments. Overloads without
	 * controlStructName use the DefaultIDocDocument constructor that takes no such argument
	 * instead of passing null.
	 */
	public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(repository, iDocType, null, null, null);
	}

	public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(repository, iDocType, iDocTypeExtension, null, null);
	}

	public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new DefaultIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(controlStructName, repository, iDocType, null, null, null);
	}

	public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(controlStructName, repository, iDocType, iDocTypeExtension, null, null);
	}

	public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease) throws IDocMetaDataUnavailableException
	{
		return createIDocDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new DefaultIDocDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Unlike the document overloads, every list overload ends in the single six-argument
	 * constructor, with null for a missing controlStructName.
	 */
	public DefaultIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(null, repository, iDocType, null, null, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(null, repository, iDocType, iDocTypeExtension, null, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(null, repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(null, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	public DefaultIDocDocumentList createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(controlStructName, repository, iDocType, null, null, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(controlStructName, repository, iDocType, iDocTypeExtension, null, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease) throws IDocMetaDataUnavailableException
	{
		return createIDocDocumentList(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	public DefaultIDocDocumentList createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new DefaultIDocDocumentList(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	
	protected DefaultIDocRecordMetaData createIDocRecordMetaData(String segmentName)
	{
		return new DefaultIDocRecordMetaData(segmentName);
	}

	/**
	 * type is passed as both type and definition, with a new record metadata named after it; the
	 * constructor used takes no hierarchy level, occurrence limits or flags.
	 */
	protected DefaultIDocSegmentMetaData createIDocRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String description)
	{
		return new DefaultIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, description, new DefaultIDocRecordMetaData(type));
	}

	protected DefaultIDocSegmentMetaData createIDocSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String definition, int ediHierarchyLevel, String description, boolean mandatoryFlag, long minOccurrence, long maxOccurrence, boolean qualifiedFlag, DefaultIDocRecordMetaData recordMetaData)
	{
		return new DefaultIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, ediHierarchyLevel, description, mandatoryFlag, minOccurrence, maxOccurrence, qualifiedFlag, recordMetaData);
	}
	
	protected DefaultIDocFieldMetaData createIDocFieldMetaData(String fieldName, int internalLength, int outputLength, String dataTypeName, String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode)
	{
		return new DefaultIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);
	}

	/**
	 * Returns the shared IDocXMLProcessor instance for XML parsing and
	 * rendering, creating it on first use.
	 * 
	 * @see IDocXMLProcessor
	 * 
	 * @return an IDocXMLProcessor instance
	 */
	public IDocXMLProcessor getIDocXMLProcessor()
	{
		// Double-checked creation: the first caller builds the processor with itself as its
		// runtime, and every later caller, from any runtime instance, gets that same processor.
		if (xmlProcessor == null) {
			synchronized (DefaultIDocRuntime.class) {
				if (xmlProcessor == null) {
					DefaultIDocXMLProcessor iDocXMLProcessor =
						new DefaultIDocXMLProcessor(this);
					xmlProcessor = iDocXMLProcessor;
					return iDocXMLProcessor;
				}
			}
		}
		return xmlProcessor;
	}
	
	/**
	 * The two groups reach SegmentIterator through constructors with opposite argument order,
	 * (int, segment) versus (segment, int), so keep each case in its group. The default branch is
	 * reached only if getIntValue yields a number outside the six constants.
	 */
	public IDocSegmentIterator createIDocSegmentIterator(
			IDocSegment segment, IDocSegmentIterator.Type iterationType) {
		final int classicIterationType = iterationType.getIntValue();
		switch (classicIterationType) {
		    case SegmentIterator.ITERATE_OVER_ALL :
	        case SegmentIterator.ITERATE_OVER_ALL_OF_SAME_TYPE :
	        case SegmentIterator.ITERATE_OVER_SIBLINGS :
	        case SegmentIterator.ITERATE_OVER_SIBLINGS_OF_SAME_TYPE :
	        	return new SegmentIterator (classicIterationType,segment);
	        case SegmentIterator.ITERATE_OVER_CHILDREN :
	        case SegmentIterator.ITERATE_OVER_DESCENDANTS :
	        	return new SegmentIterator(segment,classicIterationType);
	        default:
				throw new IDocRuntimeException(
						"Internal error: unexpected iteration type ["+
						iterationType.toString()+"]");
		}
	}
	
	/**
	 * A segmentType filter is supported only for children and descendants; the other four types
	 * are rejected with IllegalArgumentException pointing to the two-argument overload.
	 */
	public IDocSegmentIterator createIDocSegmentIterator(IDocSegment segment, IDocSegmentIterator.Type iterationType, String segmentType)
	{
		final int classicIterationType = iterationType.getIntValue();
		switch (classicIterationType) {
		    case SegmentIterator.ITERATE_OVER_ALL :
	        case SegmentIterator.ITERATE_OVER_ALL_OF_SAME_TYPE :
	        case SegmentIterator.ITERATE_OVER_SIBLINGS :
	        case SegmentIterator.ITERATE_OVER_SIBLINGS_OF_SAME_TYPE :
	        	throw new IllegalArgumentException(
					"Invalid iteration type (iterationType == "+iterationType.toString()+
		    		"). Use method IDocFactory.createIDocSegmentIterator(IDocSegment segment, IDocSegmentIterator.Type iterationType) instead.");
	        case SegmentIterator.ITERATE_OVER_CHILDREN :
	        case SegmentIterator.ITERATE_OVER_DESCENDANTS :
	        	return new SegmentIterator (segment,classicIterationType,segmentType);
	        default:
				throw new IDocRuntimeException(
						"Internal error: unexpected iteration type ["+
						iterationType.toString()+"]");
		}
	}

}
