/*
 * Models one IDoc as a control record, held in the field storage inherited from BasicIDocRecord,
 * plus a tree of segments reached from m_rootSegment. The constructor sets m_controlStructVersion
 * from the control structure name: 40 for EDI_DC40 and 31 for EDI_DC. That value picks the field
 * index each named getter and setter uses, because the two layouts order their fields differently;
 * any other value falls back to lookup by field name. The repository-based constructor loads the
 * root segment metadata, copies the IDoc type and extension from it into the control record, and
 * stamps the creation date and time. Checking flags and syntax checks apply to the document's own
 * fields first and then to the root segment, and toString prints the control fields followed by an
 * indented segment tree built by walking getNext.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.util.Utils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All constructors are protected, so instances are created from this package or from subclasses. A
 * subclass can plug in its own segment class through createDefaultIDocSegment.
 */
public class DefaultIDocDocument extends BasicIDocRecord implements IDocDocument {

	private static final long serialVersionUID = 3011L;
	
	// Version of control record structure 
	protected int m_controlStructVersion = 0;
	/**
	 * The segment tree hangs from this root. The repository constructor fills it in, but the
	 * constructor that takes only a structure name leaves it null. Methods such as checkSyntax,
	 * getNumSegments, the recursive enable/disable methods and toString dereference it, so it must
	 * be set before they are called.
	 */
	protected IDocSegment m_rootSegment = null;
	
	// NOTE: In older versions the document type was also a field of the control record structure.
	//       Starting with version 4.0 this is no longer the case. Therefore it needs to be stored in a class field.
	protected String m_iDocCompoundType = null;


	/**
	 * Picks the control structure from the SAP release and delegates to the main constructor. A
	 * null or blank release selects EDI_DC40.
	 */
	protected DefaultIDocDocument(
			final IDocRepository iDocRepository,
			String iDocType,
			String iDocTypeExtension,
			String sapRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {

		// The release is passed through Utils.removeAllDotsFromString and compared with "4" by
		// String.compareTo, which is lexicographic. For example, a result of "46C" compares at or
		// above "4" and selects EDI_DC40, while "31I" compares lower and selects EDI_DC.
		this((sapRelease != null && Utils.trimTrailingSpaces(sapRelease).length() > 0) ? 
				((Utils.removeAllDotsFromString(sapRelease).compareTo("4") >= 0) ? "EDI_DC40" : "EDI_DC")
				: "EDI_DC40",
				iDocRepository, iDocType, iDocTypeExtension, sapRelease, applicationRelease);
	}
	
	
	/**
	 * Builds a document that has only control record metadata: no repository lookup, no root
	 * segment, and no type, extension or creation stamp. Callers or subclasses must supply the
	 * root segment and the fields themselves.
	 */
	protected DefaultIDocDocument(String controlStructureName) {

		// The metadata from StaticControlStructures becomes recordMetaData in the superclass. The
		// version is then derived from its name rather than from the argument.
		super(StaticControlStructures.getControlStructureMetaData(controlStructureName));

		final String ctrlStructureName = recordMetaData.getName();
		// Only the two known structure names get a version number. These are the values every
		// getter and setter switch branches on.
		if ("EDI_DC40".equals(ctrlStructureName)) {
			
			m_controlStructVersion = 40;
		} else if ("EDI_DC".equals(ctrlStructureName)) {
			
			m_controlStructVersion = 31;
		} else {
			// Any other structure name is rejected at once, so a document never exists with a
			// version that the index tables below do not cover.
			throw new IDocRuntimeException("The provided IDoc control record structure name \""+ controlStructureName + "\" is unknown.");
		}
	}

	
	/**
	 * Main constructor. It resolves the control structure, validates that the type fits the old
	 * layout, loads the root segment metadata from the repository, and then writes the type,
	 * extension, compound type (old layout only) and creation stamp into the control record.
	 */
	protected DefaultIDocDocument(
			String controlStructureName,
			final IDocRepository iDocRepository,
			String iDocType,
			String iDocTypeExtension,
			String sapRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {
		
		// Must run first, as required by Java, so the record's field storage exists before any
		// setter below writes into it.
		super(StaticControlStructures.getControlStructureMetaData(controlStructureName));

		// IDocConversionException and IDocSyntaxException raised by the setters in this block are
		// swallowed, so construction still completes. A field whose set failed keeps whatever
		// value it held. Metadata and runtime exceptions still propagate.
		try {
			
			final String ctrlStructureName = recordMetaData.getName();
			if ("EDI_DC40".equals(ctrlStructureName)) {
				
				m_controlStructVersion = 40;
			} else if ("EDI_DC".equals(ctrlStructureName)) {
				
				// Old IDoc file format version 2.0 with EDI_DC control record
				m_controlStructVersion = 31;
				
				// Indices 31 and 32 are the IDocType and extension fields of the EDI_DC layout,
				// the same indices getIDocType and getIDocTypeExtension use for version 31. A type
				// or extension longer than those buffers (after trimming trailing spaces) cannot
				// be stored there, so the type counts as having no metadata in this format. Null
				// values skip the check.
				if ((iDocType != null && Utils.trimTrailingSpaces(iDocType).length() > recordMetaData.getJavaBufferLength(31)) ||
						(iDocTypeExtension != null && Utils.trimTrailingSpaces(iDocTypeExtension).length() > recordMetaData.getJavaBufferLength(32))) {

					throw new IDocMetaDataUnavailableException("The meta data for the IDoc type \"" + iDocType + "\" " +
					((iDocTypeExtension != null && iDocTypeExtension.length() > 0) ? "with extension \"" + iDocTypeExtension + "\" " : "") +
					((sapRelease != null && sapRelease.length() > 0) ? "for system release \"" + sapRelease + "\" " : "") +
					((applicationRelease != null && applicationRelease.length() > 0) ? "and application release \"" + applicationRelease + "\" " : "") + 
					"does not exist in IDoc version 2 format with control record structure EDI_DC.");
				}
			} else {
				throw new IDocRuntimeException("The provided IDoc control record structure name \""+ controlStructureName + "\" is unknown.");
			}
			
			// The repository alone decides whether the type exists. A null result becomes
			// IDocMetaDataUnavailableException with a message built from whichever of the four
			// arguments are non-empty.
			final IDocSegmentMetaData rootSegment = iDocRepository.getRootSegmentMetaData(iDocType, iDocTypeExtension, sapRelease, applicationRelease);
			if (rootSegment == null)
				throw new IDocMetaDataUnavailableException("The meta data for the IDoc type \"" + iDocType + "\" " +
						((iDocTypeExtension != null && iDocTypeExtension.length() > 0) ? "with extension \"" + iDocTypeExtension + "\" " : "") +
						((sapRelease != null && sapRelease.length() > 0) ? "for system release \"" + sapRelease + "\" " : "") +
						((applicationRelease != null && applicationRelease.length() > 0) ? "and application release \"" + applicationRelease + "\" " : "") + "is unavailable.");

			// The root is created with datatype checking on set enabled and value checking
			// disabled. The document's own check flags are not consulted here. m_rootSegment is
			// assigned before any setter runs, so it is in place even if a later set fails.
			m_rootSegment = createDefaultIDocSegment(this, rootSegment, true, false);
	
			// The type and extension written into the control record are those reported by the
			// root metadata, not the caller's arguments. This keeps the record consistent with the
			// segment tree even if the repository resolved the names differently.
			iDocType = rootSegment.getIDocType();
			iDocTypeExtension = rootSegment.getIDocTypeExtension();
	
			// setIDocType and setIDocTypeExtension are final, so these calls from the constructor
			// cannot reach a subclass override that would run before the subclass is initialised.
			setIDocType(iDocType);
			setIDocTypeExtension(iDocTypeExtension);
	
			// Only the old layout has a compound-type field inside the record. For version 40,
			// m_iDocCompoundType stays null unless setIDocCompoundType is called later.
			if (m_controlStructVersion == 31) {
				setIDocCompoundType(iDocRepository.getIDocCompoundType(iDocType, iDocTypeExtension));
			}

	        // One Date instance feeds both setters, so the date and time fields describe the same
	        // instant even across midnight.
	        Date now = new Date();
	        setCreationDate(now);
	        setCreationTime(now);
		} catch (IDocConversionException ice) {
			// ignored
		} catch (IDocSyntaxException ise) {
			// ignored
		}
	}
	
	/**
	 * Hook method to allow subclasses to provide their own IDocSegment implementation.
	 */
	protected DefaultIDocSegment createDefaultIDocSegment(final IDocDocument ownerDoc,
			final IDocSegmentMetaData segmentMetaData, final boolean checkFieldDatatypesOnSet, final boolean checkFieldValuesOnSet) {
		// This hook is called from the constructor before any subclass field initialisers have
		// run, so an override must not depend on its own instance fields. ownerDoc is the document
		// under construction.
		return new DefaultIDocSegment(ownerDoc, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}


	/**
	 * Checks seven control fields in a fixed order: message type, IDoc type, recipient partner
	 * type and number, sender port, and sender partner type and number. It throws on the first
	 * field that is null or empty, so one call reports only one missing field, and the exception
	 * carries that field's name, such as RCVPRT. The values are read through the version-aware
	 * getters, so the same check works for both layouts.
	 */
	@Override
	public void checkMandatoryFields() throws IDocSyntaxException {

		String value = getMessageType();
		if (value == null || value.length() == 0) {
			throw new IDocSyntaxException(this, "MESTYP", 
					"Missing mandatory field: MessageType (" + "MESTYP" + ")");
		}
		
		// IDocType (IDOCTYP)
		value = getIDocType();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "IDOCTYP", 
					"Missing mandatory field: IDocType (" + "IDOCTYP" + ")");
		}
		
		// RecipientPartnerType (RCVPRT)
		value = getRecipientPartnerType();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "RCVPRT", 
					"Missing mandatory field: RecipientPartnerType (" + "RCVPRT" + ")");
		}
		
		// RecipientPartnerNumber (RCVPRN)
		value = getRecipientPartnerNumber();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "RCVPRN", 
					"Missing mandatory field: RecipientPartnerNumber (" + "RCVPRN" + ")");
		}
		
		// SenderPort (SNDPOR)
		value = getSenderPort();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "SNDPOR", 
					"Missing mandatory field: SenderPort (" + "SNDPOR" + ")");
		}
		
		// SenderPartnerType (SNDPRT)
		value = getSenderPartnerType();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "SNDPRT", 
					"Missing mandatory field: SenderPartnerType (" + "SNDPRT" + ")");
		}
		
		// SenderPartnerNumber (SNDPRN)
		value = getSenderPartnerNumber();
		if (value == null || value.length() == 0) { 
			throw new IDocSyntaxException(this, "SNDPRN", 
					"Missing mandatory field: SenderPartnerNumber (" + "SNDPRN" + ")");
		}
	}

	@Override // See doc in superclass
	public void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException {

		// Delegates with the fixed default option mask 527. The int overload interprets the
		// individual bits.
		checkSyntax(527);
	}

	@Override // See doc in superclass
	public void checkSyntax(int checkingOptions) throws IDocMetaDataUnavailableException, IDocSyntaxException {

		// Document-level checks are opt-in by bit. With neither bit set, only the segment tree is
		// checked.
		if ((checkingOptions & CHECK_MANDATORY_DOCUMENT_FIELDS) != 0)
			checkMandatoryFields();

		// Field values are checked with datatype checks unless
		// CHECK_WITHOUT_DOCUMENT_FIELD_DATATYPES is set; that bit inverts the boolean passed on.
		if ((checkingOptions & CHECK_DOCUMENT_FIELD_VALUES) != 0)
			checkFieldValues((checkingOptions & CHECK_WITHOUT_DOCUMENT_FIELD_DATATYPES) == 0);

		// The CHECK_CURRENT_SEGMENT_ONLY bit is removed before handing the options to the root, so
		// a document-level check never passes that restriction down to the root segment's check.
		// The root segment is always checked, whatever other bits are set.
		checkingOptions &= ~CHECK_CURRENT_SEGMENT_ONLY;

		m_rootSegment.checkSyntax(checkingOptions);
	}

	/**
	 * Resets every segment number to null by walking the chain that starts at the root and follows
	 * getNext. A null root is tolerated.
	 */
	@Override // See doc in superclass
	public void clearSegmentNumbers() {

		if (m_rootSegment != null) {
			// The walk runs only when the root still has a number. This relies on numbers being
			// set or cleared for all segments together; if the root's number is already null,
			// numbered descendants are left as they are.
			if (m_rootSegment.getSegmentNumber() != null) {
				// Each segment in the chain is cast to DefaultIDocSegment so its m_segmentNumber
				// field can be written directly. A segment of any other class would make the cast
				// throw ClassCastException.
				DefaultIDocSegment nextSegment = (DefaultIDocSegment) m_rootSegment;
				do {
					nextSegment.m_segmentNumber = null;
					nextSegment = (DefaultIDocSegment) nextSegment.getNext();
				} while (nextSegment != null);
			}
		}
	}

	@Override // See doc in superclass
	public Object clone() {
		// Delegates entirely to BasicIDocRecord.clone. Nothing here copies m_rootSegment or
		// m_iDocCompoundType, so whatever copying they get happens in the superclass.
		return super.clone();
	}

	@Override // See doc in superclass
	public void disableFieldDatatypeChecking() {
		// The no-argument form always recurses into the whole segment tree.
		disableFieldDatatypeChecking(true);
	}

	@Override // See doc in superclass
	public void disableFieldDatatypeChecking(boolean recursive) {
		// The flag is inherited from the record superclass and governs checks when this document's
		// own control fields are set.
		m_checkFieldDatatypesOnSet = false;
		if (recursive) {
			// Recursion starts at the root segment and passes true, so the whole subtree follows
			// the document's setting.
			m_rootSegment.disableFieldDatatypeChecking(true);
		}
	}

	@Override // See doc in superclass
	public void disableFieldValueChecking() {
		disableFieldValueChecking(true);
	}

	@Override // See doc in superclass
	public void disableFieldValueChecking(boolean recursive) {
		// Same pattern as datatype checking: set the document's flag, then optionally cascade
		// through the root.
		m_checkFieldValuesOnSet = false;
		if (recursive) {
			m_rootSegment.disableFieldValueChecking(true);
		}
	}

	@Override // See doc in superclass
	public void enableFieldDatatypeChecking() {
		enableFieldDatatypeChecking(true);
	}

	@Override // See doc in superclass
	public void enableFieldDatatypeChecking(boolean recursive) {
		// Enabling affects only later sets; values already stored are not rechecked.
		m_checkFieldDatatypesOnSet = true;
		if (recursive) {
			m_rootSegment.enableFieldDatatypeChecking(true);
		}
	}

	@Override // See doc in superclass
	public void enableFieldValueChecking() {
		enableFieldValueChecking(true);
	}

	@Override // See doc in superclass
	public void enableFieldValueChecking(boolean recursive) {
		m_checkFieldValuesOnSet = true;
		if (recursive) {
			m_rootSegment.enableFieldValueChecking(true);
		}
	}

	@Override // See doc in superclass
	public int getNumSegments() {
		// The root is counted by the +1, because getNumDescendants counts only the segments below
		// it. For example, a root with two children that each have one child gives 4 + 1 = 5.
		return m_rootSegment.getNumDescendants() + 1;
	}

	@Override // See doc in superclass
	public int getNumSegments(String segmentType) {

		// If the root itself has the requested type, the answer is 1 without looking at
		// descendants, which assumes the root type does not recur below it. A null segmentType
		// fails equals and falls through to the descendant count.
		if (m_rootSegment.getType().equals(segmentType))
			return 1;

		return m_rootSegment.getNumDescendants(segmentType);
	}

	@Override // See doc in superclass
	public IDocSegment getRootSegment() {
		return m_rootSegment;
	}

	/**
	 * Every getter and setter of a control field follows the same scheme. Version 31 uses the
	 * EDI_DC index and version 40 uses the EDI_DC40 index, and here the archive key sits at 27 and
	 * 34 respectively. Any other version value looks the field up by name, and a missing name
	 * surfaces as an unchecked IDocRuntimeException.
	 */
	@Override // See doc in superclass
	public String getArchiveKey() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(27);
		case 40:

			return getString(34);
		// This branch is reached only when m_controlStructVersion holds neither 31 nor 40, for
		// example its initial 0 or a value a subclass assigns to the protected field.
		default:
			try {
				return getString("ARCKEY");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * The client field is at index 1 in both layouts, so both cases read the same slot.
	 */
	@Override // See doc in superclass
	public String getClient() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(1);
		case 40:

			return getString(1);
		default:
			try {
				return getString("MANDT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Converts the stored date field to a Date. Conversion or lookup failures are rethrown as
	 * unchecked IDocRuntimeException, so a malformed stored date surfaces only when it is read.
	 */
	@Override // See doc in superclass
	public Date getCreationDate() {

		try {
			switch (m_controlStructVersion) {
			case 31:

				return getDate(28);
			case 40:

				return getDate(29);
			default:
				return getDate("CREDAT");
			}
		} catch (IDocConversionException ice) {
			throw new IDocRuntimeException(ice);
		} catch (IDocFieldNotFoundException ifnfe) {
			throw new IDocRuntimeException(ifnfe);
		}
	}

	/**
	 * Returns the raw stored text, which toString uses so that no conversion can fail while
	 * printing.
	 */
	@Override // See doc in superclass
	public String getCreationDateAsString() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(28);
		case 40:

			return getString(29);
		default:
			try {
				return getString("CREDAT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Time field at 29 in the old layout and 30 in the new one, one position after the creation
	 * date in each layout.
	 */
	@Override // See doc in superclass
	public Date getCreationTime() {

		try {
			switch (m_controlStructVersion) {
			case 31:

				return getTime(29);
			case 40:

				return getTime(30);
			default:
				return getTime("CRETIM");
			}
		} catch (IDocConversionException ice) {
			throw new IDocRuntimeException(ice);
		} catch (IDocFieldNotFoundException ifnfe) {
			throw new IDocRuntimeException(ifnfe);
		}
	}

	@Override // See doc in superclass
	public String getCreationTimeAsString() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(29);
		case 40:

			return getString(30);
		default:
			try {
				return getString("CRETIM");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * The layouts diverge early: direction is at 6 in EDI_DC but 5 in EDI_DC40, because the old
	 * layout holds the compound type at 5.
	 */
	@Override // See doc in superclass
	public String getDirection() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(6);
		case 40:

			return getString(5);
		default:
			try {
				return getString("DIRECT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDIMessage() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(26);
		case 40:

			return getString(33);
		default:
			try {
				return getString("REFMES");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDIMessageGroup() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(25);
		case 40:

			return getString(32);
		default:
			try {
				return getString("REFGRP");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDIMessageType() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(14);
		case 40:

			return getString(16);
		default:
			try {
				return getString("STDMES");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDIStandardFlag() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(12);
		case 40:

			return getString(14);
		default:
			try {
				return getString("STD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDIStandardVersion() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(13);
		case 40:

			return getString(15);
		default:
			try {
				return getString("STDVRS");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getEDITransmissionFile() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(24);
		case 40:

			return getString(31);
		default:
			try {
				return getString("REFINT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Shows the largest index difference between the layouts: the express flag is at 36 in EDI_DC
	 * and at 7 in EDI_DC40. Its setter must use the same pair.
	 */
	@Override // See doc in superclass
	public String getExpressFlag() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(36);
		case 40:

			return getString(7);
		default:
			try {
				return getString("EXPRSS");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Document number at index 2 in both layouts.
	 */
	@Override // See doc in superclass
	public String getIDocNumber() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(2);
		case 40:

			return getString(2);
		default:
			try {
				return getString("DOCNUM");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getIDocSAPRelease() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(3);
		case 40:

			return getString(3);
		default:
			try {
				return getString("DOCREL");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Never returns null in version 40: when no compound type is stored, it returns "", which
	 * toString relies on when it calls length() on the result. Version 31 reads the record field
	 * itself.
	 */
	@Override // See doc in superclass
	public String getIDocCompoundType() {

		switch (m_controlStructVersion) {
		case 31:
			// The attribute DocumentCompoundType is only part of the control record structure in the version 2 format (EDI_DC).
			return getString(5);
		// In version 40 the value lives only in m_iDocCompoundType, filled by setIDocCompoundType
		// with its trimming rules.
		case 40:
			if (m_iDocCompoundType != null)
				return m_iDocCompoundType;
			else
				return "";
		// The fallback prefers the class field, which setIDocCompoundType fills only when the
		// record has no DOCTYP field, and otherwise reads DOCTYP by name.
		default:
			if (m_iDocCompoundType != null)
				return m_iDocCompoundType;
			else {
				try {
					return getString("DOCTYP");
				} catch (IDocFieldNotFoundException ifnfe) {
					throw new IDocRuntimeException(ifnfe);
				}
			}
		}
	}

	/**
	 * IDoc type sits at 31 in EDI_DC and at 9 in EDI_DC40. The length check in the constructor
	 * uses the same old-layout index 31.
	 */
	@Override // See doc in superclass
	public String getIDocType() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(31);
		case 40:

			return getString(9);
		default:
			try {
				return getString("IDOCTYP");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Extension at index 32 in the old layout, the index whose buffer length limits the extension
	 * in the constructor's EDI_DC check.
	 */
	@Override // See doc in superclass
	public String getIDocTypeExtension() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(32);
		case 40:

			return getString(10);
		default:
			try {
				return getString("CIMTYP");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getMessageCode() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(15);
		case 40:

			return getString(12);
		default:
			try {
				return getString("MESCOD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getMessageFunction() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(16);
		case 40:

			return getString(13);
		default:
			try {
				return getString("MESFCT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * checkMandatoryFields calls this first, so a missing message type is the first error
	 * reported.
	 */
	@Override // See doc in superclass
	public String getMessageType() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(30);
		case 40:

			return getString(11);
		default:
			try {
				return getString("MESTYP");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getOutputMode() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(17);
		case 40:

			return getString(6);
		default:
			try {
				return getString("OUTMOD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getRecipientAddress() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(10);
		case 40:

			return getString(27);
		default:
			try {
				return getString("RCVSAD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getRecipientLogicalAddress() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(11);
		case 40:

			return getString(28);
		default:
			try {
				return getString("RCVLAD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getRecipientPartnerFunction() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(33);
		case 40:

			return getString(25);
		default:
			try {
				return getString("RCVPFC");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Recipient partner fields come before sender fields in the old layout, at 7 to 11, but after
	 * them in the new layout, at 23 to 28.
	 */
	@Override // See doc in superclass
	public String getRecipientPartnerNumber() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(9);
		case 40:

			return getString(26);
		default:
			try {
				return getString("RCVPRN");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getRecipientPartnerType() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(8);
		case 40:

			return getString(24);
		default:
			try {
				return getString("RCVPRT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getRecipientPort() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(7);
		case 40:

			return getString(23);
		default:
			try {
				return getString("RCVPOR");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderAddress() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(22);
		case 40:

			return getString(21);
		default:
			try {
				return getString("SNDSAD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderLogicalAddress() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(23);
		case 40:

			return getString(22);
		default:
			try {
				return getString("SNDLAD");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderPartnerFunction() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(34);
		case 40:

			return getString(19);
		default:
			try {
				return getString("SNDPFC");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderPartnerNumber() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(21);
		case 40:

			return getString(20);
		default:
			try {
				return getString("SNDPRN");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderPartnerType() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(20);
		case 40:

			return getString(18);
		default:
			try {
				return getString("SNDPRT");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getSenderPort() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(19);
		case 40:

			return getString(17);
		default:
			try {
				return getString("SNDPOR");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Serialization is at index 35 in both layouts.
	 */
	@Override // See doc in superclass
	public String getSerialization() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(35);
		case 40:

			return getString(35);
		default:
			try {
				return getString("SERIAL");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public String getStatus() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(4);
		case 40:

			return getString(4);
		default:
			try {
				return getString("STATUS");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Index 0 holds the table structure name in both layouts.
	 */
	@Override // See doc in superclass
	public String getTableStructureName() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(0);
		case 40:

			return getString(0);
		default:
			try {
				return getString("TABNAM");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Test flag at 18 in the old layout and 8 in the new one.
	 */
	@Override // See doc in superclass
	public String getTestFlag() {

		switch (m_controlStructVersion) {
		case 31:

			return getString(18);
		case 40:

			return getString(8);
		default:
			try {
				return getString("TEST");
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Each setter writes to the same index its getter reads. IDocConversionException and
	 * IDocSyntaxException from setValue reach the caller unchanged, and only a missing field name
	 * in the fallback branch is wrapped as unchecked.
	 */
	@Override // See doc in superclass
	public void setArchiveKey(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(27, value);
			break;
		case 40:

			setValue(34, value);
			break;
		default:
			try {
				setValue("ARCKEY", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Short non-empty clients are left-padded with zeros to three characters before storing. Null,
	 * empty and values of three or more characters are passed to setValue as given, so setValue
	 * alone decides what happens to longer input.
	 */
	@Override // See doc in superclass
	public void setClient(String value) throws IDocConversionException, IDocSyntaxException {

		// Left-pad with zeros to 3 characters (e.g. 5 becomes 005)
		if (value != null && value.length() > 0 && value.length() < 3)
		{
			StringBuilder prepend = new StringBuilder(3); 
			// The pad length is 3 minus the input length. For example, "5" takes two zeros and
			// becomes "005", and "12" takes one and becomes "012".
			// DefaultIDocRuntime.ZERO_CHARARRAY must hold at least two characters.
			prepend.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - value.length());
			prepend.append(value);
			value = prepend.toString();
		}
		
		switch (m_controlStructVersion) {
		case 31:

			setValue(1, value);
			break;
		case 40:

			setValue(1, value);
			break;
		default:
			try {
				setValue("MANDT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Final because the constructor calls it. The Date is handed to the Date overload of setValue,
	 * which does the formatting.
	 */
	@Override // See doc in superclass
	public final void setCreationDate(java.util.Date value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			// The date goes to index 28 in EDI_DC and 29 in EDI_DC40, matching getCreationDate and
			// getCreationDateAsString.
			setValue(28, value);
			break;
		case 40:

			setValue(29, value);
			break;
		default:
			try {
				setValue("CREDAT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * The string overload writes the same slots as the Date overload, leaving any format checking
	 * to setValue.
	 */
	@Override // See doc in superclass
	public final void setCreationDate(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(28, value);
			break;
		case 40:

			setValue(29, value);
			break;
		default:
			try {
				setValue("CREDAT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Final because the constructor calls it with the same Date it passed to setCreationDate.
	 */
	@Override // See doc in superclass
	public final void setCreationTime(java.util.Date value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(29, value);
			break;
		case 40:

			setValue(30, value);
			break;
		default:
			try {
				setValue("CRETIM", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Unlike the Date overload, this one is not final; the constructor calls only the Date
	 * overload.
	 */
	@Override // See doc in superclass
	public void setCreationTime(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(29, value);
			break;
		case 40:

			setValue(30, value);
			break;
		default:
			try {
				setValue("CRETIM", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setDirection(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(6, value);
			break;
		case 40:

			setValue(5, value);
			break;
		default:
			try {
				setValue("DIRECT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDIMessage(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(26, value);
			break;
		case 40:

			setValue(33, value);
			break;
		default:
			try {
				setValue("REFMES", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDIMessageGroup(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(25, value);
			break;
		case 40:

			setValue(32, value);
			break;
		default:
			try {
				setValue("REFGRP", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDIMessageType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(14, value);
			break;
		case 40:

			setValue(16, value);
			break;
		default:
			try {
				setValue("STDMES", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDIStandardFlag(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(12, value);
			break;
		case 40:

			setValue(14, value);
			break;
		default:
			try {
				setValue("STD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDIStandardVersion(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(13, value);
			break;
		case 40:

			setValue(15, value);
			break;
		default:
			try {
				setValue("STDVRS", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setEDITransmissionFile(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(24, value);
			break;
		case 40:

			setValue(31, value);
			break;
		default:
			try {
				setValue("REFINT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Non-empty numbers shorter than 16 characters are left-padded with zeros to exactly 16. Null,
	 * empty and longer values go to setValue unchanged.
	 */
	@Override // See doc in superclass
	public void setIDocNumber(String value) throws IDocConversionException, IDocSyntaxException {
		
		// Left-pad with zeros to 16 characters
		if (value != null && value.length() > 0 && value.length() < 16)
		{
			StringBuilder prepend = new StringBuilder(16); 
			// For example, "4711" needs 16 - 4 = 12 zeros. A one-character number needs 15, so
			// DefaultIDocRuntime.ZERO_CHARARRAY must hold at least 15 characters or append throws.
			prepend.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - value.length());
			prepend.append(value);
			value = prepend.toString();
		}
		switch (m_controlStructVersion) {
		case 31:

			setValue(2, value);
			break;
		case 40:

			setValue(2, value);
			break;
		default:
			try {
				setValue("DOCNUM", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setIDocSAPRelease(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(3, value);
			break;
		case 40:

			setValue(3, value);
			break;
		default:
			try {
				setValue("DOCREL", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Final because the constructor calls it for version 31. Version 40 has no record slot for
	 * this value, so it is normalised and kept in m_iDocCompoundType, which getIDocCompoundType
	 * returns and toFieldNameStringValueArray appends as a DOCTYP pair.
	 */
	@Override // See doc in superclass
	public final void setIDocCompoundType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:
			// The attribute DocumentCompoundType is only part of the control record structure in the version 2 format (EDI_DC).
			setValue(5, value);
			break;
		case 40:
			
			// Normalisation: trim trailing spaces, cut to 8 characters, trim again, and map an
			// empty result to null. Null input stays null and clears the stored value.
			if (value != null) {
				value = Utils.trimTrailingSpaces(value);
				// The second trim matters when the cut ends in spaces. For example, "ABCDEFG XY"
				// (10 characters) becomes "ABCDEFG " at 8 and then "ABCDEFG".
				if (value.length() > 8)
					value = Utils.trimTrailingSpaces(value.substring(0,8));
				// An all-blank input such as "   " ends up null, so getIDocCompoundType then
				// reports "" in version 40 and the DOCTYP pair is not added.
				if (value.length() == 0)
					value = null;
			}
			m_iDocCompoundType = value;
			break;
		default:
			try {
				// In the fallback the record's own DOCTYP field is preferred. Only when the
				// structure has no such field does the value go to m_iDocCompoundType, with the
				// same normalisation as version 40.
				setValue("DOCTYP", value);
			} catch (IDocFieldNotFoundException ifnfe) 
			{
				// No DOCTYP field in this structure: keep the value in the class field
				if (value != null) {
					value = Utils.trimTrailingSpaces(value);
					if (value.length() > 8)
						value = Utils.trimTrailingSpaces(value.substring(0,8));
					if (value.length() == 0)
						value = null;
				}
				m_iDocCompoundType = value;
			}
		}
	}

	/**
	 * Final because the constructor calls it while the object is still being built.
	 */
	@Override // See doc in superclass
	public final void setIDocType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(31, value);
			break;
		case 40:

			setValue(9, value);
			break;
		default:
			try {
				setValue("IDOCTYP", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Final for the same reason as setIDocType. The constructor writes the extension that the root
	 * metadata reports.
	 */
	@Override // See doc in superclass
	public final void setIDocTypeExtension(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(32, value);
			break;
		case 40:

			setValue(10, value);
			break;
		default:
			try {
				setValue("CIMTYP", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setMessageCode(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(15, value);
			break;
		case 40:

			setValue(12, value);
			break;
		default:
			try {
				setValue("MESCOD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setMessageFunction(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(16, value);
			break;
		case 40:

			setValue(13, value);
			break;
		default:
			try {
				setValue("MESFCT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setMessageType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(30, value);
			break;
		case 40:

			setValue(11, value);
			break;
		default:
			try {
				setValue("MESTYP", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setOutputMode(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(17, value);
			break;
		case 40:

			setValue(6, value);
			break;
		default:
			try {
				setValue("OUTMOD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientAddress(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(10, value);
			break;
		case 40:

			setValue(27, value);
			break;
		default:
			try {
				setValue("RCVSAD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(11, value);
			break;
		case 40:

			setValue(28, value);
			break;
		default:
			try {
				setValue("RCVLAD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(33, value);
			break;
		case 40:

			setValue(25, value);
			break;
		default:
			try {
				setValue("RCVPFC", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(9, value);
			break;
		case 40:

			setValue(26, value);
			break;
		default:
			try {
				setValue("RCVPRN", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientPartnerType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(8, value);
			break;
		case 40:

			setValue(24, value);
			break;
		default:
			try {
				setValue("RCVPRT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setRecipientPort(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(7, value);
			break;
		case 40:

			setValue(23, value);
			break;
		default:
			try {
				setValue("RCVPOR", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderAddress(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(22, value);
			break;
		case 40:

			setValue(21, value);
			break;
		default:
			try {
				setValue("SNDSAD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(23, value);
			break;
		case 40:

			setValue(22, value);
			break;
		default:
			try {
				setValue("SNDLAD", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(34, value);
			break;
		case 40:

			setValue(19, value);
			break;
		default:
			try {
				setValue("SNDPFC", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(21, value);
			break;
		case 40:

			setValue(20, value);
			break;
		default:
			try {
				setValue("SNDPRN", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderPartnerType(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(20, value);
			break;
		case 40:

			setValue(18, value);
			break;
		default:
			try {
				setValue("SNDPRT", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSenderPort(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(19, value);
			break;
		case 40:

			setValue(17, value);
			break;
		default:
			try {
				setValue("SNDPOR", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setSerialization(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(35, value);
			break;
		case 40:

			setValue(35, value);
			break;
		default:
			try {
				setValue("SERIAL", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	@Override // See doc in superclass
	public void setStatus(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(4, value);
			break;
		case 40:

			setValue(4, value);
			break;
		default:
			try {
				setValue("STATUS", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Protected and not part of the overridden interface, so only this package and subclasses can
	 * change the table structure name.
	 */
	protected void setTableStructureName(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(0, value);
			break;
		case 40:

			setValue(0, value);
			break;
		default:
			try {
				setValue("TABNAM", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}

	/**
	 * Writes index 18 for EDI_DC and 8 for EDI_DC40, matching getTestFlag.
	 */
	@Override // See doc in superclass
	public void setTestFlag(String value) throws IDocConversionException, IDocSyntaxException {

		switch (m_controlStructVersion) {
		case 31:

			setValue(18, value);
			break;
		case 40:

			setValue(8, value);
			break;
		default:
			try {
				setValue("TEST", value);
			} catch (IDocFieldNotFoundException ifnfe) {
				throw new IDocRuntimeException(ifnfe);
			}
		}
	}	
	
	/**
	 * Adds the compound type as an extra DOCTYP name/value pair after the pairs the superclass
	 * writes, but only when m_iDocCompoundType is set. The returned outer array may differ from
	 * the one passed in, so callers must use the return value, and size ends up one past the last
	 * written pair.
	 */
	@Override // See doc in superclass
	public String[][]toFieldNameStringValueArray(String[][] namesAndValues, boolean withoutEmptyFields,
			AtomicInteger size)
	{
		// Without a stored compound type there is nothing to add, so the superclass result is
		// returned unchanged.
		if (m_iDocCompoundType == null) {
			return super.toFieldNameStringValueArray(namesAndValues, withoutEmptyFields, size);
		}
			
		// Encodes how usable the caller's arrays are. A value of -2 means the outer array is null
		// or has fewer than two rows, -1 means a row is null, and otherwise it is the shorter
		// row's length.
		int allocatedFieldCount = ((namesAndValues != null && namesAndValues.length >= 2) ? Math.min(
				(namesAndValues[0] == null) ? -1 : namesAndValues[0].length,
				(namesAndValues[1] == null) ? -1 : namesAndValues[1].length) : -2);
		
		// One slot more than the record's field count, reserved for the DOCTYP pair.
		int targetSize = metaData.getFieldCount() + 1;
		// Rows are replaced when unusable or, when empty fields are kept, when shorter than
		// targetSize. With withoutEmptyFields and usable rows, smaller arrays are kept, since
		// fewer pairs may be written. For example, with 10 fields targetSize is 11: rows of length
		// 5 are replaced by rows of length 11 when empty fields are kept, and left at 5 otherwise.
		if ((allocatedFieldCount < 1 || !withoutEmptyFields) && allocatedFieldCount < targetSize) {
			// Only -2 needs a new outer array. For -1 and for short rows, the existing outer array
			// is reused and just its two rows are replaced.
			if (allocatedFieldCount < -1) {
				namesAndValues = new String[2][targetSize];
			} else {
				namesAndValues[0] = new String[targetSize];
				namesAndValues[1] = new String[targetSize];
			}
		}

		// A counter is needed even if the caller passed none, because the number of pairs the
		// superclass wrote is read from it below.
		if (size == null) {
			size = new AtomicInteger();
		}

		namesAndValues = super.toFieldNameStringValueArray(namesAndValues, withoutEmptyFields, size);
		// The rows are taken from the superclass result, not from the arrays passed in, in case it
		// replaced them.
		String [] fieldNames = namesAndValues[0];
		String [] fieldValues = namesAndValues[1];
		
		int pos = size.get();
		// If the superclass filled a row to the end, there is no slot for DOCTYP. Both rows are
		// then regrown to targetSize and the first pos pairs copied over. For example, a length-5
		// row filled with 5 pairs becomes length 11, with DOCTYP written at index 5.
		if (pos == fieldNames.length || pos == fieldValues.length) {
			fieldNames = new String[targetSize];
			fieldValues = new String[targetSize];
			System.arraycopy(namesAndValues[0], 0, fieldNames, 0, pos);
			System.arraycopy(namesAndValues[1], 0, fieldValues, 0, pos);
			namesAndValues[0] = fieldNames;
			namesAndValues[1] = fieldValues;
		}
		
		// The compound type is appended by name, not by index, because neither layout with version
		// 40 has a DOCTYP slot of its own.
		fieldNames[pos] = "DOCTYP";
		fieldValues[pos] = m_iDocCompoundType;
		++pos;
		// If the rows are longer than the used part, the slot after DOCTYP is nulled in each row
		// to mark the end of the valid pairs.
		if (pos < fieldNames.length) {
			fieldNames[pos] = null;
		}
		if (pos < fieldValues.length) {
			fieldValues[pos] = null;
		}
		
		// The caller's counter now includes the DOCTYP pair.
		size.set(pos);

		return namesAndValues;
	}

	/**
	 * Builds a multi-line report: a header, every non-empty control field under a fixed label, the
	 * segment count, and an indented tree. Each getter result is dereferenced with length(), so
	 * the getters must not return null for this to work.
	 */
	@Override // See doc in superclass
	public String toString() {

		StringBuilder sb = new StringBuilder(500);
		
		sb.append("IDocDocument: ");
		String value = getIDocTypeExtension();
		// The header names the extension when there is one and falls back to the IDoc type
		// otherwise.
		if (value.length() > 0)
			sb.append(value);
		else
			sb.append(getIDocType());
		
		sb.append(DefaultIDocRuntime.CRLF);
		sb.append("------------------------------------------------------------");
		
		value = getArchiveKey();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("ArchiveKey").append(" = ").append(value);
		}
		
		value = getClient();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("Client").append(" = ").append(value);
		}
		
		// The string forms of date and time are used so that printing never runs a date conversion
		// that could throw.
		value = getCreationDateAsString();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("CreationDate").append(" = ").append(value);
		}
		
		value = getCreationTimeAsString();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("CreationTime").append(" = ").append(value);
		}
		
		value = getDirection();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("Direction").append(" = ").append(value);
		}
		
		value = getEDIMessage();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDIMessage").append(" = ").append(value);
		}
		
		value = getEDIMessageGroup();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDIMessageGroup").append(" = ").append(value);
		}
		
		value = getEDIMessageType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDIMessageType").append(" = ").append(value);
		}
		
		value = getEDIStandardFlag();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDIStandardFlag").append(" = ").append(value);
		}
		
		value = getEDIStandardVersion();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDIStandardVersion").append(" = ").append(value);
		}
		
		value = getEDITransmissionFile();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("EDITransmissionFile").append(" = ").append(value);
		}
		
		value = getExpressFlag();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("ExpressFlag").append(" = ").append(value);
		}
		
		value = getIDocNumber();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("IDocNumber").append(" = ").append(value);
		}
		
		value = getIDocSAPRelease();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("IDocSAPRelease").append(" = ").append(value);
		}
		
		// In version 40 this yields "" when no compound type is stored, so the line is simply
		// omitted.
		value = getIDocCompoundType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("IDocCompoundType").append(" = ").append(value);
		}
		
		value = getIDocType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("IDocType").append(" = ").append(value);
		}
		
		value = getIDocTypeExtension();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("IDocTypeExtension").append(" = ").append(value);
		}
		
		value = getMessageCode();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("MessageCode").append(" = ").append(value);
		}
		
		value = getMessageFunction();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("MessageFunction").append(" = ").append(value);
		}
		
		value = getMessageType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("MessageType").append(" = ").append(value);
		}
		
		value = getOutputMode();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("OutputMode").append(" = ").append(value);
		}
		
		value = getSenderAddress();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderAddress").append(" = ").append(value);
		}
		
		value = getSenderLogicalAddress();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderLogicalAddress").append(" = ").append(value);
		}
		
		value = getSenderPartnerFunction();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderPartnerFunction").append(" = ").append(value);
		}
		
		value = getSenderPartnerNumber();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderPartnerNumber").append(" = ").append(value);
		}
		
		value = getSenderPartnerType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderPartnerType").append(" = ").append(value);
		}
		
		value = getSenderPort();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("SenderPort").append(" = ").append(value);
		}
		
		value = getSerialization();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("Serialization").append(" = ").append(value);
		}
		
		value = getRecipientAddress();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientAddress").append(" = ").append(value);
		}
		
		value = getRecipientLogicalAddress();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientLogicalAddress").append(" = ").append(value);
		}
		
		value = getRecipientPartnerFunction();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientPartnerFunction").append(" = ").append(value);
		}
		
		value = getRecipientPartnerNumber();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientPartnerNumber").append(" = ").append(value);
		}
		
		value = getRecipientPartnerType();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientPartnerType").append(" = ").append(value);
		}
		
		value = getRecipientPort();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("RecipientPort").append(" = ").append(value);
		}
		
		value = getStatus();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("Status").append(" = ").append(value);
		}
		
		value = getTestFlag();
		if (value.length() > 0) {
			sb.append(DefaultIDocRuntime.CRLF).append("TestFlag").append(" = ").append(value);
		}
		
		sb.append(DefaultIDocRuntime.CRLF);
		sb.append("------------------------------------------------------------");
		// Uses getNumSegments, so the count includes the root.
		sb.append(DefaultIDocRuntime.CRLF).append("Total number of segments: ").append(getNumSegments());


		IDocSegment parent = m_rootSegment;
		sb.append(DefaultIDocRuntime.CRLF);
		// The root is printed flush left on its own line, with its record structure name and type.
		sb.append(parent.getRecordMetaData().getName()).append(" (Type: ").append(parent.getType()).append(')');
		
		// The tree part runs only when the root has children; otherwise the report ends after the
		// root line.
		int numChildren = parent.getNumChildren();
		if (numChildren > 0)
		{
			// remaining children per hierarchy level, used to draw the tree connectors
			int[] openChildren = new int[100];
			// openChildren[level] counts how many segments are still to be printed at that
			// hierarchy level under the current branch; root children are level 1. A level with a
			// count above zero keeps its "!" column drawn. The array of 100 supports hierarchy
			// levels up to 98, since index hlevel+1 is written.
			openChildren[1] = numChildren;
			int hlevel = 1;
			
			// Segments are visited in the order getNext returns them, so the drawing assumes each
			// segment's children follow it directly.
			IDocSegment currentSeg = parent.getNext();
			while (currentSeg != null)
			{
				// The level is recomputed only when the parent changes, by counting steps up to
				// the root. For example, a child of a root child gives level 2. Consecutive
				// siblings reuse the previous level.
				if (currentSeg.getParent() != parent)
				{
					hlevel = 1;
					parent = currentSeg.getParent();
					while (!parent.isRoot())
					{
						hlevel++;
						parent = parent.getParent();
					}
					// parent is reset to the direct parent after the climb so the next comparison
					// tests for sibling status again.
					parent = currentSeg.getParent();
				}
				
				// Records this segment's own child count for the level below, so its children draw
				// a "!" column until the last one is printed.
				openChildren[hlevel+1] = currentSeg.getNumChildren();
				sb.append(DefaultIDocRuntime.CRLF);
				// First a connector line, drawn column by column for the levels above this
				// segment. For example, with root R, children A and B, and A's child A1, when A1
				// is drawn level 1 still has B open, so the line reads "!   !".
				for (int i = 1; i < hlevel; i++)
				{
					if (openChildren[i] > 0)
						sb.append("!").append("   ");
					else 
						sb.append("    ");
				}
				sb.append("!").append(DefaultIDocRuntime.CRLF);
				// The same prefix is repeated before the "+--" branch. For A1 in that example the
				// line reads "!   +-- ", and for B, at level 1, there is no prefix at all.
				for (int i = 1; i < hlevel; i++)
				{
					if (openChildren[i] > 0)
						sb.append("!").append("   ");
					else 
						sb.append("    ");
				}
				sb.append("+--").append(" ").append(currentSeg.getRecordMetaData().getName()).append(" (Type: ").append(currentSeg.getType()).append(')');
				// The decrement comes after drawing, so this segment's own level still shows as
				// open while it is printed. Once the last child at a level is printed, that column
				// turns to spaces for later deeper lines.
				--openChildren[hlevel];
				
				currentSeg = currentSeg.getNext();	
			}

		}
		
		return sb.toString();
	}
}
