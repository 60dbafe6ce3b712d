/*
 * Builds a fixed, in-memory catalogue of RFC function interfaces and the structure layouts they
 * use, so that IDoc and table-read calls can be described without fetching metadata from a back
 * end. The constructor runs six registration methods. Each one creates parameter lists and record
 * layouts through JCo factory calls, locks them, and passes them to the inherited
 * addFunctionTemplateToCache and addRecordMetaDataToCache. Table and structure parameters name
 * their record layout as a string, and the two lengths on such an entry match the setRecordLength
 * values of the layout it names. Every field carries a single-byte length and offset and then a
 * two-byte length and offset, which are doubled everywhere except for the four-byte integer
 * imports of RFC_READ_TABLE.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/**
 * Declares no fields of its own. All of its content goes into the inherited caches, and the
 * constructor fills them by calling the add_ methods in a fixed sequence.
 */
final class JCoStaticRepository610 extends JCoStaticRepository
{
  /**
   * constructor with predefined name
   */
  protected JCoStaticRepository610() {
    // Delegates to the named constructor, so both constructors register exactly the same templates
    // and layouts and differ only in the repository name given to the superclass.
    this("JCoStaticRepository for SAP Release 6.10");
  }

  /**
   * constructor with a given repository name
   * @param name static repository name
   */
  protected JCoStaticRepository610(String name) {
    // Java requires super(name) to run first, so the superclass is fully constructed before any
    // add_ method calls its cache methods.
    super(name);
    
    // Registers two templates and the EDI_DC40, EDI_DD40 and EDI_DD40_WITH_BINARY_DATA layouts.
    // add_IDOC_INBOUND_IN_QUEUE, called last, names these same three layouts in its tables but
    // does not define them itself.
    add_IDOC_INBOUND_ASYNCHRONOUS();
    add_IDOCTYPE_READ_COMPLETE();
    // Registers the EDI_DC and EDI_DD layouts. These are distinct from the 40-suffixed ones: they
    // have different field orders, widths and total lengths.
    add_INBOUND_IDOC_PROCESS();
    // Each remaining call is self-contained, defining every layout its own template names.
    add_RFC_READ_TABLE();
    add_EDI_AGREE_OUT_MESSTYPE_READ();
    add_IDOC_INBOUND_IN_QUEUE();
  }

  //
  //  IDOC_INBOUND_IN_QUEUE
  //  IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA
  //
  protected final void add_IDOC_INBOUND_IN_QUEUE() {
    // The one import is QNAME: 24 characters, 48 bytes in the two-byte layout, no decimals and no
    // default. This single list backs both templates built below, because their import side is
    // identical.
    JCoListMetaData importMD = JCo.createListMetaData("IMPORT", 1);
    importMD.add("QNAME", JCoMetaData.TYPE_CHAR, 24, 48, 0, null, "Name of the Queue", 2, null, null);
    // After lock() the list cannot be changed any more, so the same instance can be shared by two
    // templates without one affecting the other.
    importMD.lock();

    // The control table uses EDI_DC40, sized 524/1048, and the data table IDOC_DATA_QUEUE uses
    // EDI_DD40, sized 1063/2126. These figures equal the setRecordLength calls in
    // add_IDOC_INBOUND_ASYNCHRONOUS and must be changed together with them.
    JCoListMetaData tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL_REC_40", JCoMetaData.TYPE_STRUCTURE, 524, 1048, 0, null, null, 0, "EDI_DC40", null);
    tableMD.add("IDOC_DATA_QUEUE", JCoMetaData.TYPE_STRUCTURE, 1063, 2126, 0, null, null, 0, "EDI_DD40", null);
    tableMD.lock();
    // The arguments are, in order: name, imports, exports, changing, tables and exceptions. This
    // function has no export, changing or exception list.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("IDOC_INBOUND_IN_QUEUE",
                                                          importMD, null, null, tableMD, null));

    // A new list is created rather than editing the locked one. It is identical except that the
    // data table names the binary layout, which has the same size, so both variants take rows of
    // 1063/2126.
    tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL_REC_40", JCoMetaData.TYPE_STRUCTURE, 524, 1048, 0, null, null, 0, "EDI_DC40", null);
    tableMD.add("IDOC_DATA_QUEUE", JCoMetaData.TYPE_STRUCTURE, 1063, 2126, 0, null, null, 0, "EDI_DD40_WITH_BINARY_DATA", null);
    tableMD.lock();
    // Reuses the already locked importMD. The two queue templates therefore differ only in their
    // table list.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA",
                                                          importMD, null, null, tableMD, null));
  }

  //
  //  IDOC_INBOUND_ASYNCHRONOUS
  //  IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA
  //
  // EDI_DC40 Control record (IDoc)
  // EDI_DD40 Data record (IDoc) STRUCTURE
  // EDI_DD40_WITH_BINARY_DATA Data record (IDoc) STRUCTURE with RAW field
  //
  protected final void add_IDOC_INBOUND_ASYNCHRONOUS() {
    // Two table parameters and nothing else. Control rows use EDI_DC40 and data rows use EDI_DD40,
    // with sizes matching the layouts registered further down in this method.
    JCoListMetaData tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL_REC_40", JCoMetaData.TYPE_STRUCTURE, 524, 1048, 0, null, null, 0, "EDI_DC40", null);
    tableMD.add("IDOC_DATA_REC_40", JCoMetaData.TYPE_STRUCTURE, 1063, 2126, 0, null, null, 0, "EDI_DD40", null);
    tableMD.lock();
    // Imports, exports, changing and exceptions are all null, so the tables are the whole
    // interface of IDOC_INBOUND_ASYNCHRONOUS.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS", null, null, null, tableMD, null));

    // The binary variant repeats the same two tables. Only the data table's layout name changes,
    // to EDI_DD40_WITH_BINARY_DATA.
    tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL_REC_40", JCoMetaData.TYPE_STRUCTURE, 524, 1048, 0, null, null, 0, "EDI_DC40", null);
    tableMD.add("IDOC_DATA_REC_40", JCoMetaData.TYPE_STRUCTURE, 1063, 2126, 0, null, null, 0, "EDI_DD40_WITH_BINARY_DATA", null);
    tableMD.lock();
    addFunctionTemplateToCache(JCo.createFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA",
                                                                null, null, null, tableMD, null));

    // The templates above name these layouts as plain strings, and this method registers the
    // layouts after the templates.
    JCoRecordMetaData    recordMD;
    // EDI_DC40 holds 36 fields packed with no gaps, so each offset is the previous offset plus its
    // length. For example, TABNAM spans 0 to 9, MANDT starts at 10 and DOCNUM at 13. In the
    // two-byte layout every figure doubles, giving MANDT at 20 and DOCNUM at 26.
    recordMD = JCo.createRecordMetaData("EDI_DC40", 36);
    // The arguments are: name, type, single-byte length and offset, two-byte length and offset,
    // decimals, description, and two null extras.
    recordMD.add("TABNAM",  JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of Table Structure", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
    recordMD.add("DOCREL",  JCoMetaData.TYPE_CHAR, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null);
    recordMD.add("STATUS",  JCoMetaData.TYPE_CHAR, 2, 33, 4, 66, 0, "Status of IDoc", null, null);
    recordMD.add("DIRECT",  JCoMetaData.TYPE_CHAR, 1, 35, 2, 70, 0, "Direction", null, null);
    recordMD.add("OUTMOD",  JCoMetaData.TYPE_CHAR, 1, 36, 2, 72, 0, "Output mode", null, null);
    recordMD.add("EXPRSS",  JCoMetaData.TYPE_CHAR, 1, 37, 2, 74, 0, "Overriding in inbound processing", null, null);
    recordMD.add("TEST",    JCoMetaData.TYPE_CHAR, 1, 38, 2, 76, 0, "Test flag", null, null);
    recordMD.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 30, 39, 60, 78, 0, "Name of basic type", null, null);
    recordMD.add("CIMTYP",  JCoMetaData.TYPE_CHAR, 30, 69, 60, 138, 0, "Extension (defined by customer)", null, null);
    recordMD.add("MESTYP",  JCoMetaData.TYPE_CHAR, 30, 99, 60, 198, 0, "Message type", null, null);
    recordMD.add("MESCOD",  JCoMetaData.TYPE_CHAR, 3, 129, 6, 258, 0, "Message code", null, null);
    recordMD.add("MESFCT",  JCoMetaData.TYPE_CHAR, 3, 132, 6, 264, 0, "Message Function", null, null);
    recordMD.add("STD",     JCoMetaData.TYPE_CHAR, 1, 135, 2, 270, 0, "EDI standard, flag", null, null);
    recordMD.add("STDVRS",  JCoMetaData.TYPE_CHAR, 6, 136, 12, 272, 0, "EDI standard, version and release", null, null);
    recordMD.add("STDMES",  JCoMetaData.TYPE_CHAR, 6, 142, 12, 284, 0, "EDI message type", null, null);
    recordMD.add("SNDPOR",  JCoMetaData.TYPE_CHAR, 10, 148, 20, 296, 0, "Sender port (SAP System, external subsystem)", null, null);
    recordMD.add("SNDPRT",  JCoMetaData.TYPE_CHAR, 2, 158, 4, 316, 0, "Partner type of sender", null, null);
    recordMD.add("SNDPFC",  JCoMetaData.TYPE_CHAR, 2, 160, 4, 320, 0, "Partner Function of Sender", null, null);
    recordMD.add("SNDPRN",  JCoMetaData.TYPE_CHAR, 10, 162, 20, 324, 0, "Partner Number of Sender", null, null);
    recordMD.add("SNDSAD",  JCoMetaData.TYPE_CHAR, 21, 172, 42, 344, 0, "Sender address (SADR)", null, null);
    recordMD.add("SNDLAD",  JCoMetaData.TYPE_CHAR, 70, 193, 140, 386, 0, "Logical address of sender", null, null);
    recordMD.add("RCVPOR",  JCoMetaData.TYPE_CHAR, 10, 263, 20, 526, 0, "Receiver port", null, null);
    recordMD.add("RCVPRT",  JCoMetaData.TYPE_CHAR, 2, 273, 4, 546, 0, "Partner Type of Receiver", null, null);
    recordMD.add("RCVPFC",  JCoMetaData.TYPE_CHAR, 2, 275, 4, 550, 0, "Partner function of recipient", null, null);
    recordMD.add("RCVPRN",  JCoMetaData.TYPE_CHAR, 10, 277, 20, 554, 0, "Partner Number of Receiver", null, null);
    recordMD.add("RCVSAD",  JCoMetaData.TYPE_CHAR, 21, 287, 42, 574, 0, "Recipient address (SADR)", null, null);
    recordMD.add("RCVLAD",  JCoMetaData.TYPE_CHAR, 70, 308, 140, 616, 0, "Logical address of recipient", null, null);
    // CREDAT and CRETIM are date and time types of 8 and 6 characters. Like the character fields,
    // they double to 16 and 12 in the two-byte layout.
    recordMD.add("CREDAT",  JCoMetaData.TYPE_DATE, 8, 378, 16, 756, 0, "Created on", null, null);
    recordMD.add("CRETIM",  JCoMetaData.TYPE_TIME, 6, 386, 12, 772, 0, "Created at", null, null);
    recordMD.add("REFINT",  JCoMetaData.TYPE_CHAR, 14, 392, 28, 784, 0, "Transmission file (EDI Interchange)", null, null);
    recordMD.add("REFGRP",  JCoMetaData.TYPE_CHAR, 14, 406, 28, 812, 0, "Message group (EDI Message Group)", null, null);
    recordMD.add("REFMES",  JCoMetaData.TYPE_CHAR, 14, 420, 28, 840, 0, "Message (EDI Message)", null, null);
    recordMD.add("ARCKEY",  JCoMetaData.TYPE_CHAR, 70, 434, 140, 868, 0, "Key for external message archive", null, null);
    // SERIAL ends the record: 504 + 20 = 524 and 1008 + 40 = 1048, which are the totals set on the
    // next line.
    recordMD.add("SERIAL",  JCoMetaData.TYPE_CHAR, 20, 504, 40, 1008, 0, "Serialization", null, null);
    // These totals must match the 524/1048 declared for IDOC_CONTROL_REC_40 in every table list
    // that names EDI_DC40.
    recordMD.setRecordLength(524, 1048);
    recordMD.lock();
    // The layout is locked before it is cached, and every layout in this class follows that same
    // order.
    addRecordMetaDataToCache(recordMD);

    // Seven fields, ending with SDATA, the 1000-character application data starting at 63. This
    // gives 63 + 1000 = 1063 and 126 + 2000 = 2126.
    recordMD = JCo.createRecordMetaData("EDI_DD40", 7);
    recordMD.add("SEGNAM",  JCoMetaData.TYPE_CHAR, 30, 0, 60, 0, 0, "Segment (external name)", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 30, 6, 60, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 33, 32, 66, 0, "IDoc number", null, null);
    recordMD.add("SEGNUM",  JCoMetaData.TYPE_CHAR, 6, 49, 12, 98, 0, "Segment Number", null, null);
    // PSGNUM is TYPE_NUM here, while the EDI_DD layout below declares its own PSGNUM as TYPE_CHAR
    // with the same six-character width.
    recordMD.add("PSGNUM",  JCoMetaData.TYPE_NUM, 6, 55, 12, 110, 0, "Number of superior parent segment", null, null);
    recordMD.add("HLEVEL",  JCoMetaData.TYPE_CHAR, 2, 61, 4, 122, 0, "Hierarchy level of SAP segment", null, null);
    recordMD.add("SDATA",   JCoMetaData.TYPE_CHAR, 1000, 63, 2000, 126, 0, "Application data", null, null);
    recordMD.setRecordLength(1063, 2126);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // The offsets and lengths are the same as EDI_DD40 field for field, so the binary data tables
    // keep the 1063/2126 row size.
    recordMD = JCo.createRecordMetaData("EDI_DD40_WITH_BINARY_DATA", 7);
    recordMD.add("SEGNAM",  JCoMetaData.TYPE_CHAR, 30, 0, 60, 0, 0, "Segment (external name)", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 30, 6, 60, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 33, 32, 66, 0, "IDoc number", null, null);
    recordMD.add("SEGNUM",  JCoMetaData.TYPE_CHAR, 6, 49, 12, 98, 0, "Segment Number", null, null);
    recordMD.add("PSGNUM",  JCoMetaData.TYPE_NUM, 6, 55, 12, 110, 0, "Number of superior parent segment", null, null);
    recordMD.add("HLEVEL",  JCoMetaData.TYPE_CHAR, 2, 61, 4, 122, 0, "Hierarchy level of SAP segment", null, null);
    // SDATA is TYPE_BYTE but keeps the 1000/2000 sizes of the character version. Switching layouts
    // therefore changes how the payload is typed, not where the record ends.
    recordMD.add("SDATA",   JCoMetaData.TYPE_BYTE, 1000, 63, 2000, 126, 0, "Application data", null, null);
    recordMD.setRecordLength(1063, 2126);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);
  }


  //
  //  IDOCTYPE_READ_COMPLETE
  //
  protected final void add_IDOCTYPE_READ_COMPLETE() {
    // Five imports. PI_IDOCTYP has no default and is the only one given flag value 2, while the
    // other four use 3. PI_RELEASE and PI_VERSION pass their default strings exactly as written.
    JCoListMetaData importMD = JCo.createListMetaData("IMPORT", 5);
    importMD.add("PI_APPLREL", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "IDoc Development: Application Release of Segment Definition", 3, null, null);
    importMD.add("PI_CIMTYP", JCoMetaData.TYPE_CHAR, 30, 60, 0, null, "Enhancement", 3, null, null);
    importMD.add("PI_IDOCTYP", JCoMetaData.TYPE_CHAR, 30, 60, 0, null, "Basic type", 2, null, null);
    importMD.add("PI_RELEASE", JCoMetaData.TYPE_CHAR, 4, 8, 0, "SY-SAPRL", "Release", 3, null, null);
    importMD.add("PI_VERSION", JCoMetaData.TYPE_CHAR, 1, 2, 0, "3", "Version of IDoc record types", 3, null, null);
    importMD.lock();

    JCoListMetaData exportMD = JCo.createListMetaData("EXPORT", 1);
    // The only export is PE_HEADER, a structure sized 201/402. That is the record length set for
    // EDI_IAPI10 below.
    exportMD.add("PE_HEADER", JCoMetaData.TYPE_STRUCTURE, 201, 402, 0, null, "Header data for IDoc type", 5, "EDI_IAPI10", null);
    exportMD.lock();

    // Four tables, each naming a layout defined later in this method: PT_FIELDS uses EDI_IAPI12
    // (245), PT_FVALUES uses EDI_IAPI14 (140), PT_MESSAGES uses EDI_IAPI17 (154) and PT_SEGMENTS
    // uses EDI_IAPI11 (238).
    JCoListMetaData tableMD = JCo.createListMetaData("TABLES", 4);
    tableMD.add("PT_FIELDS", JCoMetaData.TYPE_STRUCTURE, 245, 490, 0, null, "Structure of segments for IDoc type (fields)", 1, "EDI_IAPI12", null);
    tableMD.add("PT_FVALUES", JCoMetaData.TYPE_STRUCTURE, 140, 280, 0, null, "Permitted values for segment fields", 1, "EDI_IAPI14", null);
    tableMD.add("PT_MESSAGES", JCoMetaData.TYPE_STRUCTURE, 154, 308, 0, null, "Linked logical messages", 1, "EDI_IAPI17", null);
    tableMD.add("PT_SEGMENTS", JCoMetaData.TYPE_STRUCTURE, 238, 476, 0, null, "Structure of IDoc type (segments)", 1, "EDI_IAPI11", null);
    tableMD.lock();

    // Each AbapException pairs a key with a message text. The array is sized to the three entries
    // assigned, so no slot is left null when it reaches the template.
    AbapException[] exceptions = new AbapException[3];
    exceptions[0] = new AbapException("OBJECT_UNKNOWN", "Basic type or extension does not exist");
    exceptions[1] = new AbapException("RELATION_NOT_FOUND", "Extension and basic type not assigned");
    exceptions[2] = new AbapException("SEGMENT_UNKNOWN", "Segment could not be read");

    JCoRecordMetaData recordMD;
    // Ten contiguous fields. The last, APPLREL, starts at 191 with 10 characters, so 191 + 10 =
    // 201 and 382 + 20 = 402.
    recordMD = JCo.createRecordMetaData("EDI_IAPI10", 10);
    recordMD.add("IDOCTYP",   JCoMetaData.TYPE_CHAR,  30,  0, 60, 0 ,0, "Basic type", null, null);
    recordMD.add("CIMTYP",   JCoMetaData.TYPE_CHAR,  30,  30, 60, 60 ,0, "Extension", null, null);
    recordMD.add("STRUCTTYPE",   JCoMetaData.TYPE_CHAR,  1,  60, 2, 120 ,0, "Development object type", null, null);
    recordMD.add("DESCRP",   JCoMetaData.TYPE_CHAR,  60,  61, 120, 122 ,0, "Short description of object", null, null);
    recordMD.add("PRETYP",   JCoMetaData.TYPE_CHAR,  30, 121, 60, 242 ,0, "Predecessor of basic type or extension", null, null);
    recordMD.add("RELEASED",   JCoMetaData.TYPE_CHAR,  4, 151, 8, 302 ,0, "Released in", null, null);
    recordMD.add("PRESP",   JCoMetaData.TYPE_CHAR,  12, 155, 24, 310 ,0, "Person Responsible", null, null);
    recordMD.add("PWORK",   JCoMetaData.TYPE_CHAR,  12, 167, 24, 334 ,0, "Processing person", null, null);
    recordMD.add("PLAST",   JCoMetaData.TYPE_CHAR,  12, 179, 24, 358 ,0, "Last change: Person", null, null);
    recordMD.add("APPLREL",   JCoMetaData.TYPE_CHAR,  10, 191, 20, 382 ,0, "Application Release in which Basic Type Was Released", null, null);
    recordMD.setRecordLength(201, 402);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    recordMD = JCo.createRecordMetaData("EDI_IAPI12", 13);
    recordMD.add("SEGMENTTYP",   JCoMetaData.TYPE_CHAR,  30, 0, 60, 0, 0, "Segment type in 30-character format", null, null);
    recordMD.add("FIELDNAME",   JCoMetaData.TYPE_CHAR,  30, 30, 60, 60, 0, "Field Name", null, null);
    // INTLEN through BYTE_LAST are five six-digit numeric fields placed back to back at 60, 66,
    // 72, 78 and 84, so ROLLNAME starts at 90.
    recordMD.add("INTLEN",   JCoMetaData.TYPE_NUM,  6, 60, 12, 120, 0, "Internal Length in Bytes", null, null);
    recordMD.add("EXTLEN",   JCoMetaData.TYPE_NUM,  6, 66, 12, 132, 0, "Output Length", null, null);
    recordMD.add("FIELD_POS",   JCoMetaData.TYPE_NUM,  6, 72, 12, 144, 0, "Position number of field", null, null);
    recordMD.add("BYTE_FIRST",   JCoMetaData.TYPE_NUM,  6, 78, 12, 156, 0, "Position of first byte", null, null);
    recordMD.add("BYTE_LAST",   JCoMetaData.TYPE_NUM,  6, 84, 12, 168, 0, "Position of last byte", null, null);
    recordMD.add("ROLLNAME",   JCoMetaData.TYPE_CHAR,  30, 90, 60, 180, 0, "Data element (semantic domain)", null, null);
    recordMD.add("DOMNAME",   JCoMetaData.TYPE_CHAR,  30, 120, 60, 240, 0, "Domain name", null, null);
    recordMD.add("DATATYPE",   JCoMetaData.TYPE_CHAR,  4, 150, 8, 300, 0, "ABAP/4 Dictionary: Screen data type for Screen Painter", null, null);
    recordMD.add("DESCRP",   JCoMetaData.TYPE_CHAR,  60, 154, 120, 308, 0, "Short description of object", null, null);
    recordMD.add("ISOCODE",   JCoMetaData.TYPE_CHAR,  1, 214, 2, 428, 0, "IDoc development: ISO code ID in field", null, null);
    recordMD.add("VALUETAB",   JCoMetaData.TYPE_CHAR,  30, 215, 60, 430, 0, "Value table for IDoc segm. field", null, null);
    // VALUETAB ends the row at 215 + 30 = 245, which matches the PT_FIELDS entry.
    recordMD.setRecordLength(245, 490);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    recordMD = JCo.createRecordMetaData("EDI_IAPI14", 5);
    recordMD.add("STRNAME",   JCoMetaData.TYPE_CHAR,  30, 0, 60, 0, 0, "Name of internal structure", null, null);
    recordMD.add("FIELDNAME",   JCoMetaData.TYPE_CHAR,  30, 30, 60, 60, 0, "Field Name", null, null);
    // The two value fields have 10 characters each, at 60 and 70. DESCRP follows at 80, and 80 +
    // 60 = 140.
    recordMD.add("FLDVALUE_L",   JCoMetaData.TYPE_CHAR,  10, 60, 20, 120, 0, "Lower value/single value", null, null);
    recordMD.add("FLDVALUE_H",   JCoMetaData.TYPE_CHAR,  10, 70, 20, 140, 0, "Upper value", null, null);
    recordMD.add("DESCRP",   JCoMetaData.TYPE_CHAR,  60, 80, 120, 160, 0, "Explanatory short text", null, null);
    recordMD.setRecordLength(140, 280);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    recordMD = JCo.createRecordMetaData("EDI_IAPI17", 5);
    recordMD.add("MESTYP",   JCoMetaData.TYPE_CHAR,  30, 0, 60, 0, 0, "Message Type", null, null);
    recordMD.add("DESCRP",    JCoMetaData.TYPE_CHAR,  60, 30, 120, 60, 0, "Short description of object", null, null);
    recordMD.add("IDOCTYP",    JCoMetaData.TYPE_CHAR,  30, 90, 60, 180, 0, "Basic type", null, null);
    recordMD.add("CIMTYP",    JCoMetaData.TYPE_CHAR,  30, 120, 60, 240, 0, "Extension", null, null);
    // RELEASED closes the row: 150 + 4 = 154 and 300 + 8 = 308.
    recordMD.add("RELEASED",    JCoMetaData.TYPE_CHAR,  4, 150, 8, 300, 0, "Release for which message type assignment is valid", null, null);
    recordMD.setRecordLength(154, 308);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // EDI_IAPI11 opens with the four-digit NR, which moves SEGMENTTYP to offset 4 (8 in the
    // two-byte layout). The last field, REFSEGTYP, ends at 208 + 30 = 238.
    recordMD = JCo.createRecordMetaData("EDI_IAPI11", 17);
    recordMD.add("NR",   JCoMetaData.TYPE_NUM,  4, 0, 8, 0, 0, "Sequential Number of Segment in IDoc Type", null, null);
    recordMD.add("SEGMENTTYP",   JCoMetaData.TYPE_CHAR,  30, 4, 60, 8, 0, "Segment type in 30-character format", null, null);
    recordMD.add("SEGMENTDEF",    JCoMetaData.TYPE_CHAR,  30, 34, 60, 68, 0, "IDoc Development : Segment definition", null, null);
    recordMD.add("QUALIFIER",    JCoMetaData.TYPE_CHAR,  1, 64, 2, 128, 0, "Flag: Qualified segment in IDoc", null, null);
    recordMD.add("SEGLEN",    JCoMetaData.TYPE_NUM,  4, 65, 8, 130, 0, "Length of Field (Number of Characters)", null, null);
    recordMD.add("PARSEG",   JCoMetaData.TYPE_CHAR,  30, 69, 60, 138, 0, "Segment type in 30-character format", null, null);
    recordMD.add("PARPNO",   JCoMetaData.TYPE_NUM,  4, 99, 8, 198, 0, "Sequential number of parent segment", null, null);
    recordMD.add("PARFLG",   JCoMetaData.TYPE_CHAR,  1, 103, 2, 206, 0, "Flag for parent segment: Segment is start of segment group", null, null);
    recordMD.add("MUSTFL",   JCoMetaData.TYPE_CHAR,  1, 104, 2, 208, 0, "Flag: Mandatory entry", null, null);
    // OCCMIN, OCCMAX and the GRP_ counterparts are ten-digit numeric fields. For example, 105 + 10
    // puts OCCMAX at 115, and 115 + 10 puts HLEVEL at 125.
    recordMD.add("OCCMIN",   JCoMetaData.TYPE_NUM,  10, 105, 20, 210, 0, "Minimum number of segments in sequence", null, null);
    recordMD.add("OCCMAX",   JCoMetaData.TYPE_NUM,  10, 115, 20, 230, 0, "Maximum number of segments in sequence", null, null);
    recordMD.add("HLEVEL",   JCoMetaData.TYPE_NUM,  2, 125, 4, 250, 0, "Hierarchy level of IDoc type segment", null, null);
    recordMD.add("DESCRP",   JCoMetaData.TYPE_CHAR,  60, 127, 120, 254, 0, "Short description of object", null, null);
    recordMD.add("GRP_MUSTFL",   JCoMetaData.TYPE_CHAR,  1, 187, 2, 374, 0, "Flag for groups: Mandatory", null, null);
    recordMD.add("GRP_OCCMIN",   JCoMetaData.TYPE_NUM,  10, 188, 20, 376, 0, "Minimum number of groups in sequence", null, null);
    recordMD.add("GRP_OCCMAX",   JCoMetaData.TYPE_NUM,  10, 198, 20, 396, 0, "Maximum number of groups in sequence", null, null);
    recordMD.add("REFSEGTYP",   JCoMetaData.TYPE_CHAR,  30, 208, 60, 416, 0, "Segment type in 30-character format", null, null);
    recordMD.setRecordLength(238, 476);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // Built only after all five layouts are cached. It has imports, one export, no changing list,
    // the four tables and the three exceptions.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("IDOCTYPE_READ_COMPLETE", importMD, exportMD, null, tableMD, exceptions));
  }

  //
  //  INBOUND_IDOC_PROCESS
  //  INBOUND_IDOC_PROCESS_WITH_BINARY_DATA
  //
  // EDI_DC Control record (IDoc)
  // EDI_DD Data record (IDoc) STRUCTURE
  // EDI_DD_WITH_BINARY_DATA Data record (IDoc) STRUCTURE with RAW field
  //
  protected final void add_INBOUND_IDOC_PROCESS() {
    // INBOUND_IDOC_PROCESS uses EDI_DC (464/928) and EDI_DD (1055/2110). Unlike the 40-suffixed
    // tables above, each entry carries a description text.
    JCoListMetaData tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL", JCoMetaData.TYPE_STRUCTURE, 464, 928, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
    tableMD.add("IDOC_DATA", JCoMetaData.TYPE_STRUCTURE, 1055, 2110, 0, null, "Data records for IDocs passed", 0, "EDI_DD", null);
    tableMD.lock();
    addFunctionTemplateToCache(JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS", null, null, null, tableMD, null));

    tableMD = JCo.createListMetaData("TABLES", 2);
    tableMD.add("IDOC_CONTROL", JCoMetaData.TYPE_STRUCTURE, 464, 928, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
    tableMD.add("IDOC_DATA", JCoMetaData.TYPE_STRUCTURE, 1055, 2110, 0, null, "Data records for IDocs passed", 0, "EDI_DD_WITH_BINARY_DATA", null);
    tableMD.lock();
    // As with the other pairs, the binary template differs only in the data table's layout name.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA",
                                                          null, null, null, tableMD, null));

    JCoRecordMetaData    recordMD;
    // EDI_DC has 37 fields in an order different from EDI_DC40. For example, DOCTYP takes 8
    // characters at 35, which pushes DIRECT to 43. MESTYP and IDOCTYP are 6 and 8 characters here,
    // compared with 30 each in EDI_DC40.
    recordMD = JCo.createRecordMetaData("EDI_DC", 37);
    recordMD.add("TABNAM",  JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
    recordMD.add("DOCREL",  JCoMetaData.TYPE_CHAR, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null);
    recordMD.add("STATUS",  JCoMetaData.TYPE_CHAR, 2, 33, 4, 66, 0, "Status of IDoc", null, null);
    recordMD.add("DOCTYP",  JCoMetaData.TYPE_CHAR, 8, 35, 16, 70, 0, "IDoc type", null, null);
    recordMD.add("DIRECT",  JCoMetaData.TYPE_CHAR, 1, 43, 2, 86, 0, "Direction for IDoc transmission", null, null);
    recordMD.add("RCVPOR",  JCoMetaData.TYPE_CHAR, 10, 44, 20, 88, 0, "Receiver port (SAP System, EDI subsystem)", null, null);
    recordMD.add("RCVPRT",  JCoMetaData.TYPE_CHAR, 2, 54, 4, 108, 0, "Partner Type of Receiver", null, null);
    recordMD.add("RCVPRN",  JCoMetaData.TYPE_CHAR, 10, 56, 20, 112, 0, "Partner Number of Receiver", null, null);
    recordMD.add("RCVSAD",  JCoMetaData.TYPE_CHAR, 21, 66, 42, 132, 0, "IDoc: SADR fields in total", null, null);
    // RCVLAD ends at 87 + 70 = 157, which is exactly where STD begins.
    recordMD.add("RCVLAD",  JCoMetaData.TYPE_CHAR, 70, 87, 140, 174, 0, "Logical address of recipient", null, null);
    recordMD.add("STD",     JCoMetaData.TYPE_CHAR, 1, 157, 2, 314, 0, "EDI Standard", null, null);
    recordMD.add("STDVRS",  JCoMetaData.TYPE_CHAR, 6, 158, 12, 316, 0, "Version of EDI standard", null, null);
    recordMD.add("STDMES",  JCoMetaData.TYPE_CHAR, 6, 164, 12, 328, 0, "EDI message type", null, null);
    recordMD.add("MESCOD",  JCoMetaData.TYPE_CHAR, 3, 170, 6, 340, 0, "Logical message code", null, null);
    recordMD.add("MESFCT",  JCoMetaData.TYPE_CHAR, 3, 173, 6, 346, 0, "Logical message function", null, null);
    recordMD.add("OUTMOD",  JCoMetaData.TYPE_CHAR, 1, 176, 2, 352, 0, "Output Mode", null, null);
    recordMD.add("TEST",    JCoMetaData.TYPE_CHAR, 1, 177, 2, 354, 0, "Test flag", null, null);
    recordMD.add("SNDPOR",  JCoMetaData.TYPE_CHAR, 10, 178, 20, 356, 0, "Sender port (SAP System, EDI subsystem)", null, null);
    recordMD.add("SNDPRT",  JCoMetaData.TYPE_CHAR, 2, 188, 4, 376, 0, "Partner type of sender", null, null);
    recordMD.add("SNDPRN",  JCoMetaData.TYPE_CHAR, 10, 190, 20, 380, 0, "Partner Number of Sender", null, null);
    recordMD.add("SNDSAD",  JCoMetaData.TYPE_CHAR, 21, 200, 42, 400, 0, "IDoc: SADR fields in total", null, null);
    recordMD.add("SNDLAD",  JCoMetaData.TYPE_CHAR, 70, 221, 140, 442, 0, "Logical address of sender", null, null);
    recordMD.add("REFINT",  JCoMetaData.TYPE_CHAR, 14, 291, 28, 582, 0, "Reference to interchange file", null, null);
    recordMD.add("REFGRP",  JCoMetaData.TYPE_CHAR, 14, 305, 28, 610, 0, "Reference to message group", null, null);
    recordMD.add("REFMES",  JCoMetaData.TYPE_CHAR, 14, 319, 28, 638, 0, "Reference to message", null, null);
    recordMD.add("ARCKEY",  JCoMetaData.TYPE_CHAR, 70, 333, 140, 666, 0, "EDI archive key", null, null);
    recordMD.add("CREDAT",  JCoMetaData.TYPE_DATE, 8, 403, 16, 806, 0, "IDoc Created On", null, null);
    recordMD.add("CRETIM",  JCoMetaData.TYPE_TIME, 6, 411, 12, 822, 0, "IDoc creation time", null, null);
    recordMD.add("MESTYP",  JCoMetaData.TYPE_CHAR, 6, 417, 12, 834, 0, "Logical message type", null, null);
    recordMD.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 423, 16, 846, 0, "Name of basic type", null, null);
    recordMD.add("CIMTYP",  JCoMetaData.TYPE_CHAR, 8, 431, 16, 862, 0, "Extension", null, null);
    recordMD.add("RCVPFC",  JCoMetaData.TYPE_CHAR, 2, 439, 4, 878, 0, "Partner Function of Recipient", null, null);
    recordMD.add("SNDPFC",  JCoMetaData.TYPE_CHAR, 2, 441, 4, 882, 0, "Partner Function of Sender", null, null);
    recordMD.add("SERIAL",  JCoMetaData.TYPE_CHAR, 20, 443, 40, 886, 0, "EDI/ALE: Serialization field", null, null);
    // EXPRSS is the final field: 463 + 1 = 464 and 926 + 2 = 928.
    recordMD.add("EXPRSS",  JCoMetaData.TYPE_CHAR, 1, 463, 2, 926, 0, "Overriding in inbound processing", null, null);
    recordMD.setRecordLength(464, 928);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // Nine fields, including TABNAM, a 10-character SEGNAM and DTINT2 just before SDATA. SDATA
    // starts at 55, so 55 + 1000 = 1055 and 110 + 2000 = 2110.
    recordMD = JCo.createRecordMetaData("EDI_DD", 9);
    recordMD.add("TABNAM",  JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
    recordMD.add("SEGNUM",  JCoMetaData.TYPE_CHAR, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
    recordMD.add("SEGNAM",  JCoMetaData.TYPE_CHAR, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
    recordMD.add("PSGNUM",  JCoMetaData.TYPE_CHAR, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
    recordMD.add("HLEVEL",  JCoMetaData.TYPE_CHAR, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
    recordMD.add("DTINT2",  JCoMetaData.TYPE_CHAR, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
    recordMD.add("SDATA",   JCoMetaData.TYPE_CHAR, 1000, 55, 2000, 110, 0, "Application data", null, null);
    recordMD.setRecordLength(1055, 2110);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // This is EDI_DD with the same offsets throughout. Only SDATA's type changes, so the binary
    // table keeps the 1055/2110 row size.
    recordMD = JCo.createRecordMetaData("EDI_DD_WITH_BINARY_DATA", 9);
    recordMD.add("TABNAM",  JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
    recordMD.add("DOCNUM",  JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
    recordMD.add("SEGNUM",  JCoMetaData.TYPE_CHAR, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
    recordMD.add("SEGNAM",  JCoMetaData.TYPE_CHAR, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
    recordMD.add("PSGNUM",  JCoMetaData.TYPE_CHAR, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
    recordMD.add("HLEVEL",  JCoMetaData.TYPE_CHAR, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
    recordMD.add("DTINT2",  JCoMetaData.TYPE_CHAR, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
    recordMD.add("SDATA",   JCoMetaData.TYPE_BYTE, 1000, 55, 2000, 110, 0, "Application data", null, null);
    recordMD.setRecordLength(1055, 2110);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);
  }

  //
  // RFC_READ_TABLE
  //
  protected final void add_RFC_READ_TABLE() {
    // QUERY_TABLE is the only import with no default string and the only one with flag value 2.
    // DELIMITER, NO_DATA, ROWCOUNT and ROWSKIPS each pass a default and use 3.
    JCoListMetaData importMD = JCo.createListMetaData("IMPORT", 5);
    importMD.add("DELIMITER", JCoMetaData.TYPE_CHAR, 1, 2, 0, "SPACE", "Sign for indicating field limits in DATA", 3, null, null);
    importMD.add("NO_DATA",   JCoMetaData.TYPE_CHAR, 1, 2, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 3, null, null);
    importMD.add("QUERY_TABLE", JCoMetaData.TYPE_CHAR, 30, 60, 0, null, "Table read", 2, null, null);
    // ROWCOUNT and ROWSKIPS are TYPE_INT with length 4 in both layouts. They are not doubled as
    // every character entry in this class is.
    importMD.add("ROWCOUNT",  JCoMetaData.TYPE_INT, 4, 4, 0, "0", null, 3, null, null);
    importMD.add("ROWSKIPS",  JCoMetaData.TYPE_INT, 4, 4, 0, "0", null, 3, null, null);
    importMD.lock();

    // DATA rows use TAB512 (512/1024), FIELDS rows use RFC_DB_FLD (103/206) and OPTIONS rows use
    // RFC_DB_OPT (72/144). Each pair matches the record length of the layout it names.
    JCoListMetaData tableMD = JCo.createListMetaData("TABLES", 3);
    tableMD.add("DATA", JCoMetaData.TYPE_STRUCTURE, 512, 1024, 0, null, "Data read (out)", 0, "TAB512", null);
    tableMD.add("FIELDS", JCoMetaData.TYPE_STRUCTURE, 103, 206, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null);
    tableMD.add("OPTIONS", JCoMetaData.TYPE_STRUCTURE, 72, 144, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null);
    tableMD.lock();

    // Six exception keys with their texts, filling the array exactly, just as the three-entry
    // array in IDOCTYPE_READ_COMPLETE is filled.
    AbapException[] exceptions = new AbapException[6];
    exceptions[0] = new AbapException("DATA_BUFFER_EXCEEDED", "Selected fields do not fit into structure DATA");
    exceptions[1] = new AbapException("FIELD_NOT_VALID", "Field to be read not in table");
    exceptions[2] = new AbapException("NOT_AUTHORIZED", "User not authorized to access QUERY_TABLE");
    exceptions[3] = new AbapException("OPTION_NOT_VALID", "Selection entries (e.g. syntax) incorrect");
    exceptions[4] = new AbapException("TABLE_NOT_AVAILABLE", "QUERY_TABLE not active in Dictionary");
    exceptions[5] = new AbapException("TABLE_WITHOUT_DATA", "QUERY_TABLE is name of structure");

    JCoRecordMetaData recordMD;
    // TAB512 holds the single 512-character field WA, so each DATA row is one text line of that
    // width.
    recordMD = JCo.createRecordMetaData("TAB512", 1);
    recordMD.add("WA", JCoMetaData.TYPE_CHAR, 512, 0, 1024, 0, 0, "Character field length 512", null, null);
    recordMD.setRecordLength(512, 1024);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // FIELDNAME takes 30 characters. OFFSET and LENGTH are six-digit numerics at 30 and 36, and
    // TYPE is one character at 42. FIELDTEXT covers 60 characters from 43, which gives the 103
    // total.
    recordMD = JCo.createRecordMetaData("RFC_DB_FLD", 5);
    recordMD.add("FIELDNAME", JCoMetaData.TYPE_CHAR, 30, 0, 60, 0, 0, "Field Name", null, null);
    recordMD.add("OFFSET",    JCoMetaData.TYPE_NUM,  6, 30, 12, 60, 0, "Offset of a field", null, null);
    recordMD.add("LENGTH",    JCoMetaData.TYPE_NUM,  6, 36, 12, 72, 0, "Length (No. of Characters)", null, null);
    recordMD.add("TYPE",      JCoMetaData.TYPE_CHAR, 1, 42, 2, 84, 0, "ABAP data type (C,D,N,...)", null, null);
    recordMD.add("FIELDTEXT", JCoMetaData.TYPE_CHAR, 60, 43, 120, 86, 0, "Short Description of Repository Objects", null, null);
    recordMD.setRecordLength(103, 206);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    recordMD = JCo.createRecordMetaData("RFC_DB_OPT", 1);
    // One 72-character line per OPTIONS row, doubled to 144 in the two-byte layout.
    recordMD.add("TEXT", JCoMetaData.TYPE_CHAR, 72, 0, 144, 0, 0, "Text line of a message", null, null);
    recordMD.setRecordLength(72, 144);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // RFC_READ_TABLE has imports, tables and exceptions but no export or changing list.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("RFC_READ_TABLE", importMD, null, null, tableMD, exceptions));
  }

  //
  // EDI_AGREE_OUT_MESSTYPE_READ
  //
  protected final void add_EDI_AGREE_OUT_MESSTYPE_READ() {
    // The only import is the structure REC_EDK13, sized 54/108, which is the record length EDK13
    // receives below.
    JCoListMetaData importMD = JCo.createListMetaData("IMPORT", 1);
    importMD.add("REC_EDK13", JCoMetaData.TYPE_STRUCTURE, 54, 108, 0, null, "Key Fields for Reading from EDP13", 2, "EDK13", null);
    importMD.lock();

    // The only export is the structure REC_EDD13, sized 273/546, which matches EDD13.
    JCoListMetaData exportMD = JCo.createListMetaData("EXPORT", 1);
    exportMD.add("REC_EDD13", JCoMetaData.TYPE_STRUCTURE, 273, 546, 0, null, "Data Section from Entry in EDP13", 5, "EDD13", null);
    exportMD.lock();

    AbapException[] exceptions = new AbapException[2];
    exceptions[0] = new AbapException("DB_ERROR",         "Database Error While Reading");
    exceptions[1] = new AbapException("ENTRY_NOT_EXIST",  "Entry Does not Exist in Table");

    JCoRecordMetaData recordMD;
    // EDK13 packs eight key fields: MANDT at 0, RCVPRN at 3 and so on, up to TEST at 53, which
    // closes the row at 54.
    recordMD = JCo.createRecordMetaData("EDK13", 8);
    recordMD.add("MANDT",   JCoMetaData.TYPE_CHAR, 3,  0, 6, 0, 0, "Client", null, null);
    recordMD.add("RCVPRN",  JCoMetaData.TYPE_CHAR, 10, 3, 20, 6, 0, "Partner number of recipient", null, null);
    recordMD.add("RCVPRT",  JCoMetaData.TYPE_CHAR, 2, 13, 4, 26, 0, "Partner type of recipient", null, null);
    recordMD.add("RCVPFC",  JCoMetaData.TYPE_CHAR, 2, 15, 4, 30, 0, "Partner function of recipient", null, null);
    recordMD.add("MESTYP",  JCoMetaData.TYPE_CHAR, 30, 17, 60, 34, 0, "Logical message type", null, null);
    recordMD.add("MESCOD",  JCoMetaData.TYPE_CHAR, 3, 47, 6, 94, 0, "Logical message code", null, null);
    recordMD.add("MESFCT",  JCoMetaData.TYPE_CHAR, 3, 50, 6, 100, 0, "Logical message function", null, null);
    recordMD.add("TEST",    JCoMetaData.TYPE_CHAR, 1, 53, 2, 106, 0, "Flag for test mode", null, null);
    recordMD.setRecordLength(54, 108);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // EDD13 has 22 fields. PCKSIZ (four digits at 188) and IDOCVRS (six digits at 192) are its
    // only numeric fields, and SYNNORUN at 272 closes the row at 273.
    recordMD = JCo.createRecordMetaData("EDD13", 22);
    recordMD.add("METHOD",    JCoMetaData.TYPE_CHAR, 1,  0, 2, 0, 0, "EDI PP: Choice: EDI or ALE", null, null);
    recordMD.add("DOCTYP",    JCoMetaData.TYPE_CHAR, 8,  1, 16, 2, 0, "IDoc type (enhanced basic type)", null, null);
    recordMD.add("SYNCHK",    JCoMetaData.TYPE_CHAR, 1,  9, 2, 18, 0, "Flag: Syntax check", null, null);
    recordMD.add("USRTYP",    JCoMetaData.TYPE_CHAR, 10, 10, 20, 20, 0, "Agent type", null, null);
    recordMD.add("USRKEY",    JCoMetaData.TYPE_CHAR, 70, 20, 140, 40, 0, "Permitted users: ID", null, null);
    recordMD.add("USRLNG",    JCoMetaData.TYPE_CHAR, 1,  90, 2, 180, 0, "Language of notification", null, null);
    recordMD.add("ALEADR",    JCoMetaData.TYPE_CHAR, 10, 91, 20, 182, 0, "Address for ALE", null, null);
    recordMD.add("ALESCA",    JCoMetaData.TYPE_CHAR, 3,  101, 6, 202, 0, "Communication type of recipient for ALE", null, null);
    recordMD.add("OUTMOD",    JCoMetaData.TYPE_CHAR, 1,  104, 2, 208, 0, "Output mode", null, null);
    recordMD.add("RCVPOR",    JCoMetaData.TYPE_CHAR, 10, 105, 20, 210, 0, "Receiver port", null, null);
    recordMD.add("IDOCTYP",   JCoMetaData.TYPE_CHAR, 30, 115, 60, 230, 0, "Basic type", null, null);
    recordMD.add("CIMTYP",    JCoMetaData.TYPE_CHAR, 30, 145, 60, 290, 0, "Extension (customer extension of basic IDoc type)", null, null);
    recordMD.add("STD",       JCoMetaData.TYPE_CHAR, 1,  175, 2, 350, 0, "EDI standard", null, null);
    recordMD.add("STDVRS",    JCoMetaData.TYPE_CHAR, 6,  176, 12, 352, 0, "Version of EDI standard", null, null);
    recordMD.add("STDMES",    JCoMetaData.TYPE_CHAR, 6,  182, 12, 364, 0, "EDI message type", null, null);
    recordMD.add("PCKSIZ",    JCoMetaData.TYPE_NUM,  4,  188, 8, 376, 0, "Size of IDoc packets to be sent (unit: IDoc)", null, null);
    recordMD.add("IDOCVRS",   JCoMetaData.TYPE_NUM,  6,  192, 12, 384, 0, "Version of segment definition (not used)", null, null);
    recordMD.add("SEGREL",    JCoMetaData.TYPE_CHAR, 4,  198, 8, 396, 0, "Release of IDoc segment", null, null);
    recordMD.add("EDIVIEW",   JCoMetaData.TYPE_CHAR, 30, 202, 60, 404, 0, "View of IDoc type", null, null);
    recordMD.add("SEGAPPLREL", JCoMetaData.TYPE_CHAR, 10, 232, 20, 464, 0, "Application release in which IDoc segment released", null, null);
    recordMD.add("QURULE",    JCoMetaData.TYPE_CHAR, 30, 242, 60, 484, 0, "Rule Name", null, null);
    recordMD.add("SYNNORUN",  JCoMetaData.TYPE_CHAR, 1,  272, 2, 544, 0, "Disable Outbound Syntax Check Explicitly", null, null);
    recordMD.setRecordLength(273, 546);
    recordMD.lock();
    addRecordMetaDataToCache(recordMD);

    // This is the only template in this class built without a tables list. Its interface is one
    // import structure, one export structure and two exceptions.
    addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_AGREE_OUT_MESSTYPE_READ", importMD, exportMD, null, null, exceptions));
  }
}
