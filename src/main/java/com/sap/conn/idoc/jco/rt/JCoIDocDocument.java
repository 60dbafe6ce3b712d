/*
 * Converts IDoc documents to and from the control and data tables of JCo RFC function calls.
 * createIDocDocument reads one control row and the run of data rows that carry the same DOCNUM,
 * and rebuilds the segment tree by linking each row to its parent through its parent segment
 * number. createJCoFunction works the other way. It picks an inbound RFC function from the IDoc
 * version, partner release, Unicode setting and queue name, then fills the function's tables
 * through createJCoIDocNumber, one of the two control-row writers, and appendRowsToJCoDataTable.
 * appendRowsToJCoDataTable renumbers the segments depth-first. The static counter and its mutex
 * are shared by every caller in the JVM and supply IDoc numbers for documents that have none.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoTable;

import java.util.Hashtable;

/**
 * Class <code>JCoIDocDocument</code> is the implementation of a <code>IDocDocument</code>
 * for the JCo RFC engine.
 */

public class JCoIDocDocument extends DefaultIDocDocument
{
    /**
     * Fixed serialization version for this subclass of the default document.
     */
    static final long serialVersionUID = 1000L;
    /**
     * Lock for greatestJCoIDocNumber; being static, it serializes number generation across all
     * documents and threads of the class loader.
     */
    protected static final transient Object globalMutex = new Object();
    /**
     * Last generated IDoc number. It starts at 0, so the first number handed out by
     * createJCoIDocNumber is "1".
     */
    protected static transient long greatestJCoIDocNumber = 0L;


/******************************************************************************
**	constructors																 **
*******************************************************************************/

    /**
     * Creates a new <code>JCoIDocDocument</code> without IDoc number according to a
     * predefined IDoc definition and extension in the underlying IDoc repository.
     *
     * @see           com.sap.conn.idoc.IDocDocument
     * @see           com.sap.conn.idoc.IDocSegment
     */
    protected JCoIDocDocument(IDocRepository repository,
                              String iDocType,
                              String iDocTypeExtension,
                              String systemRelease,
                              String applicationRelease) throws IDocMetaDataUnavailableException {
        // Delegates entirely to the default document; no IDoc number is set here.
        super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    }
    
    /**
     * Creates a new <code>JCoIDocDocument</code> based on the given control structure.
     *
     * @param controlStructName Name of the control record structure
     * @see           com.sap.conn.idoc.IDocDocument
     * @see           com.sap.conn.idoc.IDocSegment
     */
    protected JCoIDocDocument(String controlStructName) {
        // Only the control structure name is given; type and releases are left to the superclass.
        super(controlStructName);
    }

    /**
     * Creates a new <code>JCoIDocDocument</code> according to a predefined IDoc definition
     * and extension in the underlying IDoc repository.
     *
     * @param controlStructName Name of the control record structure
     * @see           com.sap.conn.idoc.IDocDocument
     * @see           com.sap.conn.idoc.IDocSegment
     */
    protected JCoIDocDocument(String controlStructName,
                              IDocRepository repository,
                              String iDocType,
                              String iDocTypeExtension,
                              String systemRelease,
                              String applicationRelease) throws IDocMetaDataUnavailableException {
        // The control structure name decides the layout of the raw control buffer that
        // createIDocDocument later fills from a table row.
        super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    }

    /**
     * Creates a new <code>JCoIDocDocument</code> from table row number <code>idxTabControl</code> of returned table
     * <code>tabControl</code> and from table row number <code>idxTabData</code> of returned table <code>tabData</code>.
     * The IDoc number and the segment numbers will be set from the respective values they are provided in.
     *
     * @param repository   IDoc repository
     * @param tabControl IDoc control table
     * @param idxTabControl Row number in control table corresponding to this document
     * @param tabData IDoc data table
     * @param idxTabData Row number in data table corresponding to first segment of this document
     * @param tabDataContainsTypes Does the data table contain segment types (true) or segment definitions (false)?
     * @param binaryDataCharset Charset used if column SDATA is of type byte[]
     * @param usePartnerProfileRelease Determines if the system and application release are looked up
     * from the outbound partner profile. This only applies to SAP repositories.
     * @return JCo/IDoc IDoc document
     */
    protected static JCoIDocDocument createIDocDocument(IDocRepository repository, RawTable tabControl, int idxTabControl, RawTable tabData, int idxTabData, boolean tabDataContainsTypes, String binaryDataCharset, boolean usePartnerProfileRelease) throws IDocMetaDataUnavailableException {
        // Locals are declared up front because the segment loop reuses them row after row; the
        // data string or byte array from one row stays set until the next row overwrites it.
        JCoIDocDocument document;
        IDocSegment segment;
        IDocSegmentMetaData segmentMetaData;
        char[] rawBuffer;
        // The control table's structure name selects fixed column positions for known layouts,
        // which avoids lookups by field name.
        String controlStructName = tabControl.getMetaData().getName();
        int controlStructVersion = 0;
        String idocType;
        String idocTypeExtension;
        String saprl = null;
        String applicationRelease = null;
        String dataStructName;
        int dataStructVersion = 0;
        String segmentName;
        String segmentNumber;
        String parentSegmentNumber;
        String segmentDataString;
        byte[] segmentDataByteArray;
        String iDocNumber;
        String segmentIDocNumber;
        Hashtable<String, JCoIDocSegment> segments;
        JCoIDocSegment jcoParent;
        // "EDI_DC" maps to layout 31 and "EDI_DC40" to layout 40; any other name leaves 0, which
        // makes the switch below read columns by name.
        if ("EDI_DC".equals(controlStructName)) {
            controlStructVersion = 31;
        }
        else if ("EDI_DC40".equals(controlStructName)) {
            controlStructVersion = 40;
        }
        // Locking the table keeps another thread from moving its row cursor between setRow and the
        // reads that depend on it.
        synchronized (tabControl) {
            // access control table row
            tabControl.setRow(idxTabControl);
            // IDOCTYP and CIMTYP sit at columns 9 and 10 in layout 40 and at 31 and 32 in layout
            // 31.
            switch (controlStructVersion) {
            case 40:
                idocType = tabControl.getString(9); // IDOCTYP
                idocTypeExtension = tabControl.getString(10); // CIMTYP
                break;
            case 31:
                idocType = tabControl.getString(31); // IDOCTYP
                idocTypeExtension = tabControl.getString(32); // CIMTYP
                break;
            default:
                idocType = tabControl.getString("IDOCTYP");
                idocTypeExtension = tabControl.getString("CIMTYP");
                break;
            }
            // The release lookup runs only when requested and only for an SAPRepository. Element 0
            // of the result becomes the system release and element 1 the application release. A
            // null result leaves both null for the constructor.
            if (usePartnerProfileRelease && repository instanceof SAPRepository) {
                String [] sapRel = ((SAPRepository)repository).getIDocOutboundMessageRelease(
                    tabControl.getString("MANDT"),
                    tabControl.getString("RCVPRN"),
                    tabControl.getString("RCVPRT"),
                    tabControl.getString("RCVPFC"),
                    tabControl.getString("MESTYP"),
                    tabControl.getString("MESCOD"),
                    tabControl.getString("MESFCT"),
                    tabControl.getString("TEST")
                    );
                if (sapRel != null) {
                     saprl = sapRel[0];
                     applicationRelease = sapRel[1];
                }
            }
        }
        // The document is built from repository metadata for the IDoc type and extension, so its
        // segment tree rules are known before any data row is read.
        document = new JCoIDocDocument(controlStructName, repository,
                                       idocType, idocTypeExtension, saprl, applicationRelease);
        // The raw control row is copied over the document's own buffer, truncated to the shorter
        // of the two. For example, a 10-char row copied into an 8-char buffer copies 8 chars.
        rawBuffer = tabControl.getRowBuffer(idxTabControl);
        System.arraycopy(rawBuffer, 0, document.getRawBuffer(), 0, Math.min(
            rawBuffer.length, document.getRawBufferLength()));
                         
        // The data structure name selects the data column layout the same way as the control name
        // does; the binary-data variants share the layout of their plain counterparts.
        dataStructName = tabData.getMetaData().getName();
        if ("EDI_DD40".equals(dataStructName) || "EDI_DD40_WITH_BINARY_DATA".equals(dataStructName)) {
            dataStructVersion = 40;
        }
        else if ("EDI_DD".equals(dataStructName) || "EDI_DD_WITH_BINARY_DATA".equals(dataStructName)) {
            // Layout 31 rows name segment definitions, not types, so the caller's flag is
            // overridden and children are matched by definition.
            dataStructVersion = 31;
            tabDataContainsTypes = false;
        }

        // The data table cursor is moved through many rows below, so the whole walk holds the
        // table's lock.
        synchronized (tabData) {
            tabData.setRow(idxTabData);
            // The document's IDoc number must equal DOCNUM of the first data row; a mismatch means
            // the two row indexes do not belong together and raises IDocRuntimeException.
            iDocNumber = document.getIDocNumber();
            switch (dataStructVersion) {
            case 40:
                // DOCNUM is column 2 in both known layouts.
                segmentIDocNumber = tabData.getString(2); // DOCNUM
                break;
            case 31:
                segmentIDocNumber = tabData.getString(2); // DOCNUM
                break;
            default:
                segmentIDocNumber = tabData.getString("DOCNUM");
                break;
            }
            if (!iDocNumber.equals(segmentIDocNumber))
                throw new IDocRuntimeException("IDoc no. " + iDocNumber +
                                               " of control table row " + idxTabControl +
                                               " does not match IDoc no. " + segmentIDocNumber +
                                               " of data table row " + idxTabData + '.');

            jcoParent = null;
            segmentMetaData = null;
            segmentName = null;
            segmentNumber = null;
            parentSegmentNumber = null;
            segmentDataString = null;
            segmentDataByteArray = null;
            // Maps segment number strings to segments already built, so each row can find its
            // parent by PSGNUM. Initial capacity 89.
            segments = new Hashtable<String, JCoIDocSegment>(89);

            // The root is registered as "000000". Top-level rows, whose PSGNUM is 000000, attach
            // to it.
            segment = document.m_rootSegment;
            segmentNumber = "000000";
            ((JCoIDocSegment)segment).setSegmentNumber(segmentNumber);
            segments.put(segmentNumber, (JCoIDocSegment) segment);

            // One iteration per data row. The loop ends when the next row has another DOCNUM or
            // the table has no more rows.
            do {
                // column type 4 denotes binary data
                switch (dataStructVersion) {
                // Layout 40 columns: SEGNAM 0, SEGNUM 3, PSGNUM 4, SDATA 6.
                case 40:
                    segmentName = tabData.getString(0); // SEGNAM
                    segmentNumber = tabData.getString(3); // SEGNUM
                    parentSegmentNumber = tabData.getString(4); // PSGNUM
                    // A byte-typed SDATA column is read as raw bytes and decoded later with
                    // binaryDataCharset; otherwise it is read as a string.
                    if (tabData.getMetaData().getType(6/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        segmentDataByteArray = tabData.getByteArray(6); // SDATA
                    } else {
                        segmentDataString = tabData.getString(6); // SDATA
                    }
                    break;
                // Layout 31 columns: SEGNAM 4, SEGNUM 3, PSGNUM 5, SDATA 8.
                case 31:
                    segmentName = tabData.getString(4); // SEGNAM
                    segmentNumber = tabData.getString(3); // SEGNUM
                    parentSegmentNumber = tabData.getString(5); // PSGNUM
                    if (tabData.getMetaData().getType(8/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        segmentDataByteArray = tabData.getByteArray(8); // SDATA
                    } else {
                        segmentDataString = tabData.getString(8); // SDATA
                    }
                    break;
                // Unknown layouts are read by field name; this is slower but works for any
                // structure with these field names.
                default:
                    segmentName = tabData.getString("SEGNAM");
                    segmentNumber = tabData.getString("SEGNUM");
                    parentSegmentNumber = tabData.getString("PSGNUM");
                    if (tabData.getMetaData().getType("SDATA") == JCoMetaData.TYPE_BYTE) {
                        segmentDataByteArray = tabData.getByteArray("SDATA");
                    } else {
                        segmentDataString = tabData.getString("SDATA");
                    }
                    break;
                }
                
                
                // Rows must list a parent before its children. A PSGNUM that names no earlier row,
                // or a row of another IDoc, fails here with the current row index in the message.
                jcoParent = segments.get(parentSegmentNumber);
                if (jcoParent == null)
                    throw new IDocRuntimeException("Matching data table row with parent segment number \"" + parentSegmentNumber +
                                                   "\" for child segment " + (tabDataContainsTypes ? "type \"" : "definition \"") + segmentName + "\" with segment number \"" + segmentNumber +
                                                   "\" was not found up to the current row number " + idxTabData +
                                                   " when processing IDoc no. " + iDocNumber + " of type \"" + idocType +
                                                   (idocTypeExtension.length() > 0 ? "\" with extension \"" + idocTypeExtension + "\"." : "\"."));

                // The child's metadata is looked up under the parent's metadata, by segment type
                // or by definition name according to the flag. A name the parent does not allow
                // yields null and raises IDocMetaDataUnavailableException.
                if (tabDataContainsTypes)
                    segmentMetaData = jcoParent.getSegmentMetaData().getChildByType(segmentName);
                else
                    segmentMetaData = jcoParent.getSegmentMetaData().getChildMatchingDefinition(segmentName);
                if (segmentMetaData == null)
                    throw new IDocMetaDataUnavailableException("Matching metadata for segment " + (tabDataContainsTypes ? "type \"" : "definition \"") + segmentName +
                                                               "\" was not found when processing IDoc no. " + iDocNumber + " of type \"" + idocType +
                                                               (idocTypeExtension.length() > 0 ? "\" with extension \"" + idocTypeExtension + "\"." : "\"."));
                // The string variant is used when SDATA was read as text; otherwise the byte array
                // is decoded with the given charset.
                try {
                    if (segmentDataString != null) {
                        segment = new JCoIDocSegment(document, segmentMetaData, true, false, segmentNumber, segmentDataString);
                    } else {
                        segment = new JCoIDocSegment(document, segmentMetaData, true, false, segmentNumber, segmentDataByteArray, binaryDataCharset);
                    }
                } catch (IDocConversionException ice) {
                    throw new IDocRuntimeException(ice);
                }
                catch (IDocSyntaxException ise) {
                    throw new IDocRuntimeException(ise);
                }
                // The segment is registered under its own number so later rows can name it as
                // parent; a repeated number replaces the earlier entry for later lookups.
                segments.put(segmentNumber, (JCoIDocSegment) segment);
                // Children are appended in row order, so sibling order in the tree matches the
                // table order.
                jcoParent.addChild((JCoIDocSegment) segment);

                // Moving to the next row only to read DOCNUM leaves the cursor on the first row of
                // the following IDoc when the loop ends.
                if (tabData.nextRow()) {
                    switch (dataStructVersion) {
                    case 40:
                        segmentIDocNumber = tabData.getString(2); // DOCNUM
                        break;
                    case 31:
                        segmentIDocNumber = tabData.getString(2); // DOCNUM
                        break;
                    default:
                        segmentIDocNumber = tabData.getString("DOCNUM");
                        break;
                    }
                }
                else {
                    // A null DOCNUM never equals the document number, so reaching the last table
                    // row ends the loop.
                    segmentIDocNumber = null;
                }
            }
            while (iDocNumber.equals(segmentIDocNumber));
        }
        // The returned document holds the control row's raw data and the full segment tree, with
        // segment numbers taken from the table.
        return document;
    }

    /**
     * Creates an RFC function call to pass IDoc documents to SAP. For IDoc version 2
     * and for ABAP partners with a release below 4, function
     * <code>INBOUND_IDOC_PROCESS(_WITH_BINARY_DATA)</code> will be called. Otherwise
     * function <code>IDOC_INBOUND_ASYNCHRONOUS(_WITH_BINARY_DATA)</code> or, if a queue
     * name is given for IDoc versions Q and I, <code>IDOC_INBOUND_IN_QUEUE(_WITH_BINARY_DATA)</code>
     * will be called. The binary variants are chosen for non-Unicode partners when the
     * own system uses more than one byte per character, so that the conversion is done
     * by the IDoc library.
     *
     * Note that no data validation will be performed at the Java layer.
     *
     * @param document The <code>IDocDocument</code> to be converted
     * @param iDocVersion IDoc version
     * @param options Option flags
     * @param attributes <code>JCoAttributes</code> of the target system
     * @param queueName Inbound qRFC queue
     * @return JCo <code>JCoFunction</code> including table parameter list containing JCo table
     */
    protected static JCoFunction createJCoFunction(IDocDocument document, char iDocVersion, int options, JCoAttributes attributes, final String queueName) {
        // Control flow: normalize the version, decide on qRFC, choose the function and its table
        // pair, then fill the tables only if the document has segments besides the root.
        JCoStaticRepository jcoStaticRepository;
        JCoFunction function;
        RawTable controlTable;
        RawTable dataTable;
        int segNum;
        String systemRelease;
        String codepage;
        boolean isUnicode;
        boolean isNonAbapPartner;
        char partnerType;
        String iDocNumber;
        boolean qRFC;
        // Without attributes the partner counts as a non-ABAP, non-Unicode system with unknown
        // release and code page, which enables both qRFC and the newer inbound functions.
        function = null;
        systemRelease = null;
        codepage = null;
        isUnicode = false;
        isNonAbapPartner = true;
        if (attributes != null) {
            systemRelease = attributes.getPartnerRelease();
            codepage = attributes.getPartnerCodepage();
            isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
            partnerType = attributes.getPartnerType();
            // Partner types '2' and '3' are treated as ABAP systems; every other type skips the
            // release checks below.
            isNonAbapPartner = partnerType != '2' && partnerType != '3'; // ABAP partner types
        }
        // unsupported IDoc versions fall back to version 0
        if (iDocVersion != '0' && iDocVersion != '2' && iDocVersion != '3' && iDocVersion != 'Q' && iDocVersion != 'I') {
          iDocVersion = '0';
        }
        
        qRFC = false;
        // A queue name only matters for versions Q and I; for other versions it is ignored and the
        // non-queued function is used.
        if (queueName != null && queueName.length() > 0) {
            // note that inbound IDoc queueing via qRFC requires SAP_BASIS release 6.40 on back-end system
            if ( (iDocVersion == 'Q' || iDocVersion == 'I') ) {
                // The release is compared as a string. For example, "700" passes because '7' >
                // '6', while "46C" fails because '4' < '6' and throws for an ABAP partner.
                // Non-ABAP partners pass without a release.
                if ( (systemRelease != null && systemRelease.length() > 0 && 
                    systemRelease.compareTo("64") >= 0) ||
                    isNonAbapPartner) {
                    qRFC = true;
                }
                else {
                    throw new IDocRuntimeException("Queueing of IDocs at application layer requires an SAP AS ABAP back-end system of at least release 6.40 (SAP_BASIS)."
                        + (attributes != null ? " The release of system " + attributes.getSystemID() + " is only " + systemRelease : ""));
                }
            }
        }

        // The function templates come from a static repository chosen by partner release, which
        // may be null.
        jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(systemRelease);
        controlTable = null;
        dataTable = null;
        // Version 2 always uses the older function. Otherwise the newer one is used when the
        // release is unknown, lexically at least "4", or the partner is not ABAP. For example, an
        // ABAP partner with "31I" gets the older function since '3' < '4'.
        if (iDocVersion != '2' && (systemRelease == null || systemRelease.length() == 0
                || systemRelease.compareTo("4") >= 0 || isNonAbapPartner)) {
            // The binary variant is used when the partner is not Unicode but this side uses more
            // than one byte per char. SDATA then travels as bytes, encoded here with the partner
            // code page.
            if ( !isUnicode && 
                 attributes != null && attributes.getOwnBytesPerChar() > 1) {
                if (Trace.isOn(Trace.INFO2)) {
                    Trace.fireTrace(Trace.INFO2,
                        new StringBuilder(112).append("[IDocRFC] Faking binary metadata for the client. Conversion for code page ").append(codepage).append(" will be done in the IDocLibrary.").toString());
                }
                function = jcoStaticRepository.getFunction(qRFC ? "IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA" : "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
            }
            else {
                function = jcoStaticRepository.getFunction(qRFC ? "IDOC_INBOUND_IN_QUEUE" : "IDOC_INBOUND_ASYNCHRONOUS");
            }
            // Both newer functions take the control row in IDOC_CONTROL_REC_40.
            controlTable = (RawTable)function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
            // The queued function takes its data rows in IDOC_DATA_QUEUE, and its first import
            // parameter carries the queue name.
            if (qRFC) {
                dataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA_QUEUE");  
                function.getImportParameterList().setValue(0, queueName);
            } 
            else {
                dataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA_REC_40");
            }
        }
        else {
            if (!isUnicode && attributes != null && 
                attributes.getOwnBytesPerChar() > 1) {
                if (Trace.isOn(Trace.INFO2)) {
                    Trace.fireTrace(Trace.INFO2,
                        new StringBuilder(112).append("[IDocRFC] Faking binary metadata for the client. Conversion for code page ").append(codepage).append(" will be done in the IDocLibrary.").toString());
                }
                function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
            }
            else {
                function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS");
            }
            // The older function takes control and data rows in IDOC_CONTROL and IDOC_DATA.
            controlTable = (RawTable)function.getTableParameterList().getTable("IDOC_CONTROL");
            dataTable = (RawTable)function.getTableParameterList().getTable("IDOC_DATA");
        }
        /* map IDocs data to RFC parameter table*/
        segNum = document.getNumSegments() - 1;
        // segNum is the segment count minus one and serves as the number of data rows to reserve.
        // When it is zero or less, no control or data row is written and the function is returned
        // with empty tables.
        if (segNum > 0) {
            // The number is generated once and used for both the control row and every data row,
            // so all rows of the IDoc share one DOCNUM.
            iDocNumber = createJCoIDocNumber(document);
            controlTable.ensureBufferCapacity(1);
            // A JCoIDocDocument can copy its raw control buffer directly; other document
            // implementations are copied field by field.
            if (document instanceof JCoIDocDocument) {
                appendRowToJCoControlTable(controlTable, (JCoIDocDocument) document, iDocNumber);
            }
            else {
                copyControlDataToJCoControlTable(controlTable, document, iDocNumber);
            }
            dataTable.ensureBufferCapacity(segNum);
            // The qRFC flag doubles as fillTableWithTypes, so queued calls send segment types and
            // the others send definition names. The partner code page is the charset for byte
            // SDATA.
            appendRowsToJCoDataTable(dataTable, qRFC, document, iDocNumber, codepage);
        }
        return (function);
    }

    /**
     * Returns the IDoc number of the document or, if it has none, a generated
     * number from 1 to 9999999999999999.
     *
     * @param document The <code>IDocDocument</code> to be converted.
     * @return IDoc number string
     */
    protected static String createJCoIDocNumber(IDocDocument document) {
        // A non-empty number on the document is returned unchanged; only a null or empty number
        // triggers generation.
        String iDocNumber = document.getIDocNumber();
        if (iDocNumber == null || iDocNumber.length() == 0) {
            // Increment, wrap check and read happen under the lock, so two threads never receive
            // the same value from one increment.
            synchronized (globalMutex) {
                // Generated numbers stay within 16 digits. For example, from 9999999999999999 the
                // increment gives 10000000000000000, which exceeds the limit and resets the
                // counter to 1.
                if (++greatestJCoIDocNumber > 9999999999999999L)
                    greatestJCoIDocNumber = 1L;
                iDocNumber = Long.toString(greatestJCoIDocNumber);
            }
        }
        return (iDocNumber);
    }

    /**
     * Appends a row with the control data from <code>document</code> to table <code>table</code>.
     *
     * @param table Control table
     * @param document IDoc document containing control data
     * @param iDocNumber Current IDoc number
     * @return Successful completion?
     */
    protected static boolean copyControlDataToJCoControlTable(JCoTable table, IDocDocument document, String iDocNumber) {
        // Only "EDI_DC" and "EDI_DC40" tables receive a row; for any other structure no row is
        // appended and false is returned.
        String client;
        String tableName = table.getMetaData().getName();
        boolean retSuccess = false;
        // The IDoc number is left-padded with zeros to 16 chars, for example "42" becomes
        // "0000000000000042"; longer numbers are kept as they are.
        if (iDocNumber.length() < 16) {
            StringBuilder str = new StringBuilder(16);
            str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
            str.append(iDocNumber);
            iDocNumber = str.toString();
        }
        if ("EDI_DC".equals(tableName)) {
            table.appendRow();
            client = document.getClient();
            // The client is left-padded to 3 digits, for example "5" becomes "005"; empty clients
            // and clients of 3 or more chars are left as is.
            if (client.length() > 0 && client.length() < 3) {
                StringBuilder str = new StringBuilder(3);
                str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
                str.append(client);
                client = str.toString();
            }
            // Layout 31 column order: the table name is written into column 0, followed by the 36
            // document fields in the order this layout defines.
            table.setValue(0, "EDI_DC");
            table.setValue(1, client);
            table.setValue(2, iDocNumber);
            table.setValue(3, document.getIDocSAPRelease());
            table.setValue(4, document.getStatus());
            table.setValue(5, document.getIDocCompoundType());
            table.setValue(6, document.getDirection());
            table.setValue(7, document.getRecipientPort());
            table.setValue(8, document.getRecipientPartnerType());
            table.setValue(9, document.getRecipientPartnerNumber());
            table.setValue(10, document.getRecipientAddress());
            table.setValue(11, document.getRecipientLogicalAddress());
            table.setValue(12, document.getEDIStandardFlag());
            table.setValue(13, document.getEDIStandardVersion());
            table.setValue(14, document.getEDIMessageType());
            table.setValue(15, document.getMessageCode());
            table.setValue(16, document.getMessageFunction());
            table.setValue(17, document.getOutputMode());
            table.setValue(18, document.getTestFlag());
            table.setValue(19, document.getSenderPort());
            table.setValue(20, document.getSenderPartnerType());
            table.setValue(21, document.getSenderPartnerNumber());
            table.setValue(22, document.getSenderAddress());
            table.setValue(23, document.getSenderLogicalAddress());
            table.setValue(24, document.getEDITransmissionFile());
            table.setValue(25, document.getEDIMessageGroup());
            table.setValue(26, document.getEDIMessage());
            table.setValue(27, document.getArchiveKey());
            table.setValue(28, document.getCreationDateAsString());
            table.setValue(29, document.getCreationTimeAsString());
            table.setValue(30, document.getMessageType());
            table.setValue(31, document.getIDocType());
            table.setValue(32, document.getIDocTypeExtension());
            table.setValue(33, document.getRecipientPartnerFunction());
            table.setValue(34, document.getSenderPartnerFunction());
            table.setValue(35, document.getSerialization());
            table.setValue(36, document.getExpressFlag());
            
            // Success is reported only after every field is set; a failing setValue propagates as
            // an exception instead.
            retSuccess = true;
        }
        else if ("EDI_DC40".equals(tableName)) {
            table.appendRow();
            client = document.getClient();
            if (client.length() > 0 && client.length() < 3) {
                StringBuilder str = new StringBuilder(3);
                str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
                str.append(client);
                client = str.toString();
            }
            // Layout 40 column order differs from layout 31, for example direction is column 5
            // here, and there is no compound type column.
            table.setValue(0, "EDI_DC40");
            table.setValue(1, client);
            table.setValue(2, iDocNumber);
            table.setValue(3, document.getIDocSAPRelease());
            table.setValue(4, document.getStatus());
            table.setValue(5, document.getDirection());
            table.setValue(6, document.getOutputMode());
            table.setValue(7, document.getExpressFlag());
            table.setValue(8, document.getTestFlag());
            table.setValue(9, document.getIDocType());
            table.setValue(10, document.getIDocTypeExtension());
            table.setValue(11, document.getMessageType());
            table.setValue(12, document.getMessageCode());
            table.setValue(13, document.getMessageFunction());
            table.setValue(14, document.getEDIStandardFlag());
            table.setValue(15, document.getEDIStandardVersion());
            table.setValue(16, document.getEDIMessageType());
            table.setValue(17, document.getSenderPort());
            table.setValue(18, document.getSenderPartnerType());
            table.setValue(19, document.getSenderPartnerFunction());
            table.setValue(20, document.getSenderPartnerNumber());
            table.setValue(21, document.getSenderAddress());
            table.setValue(22, document.getSenderLogicalAddress());
            table.setValue(23, document.getRecipientPort());
            table.setValue(24, document.getRecipientPartnerType());
            table.setValue(25, document.getRecipientPartnerFunction());
            table.setValue(26, document.getRecipientPartnerNumber());
            table.setValue(27, document.getRecipientAddress());
            table.setValue(28, document.getRecipientLogicalAddress());
            table.setValue(29, document.getCreationDateAsString());
            table.setValue(30, document.getCreationTimeAsString());
            table.setValue(31, document.getEDITransmissionFile());
            table.setValue(32, document.getEDIMessageGroup());
            table.setValue(33, document.getEDIMessage());
            table.setValue(34, document.getArchiveKey());
            table.setValue(35, document.getSerialization());
            retSuccess = true;
        }

        return (retSuccess);
    }

    /**
     * Appends control data from <code>document</code> to control table and changes
     * the IDoc number to specified <code>iDocNumber</code>.
     *
     * @param table JCoIDocTable
     * @param document IDoc document containing control data
     * @param iDocNumber Current IDoc number
     * @return Successful completion?
     */
    protected static boolean appendRowToJCoControlTable(RawTable table, JCoIDocDocument document, String iDocNumber) {
        String client;
        boolean retSuccess = false;
        // The raw buffer can only be reused when the document's control structure is the same as
        // the table's row structure; otherwise the field-by-field copy is the fallback.
        String name = document.getBaseMetaData().getName();
        if (name != null && name.equals(table.getMetaData().getName())) {
            // The whole raw row is appended first, then DOCNUM and the client are overwritten,
            // because the raw data may hold an empty or differently formatted number.
            table.appendRawRow(document.getRawBuffer());
            if (iDocNumber.length() < 16) {
                StringBuilder str = new StringBuilder(16);
                str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
                str.append(iDocNumber);
                iDocNumber = str.toString();
            }
            // DOCNUM is column 2 in both known layouts; other layouts set it by field name.
            switch (document.m_controlStructVersion) {
            case 40:
                table.setValue(2, iDocNumber);
                break;
            case 31:
                table.setValue(2, iDocNumber);
                break;
            default:
                table.setValue("DOCNUM", iDocNumber);
                break;
            }
            client = document.getClient();
            // The client is rewritten only when it needed padding; a 3-char or empty client is
            // already correct in the copied raw row.
            if (client.length() > 0 && client.length() < 3) {
                StringBuilder str = new StringBuilder(3);
                str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
                str.append(client);
                client = str.toString();
                switch (document.m_controlStructVersion) {
                case 40:
                    table.setValue(1, client);
                    break;
                case 31:
                    table.setValue(1, client);
                    break;
                default:
                    table.setValue("MANDT", client);
                    break;
                }
            }
            retSuccess = true;
        }
        else {
            // For a structure mismatch the result is whatever the field copy returns, which is
            // false for unknown table structures.
            retSuccess = copyControlDataToJCoControlTable(table, document, iDocNumber);
        }
        return (retSuccess);
    }

    /**
     * Appends rows for all segments of <code>document</code> to the data table <code>table</code>.
     *
     * @param table Data table
     * @param fillTableWithTypes Fill with IDoc segment type (true) or with IDoc segment definition (false)?
     * @param document IDoc document containing the segments
     * @param iDocNumber IDoc number
     * @param binaryDataCharset charset for 1:1 byte data conversion
     * @return Successful completion?
     */
    protected static boolean appendRowsToJCoDataTable(RawTable table, boolean fillTableWithTypes, IDocDocument document, String iDocNumber, String binaryDataCharset) {
        String client;
        // The data table's structure name picks between the layout 40 writer, which can emit types
        // or definitions, and the layout 31 writer, which always emits definitions.
        String tableName = table.getMetaData().getName();
        IDocSegment rootSegment = document.getRootSegment();
        boolean retSuccess = false;
        if ("EDI_DD40".equals(tableName) || "EDI_DD40_WITH_BINARY_DATA".equals(tableName)) {
            // A missing root or a root without children produces no rows but still reports
            // success.
            if (rootSegment != null && rootSegment.getNumChildren() > 0) {
                client = document.getClient();
                if (client.length() > 0 && client.length() < 3) {
                    StringBuilder str = new StringBuilder(3);
                    str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
                    str.append(client);
                    client = str.toString();
                }
                if (iDocNumber.length() < 16) {
                    StringBuilder str = new StringBuilder(16);
                    str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
                    str.append(iDocNumber);
                    iDocNumber = str.toString();
                }
                // Old segment numbers are cleared and the root is set to "000000" before
                // renumbering, so every written segment gets a fresh depth-first number starting
                // at 000001.
                document.clearSegmentNumbers();
                if (rootSegment instanceof JCoIDocSegment) {
                    ((JCoIDocSegment)rootSegment).setSegmentNumber("000000");            
                }
                try {
                    appendChildRowsToJCoDataTable40(table, fillTableWithTypes, client, iDocNumber, rootSegment, 0, binaryDataCharset);
                }
                catch (RuntimeException re) {
                   // On failure the numbers are cleared again, so the document does not keep a
                   // partial numbering from an aborted send.
                   document.clearSegmentNumbers();
                   throw re;
                }
            }
            retSuccess = true;
        }
        else if ("EDI_DD".equals(tableName) || "EDI_DD_WITH_BINARY_DATA".equals(tableName)) {
            if (rootSegment != null && rootSegment.getNumChildren() > 0) {
                client = document.getClient();
                if (client.length() > 0 && client.length() < 3) {
                    StringBuilder str = new StringBuilder(3);
                    str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
                    str.append(client);
                    client = str.toString();
                }
                if (iDocNumber.length() < 16) {
                    StringBuilder str = new StringBuilder(16);
                    str.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
                    str.append(iDocNumber);
                    iDocNumber = str.toString();
                }
                document.clearSegmentNumbers();
                if (rootSegment instanceof JCoIDocSegment) {
                    ((JCoIDocSegment)rootSegment).setSegmentNumber("000000");            
                }
                try {
                    appendChildRowsToJCoDataTable31(table, client, iDocNumber, rootSegment, 0, binaryDataCharset);
                }
                catch (RuntimeException re) {
                    document.clearSegmentNumbers();
                    throw re;
                }
            }
            retSuccess = true;
        }
        // Unrecognized data table structures get no rows and return false.
        return (retSuccess);
    }

    /**
     * Writes one layout 31 row per descendant of parent in depth-first pre-order and returns the
     * last number used. The returned number lets the caller continue sibling numbering after a
     * subtree. Example: children A (with child A1) and B of the root get 1, 2 and 3, and A1's
     * PSGNUM is "000001".
     */
    private static int appendChildRowsToJCoDataTable31(RawTable table, String client, String iDocNumber, 
        IDocSegment parent, int parentSegmentNumber, final String binaryDataCharset) {
        
        IDocSegment segment = null;
        IDocSegmentMetaData segmentMetaData = null;
        JCoIDocSegment jcoSegment = null;
        String segmentName = null;
        String strSegmentNumber = null;
        int segmentNumber = parentSegmentNumber;
        int numChilds = parent.getNumChildren();
        int hierarchyLevel;
        String str = null;
        StringBuilder sb = new StringBuilder(6);

        for (int i = 0; i < numChilds; ++i) {
            segment = parent.getChild(i);
            ++segmentNumber;
            // The segment's own definition name wins; the metadata definition is the fallback when
            // it is null or empty.
            segmentName = segment.getDefinition();
            if (segmentName == null || segmentName.length() == 0) {
                if (segment.getSegmentMetaData() != null)
                    segmentName = segment.getSegmentMetaData().getDefinition();
            }
            if (segmentName != null && segmentName.length() != 0) {
                table.appendRow();
                // Layout 31 rows carry the table name in column 0 and the definition in column 4.
                table.setValue(0, "EDI_DD");
                table.setValue(1, client);
                table.setValue(2, iDocNumber);
                // SEGNUM is zero-padded to 6 digits, for example 12 becomes "000012".
                str = Integer.toString(segmentNumber);
                sb.setLength(0);
                sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
                sb.append(str);
                strSegmentNumber = sb.toString();
                table.setValue(3, strSegmentNumber);
                table.setValue(4, segmentName); 
                
                // PSGNUM uses the same 6-digit padding; top-level segments get "000000".
                str = Integer.toString(parentSegmentNumber);
                sb.setLength(0);
                sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
                sb.append(str);
                table.setValue(5, sb.toString());
                segmentMetaData = segment.getSegmentMetaData();
                // The metadata's EDI hierarchy level is preferred over the segment's own level and
                // padded to 2 digits, for example 3 becomes "03".
                hierarchyLevel = segmentMetaData != null ? segmentMetaData.getEDIHierarchyLevel() : segment.getHierarchyLevel();
                str = Integer.toString(hierarchyLevel);
                sb.setLength(0);
                sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2 - str.length());
                sb.append(str);            
                table.setValue(6, sb.toString() );
                
                table.setValue(7, "" );
                
                // column type 4 denotes binary data
                if (segment instanceof JCoIDocSegment) {
                    jcoSegment = (JCoIDocSegment) segment;
                    jcoSegment.setSegmentNumber(strSegmentNumber);
                    if (table.getMetaData().getType(8/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        jcoSegment.copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
                    } 
                    else {
                        jcoSegment.copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
                    }
                }
                else {
                    // Segments from other implementations go through the static copy helpers, and
                    // no segment number is stored on them.
                    if (table.getMetaData().getType(8/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        JCoIDocSegment.copyDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
                    } 
                    else {
                        JCoIDocSegment.copyDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
                    
                    }
                }
                // Marks SDATA as changed, since it was written into the buffer without setValue.
                table.setEdited(8);
                if (segment.getNumChildren() > 0) {
                    // Recursing right after the parent's row keeps children directly after their
                    // parent and advances the running number past the whole subtree.
                    segmentNumber = appendChildRowsToJCoDataTable31(table, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
                }
            }
            else {
                // The message names the 1-based child position, and the error is traced before it
                // propagates and aborts the send.
                IDocRuntimeException ire = new IDocRuntimeException(
                    new StringBuilder(120).append("Segment definition name for child segment no. ").append(i + 1).append(" of parent segment \"").append(parent.getDefinition()).append("\" is ").append(segmentName == null ? "null" : "an empty string").toString());
                if (Trace.isOn(Trace.ERROR)) {
                    Trace.fireTraceCritical("[IDocAPI] IDoc send operation failed because the required metadata is unavailable", ire);
                }                
                throw ire;
            }
        }
        return (segmentNumber);
    }
    
    /**
     * Appends rows for all child segments of <code>parent</code> and their descendants
     * to table <code>table</code>.
     *
     * @param table Data table
     * @param fillTableWithTypes Fill with IDoc segment type (true) or with IDoc segment definition (false)?
     * @param client Client
     * @param iDocNumber IDoc number
     * @param parent Parent IDoc segment
     * @param parentSegmentNumber Parent segment number
     * @param binaryDataCharset charset for 1:1 byte data conversion
     * @return Last segment number assigned
     */
    private static int appendChildRowsToJCoDataTable40(RawTable table, boolean fillTableWithTypes, String client, String iDocNumber, IDocSegment parent, int parentSegmentNumber, final String binaryDataCharset) {
        
        IDocSegment segment = null;
        IDocSegmentMetaData segmentMetaData = null;
        JCoIDocSegment jcoSegment = null;
        String segmentName = null;
        String strSegmentNumber = null;
        int segmentNumber = parentSegmentNumber;
        int numChilds = parent.getNumChildren();
        int hierarchyLevel;
        String str = null;
        StringBuilder sb = new StringBuilder(6);

        for (int i = 0; i < numChilds; ++i) {
            segment = parent.getChild(i);
            ++segmentNumber;
            // With types requested, the segment type is used and the metadata type is the
            // fallback; otherwise definitions are used the same way.
            if (fillTableWithTypes) {
                segmentName = segment.getType();
                if (segmentName == null || segmentName.length() == 0) {
                    if (segment.getSegmentMetaData() != null)
                        segmentName = segment.getSegmentMetaData().getType();
                }
            }
            else {
                segmentName = segment.getDefinition();
                if (segmentName == null || segmentName.length() == 0) {
                    if (segment.getSegmentMetaData() != null)
                        segmentName = segment.getSegmentMetaData().getDefinition();
                }
            }
            if (segmentName != null && segmentName.length() != 0) {
                table.appendRow();
                table.setValue(0, segmentName);
                table.setValue(1, client);
                table.setValue(2, iDocNumber);
                str = Integer.toString(segmentNumber);
                sb.setLength(0);
                sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
                sb.append(str);
                strSegmentNumber = sb.toString();
                table.setValue(3, strSegmentNumber);
                // PSGNUM is passed as an int, unlike the zero-padded string of the layout 31
                // writer.
                table.setValue(4, parentSegmentNumber);  
                
                segmentMetaData = segment.getSegmentMetaData();
                // Hierarchy level goes to column 5, preferring metadata and padded to 2 digits.
                hierarchyLevel = segmentMetaData != null ? segmentMetaData.getEDIHierarchyLevel() : segment.getHierarchyLevel();
                str = Integer.toString(hierarchyLevel);
                sb.setLength(0);
                sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2 - str.length());
                sb.append(str);            
                table.setValue(5, sb.toString() );
                
                // column type 4 denotes binary data
                if (segment instanceof JCoIDocSegment) {
                    jcoSegment = (JCoIDocSegment) segment;
                    jcoSegment.setSegmentNumber(strSegmentNumber);
                    if (table.getMetaData().getType(6/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        jcoSegment.copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
                    } 
                    else {
                        jcoSegment.copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
                    }
                }
                else {
                    if (table.getMetaData().getType(6/*"SDATA"*/) == JCoMetaData.TYPE_BYTE) {
                        JCoIDocSegment.copyDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
                    } 
                    else {
                        JCoIDocSegment.copyDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
                    
                    }
                }
                // Flags SDATA as changed after the direct buffer write.
                table.setEdited(6);
                if (segment.getNumChildren() > 0) {
                    // Depth-first recursion; the returned number continues sibling numbering after
                    // the subtree.
                    segmentNumber = appendChildRowsToJCoDataTable40(table, fillTableWithTypes, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
                }
            }
            else {
                // The message says whether a type or a definition name was missing and gives the
                // 1-based child position.
                IDocRuntimeException ire = new IDocRuntimeException(
                    new StringBuilder(120).append("Segment ").append(
                        fillTableWithTypes ? "type" : "definition").append(" name for child segment no. ").append(i + 1).append(" of parent segment \"").append(
                            parent.getDefinition()).append("\" is ").append(
                                segmentName == null ? "null" : "an empty string").toString());
                if (Trace.isOn(Trace.ERROR)) {
                    Trace.fireTraceCritical("[IDocAPI] IDoc send operation failed because the required metadata is unavailable", ire);
                }                
                throw ire;
            }
        }
        return (segmentNumber);
    }
    

    /**
     * Creates a new JCoIDocSegment.
     *
     * @param document The document of the segment
     * @param segmentMetaData The segment metadata
     * @param checkFieldDatatypesOnSet Check data type correctness directly on set operation?
     * @param checkFieldValuesOnSet Check field value lengths directly on set operation?
     */
    @Override
    protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet) {
        // Factory hook used by the base document, so segments it creates are JCoIDocSegment
        // instances with direct buffer copies and stored segment numbers.
        return new JCoIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
    }
}
