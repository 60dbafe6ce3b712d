/*
 * Routes each incoming RFC call on a JCo server worker either to an application IDoc handler or to
 * the server's ordinary function dispatcher. IDocDispatcher.getFunction runs first: for the three
 * recognised inbound IDoc function names it stores the name in the shared context and asks the
 * server's handler factory for a handler. handleRequest then reads that handler. With no handler
 * it forwards the call unchanged. With a handler it turns the control and data tables into
 * IDocDocumentList objects, traces a summary, calls the handler, and clears the shared context
 * afterwards.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocQueueHandler;
import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.server.JCoServerCallHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;

/**
 * The generic part of an IDoc server worker. It does all generic processing of incoming IDoc calls.
 */
final class GenericJCoIDocServerWorker {
	/**
	 * Supplies the connection context, server, connection handle and dispatcher factories, and
	 * receives listener notifications about failures.
	 */
	private final IDocServerWorkerInternal idocServerWorker;
    
	/**
	 * A single context instance is reused for every call on this worker. getFunction and
	 * handleRequest fill it in, and handleRequest's finally block clears it.
	 */
	private final DefaultJCoIDocServerContext iDocServerContext = new DefaultJCoIDocServerContext();

	/**
	 * It is an inner class so that it can read the enclosing worker's live connection context and
	 * server on each getter call instead of storing copies.
	 */
	private class DefaultJCoIDocServerContext implements JCoIDocServerContext {
		private String iDocFunction;
		/**
		 * '0' marks an unrecognised function name and is also the value restored by reset.
		 */
		private char iDocVersion = '0';
		private String iDocQueueName;
		
		public String getFunctionName() {
			return iDocFunction;
		}

		/**
		 * Derives the version code from the name, for example "IDOC_INBOUND_ASYNCHRONOUS" gives
		 * '3'. The literal is the receiver of equals, so a null name falls through to '0' without
		 * throwing.
		 */
		private void setFunctionName(String functionName) {
			iDocFunction = functionName;
			if ("IDOC_INBOUND_IN_QUEUE".equals(iDocFunction))
				iDocVersion = 'Q';
			else if ("IDOC_INBOUND_ASYNCHRONOUS".equals(iDocFunction))
				iDocVersion = '3';
			else if ("INBOUND_IDOC_PROCESS".equals(iDocFunction))
				iDocVersion = '2';
			else
				iDocVersion = '0';
		}

		public char getIDocVersion() {
			return iDocVersion;
		}

		public String getIDocQueueName() {
			return iDocQueueName;
		}

		/**
		 * Only set in handleRequest, and only for queue handlers, from the first import parameter
		 * of the call.
		 */
		private void setIDocQueueName(String iDocQueueName) {
			this.iDocQueueName = iDocQueueName;
		}

		public JCoServerContext getJCoServerContext() {
			return idocServerWorker.getContextInternal();
		}

		public IDocRepository getRepository() {
			// Looked up again on each call, so the repository always matches the worker's current
			// context.
			ServerAndIDocServerInternal server = GenericJCoIDocServerWorker.this.idocServerWorker.getServer();
			return server.getIDocRepository(GenericJCoIDocServerWorker.this.idocServerWorker.getContextInternal());
		}
		
		/**
		 * Restores the initial state so that a function or queue name from one call is not seen by
		 * the handler of the next call.
		 */
		private void reset() {
			iDocFunction = null;
			iDocVersion = '0';
			iDocQueueName = null;
		}
	}
	
	/**
	 * Constructs a new IDoc worker object.
	 * @param idocServerWorker The class that will delegate callbacks to the specific parts of the
	 * 		IDoc RFC dispatcher.
	 */
	GenericJCoIDocServerWorker(IDocServerWorkerInternal idocServerWorker) {
		this.idocServerWorker = idocServerWorker;
	}
	/**
	 * Central dispatcher for IDoc function calls
	 */
	class IDocDispatcher {
		private ServerAndIDocServerInternal iDocServer = null;
		// delegate all function calls to this dispatcher
		private IDocServerFunctionDispatcher functionDispatcher;
		// if an iDocHandler has been specified use it instead
		// of calling the function callback
		private JCoIDocHandlerFactory iDocHandlerFactory;
		/**
		 * Set by getFunction for each call and read by the following handleRequest, so the two
		 * calls must come in that order on the same dispatcher. Null means the call is forwarded.
		 */
		private JCoIDocHandler iDocHandler;
		
		IDocDispatcher(ServerAndIDocServerInternal idocServer) {
			this.iDocServer = idocServer;

			// If the factory is neither a function nor a request handler factory,
			// functionDispatcher stays null.
			JCoServerCallHandlerFactory factory = idocServer.getCallHandlerFactory();

			if (factory instanceof JCoServerFunctionHandlerFactory)
				functionDispatcher = idocServerWorker.getFunctionDispatcherIDocServer((JCoServerFunctionHandlerFactory) factory);
			else if (factory instanceof JCoServerRequestHandlerFactory)
				functionDispatcher = idocServerWorker.getRequestDispatcherIDocServer((JCoServerRequestHandlerFactory) factory);

			// Captured once here, so every later getFunction call asks the same factory.
			this.iDocHandlerFactory = idocServer.getIDocHandlerFactory();
		}

		/**
		 * Decides which JCoFunction to hand back and, as a side effect, which handler
		 * handleRequest will use.
		 */
		JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException {
			// check if the factory defines a JCoIDocHandler for the specific IDoc function
			if (!("IDOC_INBOUND_IN_QUEUE".equals(functionName) || 
					"IDOC_INBOUND_ASYNCHRONOUS".equals(functionName) || 
					"INBOUND_IDOC_PROCESS".equals(functionName))) {
				// Clearing the handler here stops a handler left from an earlier IDoc call from
				// picking up a non-IDoc call.
				iDocHandler = null;
				return iDocServer.getRepository(serverCtx).getFunction(functionName);
			}
			
			// we have an IDoc call --- create proper handler for it
			
			// set the IDoc function in the context and ask the factory for a handler
			iDocServerContext.setFunctionName(functionName);
			// The context must already carry the function name, because the factory may choose a
			// handler by name or version.
			this.iDocHandler = this.iDocHandlerFactory.getIDocHandler(iDocServerContext);
			// A null handler means the application takes no IDoc processing for this call. The
			// plain repository function is returned, and handleRequest will forward it.
			if (this.iDocHandler == null) {
				return iDocServer.getRepository(serverCtx).getFunction(functionName);
			}
			
			// create corresponding JCoFunction and return it
			return ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).getJCoFunction(functionName, serverCtx.getConnectionAttributes());
		}
	
		/**
		 * Handles the call with the handler chosen by the immediately preceding getFunction call.
		 */
		void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException {
			String functionName = function.getName();
	
			if (iDocHandler == null) {
				// if this is no IDoc call or no IDoc handler was specified
				// then the request can be handled by any other function handler as well
				if (Trace.isOn(Trace.INFO2))
					Trace.fireTrace(Trace.INFO2,
																	  new StringBuilder(135).
																			append("[IDocRFC] Redirecting request for ").
																			append(functionName).append(
																			" to function handler. The RFC will not be processed by an IDoc handler.").
																			toString());
				// Forwarded calls return early and skip the try/finally below, so the shared
				// context is not reset on this path.
				functionDispatcher.handleRequest(serverCtx, function);
				return;
			}
			if (Trace.isOn(Trace.PATH))
				Trace.fireTrace(Trace.PATH,
																  new StringBuilder(75).
																		append("[IDocRFC] Received request for ").
																		append(functionName).toString());

			// Wrap all raw IDoc data into appropriate IDocDocument and IDocDocumentList objects
			IDocDocumentList[] documentLists = null;
			// Document conversion errors are reported to the worker's listeners before
			// propagating. The checked IDocException is wrapped because this method may only throw
			// the ABAP exceptions it declares.
			try {
				// process data provided per RFC
				documentLists = createIDocDocumentListArray(serverCtx, function, functionName);

			} catch (RuntimeException re) {
				// notify listeners, so that they can perform their tasks on errors
				idocServerWorker.fireServerExceptionOccurred(re);
				// Runtime exceptions, including the one for an unknown function name, are rethrown
				// unchanged after notification.
				throw re;
			} catch (IDocException ie) {
				idocServerWorker.fireServerExceptionOccurred(ie);
				throw new IDocRuntimeException(ie.getMessage(), ie);
			} catch (Error e) {
				// Errors are reported through the separate error callback, then rethrown as they
				// are.
				idocServerWorker.fireServerErrorOccurred(e);
				throw e;
			}

			// trace some info about the received package if desired
			if (Trace.isOn(Trace.PATH)) {
				IDocDocument document = null;
				IDocDocumentList documentList = null;
				StringBuilder msgNumbers = null;
				// The type summary is built whenever PATH tracing is on. msgNumbers stays null
				// unless INFO2 is also on, and every append to it is guarded by that null check.
				StringBuilder msgTypes = new StringBuilder(256).append("[IDocRFC] Processing an IDoc package ");
				if (Trace.isOn(Trace.INFO2)) {
					msgNumbers = new StringBuilder(256).append("[IDocRFC] The IDoc package was sent with TID ").append(serverCtx.getTID()).append(" and contains ");
				}
				
				// Example for one list of type T1 with extension E1, system release 7 and an empty
				// application release: "of type T1|E1 and release 7".
				if (documentLists.length == 1) {
					documentList = documentLists[0];
					
					msgTypes.append("of type ").append(documentList.getIDocType());
					String iDocTypeExtension = documentList.getIDocTypeExtension();
					if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
						msgTypes.append('|').append(iDocTypeExtension);
					
					String systemRelease = documentList.getSystemRelease();
					String applicationRelease = documentList.getApplicationRelease();
					if ((systemRelease != null && systemRelease.length() > 0) || (applicationRelease != null && applicationRelease.length() > 0)) {
						msgTypes.append(" and release ");
						// Only a null check is made here. So with an empty system release and
						// application release A, the text reads " and release |A".
						if (systemRelease != null)
							msgTypes.append(systemRelease);
						if (applicationRelease != null && applicationRelease.length() > 0)
							msgTypes.append('|').append(applicationRelease);
					}
					// A single document gets its own segment count and IDoc number. Otherwise the
					// segments are summed over all documents, and the numbers are listed
					// comma-separated.
					if (documentList.getNumDocuments() == 1) {
						document = documentList.get(0);
						msgTypes.append(" containing a single document with ").append(document.getNumSegments()).append(" segments");
						if (msgNumbers != null)
							msgNumbers.append("the IDoc number ").append(document.getIDocNumber());
					} else {
						if (msgNumbers != null)
							msgNumbers.append("the following IDoc numbers: ");
						
						// The counter is an int local to this branch. It starts at zero for every
						// package.
						int numSegments = 0;
						int numDocuments = documentList.getNumDocuments();
						for (int i = 0; i < numDocuments; i++) {
							document = documentList.get(i);
							numSegments += document.getNumSegments(); 
							if (msgNumbers != null) {
								if (i > 0)
									msgNumbers.append(", ");
								msgNumbers.append(document.getIDocNumber());
							}
						}
						
						msgTypes.append(" containing ").append(numDocuments).append(" documents with ").
							append(numSegments).append(" segments in total");
					}
				} else {
					// Each list is written as "<count>x <type>", with optional extension and
					// release in parentheses, then one segment total for all lists.
					msgTypes.append("with multiple types: ");
					if (msgNumbers != null)
						msgNumbers.append("the following IDoc numbers: ");
					String iDocTypeExtension = null;
					String systemRelease = null;
					String applicationRelease = null;
					
					int numDocuments = 0;
					int numSegments = 0;
					for (int i = 0; i < documentLists.length; i++) {
						documentList = documentLists[i];
						// numDocuments is overwritten for each list rather than summed. Example:
						// lists with 2 and 3 documents give "2x A, 3x B", while numSegments keeps
						// adding across both lists.
						numDocuments = documentList.getNumDocuments();
						for (int j = 0; j < numDocuments; j++) {
							document = documentList.get(j);
							numSegments += document.getNumSegments();
							if (msgNumbers != null) {
								// A separator is written before every number except the very first
								// one of the whole package.
								if (j > 0 || i > 0)
									msgNumbers.append(", ");
								msgNumbers.append(document.getIDocNumber());
							}
						}
						if (i > 0)
							msgTypes.append(", ");
						
						msgTypes.append(numDocuments).append("x ").append(documentList.getIDocType());
						iDocTypeExtension = documentList.getIDocTypeExtension();
						if (iDocTypeExtension != null && iDocTypeExtension.length() > 0)
							msgTypes.append('|').append(iDocTypeExtension);
						
						systemRelease = documentList.getSystemRelease();
						applicationRelease = documentList.getApplicationRelease();
						if ((systemRelease != null && systemRelease.length() > 0) || (applicationRelease != null && applicationRelease.length() > 0)) {
							msgTypes.append(" (");
							if (systemRelease != null)
								msgTypes.append(systemRelease);
							if (applicationRelease != null && applicationRelease.length() > 0)
								msgTypes.append('|').append(applicationRelease);
							msgTypes.append(')');
						}
					}
					msgTypes.append(" with ").append(numSegments).append(" segments in total");
				}
				// The type summary goes out at PATH level. The IDoc numbers, when collected, go
				// out at INFO2 level.
				Trace.fireTrace(Trace.PATH, msgTypes.toString());
				if (msgNumbers != null)
					Trace.fireTrace(Trace.INFO2, msgNumbers.toString());
			}	
	
			// The finally block below resets the shared context whether the handler returns or
			// throws.
			try {
					
				// call user methods for this document, taking care of possible exceptions
				long startTime = 0;
				// startTime is only taken when this JCo trace level is on. The same check below
				// decides whether the elapsed time is reported.
				if (com.sap.conn.jco.rt.Trace.isOn(8)) {
					startTime = System.currentTimeMillis();
					StringBuilder sb = new StringBuilder(125).append("[JCoAPI] IDocDispatcher.handleRequest(").
						append(function.getName()).append(") on handle [").
						append(idocServerWorker.getConnHandle()).append("] before handleRequest()");
					if (com.sap.conn.jco.rt.Trace.isOn(32))
						com.sap.conn.jco.rt.Trace.dumpFunction(sb, com.sap.conn.jco.rt.Trace.isOn(64), true, false, function);
					com.sap.conn.jco.rt.Trace.fireTrace(8, sb.toString());
				}
					
				// A queue handler receives the whole array together with the IDoc context, so it
				// can handle packages that mix several types.
				if (iDocHandler instanceof JCoIDocQueueHandler) {
					JCoParameterList importParameterList = function.getImportParameterList();
					// The queue name is read from the first import field, but only when an import
					// list exists and has at least one field. Otherwise the context keeps a null
					// queue name.
					if (importParameterList != null && importParameterList.getMetaData().getFieldCount() > 0) {
						iDocServerContext.setIDocQueueName(importParameterList.getString(0));
					}
					((JCoIDocQueueHandler) iDocHandler).handleRequest(iDocServerContext, documentLists);
				} else {
					// A plain handler can take only one document list, so a package with several
					// types is rejected before the handler is called.
					if (documentLists.length > 1)
						throw new IDocRuntimeException("The provided handler implementation cannot handle IDoc packages with multiple types. " + 
																				"Make sure to implement a JCoIDocQueueHandler.");
					// A plain handler gets the JCo server context, not the IDoc context.
					iDocHandler.handleRequest(serverCtx, documentLists[0]);
				}
					
				if (com.sap.conn.jco.rt.Trace.isOn(8)) {
					StringBuilder sb = new StringBuilder(150).append("[JCoAPI] IDocDispatcher.handleRequest(").
							append(function.getName()).append(") on handle [").
							append(idocServerWorker.getConnHandle()).append("] after handleRequest() returns after ").
							append(System.currentTimeMillis() - startTime).append(" ms");
							com.sap.conn.jco.rt.Trace.fireTrace(8, sb.toString());
				}
			} finally {
				// Without this reset, the function name, version and queue name would stay in the
				// shared context until the next IDoc call overwrote them.
				iDocServerContext.reset();
			}
		}

		/**
		 * Chooses the control and data tables, the queued flag and the codepage from the function
		 * name, then builds the lists through the JCo IDoc runtime.
		 */
		private IDocDocumentList[] createIDocDocumentListArray(JCoServerContext serverCtx, JCoFunction function, String functionName) throws IDocException {
			IDocDocumentList[] documentLists = null;
			if ("IDOC_INBOUND_IN_QUEUE".equals(functionName)) {
				// Queued functions need a queue handler. The resulting IDocException is reported
				// and wrapped by handleRequest.
				if (!(iDocHandler instanceof JCoIDocQueueHandler))
					throw new IDocException(IDocException.IDOC_ERROR_NO_QUEUE_HANDLER, "The provided handler implementation cannot handle queued IDocs properly. " +
																							"Make sure to implement a JCoIDocQueueHandler.");
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");
				
				// true marks queued data. A null codepage is passed for the non-binary functions.
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 true, null, iDocServer.usesPartnerProfileRelease());
				
			} else if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");

				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 false, null, iDocServer.usesPartnerProfileRelease());
			} else if ("IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA".equals(functionName)) {
				if (!(iDocHandler instanceof JCoIDocQueueHandler))
					throw new IDocException(IDocException.IDOC_ERROR_NO_QUEUE_HANDLER, "The provided handler implementation cannot handle queued IDocs properly. " +
																							"Make sure to implement a JCoIDocQueueHandler.");
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");

				// The binary variants pass the partner's codepage from the connection attributes
				// to the conversion.
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 true, codepage, iDocServer.usesPartnerProfileRelease());

			} else if ("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();

				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 false, codepage, iDocServer.usesPartnerProfileRelease());
			} else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				// This function reads the tables IDOC_CONTROL and IDOC_DATA instead of the _40
				// tables the other functions use.
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 false, null, iDocServer.usesPartnerProfileRelease());
			} else if ("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();

				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, 
																																																															 false, codepage, iDocServer.usesPartnerProfileRelease());
			} else {
				// Any other name ends in a runtime exception. handleRequest reports it to the
				// listeners and rethrows it.
				throw new IDocRuntimeException("IDocMessageHandler cannot dispatch function " + functionName);
			}
			return documentLists;
		}
	}

	/**
	 * Functionality to handle IDoc function calls that are redirected 
	 * to another function handler because no IDoc handler processes them.
	 */
	interface IDocServerFunctionDispatcher {
		/**
		 * Delegates RFC calls to this dispatcher.
		 */
		void handleRequest(JCoServerContext serverCtx, JCoFunction func) throws AbapException, AbapClassException;
	}
}
