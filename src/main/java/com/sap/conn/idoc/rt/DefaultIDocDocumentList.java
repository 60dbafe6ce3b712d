package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocElementException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.record.impl.DefaultRecordMetaData;
import com.sap.conn.idoc.rt.util.Utils;

import java.util.Date;

/**
 * <p>
 * Provides a generic way to represent a list of IDoc documents of one IDoc type.</p>
 * 
 */
public class DefaultIDocDocumentList extends BasicDocumentList
{
	static final long serialVersionUID = 1000L;
	
	protected String m_controlStructName = null;
	/**
	 * Set to 40 for EDI_DC40 and 31 for EDI_DC. An unknown name throws, so 0 never remains after
	 * construction.
	 */
	protected int m_controlStructVersion = 0;

	protected String m_iDocType = null;
	protected String m_iDocTypeExtension = null;
	protected String m_systemRelease = null;
	protected String m_applicationRelease = null;

	/**
	 * The list's type is defined by this meta data. Every document in the list must have root meta
	 * data equal to it.
	 */
	IDocSegmentMetaData m_rootSegmentMetaData = null;
	String m_iDocCompoundType = null;


	/**
	 * Creates a new document list instance; the control record structure is derived from the system release.
	 * @param repository Associated repository to retrieve IDoc meta data from.
	 * @param iDocType IDoc type to create the document list for.
	 * @param iDocTypeExtension IDoc type extension to create the document list for.
	 * @param systemRelease Name of the system release to create the document list for.
	 * @param applicationRelease Name of the application release to create the document list for.
	 * @throws IDocMetaDataUnavailableException Thrown if repository does not contain the IDoc type's meta data.
	 */
	protected DefaultIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		// A null structure name makes the other constructor derive it from the system release.
		this(null, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * <p>
	 * Creates a new document list instance for one of the following IDoc formats:<br>
	 * - IDoc version 1 with EDI_DC control record.<br>
	 * - IDoc version 2 with EDI_DC control record.<br>
	 * - IDoc version 2 with EDI_DC40 control record.<br>
	 * </p><p>
	 * The control record structure EDI_DC40 will be used as default if both systemRelease and
	 * controlStructureName are null.
	 * </p>
	 * @param controlStructName Name of structure to use as control record. (EDI_DC40, EDI_DC)
	 * @param repository Associated repository to retrieve IDoc meta data from during document list run time.
	 * @param iDocType IDoc type to create the document list for.
	 * @param iDocTypeExtension IDoc type extension to create the document list for.
	 * @param systemRelease Name of the system release to create the document list for.
	 * @param applicationRelease Name of the application release to create the document list for.
	 * @throws IDocMetaDataUnavailableException Thrown if the meta data for the provided IDoc could not be loaded from the repository.
	 */
	protected DefaultIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		if(repository == null) throw new NullPointerException("repository == null");

		// Prepare the control record structure name
		
		if(controlStructName != null) m_controlStructName = Utils.trimTrailingSpaces(controlStructName);
		// Also runs when the given name was all spaces, because it is empty after trimming. In
		// that case the name is derived from the release just as it is for null.
		if(m_controlStructName == null || m_controlStructName.length() == 0)
		{
			if(systemRelease != null && Utils.trimTrailingSpaces(systemRelease).length() > 0)
			{
				// The release is compared as a string after removing dots, so only its leading
				// characters decide: "4.6C" becomes "46C", which is >= "4" and selects EDI_DC40,
				// while "3.1I" becomes "31I" and selects EDI_DC.
				if(Utils.removeAllDotsFromString(systemRelease).compareTo("4") >= 0)
				{
					m_controlStructName = "EDI_DC40";
				}
				else
				{
					m_controlStructName = "EDI_DC";
				}
			}
			else
			{
				// With no release, or an all-space release, the default is EDI_DC40.
				m_controlStructName = "EDI_DC40";
			}
		}
		
		if("EDI_DC40".equals(m_controlStructName))
		{
			m_controlStructVersion = 40;
		}
		else if("EDI_DC".equals(m_controlStructName))
		{
			m_controlStructVersion = 31;

			// Ensure that the values fit into EDI_DC.
			
			DefaultRecordMetaData recordMetaData = StaticControlStructures.getControlStructureMetaData(m_controlStructName);

			// Checked before the repository lookup so that names too long for EDI_DC fail early.
			// Trailing spaces are ignored, and the limits are the buffer lengths the EDI_DC record
			// meta data reports for indices 31 and 32.
			if((iDocType != null && Utils.trimTrailingSpaces(iDocType).length() > recordMetaData.getJavaBufferLength(31)) ||
			   (iDocTypeExtension != null && Utils.trimTrailingSpaces(iDocTypeExtension).length() > recordMetaData.getJavaBufferLength(32)))
			{
				throw new IDocMetaDataUnavailableException("The meta data for the IDoc type \"" + iDocType + "\" "
																			+ ((iDocTypeExtension != null && iDocTypeExtension.length() > 0) ? "with extension \"" + iDocTypeExtension + "\" " : "")
																			+ ((systemRelease != null && systemRelease.length() > 0) ? "for system release \"" + systemRelease + "\" " : "")
																			+ ((applicationRelease != null && applicationRelease.length() > 0) ? "and application release \"" + applicationRelease + "\" " : "")
																			+ "does not exist in IDoc version 2 format with control record structure EDI_DC.");
			}
		}
		else
		{
			// The message shows the argument as passed, before trailing spaces were trimmed.
			throw new IDocRuntimeException("The provided IDoc control record structure name \"" + controlStructName + "\" is unknown.");
		}


		// Retrieve IDoc structure meta data.
		
		m_rootSegmentMetaData = repository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		// The repository reports unavailable meta data as null. After this check
		// m_rootSegmentMetaData is never null, which isCompatible relies on.
		if(m_rootSegmentMetaData == null)
		{
			throw new IDocMetaDataUnavailableException("The meta data for the IDoc type \"" + iDocType + "\" "
														+ ((iDocTypeExtension != null && iDocTypeExtension.length() > 0) ? "with extension \"" + iDocTypeExtension + "\" " : "")
														+ ((systemRelease != null && systemRelease.length() > 0) ? "for system release \"" + systemRelease + "\" " : "")
														+ ((applicationRelease != null && applicationRelease.length() > 0) ? "and application release \"" + applicationRelease + "\" " : "")
														+ "is unavailable.");
		}
		
		// Prepare IDoc value attributes

		m_iDocType = m_rootSegmentMetaData.getIDocType();
		// The type attributes are taken from the resolved meta data, not from the arguments, so
		// the getters and the messages in add() show what the repository returned.
		m_iDocTypeExtension = m_rootSegmentMetaData.getIDocTypeExtension();
		m_systemRelease = m_rootSegmentMetaData.getSystemRelease();
		m_applicationRelease = m_rootSegmentMetaData.getApplicationRelease();
		
		if(m_controlStructVersion == 31)
		{
			// Only EDI_DC documents carry a compound type, so this stays null for EDI_DC40.
			m_iDocCompoundType = repository.getIDocCompoundType(m_iDocType, m_iDocTypeExtension);
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.BasicDocumentList#add(com.sap.conn.idoc.IDocDocument)
	 */
	public boolean add(IDocDocument aDocument) throws IDocIllegalTypeException
	{
		// isCompatible throws NullPointerException for a null document, so add(null) does not
		// reach the list.
		if(isCompatible(aDocument) == false)
		{
			IDocSegmentMetaData rootSegmentMetaData = null;
			IDocSegment rootSegment = aDocument.getRootSegment();
			// A document without a root segment leaves this null and gets the "does not have any
			// meta data" message.
			if(rootSegment != null) rootSegmentMetaData = rootSegment.getSegmentMetaData();
			
			// Same type attributes but different meta data: the document stems from another repository
			if(rootSegmentMetaData != null &&
				((m_iDocType == null || m_iDocType.equals(rootSegmentMetaData.getIDocType())) && (m_iDocType != null || rootSegmentMetaData.getIDocType() == null)) &&
				((m_iDocTypeExtension == null || m_iDocTypeExtension.equals(rootSegmentMetaData.getIDocTypeExtension())) && (m_iDocTypeExtension != null || rootSegmentMetaData.getIDocTypeExtension() == null)) &&
				((m_systemRelease == null || m_systemRelease.equals(rootSegmentMetaData.getSystemRelease())) && (m_systemRelease != null || rootSegmentMetaData.getSystemRelease() == null)) &&
				((m_applicationRelease == null || m_applicationRelease.equals(rootSegmentMetaData.getApplicationRelease())) && (m_applicationRelease != null || rootSegmentMetaData.getApplicationRelease() == null)))
			{
				// All four attributes match, with null matching only null, yet the root meta data
				// differs by equals, so the document's meta data came from another repository.
				throw new IDocIllegalTypeException(aDocument, "Document is not compatible with the document list's associated repository.");
			}
			
			StringBuilder errMsg = new StringBuilder(300);
			errMsg.append("Document is not compatible with the document list: The document to add ");

			if(rootSegmentMetaData != null)
			{
				errMsg.append("is of type ").append(rootSegmentMetaData.getIDocType());
				if(rootSegmentMetaData.getIDocTypeExtension() != null && rootSegmentMetaData.getIDocTypeExtension().length() > 0)
				{
					errMsg.append('|').append(rootSegmentMetaData.getIDocTypeExtension());
				}

				if(rootSegmentMetaData.getSystemRelease() != null && rootSegmentMetaData.getSystemRelease().length() > 0)
				{
					errMsg.append('|').append(rootSegmentMetaData.getSystemRelease());
				}

				if(rootSegmentMetaData.getApplicationRelease() != null && rootSegmentMetaData.getApplicationRelease().length() > 0)
				{
					errMsg.append('|').append(rootSegmentMetaData.getApplicationRelease());
				}
			}
			else
			{
				errMsg.append("does not have any meta data");
			}
			
			errMsg.append(", but the document list can only store documents of type ");
			errMsg.append(m_iDocType);
			if(m_iDocTypeExtension != null && m_iDocTypeExtension.length() > 0)
			{
				errMsg.append('|').append(m_iDocTypeExtension);
			}
			if(m_systemRelease != null && m_systemRelease.length() > 0)
			{
				errMsg.append('|').append(m_systemRelease);
			}
			if(m_applicationRelease != null && m_applicationRelease.length() > 0)
			{
				errMsg.append('|').append(m_applicationRelease);
			}
			errMsg.append('.');
				
			throw new IDocIllegalTypeException(aDocument, errMsg.toString());
		}

		// Only documents whose root meta data equals this list's meta data get here.
		return m_list.add(aDocument);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.BasicDocumentList#addNew()
	 */
	public IDocDocument addNew() throws IDocMetaDataUnavailableException
	{
		// Create new default IDoc document.

		DefaultIDocDocument document = createDefaultIDocDocument(m_controlStructName);

		// Add the root segment.
		
		document.m_rootSegment = createDefaultIDocSegment(document, m_rootSegmentMetaData, true, false);
		
		// The document joins the list only after all setters succeed, so a failing setter leaves
		// the list unchanged.
		try
		{
			// Fill IDoc attributes. All document list documents have 
			// matching meta data because they are all created from the same document list.
			
			document.setIDocType(m_iDocType);
			document.setIDocTypeExtension(m_iDocTypeExtension);
			
	        // Only EDI_DC documents get a compound type, matching the constructor.
	        if(document.m_controlStructVersion == 31)
	        {
	        	document.setIDocCompoundType(m_iDocCompoundType);
	        }

	        // Set creation date and time of the document list document.
	        
			Date timestamp = new Date();
			// Date and time are both set from one Date, so they describe the same instant.
			document.setCreationDate(timestamp);
			document.setCreationTime(timestamp);
			
			// Add the new document to the list.
			
			m_list.add(document);
		}
		catch(IDocElementException iee)
		{
			// Element errors from the setters are reported as unavailable meta data, and the
			// original exception is kept as the cause.
			throw new IDocMetaDataUnavailableException(iee.getMessage(), iee);
		}

		return document;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#clearSegmentNumbers()
	 */
	public void clearSegmentNumbers()
	{
		// Walks the list from first() through getNext() until null is returned. An empty list does
		// nothing.
		for(IDocDocument document = this.first(); document != null; document = this.getNext(document))
		{
			document.clearSegmentNumbers();
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		return super.clone();
	}

	
	/**
	 * <p>
	 * Creates an empty IDoc document using the DefaultIDocDocument class. 
	 * Does not add the document as an element to this instance's list.
	 * </p>
	 * 
	 * @param controlStructName
	 *            Name of control structure to use as control record. (EDI_DC40, EDI_DC)
	 */
	protected DefaultIDocDocument createDefaultIDocDocument(String controlStructName)
	{
		return new DefaultIDocDocument(controlStructName);
	}

	
	/**
	 * <p>
	 * Creates an empty IDoc segment for the passed IDoc using the DefaultIDocSegment class.
	 * </p>
	 */
	protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet)
	{
		return new DefaultIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#getApplicationRelease()
	 */
	public String getApplicationRelease()
	{
		return m_applicationRelease;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#getIDocType()
	 */
	public String getIDocType()
	{
		return m_iDocType;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#getIDocTypeExtension()
	 */
	public String getIDocTypeExtension()
	{
		return m_iDocTypeExtension;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#getSystemRelease()
	 */
	public String getSystemRelease()
	{
		return m_systemRelease;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.conn.idoc.rt.IDocDocumentList#isCompatible(com.sap.conn.idoc.IDocDocument)
	 */
	public boolean isCompatible(IDocDocument document)
	{
		if(document == null)
		{
			// Thrown explicitly so that a null document is never treated as simply incompatible.
			throw new NullPointerException("document == null");
		}
		IDocSegmentMetaData rootSegmentMetaData = null;
		IDocSegment rootSegment = document.getRootSegment();
		if(rootSegment != null) rootSegmentMetaData = rootSegment.getSegmentMetaData();
		// A document without a root segment compares against null here, which yields false.
		return m_rootSegmentMetaData.equals(rootSegmentMetaData);
	}

	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1000);
		sb.append("IDocDocumentList");
		sb.append(DefaultIDocRuntime.CRLF);
		sb.append("------------------------------------------------------------");

		String value = this.getIDocType();
		if(value != null && value.length() > 0) sb.append(DefaultIDocRuntime.CRLF).append("IDocType = ").append(value);
		value = this.getIDocTypeExtension();
		if(value != null && value.length() > 0) sb.append(DefaultIDocRuntime.CRLF).append("IDocTypeExtension = ").append(value);
		value = this.getSystemRelease();
		if(value != null && value.length() > 0) sb.append(DefaultIDocRuntime.CRLF).append("SystemRelease = ").append(value);
		value = this.getApplicationRelease();
		if(value != null && value.length() > 0) sb.append(DefaultIDocRuntime.CRLF).append("ApplicationRelease = ").append(value);
		sb.append(DefaultIDocRuntime.CRLF);

		sb.append("Total number of documents: ");
		sb.append(this.getNumDocuments());
		// Every document after the first gets an extra line break, so blocks are separated by a
		// blank line before the divider.
		boolean first = true;
		for(IDocDocument document = this.first(); document != null; document = this.getNext(document))
		{
			if(first)
			{
				first = false;
			}
			else
			{
				sb.append(DefaultIDocRuntime.CRLF);
			}

			sb.append(DefaultIDocRuntime.CRLF);
			sb.append("============================================================");
			sb.append(DefaultIDocRuntime.CRLF);
			sb.append(DefaultIDocRuntime.CRLF);
			sb.append(document.toString());
		}
			
		return sb.toString();
	}
}
