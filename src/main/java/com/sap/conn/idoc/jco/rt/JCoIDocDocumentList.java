package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.DefaultIDocDocumentList;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;

/**
 * The class <code>JCoIDocDocumentList</code> is an implementation of {@link IDocDocumentList} based on the SAP JCo RFC library. 
 */

public class JCoIDocDocumentList extends DefaultIDocDocumentList 
{

	static final long serialVersionUID = 1000L;

	/**
	 * Creates a new <code>JCoIDocDocumentList</code> object based on an SAP IDoc type or IDoc type extension.
	 * @param repository IDoc repository to use
	 * @param iDocType SAP IDoc type
	 * @param iDocTypeExtension SAP IDoc type extension
	 * @param systemRelease SAP release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @throws IDocMetaDataUnavailableException If IDoc type or IDoc type extension is not available in the given IDoc repository
	 */
	protected JCoIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	throws IDocMetaDataUnavailableException
	{
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * @param controlStructName Name of the control structure
	 * @param repository IDoc repository to use
	 * @param iDocType  IDoc type
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease System release as specified by the sap_release field of the TBDLS table
	 * @param applicationRelease Application specific release as specified by the application_release field of the TBDLS table
	 * @throws IDocMetaDataUnavailableException If IDoc type or IDoc type extension is not available in the given IDoc repository
	 */
	protected JCoIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
		throws IDocMetaDataUnavailableException
	{
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Builds one inbound call for all documents. The function is chosen from iDocVersion,
	 * queueName and the partner's release, code page and type. options is not read here. documents
	 * must not be null and must not contain null entries.
	 */
	protected static JCoFunction createJCoFunction(IDocDocument[] documents, char iDocVersion, int options, JCoAttributes attributes, String queueName)
	{

		JCoFunction function = null;
		String partnerRelease = null;
		String partnerCodepage = null;
		boolean partnerIsUnicode = false;
		// Without attributes the partner counts as non-ABAP and non-Unicode, with no release, so
		// the release check below never throws.
		boolean partnerIsNonAbap = true;

		if (attributes != null) {

			partnerRelease = attributes.getPartnerRelease();
			partnerCodepage = attributes.getPartnerCodepage();
			partnerIsUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
			char partnerType = attributes.getPartnerType();
			partnerIsNonAbap = partnerType != '2' && partnerType != '3';
		}

		// Any other version character falls back to '0'. Below, '3' takes the same path as '0'.
		if (iDocVersion != '0' && iDocVersion != '2' && iDocVersion != '3' && iDocVersion != 'Q' && iDocVersion != 'I') {

			iDocVersion = '0';
		}

		boolean canUseInQueue = false;

		// Queueing needs both a non-empty queue name and version 'Q' or 'I'. A queue name given
		// with any other version is ignored, and the plain asynchronous function is used.
		if (queueName != null && queueName.length() > 0 && (iDocVersion == 'Q' || iDocVersion == 'I')) {

			// Releases compare as strings, so "46C" sorts below "64" and "700" passes. A null or
			// empty release counts as too low. Only partners of type '2' or '3' are rejected; any
			// other partner type still queues.
			if (partnerRelease == null || partnerRelease.length() <= 0 || partnerRelease.compareTo("64") < 0) {

				if (!partnerIsNonAbap) {

					throw new IDocRuntimeException("Queueing of IDocs at application layer requires an SAP AS ABAP back-end system of at least release 6.40 (SAP_BASIS)." + (attributes != null ? (" The release of system " + attributes.getSystemID() + " is only " + partnerRelease) : ""));
				}
			}
			canUseInQueue = true;
		}

		JCoStaticRepository staticRepository = JCoStaticRepositories.getJCoStaticRepository(partnerRelease);

		RawTable jcoControlTable = null;
		RawTable jcoDataTable = null;

		// Version '2', or a partner of type '2' or '3' whose release sorts below "4" (for example
		// "31I"), selects the INBOUND_IDOC_PROCESS family, which uses different table names.
		if (iDocVersion == '2' || (partnerRelease != null && partnerRelease.length() != 0 && partnerRelease.compareTo("4") < 0 && !partnerIsNonAbap)) {

			// Use INBOUND_IDOC_PROCESS
			if (!partnerIsUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {

				// The partner code page is not unicode but this side uses more than one byte per character.
				// Conversion is done in the IDoc library.
				// Tell the client to expect PCHARs instead of CHARs.
				if (Trace.isOn(Trace.INFO2)) {

					Trace.fireTrace(Trace.INFO2, new StringBuilder(112).append(
					"[IDocRFC] Faking binary metadata for the client. Conversion for code page ").append(partnerCodepage).append(
					" will be done in the IDocLibrary.").toString());
				}
				function = staticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
			}
			else {

				function = staticRepository.getFunction("INBOUND_IDOC_PROCESS");
			}
			jcoControlTable = (RawTable)function.getTableParameterList().getTable("IDOC_CONTROL");
			jcoDataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA");
		}
		else {

			// Use IDOC_INBOUND_ASYNCHRONOUS

			if (!partnerIsUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {

				// The partner code page is not unicode but this side uses more than one byte per character.
				// Conversion is done in the IDoc library.
				// Tell the client to expect PCHARs instead of CHARs.
				if (Trace.isOn(Trace.INFO2)) {

					Trace.fireTrace(Trace.INFO2, new StringBuilder(112).append(
					"[IDocRFC] Faking binary metadata for the client. Conversion for code page ").append(partnerCodepage).append(
					" will be done in the IDocLibrary.").toString());
				}

				function = staticRepository.getFunction(canUseInQueue ? "IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA" : "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
			}
			else {

				function = staticRepository.getFunction(canUseInQueue ? "IDOC_INBOUND_IN_QUEUE" : "IDOC_INBOUND_ASYNCHRONOUS");
			}
			jcoControlTable = (RawTable)function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
			if (canUseInQueue) {

				jcoDataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA_QUEUE");

				// The queue name is set by position, so it must stay the first import parameter of
				// the queue functions.
				function.getImportParameterList().setValue(0, queueName);
			}
			else {

				jcoDataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA_REC_40");
			}			
		}

		int numSegments = 0;
		for(int i = 0; i < documents.length; i++)
		{
			// Segment numbers are cleared on every document before any row is written.
			documents[i].clearSegmentNumbers();

			numSegments += documents[i].getNumSegments() - 1; // subtract 1: we don't write the root segment
					// to the data table
		}

		// ensure buffer capacity
		jcoControlTable.ensureBufferCapacity(documents.length);
		// The root segment gets no data row. Three documents of 5 segments each reserve 3 control
		// rows and 12 data rows.
		jcoDataTable.ensureBufferCapacity(numSegments);

		String[] iDocNumbers = new String[documents.length];
		for(int i=0;i<documents.length;i++)
		{
			try
			{

				// A document with nothing below its root gets no control row, no data rows and no
				// number, and its iDocNumbers entry stays null.
				if (documents[i].getRootSegment().isParent()) {

					iDocNumbers[i] = JCoIDocDocument.createJCoIDocNumber(documents[i]);
					// Only JCoIDocDocument instances take the row-appending path; other documents
					// have their control data copied field by field.
					if (documents[i] instanceof JCoIDocDocument) {

						JCoIDocDocument.appendRowToJCoControlTable(jcoControlTable, (JCoIDocDocument)documents[i], iDocNumbers[i]);
					}
					else {

						JCoIDocDocument.copyControlDataToJCoControlTable(jcoControlTable, documents[i], iDocNumbers[i]);
					}
					JCoIDocDocument.appendRowsToJCoDataTable(jcoDataTable, canUseInQueue, documents[i], iDocNumbers[i], partnerCodepage);
				}
			}
			catch(RuntimeException e)
			{
				// clear already set segment-nos.
				for (int j = 0; j < i; j++) {

					// Segment numbers are cleared only on documents before i, and the original
					// exception is rethrown unchanged.
					documents[j].clearSegmentNumbers();
				}
				throw e;
			}
		}

		return function;
	}

	protected static JCoFunction createJCoFunction(IDocDocumentList docList, char iDocVersion, int options, JCoAttributes attributes, String queueName)
	{
		// Same rules as the array variant; the list must not be null.
		return createJCoFunction(docList.toArray(), iDocVersion, options, attributes, queueName);
	}

	/**
	 * Creates new <code>DefaultIDocDocument</code> of a desired control structure.
	 */
	protected DefaultIDocDocument createDefaultIDocDocument(String controlStructName) 
	{
		return new JCoIDocDocument(controlStructName);
	}

	/**
	 * Creates new <code>DefaultIDocSegment</code> of a given segment meta data.
	 */
	protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument iDocDocument, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet)
	{
		// Documents of this list hold JCoIDocSegment instances.
		return new JCoIDocSegment(iDocDocument, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}
}
