package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.ConnectionAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class <code>JCoIDocRuntime</code> is the engine of the Java IDoc Class library using the SAP JCo RFC library. 
 */
public abstract class JCoIDocRuntime extends DefaultIDocRuntime
{
	/**
	 * Retrieves the singleton instance of the IDoc runtime.
	 * @return The singleton instance
	 */
	protected static JCoIDocRuntime get()
	{
		// If runtime is still null after the base initialization, null is returned. If runtime
		// holds a runtime of another kind, the cast throws ClassCastException.
		if(runtime == null)
		{
			DefaultIDocRuntime.get();
		}
		return (JCoIDocRuntime)runtime;
	}

	/**
	 * Returns the IDoc repository belonging to the given destination.
	 * @param destination JCo destination the repository is taken from
	 * @return The repository instance
	 * @throws JCoException if repository instance cannot be created
	 */
	protected IDocRepository createRepository(JCoDestination destination) throws JCoException
	{
		return JCoIDocRepositoryManager.getIDocRepository(destination);
	}

	/**
	 * @param repository IDoc repository to use
	 * @param controlTable Rows of the control tables being used to create document instances
	 * @param dataTable Rows of the data table being used to create document instances
	 * @param dataTableContainsTypes Specifies how to access segment data: <br>
	 * <table border="1">
	 * <tr><td><code>true</code></td><td>Segment buffer contains type, offset and length of each field</td></tr>
	 * <tr><td><code>false</code></td><td>Segment buffer contains segment data only</td></tr>
	 * </table>
	 * @param binaryDataCharset Charset used for binary segment data
	 * @param usePartnerProfileRelease Use release of received IDoc instead of release specified in partner profile?<br>
	 * <table border="1">
	 * <tr><td><code>true</code></td><td>Use release of received IDoc</td></tr>
	 * <tr><td><code>false</code></td><td>Use release of the specified partner profile</td></tr>
	 * </table>
	 * @return The document lists; consecutive compatible documents share one list
	 * @throws IDocMetaDataUnavailableException
	 */
	protected JCoIDocDocumentList[] createIDocDocumentListArray(IDocRepository repository, RawTable controlTable, RawTable dataTable, boolean dataTableContainsTypes, String binaryDataCharset, boolean usePartnerProfileRelease)
	throws IDocMetaDataUnavailableException
	{
		// Missing tables raise the unchecked IDocRuntimeException, not the declared checked
		// exception.
		if (controlTable == null) {

			throw new IDocRuntimeException("Mandatory parameter controlTable is missing");
		}
		if (dataTable == null) {

			throw new IDocRuntimeException("Mandatory parameter dataTable is missing");
		}

		final int numDocuments = controlTable.getNumRows();
		// An empty control table is an error, never an empty result.
		if (numDocuments < 1) {

			throw new IDocRuntimeException("Passed controlTable has no rows");
		}

		final ArrayList<JCoIDocDocumentList> documentArrayList = new ArrayList<JCoIDocDocumentList>(3);
		JCoIDocDocumentList documentList = null;
		IDocDocument document = null;
		IDocSegmentMetaData rootSegmentMetaData = null;
		int rowIndexDataTable = 0;

		try {

			for(int i = 0; i < numDocuments; i++) {

				// Data rows are read consecutively, in control-table order. Each document takes
				// its segment count minus the root, starting at rowIndexDataTable. Documents of 4
				// and 6 segments read rows 0–2 and 3–7.
				document = JCoIDocDocument.createIDocDocument(repository, controlTable, i, dataTable, rowIndexDataTable, dataTableContainsTypes, binaryDataCharset, usePartnerProfileRelease);
				rowIndexDataTable += (document.getNumSegments() - 1);

				// Only neighbouring compatible documents share a list. Type sequence A, B, A gives
				// three lists.
				if (documentList == null || !documentList.isCompatible(document)) {

					rootSegmentMetaData = document.getRootSegment().getSegmentMetaData();
					// A new list takes its type, extension and releases from the root segment
					// metadata of the first document it receives.
					documentList = new JCoIDocDocumentList(document.getTableStructureName(), repository, rootSegmentMetaData.getIDocType(), rootSegmentMetaData.getIDocTypeExtension(), rootSegmentMetaData.getSystemRelease(), rootSegmentMetaData.getApplicationRelease());
					// Reserves room for all remaining documents, the most this list can still
					// receive.
					documentList.ensureCapacity(numDocuments - i);
					documentArrayList.add(documentList);
				}
				documentList.add(document);
			}
		}
		catch(IDocIllegalTypeException iite) {

			// Type errors are wrapped as IDocRuntimeException. IDocMetaDataUnavailableException
			// passes through as declared.
			throw new IDocRuntimeException(iite);
		}
		return documentArrayList.toArray(new JCoIDocDocumentList[documentArrayList.size()]);
	}


	/**
	 * Creates a new {@link IDocDocument} object which is implemented as a set of DefaultIDocSegment instances.
	 * @param repository IDoc repository to use
	 * @param iDocType IDoc type
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease System release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @return The document instance
	 * @throws IDocMetaDataUnavailableException
	 * @see IDocRepository
	 * @see IDocDocument
	 */
	public JCoIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	throws IDocMetaDataUnavailableException
	{
		// Documents created here are JCoIDocDocument, so createJCoFunction on a list appends their
		// control rows directly.
		return new JCoIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new {@link IDocDocument} object which is implemented as a set of DefaultIDocSegment instances.
	 * <p>The specified control structure provides the control information for the new IDoc document.</p>
	 * @param controlStructName Name of the control structure
	 * @param repository IDoc repository to use
	 * @param iDocType IDoc type
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease System release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @return The document instance
	 * @throws IDocMetaDataUnavailableException If IDoc type is not available with the system release within the given IDoc repository
	 * @see IDocRepository
	 * @see IDocDocument
	 */
	public JCoIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new {@link IDocDocumentList} object holding documents of the given IDoc type.
	 * @param repository IDoc repository to use
	 * @param iDocType IDoc type
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease System release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @return The document list
	 * @throws IDocMetaDataUnavailableException If IDoc type is not available with the system release within the given IDoc repository
	 * @see IDocDocument
	 * @see IDocDocumentList
	 */
	public JCoIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocumentList(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}


	/**
	 * Creates a new {@link IDocDocumentList} object holding documents of the given IDoc type and control structure.
	 * @param controlStructName Name of the control structure
	 * @param repository IDoc repository to use
	 * @param iDocType IDoc type 
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease System release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @return The document list
	 * @throws IDocMetaDataUnavailableException If IDoc type is not available with the system release within the given IDoc repository
	 * @see IDocDocument
	 * @see IDocDocumentList
	 */
	public JCoIDocDocumentList createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocumentList(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new <code>DefaultIDocFieldMetaData</code> instance.
	 */
	protected DefaultIDocFieldMetaData createIDocFieldMetaData(String fieldName, int internalLength, int outputLength, String dataTypeName, String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode) 
	{
		return super.createIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);
	}

	/**
	 * Creates a new <code>DefaultIDocRecordMetaData</code> instance.
	 */
	protected DefaultIDocRecordMetaData createIDocRecordMetaData(String segmentName) 
	{
		return super.createIDocRecordMetaData(segmentName);
	}

	/**
	 * Creates a new <code>DefaultIDocSegmentMetaData</code> instance for the root segment.
	 */
	protected DefaultIDocSegmentMetaData createIDocRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String description) 
	{
		return super.createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, description);
	}

	/**
	 * Creates a new <code>DefaultIDocSegmentMetaData</code> instance for a segment below the root segment.
	 */
	protected DefaultIDocSegmentMetaData createIDocSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String definition, int ediHierarchyLevel, String description, boolean mandatoryFlag, long minOccurrence, long maxOccurrence, boolean qualifiedFlag, DefaultIDocRecordMetaData recordMetaData) 
	{
		return super.createIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, ediHierarchyLevel, description, mandatoryFlag, minOccurrence, maxOccurrence, qualifiedFlag, recordMetaData);
	}

	/**
	 * Creates a new SAP JCo function object holding the given document.
	 * @param document An instance of IDocDocument
	 * @param iDocVersion IDoc protocol to use:<br>
	 *            <table border="1">
	 *            <tr><td>'0' / '3' (default)</td><td>Use ABAP function IDOC_INBOUND_ASYNCHRONOUS / IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'2'</td><td>Use ABAP function INBOUND_IDOC_PROCESS / INBOUND_IDOC_PROCESS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'Q' / 'I'</td><td>Use ABAP function IDOC_INBOUND_IN_QUEUE</td></tr>
	 *            </table>
	 * @param options Options
	 * @param attributes RFC connection attributes
	 * @param queueName Optional name of the inbound queue, when using iDocVersion 'Q' or 'I'
	 * @return <code>JCoFunction</code> object
	 */
	protected JCoFunction createJCoFunction(final IDocDocument document, final char iDocVersion, final int options, final JCoAttributes attributes, final String queueName)
	{
		// A single document is handled by JCoIDocDocument, not by the list code.
		return JCoIDocDocument.createJCoFunction(document, iDocVersion, options, attributes, queueName);
	}

	/**
	 * Creates a new SAP JCo function object holding the given documents.
	 * @param documents Array of IDocDocument not null
	 * @param iDocVersion IDoc protocol to use:<br>
	 *            <table border="1">
	 *            <tr><td>'0' / '3' (default)</td><td>Use ABAP function IDOC_INBOUND_ASYNCHRONOUS / IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'2'</td><td>Use ABAP function INBOUND_IDOC_PROCESS / INBOUND_IDOC_PROCESS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'Q' / 'I'</td><td>Use ABAP function IDOC_INBOUND_IN_QUEUE</td></tr>
	 *            </table>
	 * @param options Options
	 * @param attributes RFC connection attributes
	 * @param queueName Optional name of the inbound queue, when using iDocVersion 'Q' or 'I'
	 * @return <code>JCoFunction</code> object
	 */
	protected JCoFunction createJCoFunction(final IDocDocument[] documents, final char iDocVersion, final int options, final JCoAttributes attributes, final String queueName)
	{
		// documents must not be null and must not contain null entries.
		return JCoIDocDocumentList.createJCoFunction(documents, iDocVersion, options, attributes, queueName);
	}

	/**
	 * Creates a new SAP JCo function object holding the documents of the given list.
	 * @param docList An instance of IDocDocumentList
	 * @param iDocVersion IDoc protocol to use:<br>
	 *            <table border="1">
	 *            <tr><td>'0' / '3' (default)</td><td>Use ABAP function IDOC_INBOUND_ASYNCHRONOUS / IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'2'</td><td>Use ABAP function INBOUND_IDOC_PROCESS / INBOUND_IDOC_PROCESS_WITH_BINARY_DATA</td></tr>
	 *            <tr><td>'Q' / 'I'</td><td>Use ABAP function IDOC_INBOUND_IN_QUEUE</td></tr>
	 *            </table>
	 * @param options Options
	 * @param attributes RFC connection attributes
	 * @param queueName Optional name of the inbound queue, when using iDocVersion 'Q' or 'I'
	 * @return <code>JCoFunction</code> object
	 */
	protected JCoFunction createJCoFunction(final IDocDocumentList docList, final char iDocVersion, final int options, final JCoAttributes attributes, final String queueName)
	{
		return JCoIDocDocumentList.createJCoFunction(docList, iDocVersion, options, attributes, queueName);
	}

	/**
	 * Makes a new SAP JCo function object based on a JCo RFC template.
	 * @param functionName RFC function name 
	 * @param attributes RFC connection attributes. If null, a partner code page 1100 is assumed. 
	 * @return <code>JCoFunction</code> object, or <code>null</code> if the function is not an IDoc inbound function
	 */
	protected JCoFunction getJCoFunction(String functionName, JCoAttributes attributes)
	{	
		// These defaults apply without attributes. With one byte per character on this side, the
		// binary variant is never chosen.
		String partnerCodepage = "1100";
		String partnerRelease = null;
		int ownBytesPerChar = 1;
		if (attributes != null) {

			partnerCodepage = attributes.getPartnerCodepage();
			partnerRelease = attributes.getPartnerRelease();
			// attributes must be a ConnectionAttributes; any other implementation throws
			// ClassCastException here.
			ownBytesPerChar = ((ConnectionAttributes)attributes).getOwnBytesPerChar();
		}
		boolean partnerIsUnicode = JCoStaticRepositories.isPartnerSystemUnicode(partnerCodepage);

		if (Trace.isOn(Trace.PATH2)) {

			String client = attributes != null ? attributes.getClient() : null;
			String sysID = attributes != null ? attributes.getSystemID() : null;
			if (sysID == null || sysID.length() == 0) {

				sysID = "<unknown>";
			}
			Trace.fireTrace(Trace.PATH2, new StringBuilder(164).append(
			"[IDocRFC] Received an RFC request to function ").append(functionName).append(
			" from system ").append(sysID).append(" with release ").append(partnerRelease).append(
			(client != null && client.length() > 0 ? (" out of client " + client) : EMPTY_STRING)).append(
			". The partner uses code page ").append(partnerCodepage).append('.').toString());
		}

		// These values are local selectors only and mean nothing outside this method.
		final int _IDOC_INBOUND_IN_QUEUE = 0x01;
		final int _IDOC_INBOUND_ASYNCHRONOUS = 0x02;
		final int _INBOUND_IDOC_PROCESS = 0x03;

		int functionType = 0;
		// Names match exactly and case-sensitively. Any other name, including the
		// _WITH_BINARY_DATA names themselves, gives null.
		if ("IDOC_INBOUND_IN_QUEUE".equals(functionName)) {

			functionType = _IDOC_INBOUND_IN_QUEUE;
		}
		else if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {

			functionType = _IDOC_INBOUND_ASYNCHRONOUS;
		}
		else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {

			functionType = _INBOUND_IDOC_PROCESS;
		}

		if (functionType > 0) {

			// The repository is chosen by partner release as on the client side. A null repository
			// gives null.
			final JCoStaticRepository staticRepository = JCoStaticRepositories.getJCoStaticRepository(partnerRelease);
			if (staticRepository != null) {

				JCoFunction function = null;

				// The condition matches the client side: a non-Unicode partner while this side
				// uses more than one byte per character. The returned function then carries the
				// substituted name.
				if (!partnerIsUnicode && ownBytesPerChar > 1) {

					// The partner code page is not unicode but this side uses more than one byte per character.
					// So conversion is done in the IDoc library.
					// Tell the client to expect PCHARs instead of CHARs.
					if (Trace.isOn(Trace.INFO2)) {

						Trace.fireTrace(Trace.INFO2, new StringBuilder(110).append(
						"[IDocRFC] Faking binary metadata in the server. Conversion for code page ").append(partnerCodepage).append(
						" will be done in the IDocLibrary.").toString());
					}

					switch(functionType)
					{
						case _IDOC_INBOUND_IN_QUEUE:
							functionName = "IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA";
							break;
						case _IDOC_INBOUND_ASYNCHRONOUS:
							functionName = "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA";
							break;
						case _INBOUND_IDOC_PROCESS:
							functionName = "INBOUND_IDOC_PROCESS_WITH_BINARY_DATA";
							break;
					}
				}

				try {

					// A missing template or a JCoException also gives null, the same result as an
					// unknown function name.
					JCoFunctionTemplate functionTemplate = staticRepository.getFunctionTemplate(functionName);
					if (functionTemplate != null) {

						function = JCoIDocFunction.createFunction(functionName, functionTemplate);
					}
				}
				catch(JCoException je)	{}

				return function;
			}
		}
		return null;
	}

	/**
	 * @see DefaultIDocRuntime#getRepositoryIDs()
	 */
	public List<String> getRepositoryIDs()
	{
		// Names are copied when called, so later registrations do not appear. The list has a fixed
		// size, and add or remove throws UnsupportedOperationException.
		return Arrays.asList(JCoIDocRepositoryManager.getRepositoryNames());
	}

	/**
	 * @see DefaultIDocRuntime#getRepository(String)
	 */
	public IDocRepository getRepository(String repositoryID) throws IDocRuntimeException
	{
		// Repository IDs are the system IDs the manager uses as keys. An unknown ID returns null
		// rather than throwing.
		return JCoIDocRepositoryManager.getRepository(repositoryID);
	}
}
