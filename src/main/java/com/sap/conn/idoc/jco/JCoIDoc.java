package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.jco.rt.JCoIDocDocumentList;
import com.sap.conn.idoc.jco.rt.JCoIDocRuntime;
import com.sap.conn.idoc.jco.rt.JCoIDocServerManager;
import com.sap.conn.idoc.jco.rt.RawTable;
import com.sap.conn.idoc.jco.rt.ServerAndIDocServerInternal;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.CPICServerManager;
import com.sap.conn.jco.rt.ServerInternal;
import com.sap.conn.jco.rt.StandaloneServerFactory;
import com.sap.conn.jco.rt.WebSocketServerManager;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The IDoc Library API JCoIDoc can be used to create IDoc client scenarios or IDoc server scenarios or both. 
 * <p/>
 * The {@link IDocFactory} is used to build IDoc documents and document lists to be sent from/to 
 * an SAP system. The {@link IDocRepository} is used to access the meta information of the IDoc types on the SAP system.
 * The {@link JCoIDocServer} is used to build up an IDoc server. 
 * An IDoc server is the endpoint to receive IDoc documents or document lists. 
 */
public abstract class JCoIDoc
{
	/**
	 * The version of the IDoc Library.
	 */
	public final static String VERSION =
		"3.1.1 (2020-09-18)";

	/**
	 * Minimum required version of the Java Connector. The minimum requirement is checked
	 * in the static initializer.
	 */
	private final static String MIN_REQUIRED_JCO_VERSION = "3.1.3";

    /**
     * The archive name of the IDoc library. The archive must not be repackaged or renamed.
     * Test runs are exempt from this check.
     */
	private final static String IDOC_SA_JARNAME = "sapidoc3.jar";

    /**
     * The base name of the IDoc library as OSGi bundle archive.
     */
	private final static String IDOC_OSGI_BASENAME = "com.sap.conn.idoc";

    /**
     * The singleton runtime, which serves as the {@link IDocFactory}.
     */
	static private DefaultJCoIDocRuntime runtime;

	/**
	 * The standalone server factory of and for the IDocAPI.
	 */
	static private StandaloneServerFactory idocStandaloneServerFactory;

	/**
	 * Checks the library archive name and the Java Connector version, then creates the runtime.
	 */
	static
	{
		runtime = null;
		idocStandaloneServerFactory = null;
		URL myUrl = null;
		String myResourceName = null;
		String myUrlProtocol = null;

		try
		{
			Class<?> myClass = DefaultJCoIDocRuntime.class;
			myResourceName = myClass.getName().replace('.', '/') + ".class";
			myUrl = myClass.getClassLoader().getResource(myResourceName);
			// If getResource returns null, getProtocol throws, the catch below swallows it, and
			// the protocol stays null. That skips the archive name check.
			myUrlProtocol = myUrl.getProtocol();
			
			if ("bundleresource".equals(myUrlProtocol))
			{
				// JCoIDoc is an OSGi bundle. Try to resolve to full URL via Eclipse Platform
				Class<?> classURLResolver;
    			try
    			{
    				classURLResolver = myClass.getClassLoader().loadClass("org.eclipse.core.runtime.FileLocator");
    			}
    			catch (Throwable t) {
    				// Falls back to Platform.resolve when FileLocator cannot be loaded.
    				classURLResolver = myClass.getClassLoader().loadClass("org.eclipse.core.runtime.Platform");
    			}
	    	    Method methodResolve = classURLResolver.getDeclaredMethod("resolve", new Class[] {URL.class});
			    // resolve is invoked as a static method, so the receiver argument is ignored. If
			    // resolving fails, the bundleresource protocol remains and the archive check is
			    // skipped.
			    myUrl = (URL)methodResolve.invoke(classURLResolver, myUrl);
			    myUrlProtocol = myUrl.getProtocol();
		   }
		}
		catch (Throwable ignore)
		{}
		
		// Only classes loaded from a jar URL are checked. Classes loaded from a directory or an
		// unresolved bundle pass.
		if ("jar".equals(myUrlProtocol))
		{
		    String jarname = null;
		    try {
		    	// Decodes escapes such as %20 in the path so that the name comparison sees real
		    	// characters. The raw file part is used if decoding is not possible.
		    	jarname = URLDecoder.decode(myUrl.getFile(), "UTF-8");
		    } catch (UnsupportedEncodingException uee) {}

		    if (jarname == null) {
		    	jarname = myUrl.getFile();
		    }

		    // Replace '\' by '/' when running on windows
		    if (File.separatorChar != '/') {
		    	jarname = jarname.replace(File.separatorChar, '/');
		    }
	
		    // Accept the regular archive sapidoc3.jar and the OSGi bundle archive com.sap.conn.idoc*.
		    // Test runs are detected by the presence of the Maven Surefire or Eclipse JUnit packages
		    // and are exempt from the check.
		    int endIndex = jarname.lastIndexOf('!');
		    if (endIndex < 0) {
		    	// Without a '!' separator, the trailing resource path is cut off instead.
		    	endIndex = jarname.length() - myResourceName.length();
		    }

			// For "file:/x/sapidoc3.jar!/com/sap/...", this points just after "/x/", so the
			// substring is "sapidoc3.jar".
			int startIndex = jarname.lastIndexOf('/', endIndex) + 1;
			if (startIndex < 1) {
				// When no '/' precedes the end, only the "jar:" and "file:" prefixes are skipped,
				// e.g. "file:sapidoc3.jar!/..." starts at 5.
				startIndex = (jarname.startsWith("jar:") ? 4 : 0);
				startIndex += jarname.startsWith("file:", startIndex) ? 5: 0;
			}

			jarname = jarname.substring(startIndex, endIndex);
		    // Only the exact name sapidoc3.jar or a name starting with com.sap.conn.idoc is
		    // accepted, unless one of the test runner packages is known.
		    if (!jarname.equals(IDOC_SA_JARNAME) && !jarname.startsWith(IDOC_OSGI_BASENAME) &&
				Package.getPackage("org.apache.maven.surefire.booter") == null &&
				Package.getPackage("org.eclipse.jdt.internal.junit.runner") == null)
			{
				throw new ExceptionInInitializerError("Illegal IDoc library archive \"" + jarname +
					"\". It is not allowed to rename or repackage the original archive \"" +
					IDOC_SA_JARNAME + "\".");
			}
		}
		
		// Check the version of the Java Connector
		try
		{
			// JCo is loaded reflectively, so its absence surfaces as ClassNotFoundException and
			// maps to the specific message below.
			Class<?> jcoClass = Class.forName("com.sap.conn.jco.JCo");
			Method getVersionMethod = jcoClass.getMethod("getVersion", (Class<?>[])null);
			String jcoVersion = (String)getVersionMethod.invoke(null);

			// Drops everything from the first blank on, e.g. "3.1.3 (...)" becomes "3.1.3", before
			// comparing.
			int index = jcoVersion.indexOf(' ');
			if (index >= 0)
				jcoVersion = jcoVersion.substring(0, index);

			// Accepted JCo versions are at least 3.1.3 and below 3.2.
			if (Utils.versionsCompare(jcoVersion, MIN_REQUIRED_JCO_VERSION) < 0)
			{
				index = VERSION.indexOf(' ');
				String ownVersion = (index >= 0 ? VERSION.substring(0, index) : VERSION);

				throw new IDocRuntimeException("Initialization of the SAP Java IDoc Library " + ownVersion + " failed. " +
					"Found the SAP Java Connector version " + jcoVersion + " but " +
					"version " + MIN_REQUIRED_JCO_VERSION + " or a higher patch level is required.");
			}

            // If the Java Connector release is >= 6 then the wrong library is used. The standalone edition of the
            // Java Connector is required.
			if (Utils.versionsCompare(jcoVersion, "6") >= 0)
			{
				index = VERSION.indexOf(' ');
				String ownVersion = (index >= 0 ? VERSION.substring(0, index) : VERSION);

				throw new IDocRuntimeException("Initialization of the SAP Java IDoc Library " + ownVersion + " failed. " +
					"Found the SAP Java Connector NetWeaver AS Java embedded version " + jcoVersion +
					" but " + "the standalone version " + MIN_REQUIRED_JCO_VERSION +
					" or a higher patch level is required.");
			}
			
			// If the Java Connector release is >= 3.2 then the wrong library is used. JCo release 3.1 is required.
			if (Utils.versionsCompare(jcoVersion, "3.2") >= 0)
			{
				index = VERSION.indexOf(' ');
				String ownVersion = (index >= 0 ? VERSION.substring(0, index) : VERSION);

				throw new IDocRuntimeException("Initialization of the SAP Java IDoc Library " + ownVersion + " failed. " +
					"Found the SAP Java Connector version " + jcoVersion + " but only release 3.1 is supported. " +
					"JCo version " + MIN_REQUIRED_JCO_VERSION + " or a higher release 3.1 patch level is required.");
			}
		}
		catch (ClassNotFoundException cnfe)
		{
			int index = VERSION.indexOf(' ');
			String ownVersion = (index >= 0 ? VERSION.substring(0, index) : VERSION);
			throw new IDocRuntimeException("Initialization of the SAP Java IDoc Library " + ownVersion + " failed. " +
				"The SAP Java Connector either cannot be found or cannot be initialized.", cnfe);
		}
		catch (NumberFormatException nfe)
		{
			// ignore
		}
		catch (IDocRuntimeException ire)
		{
			// rethrow unchanged instead of wrapping it into another IDocRuntimeException
            throw ire;
		}
		catch (Exception ex)
		{
			// Any other failure, such as a reflective invocation error, is wrapped with the
			// initialization message.
			int index = VERSION.indexOf(' ');
			String ownVersion = (index >= 0 ? VERSION.substring(0, index) : VERSION);
			throw new IDocRuntimeException("Initialization of the SAP Java IDoc Library " + ownVersion + " failed. " +
				"The IDoc runtime environment cannot be initialized.", ex);
		}

		// Reached only if no check threw. A throw from this initializer makes the class unusable,
		// so runtime is never null once JCoIDoc is initialized.
		runtime = new DefaultJCoIDocRuntime();
        // Called after construction, as the last step of initialization.
        runtime.readSystemProperties(); 
	}
	
	/**
	 * Package-private, so no instances can be created outside this package. All API members are
	 * static.
	 */
	JCoIDoc()
	{
		// Do nothing
	}

	/* 
	 * Class internal functions of DefaultJCoIDocRuntime
	 */
	
	/**
	 * This class implements the IDoc factory 
	 */
	static class DefaultJCoIDocRuntime extends JCoIDocRuntime 
	{
		@Override
		public String getVersion()
		{
			return JCoIDoc.VERSION;
		}

    	/**
    	 * Declared here as protected in this package so that JCoIDoc, which is not a subclass, can
    	 * call it. This works because protected members are also visible within their own package.
    	 * The same applies to every delegating override below.
    	 */
    	protected IDocRepository createIDocRepository(JCoDestination destination) throws JCoException
    	{
    		return super.createRepository(destination);
    	}

		@Override
		protected JCoFunction createJCoFunction(IDocDocument document, char iDocVersion, 
			int options, JCoAttributes attributes, String qName)
		{
			return super.createJCoFunction(document, iDocVersion, options, attributes, qName);
		}

		@Override
		protected JCoFunction createJCoFunction(IDocDocument[] documents, char iDocVersion, 
			int options, JCoAttributes attributes, String qName)
		{
			return super.createJCoFunction(documents, iDocVersion, options, attributes, qName);
		}

		@Override
		protected JCoFunction createJCoFunction(IDocDocumentList docList, char iDocVersion, 
			int options, JCoAttributes attributes, String qName)
		{
			return super.createJCoFunction(docList, iDocVersion, options, attributes, qName);
		}

		@Override
		protected JCoIDocDocumentList[] createIDocDocumentListArray(IDocRepository repository,
			RawTable controlTable, RawTable dataTable, boolean dataTableContainsTypes, String binaryDataCharset, boolean usePartnerProfileRelease)
			throws IDocMetaDataUnavailableException
		{
			return super.createIDocDocumentListArray(repository, controlTable, dataTable, dataTableContainsTypes, binaryDataCharset, usePartnerProfileRelease);
		}

		@Override
		protected void readSystemProperties()
		{
		    super.readSystemProperties();
		}
	}

	/**
     * Returns the IDocFactory singleton version.
     */
	public static IDocFactory getIDocFactory()
	{
		// Never null here, because class initialization either creates the runtime or fails.
		return runtime;
	}

    /**
     * Returns the version of this IDoc Library API as version string.
     */
	public static String getVersion()
	{
		return runtime.getVersion();
	}
	
	/**
	 * Returns an IDoc repository as an entry point to the IDoc meta data on an SAP system.
	 * 
	 * @param destination The communication partner identified by name.
	 * @return The IDoc meta data repository of this partner system. 
	 */
	public static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException
    {
	    return runtime.createIDocRepository(destination);
    }

	/**
	 * Returns the IDoc server with the given name.
	 * <p>
	 * If a plain JCoServer instance with this name already exists, it is replaced by an IDoc server
	 * that takes over its configuration and connection count, and the new server is started unless the
	 * replaced one was stopped or stopping.
	 * 
	 * @param serverName The name of the IDoc server and a reference to its configuration.
	 * @return The JCoIDocServer instance.
	 * @throws JCoException An exception if the server instance cannot be obtained.
	 */
	public static JCoIDocServer getServer(String serverName) throws JCoException
    {
        ServerAndIDocServerInternal idocServer = null;

        // Perform any once only initialisation if required
        if (idocStandaloneServerFactory == null)
        {
            // Runs only on the first call. Later calls reuse the factory and the registered
            // manager.
            idocStandaloneServerFactory = StandaloneServerFactory.get();

            // Register the IDoc server manager with the standalone server factory
    		idocStandaloneServerFactory.addManagerToMonitor(new JCoIDocServerManager(),
              new Class<?>[] { CPICServerManager.class, WebSocketServerManager.class });
        }

        // Returns either an existing IDoc server or a plain JCoServer that has to be replaced.
        JCoServer jcoServer = idocStandaloneServerFactory.getServerInstance(serverName);
        if (jcoServer instanceof ServerAndIDocServerInternal)
        	idocServer = (ServerAndIDocServerInternal)jcoServer;
        else
        {
        	// A plain JCoServer with this name exists; replace it by an IDoc server instance.
            JCoServerState state = jcoServer.getState();
        	// The replacement is written to both the IDoc trace and the JCo trace.
        	if (Trace.isOn(Trace.INFO,true))
        		Trace.fireTrace(Trace.INFO, new StringBuilder(100+serverName.length()).append("[IDocAPI] JCoIDoc.getServer(").append(serverName).append(
				") replacing an already existing JCoServer instance in state ").append(state).toString());
        	if (com.sap.conn.jco.rt.Trace.isOn(4,true))
        		com.sap.conn.jco.rt.Trace.fireTrace(4, new StringBuilder(100+serverName.length()).append("[IDocAPI] JCoIDoc.getServer(").append(serverName).append(
			") replacing an already existing JCoServer instance in state ").append(state).toString());

        	// Removes the plain instance so that the next lookup creates a new one. That instance
        	// must implement ServerAndIDocServerInternal, or the cast throws ClassCastException.
        	idocStandaloneServerFactory.deleted(serverName);

            idocServer = (ServerAndIDocServerInternal)idocStandaloneServerFactory.getServerInstance(serverName);
            // The new server takes over the configuration of the replaced instance.
            idocServer.updateOnChange((ServerInternal)jcoServer);

            // Ensure that the number of connections on the server cannot be different
        	if (idocServer.getConnectionCount() != jcoServer.getConnectionCount())
        		idocServer.setConnectionCount(jcoServer.getConnectionCount());

        	// Restart unless the replaced server was stopped or stopping
        	if (state != JCoServerState.STOPPED && state != JCoServerState.STOPPING)
        		idocServer.start();
        }

    	// Require an IDoc handler factory for this server
    	idocServer.setEnforceIDocHandlerFactory(true);
        // Both branches return a server that enforces an IDoc handler factory.
        return idocServer;
    }
    
	/**
	 * Sends an IDoc document as a function module call to an SAP system. 
	 * 
	 * @param idoc Contains the control record, optional data and may include additional segment types for inbound processing.
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @throws JCoException An exception if the document cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid)
		throws JCoException
	{
		send(idoc, idocVersion, destination, tid, null);
	}

	/**
	 * Sends an IDoc document as a function module call to an SAP system. 
	 * 
	 * @param idoc Contains the control record, optional data and may include additional segment types for inbound processing.
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @param queueName The inbound queue name
	 * @throws JCoException An exception if the document cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid, String queueName)
		throws JCoException
	{
		// The function is built before tracing, so creation errors occur even when tracing is off.
		// The queue name goes into the function even for version 'Q'.
		JCoFunction function = runtime.createJCoFunction(idoc, idocVersion, 0, destination.getAttributes(), queueName);
		if (Trace.isOn(Trace.PATH))
		{
			StringBuilder sb = new StringBuilder(128)
				.append("[IDocAPI] Sending a single IDoc of type ").append(idoc.getIDocType());

			String iDocTypeExtension = idoc.getIDocTypeExtension();
    		if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
    			sb.append('|').append(iDocTypeExtension);
    		
    		// The reported count is getNumSegments() minus one, e.g. 4 becomes 3.
    		sb.append(" containing ").append(idoc.getNumSegments()-1).append(" segments.");
    		
    		// Add the release and application release if present.
     	    IDocSegmentMetaData iDocMetaData = idoc.getRootSegment().getSegmentMetaData();
    		String systemRelease = iDocMetaData.getSystemRelease();
    		if (systemRelease != null && systemRelease.length() > 0)
    		{
    			sb.append(" The release of the IDoc is ").append(systemRelease);

    			String applicationRelease = iDocMetaData.getApplicationRelease();
    			if (applicationRelease != null && applicationRelease.length() > 0)
    				sb.append('|').append(applicationRelease);

    			sb.append('.');
    		}
    		Trace.fireTrace(Trace.PATH, sb.toString());
            sb.setLength(0);

    		sb.append("[IDocAPI] The IDoc will be sent to destination ").append(destination.getDestinationName());
    		sb.append(" as version '").append(idocVersion);
    		sb.append("' with TID ").append(tid);
    		if (queueName != null && queueName.length() > 0)
    			sb.append(" into queue ").append(queueName);
    		sb.append('.');
    		Trace.fireTrace(Trace.PATH, sb.toString());
		}

	    try
	    {
			// Version 'Q' executes without a queue argument. All other versions pass queueName,
			// which may be null.
			if (idocVersion == 'Q')
				function.execute(destination, tid);
			else
				function.execute(destination, tid, queueName);
			
			if (Trace.isOn(Trace.PATH))
				Trace.fireTrace(Trace.PATH, new StringBuilder(100+destination.getDestinationName().length()).append("[IDocAPI] The single IDoc with TID ").append(tid).append(
					" was sent successfully to destination ").append(destination.getDestinationName()).append('.').toString());
	    }
	    catch (Exception ex)
	    {
			// AbapException is traced only when level 4 is on. Another JCoException is traced when
			// level 2 or 4 is on. Any other exception is traced whenever level 1 is on. The level
			// chosen below matches the branch taken.
			if (Trace.isOn(Trace.ERROR) && (Trace.isOn(Trace.INFO)
				|| (Trace.isOn(Trace.WARNING) && !(ex instanceof AbapException)) || !(ex instanceof JCoException)))
			{
				StringBuilder sb = new StringBuilder(256).append("[IDocAPI] JCoClient.execute(").append(function.getName());
				int level;
    			if (ex instanceof AbapException)
    			{
    				level = Trace.INFO;
    				sb.append(") threw an ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
    			else if (ex instanceof JCoException)
    			{
    				level = Trace.WARNING;
    				sb.append(") threw a non-ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
   				else
    			{
    				level = Trace.ERROR;
    				sb.append(") threw an exception:");
    				Trace.fireTraceCritical(sb.toString(), ex);
    			}
    			
    			sb.setLength(0);
	    		sb.append("[IDocAPI] Failed to send the single IDoc of type ").append(idoc.getIDocType());

    			String iDocTypeExtension = idoc.getIDocTypeExtension();
    			if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
    				sb.append('|').append(iDocTypeExtension);
    			
	    		sb.append(" with TID ").append(tid);
	    		if (queueName != null && queueName.length() > 0)
	    			sb.append(" into queue ").append(queueName);
	    		sb.append(" to destination ").append(destination.getDestinationName()).append('.');
	    		Trace.fireTrace(level, sb.toString());
			}
			
			// A precise rethrow: the try block throws only JCoException or unchecked exceptions,
			// so rethrowing the Exception variable still matches the throws clause.
			throw ex;
	    }
	}

	/**
	 * Sends IDoc documents as a function module call to an SAP system.
	 * 
	 * @param idocs The IDoc documents to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @throws JCoException An exception if the documents cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocument[] idocs, char idocVersion, JCoDestination destination, String tid)
		throws JCoException
	{
		send(idocs, idocVersion, destination, tid, null);
	}

	/**
	 * Sends IDoc documents as a function module call to an SAP system.
	 * 
	 * @param idocs The IDoc documents to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination the communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @param queueName The inbound queue name
	 * @throws JCoException An exception if the documents cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocument[] idocs, char idocVersion, JCoDestination destination, String tid,
		String queueName) throws JCoException
	{
    	int numDocuments = idocs.length;
    	// An empty array sends nothing and returns without error. A single document goes through
    	// the single-document overload and its function instead of a package.
    	if (numDocuments <= 1)
    	{
    		if (numDocuments == 1)
    			send(idocs[0], idocVersion, destination, tid, queueName);

    		return;
    	}

		JCoFunction function = runtime.createJCoFunction(idocs, idocVersion, 0, destination.getAttributes(), queueName);

		// Statistics
		if (Trace.isOn(Trace.PATH))
		{
        	StringBuilder sb = new StringBuilder(128);
			IDocDocument document = null;
        	HashMap<String,Int> numIDocTypes = new HashMap<String,Int>();
    		int i = 0;
    	
    		String iDocTypeKey = null;
			int numSegments = 0;
			Int numDocumentsPerType = null;
    		for (i=0; i < numDocuments; ++i)
    		{
    			document = idocs[i];

    			// The statistics key is the type alone or "type|extension", e.g. "A|X".
    			iDocTypeKey = document.getIDocTypeExtension();
    			if (iDocTypeKey != null && iDocTypeKey.length() > 0)
    			{
    				iDocTypeKey = sb.append(document.getIDocType()).append('|').append(iDocTypeKey).toString();
    				sb.setLength(0);
    			}
    			else
    				iDocTypeKey = document.getIDocType();

    			numDocumentsPerType = numIDocTypes.get(iDocTypeKey);
    			if (numDocumentsPerType != null)
    				numDocumentsPerType.increment();
    			else
    				numIDocTypes.put(iDocTypeKey, new Int(1));
    			
   				// Each document adds its count minus one, e.g. counts 4 and 6 give 8.
   				numSegments += document.getNumSegments() - 1; 
    		}

    		// With exactly one map entry, iDocTypeKey still holds the key from the last loop pass,
    		// and that is the only key in the map.
    		if (numIDocTypes.size() == 1)
   				sb.append("[IDocAPI] Sending a homogeneous IDoc package with ").append(numIDocTypes.get(iDocTypeKey).value()).append(
   					" documents of type ").append(iDocTypeKey);
    		else
    		{
    			sb.append("[IDocAPI] Sending a mixed IDoc package with ");
    			
    			Iterator<Map.Entry<String,Int>> it = numIDocTypes.entrySet().iterator();
    			// The map has at least two entries here, so next() cannot fail. Types are listed
    			// in HashMap iteration order, not in input order.
    			Map.Entry<String,Int> entry = it.next();

    			int numDocs = entry.getValue().value();
    			sb.append(numDocs).append(numDocs == 1 ? " document" : " documents").append(" of type ").append(entry.getKey());

    			while (it.hasNext())
    			{ 
    				entry = it.next();
   					// Entries are joined with ", " and the last one with " and ", e.g. "2
   					// documents of type A, 1 document of type B and 3 documents of type C".
   					if (it.hasNext())
   						sb.append(", ");
   					else
   						sb.append(" and ");

    				numDocs = entry.getValue().value();
    				sb.append(numDocs).append(numDocs == 1 ? " document" : " documents").append(" of type ").append(entry.getKey());
    			}
    		}
    		sb.append(" containing ").append(numSegments).append(" segments in total.");

    		Trace.fireTrace(Trace.PATH, sb.toString());
            sb.setLength(0);

    		sb.append("[IDocAPI] The IDoc package will be sent to destination ").append(destination.getDestinationName());
    		sb.append(" as version '").append(idocVersion);
    		sb.append("' with TID ").append(tid);
    		if (queueName != null && queueName.length() > 0)
    			sb.append(" into queue ").append(queueName);
    		sb.append('.');
    		Trace.fireTrace(Trace.PATH, sb.toString());
		}

	    try
	    {
			if (idocVersion == 'Q')
				function.execute(destination, tid);
			else
				function.execute(destination, tid, queueName);

			if (Trace.isOn(Trace.PATH))
				Trace.fireTrace(Trace.PATH, new StringBuilder(100+destination.getDestinationName().length()).append("[IDocAPI] The IDoc package with TID ").append(tid).append(
					" was sent successfully to destination ").append(destination.getDestinationName()).append('.').toString());
	    }
	    catch (Exception ex)
	    {
			if (Trace.isOn(Trace.ERROR) && (Trace.isOn(Trace.INFO)
				|| (Trace.isOn(Trace.WARNING) && !(ex instanceof AbapException)) || !(ex instanceof JCoException)))
			{
				StringBuilder sb = new StringBuilder(256).append("[IDocAPI] JCoClient.execute(").append(function.getName());
				int level;
    			if (ex instanceof AbapException)
    			{
    				level = Trace.INFO;
    				sb.append(") threw an ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
    			else if (ex instanceof JCoException)
    			{
    				level = Trace.WARNING;
    				sb.append(") threw a non-ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
   				else
    			{
    				level = Trace.ERROR;
    				sb.append(") threw an exception:");
    				Trace.fireTraceCritical(sb.toString(), ex);
    			}
    			
    			sb.setLength(0);
	    		sb.append("[IDocAPI] Failed to send the IDoc package of ");
	    		sb.append(numDocuments).append(" documents with TID ").append(tid);
	    		if (queueName != null && queueName.length() > 0)
	    			sb.append(" into queue ").append(queueName);
	    		sb.append(" to destination ").append(destination.getDestinationName()).append('.');
	    		Trace.fireTrace(level, sb.toString());
			}
			
			throw ex;
	    }
	}

	/**
	 * Sends an IDoc document list as a function module call to an SAP system.
	 * 
	 * @param idocList The IDoc document list to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @throws JCoException An exception if the document list cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocumentList idocList, char idocVersion, JCoDestination destination, String tid)
		throws JCoException
	{
		send(idocList, idocVersion, destination, tid, null);
	}
		
	/**
	 * Sends an IDoc document list as a function module call to an SAP system.
	 * 
	 * @param idocList The IDoc document list to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @param queueName The inbound queue name
	 * @throws JCoException An exception if the document list cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocumentList idocList, char idocVersion, JCoDestination destination, String tid,
		String queueName) throws JCoException
	{
		// Multiple documents of the same type were packaged into an IDoc package.
    	int numDocuments = idocList.getNumDocuments();
    	// An empty list sends nothing. A list with one document is sent as a single document.
    	if (numDocuments <= 1)
    	{
    		if (numDocuments == 1)
    			send(idocList.first(), idocVersion, destination, tid, queueName);

    		return;
    	}

    	JCoFunction function = runtime.createJCoFunction(idocList, idocVersion, 0, destination.getAttributes(), queueName);
    
    	// Statistics
		if (Trace.isOn(Trace.PATH))
		{
			int i = 0;
			int numSegments = 0;
			for (i = 0; i < numDocuments; ++i)
   				numSegments += idocList.get(i).getNumSegments() - 1; 

	    	StringBuilder sb = new StringBuilder(128)
	    		.append("[IDocAPI] Sending a homogeneous IDoc package with ");
	    	// Every document in a list shares the list's type, so the package is always reported
	    	// as homogeneous.
	    	sb.append(numDocuments).append(" documents of type ").append(idocList.getIDocType());
	    	
	    	String iDocTypeExtension = idocList.getIDocTypeExtension();
	    	if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
	    		sb.append('|').append(iDocTypeExtension);

	    	sb.append(" containing ").append(numSegments).append(" segments in total.");

	    	// Add the release and application release if present.
	    	String systemRelease = idocList.getSystemRelease();
	    	if (systemRelease != null && systemRelease.length() > 0)
	    	{
	    		sb.append(" The release of the IDoc package is ").append(systemRelease);

				String applicationRelease = idocList.getApplicationRelease();
    			if (applicationRelease != null && applicationRelease.length() > 0)
    				sb.append('|').append(applicationRelease);

	    		sb.append('.');
	    	}

	    	Trace.fireTrace(Trace.PATH, sb.toString());
            sb.setLength(0);
            
    		sb.append("[IDocAPI] The IDoc package will be sent to destination ").append(destination.getDestinationName());
    		sb.append(" as version '").append(idocVersion);
    		sb.append("' with TID ").append(tid);
    		if (queueName != null && queueName.length() > 0)
    			sb.append(" into queue ").append(queueName);
    		sb.append('.');
    		Trace.fireTrace(Trace.PATH, sb.toString());
		}

	    try
	    {
			if (idocVersion == 'Q')
				function.execute(destination, tid);
			else
				function.execute(destination, tid, queueName);

			if (Trace.isOn(Trace.PATH))
				Trace.fireTrace(Trace.PATH, new StringBuilder(100+destination.getDestinationName().length()).append("[IDocAPI] The IDoc package with TID ").append(tid).append(
					" was sent successfully to destination ").append(destination.getDestinationName()).append('.').toString());
	    }
	    catch (Exception ex)
	    {
			if (Trace.isOn(Trace.ERROR) && (Trace.isOn(Trace.INFO)
				|| (Trace.isOn(Trace.WARNING) && !(ex instanceof AbapException)) || !(ex instanceof JCoException)))
			{
				StringBuilder sb = new StringBuilder(256).append("[IDocAPI] JCoClient.execute(").append(function.getName());
				int level;
    			if (ex instanceof AbapException)
    			{
    				level = Trace.INFO;
    				sb.append(") threw an ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
    			else if (ex instanceof JCoException)
    			{
    				level = Trace.WARNING;
    				sb.append(") threw a non-ABAP exception: ").append(ex.toString());
    				Trace.fireTrace(level, sb.toString());
    			}
   				else
    			{
    				level = Trace.ERROR;
    				sb.append(") threw an exception:");
    				Trace.fireTraceCritical(sb.toString(), ex);
    			}
    			
    			sb.setLength(0);
	    		sb.append("[IDocAPI] Failed to send thea homogeneous IDoc package with ");
	    		sb.append(numDocuments).append(" documents of type ").append(idocList.getIDocType());

    	    	String iDocTypeExtension = idocList.getIDocTypeExtension();
    	    	if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
    	    		sb.append('|').append(iDocTypeExtension);

	    		sb.append(" with TID ").append(tid);
	    		if (queueName != null && queueName.length() > 0)
	    			sb.append(" into queue ").append(queueName);
	    		sb.append(" to destination ").append(destination.getDestinationName()).append('.');
	    		Trace.fireTrace(level, sb.toString());
			}
			
			throw ex;
	    }
	}

	/**
	 * Sends IDoc document lists as a function module call to an SAP system.
	 * 
	 * @param idocLists The IDoc document lists to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @throws JCoException An exception if the document lists cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocumentList[] idocLists, char idocVersion, JCoDestination destination, String tid)
		throws JCoException
	{
		send(idocLists, idocVersion, destination, tid, null);
	}
		
	/**
	 * Sends IDoc document lists as a function module call to an SAP system.
	 * 
	 * @param idocLists The IDoc document lists to send. 
	 * @param idocVersion The IDoc version. See the constants in {@link IDocFactory}.
	 * @param destination The communication partner identified by name.
	 * @param tid The Transaction ID (TID) of the tRFC call
	 * @param queueName The inbound queue name
	 * @throws JCoException An exception if the document lists cannot be sent.
	 * @see JCoFunction
	 */
	public static void send(IDocDocumentList[] idocLists, char idocVersion, JCoDestination destination, String tid,
		String queueName) throws JCoException
	{
		// Compose a document package from the document lists
    	int numIDocLists = idocLists.length;
    	// No lists sends nothing, and a single list goes through the list overload.
    	if (numIDocLists <= 1)
    	{
    		if (numIDocLists == 1)
    			send(idocLists[0], idocVersion, destination, tid, queueName);

    		return;
    	}

    	int i = 0;
    	int numDocuments = 0;
    	for (i=0; i < numIDocLists; ++i)
    		numDocuments += idocLists[i].getNumDocuments();

    	// Lists that are all empty send nothing.
    	if (numDocuments == 0)
    		return;

    	// Flattens in list order, e.g. lists of 2 and 3 documents fill indices 0-1 and 2-4.
    	// numDocuments is reused below as the per-list count.
    	IDocDocument[] documents = new IDocDocument[numDocuments];
    	int idx = 0;
    	int j = 0;
    	IDocDocumentList documentList = null;
    	for (i=0; i < numIDocLists; ++i)
    	{
        	documentList = idocLists[i];
        	numDocuments = documentList.getNumDocuments();
        	for (j=0; j < numDocuments; ++j, ++idx)
        		documents[idx] = documentList.get(j);
    	}
    	
    	// The array overload again routes a total of one document to the single-document path.
    	send(documents, idocVersion, destination, tid, queueName);
	}
}
