/*
 * Builds, from constants alone, the JCo metadata for nine named function templates and passes it
 * to the inherited addRecordMetaDataToCache and addFunctionTemplateToCache methods. The named
 * constructor calls eight final add_ methods in a fixed order. Each method creates its import,
 * export and tables lists with JCo.createListMetaData, fills and locks them, builds any record
 * layouts with JCo.createRecordMetaData, and then creates the template with
 * JCo.createFunctionTemplate. List entries name their record by a string, and a record built in
 * one method can be named by another: EDISYN is registered only by
 * add_EDI_IDOC_MERGE_WITH_EXTENSION. Every field carries two length and offset pairs, and every
 * record length equals the end of its last field.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/**
 * Adds only constructors and the eight final add_ methods to JCoStaticRepository. All metadata is
 * created inside the constructor chain, so every cache call in this class has been made by the
 * time construction returns.
 */
public class JCoStaticRepository310 extends JCoStaticRepository {
    /**
     * Supplies a fixed repository name and defers to the named constructor, so both constructors
     * register the same metadata.
     */
    protected JCoStaticRepository310() {
        this("JCoStaticRepository for SAP Release 3.1");
    }
    protected JCoStaticRepository310(String name) {
        // Java requires super(name) to run first, and it runs before every add_ call, so whatever
        // the superclass sets up is in place before the first addRecordMetaDataToCache or
        // addFunctionTemplateToCache call.
        super(name);

        // Each add_ method is final, so these constructor calls can't dispatch to a subclass
        // override, which would otherwise run before that subclass's own field initialisers.
        add_DDIF_FIELDINFO_GET();
        // Runs before add_EDI_IDOC_SYNTAX_GET and is the only method that registers the EDISYN
        // record. The SYNTAX_TABLE entry built by the next call also names EDISYN, so swapping
        // these two calls changes the order in which that name is registered and used.
        add_EDI_IDOC_MERGE_WITH_EXTENSION();
        add_EDI_IDOC_SYNTAX_GET();
        add_EDI_SEGMENT_DESCRIPTION_GET();
        add_EDI_SEGTYP_GET();
        // This one call registers two templates, INBOUND_IDOC_PROCESS and
        // INBOUND_IDOC_PROCESS_WITH_BINARY_DATA, so the eight calls yield nine templates.
        add_INBOUND_IDOC_PROCESS();
        add_RFC_READ_TABLE();
        add_EDI_AGREE_OUT_MESSTYPE_READ();
    }

    /**
     * Describes DDIF_FIELDINFO_GET with three imports, one structure export typed by X030L, one
     * table entry typed by DFIES and two ABAP exceptions. Both records are built and cached here
     * before the template that names them.
     */
    final protected void add_DDIF_FIELDINFO_GET() {
        JCoListMetaData imports = null;
        // The count passed to createListMetaData matches the number of add calls that follow, here
        // 3. The same holds for every list and record built in this class.
        imports = JCo.createListMetaData("IMPORT", 3);
        // List entries take a name, a type, a first and a second length (10 and 20 here),
        // decimals, a default text, a description, a flag value and, for structured entries, a
        // record name. In every import list of this class, entries with a default carry flag 3 and
        // entries without one carry flag 2.
        imports.add("FIELDNAME", JCoMetaData.TYPE_CHAR, 10, 20, 0, "' '", "Name of field if info only from one field", 3, null, null);
        // The default is the literal text SY-LANGU, passed as a string and not computed in Java.
        imports.add("LANGU", JCoMetaData.TYPE_CHAR, 1, 2, 0, "SY-LANGU", "Language of the texts", 3, null, null);
        // TABNAME is the one import here with a null default, and so the one with flag 2.
        imports.add("TABNAME", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "Name of the table for which information is required", 2, null, null);
        // lock() freezes the list, so every add for it has to come before this call. The same
        // add-then-lock order is kept for every list and record below.
        imports.lock();
        JCoListMetaData exports = null;
        exports = JCo.createListMetaData("EXPORT", 1);
        // The lengths 78 and 144 equal the X030L record length set below, so changing that layout
        // means changing these two numbers too.
        exports.add("X030L_WA", JCoMetaData.TYPE_STRUCTURE, 78, 144, 0, null, "Nametab header of the table", 5, "X030L", null);
        exports.lock();
        JCoListMetaData tables = null;
        tables = JCo.createListMetaData("TABLES", 1);
        // The lengths 358 and 716 equal the DFIES record length set below.
        tables.add("DFIES_TAB", JCoMetaData.TYPE_STRUCTURE, 358, 716, 0, null, "Required field information", 1, "DFIES", null);
        tables.lock();
        // The array size (2) matches the entries filled below, so no slot stays null. Each entry
        // pairs an ABAP exception name with its message text.
        AbapException[] ex = new AbapException[2];
        ex[0] = new AbapException("NOT_FOUND", "Table is not active");
        ex[1] = new AbapException("INTERNAL_ERROR", "Internal error occurred");

        JCoRecordMetaData rmd;
        // Record fields take a name, a type, the first length and offset, the second length and
        // offset, decimals and a description. For character fields the second pair is twice the
        // first: TABNAME is 10 at 0 and 20 at 0, and CRSTAMP is 14 at 10 and 28 at 20.
        rmd = JCo.createRecordMetaData("X030L", 18);
        rmd.add("TABNAME", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Table name", null, null);
        rmd.add("CRSTAMP", JCoMetaData.TYPE_CHAR, 14, 10, 28, 20, 0, "Time of nametab generation", null, null);
        rmd.add("ABSTAMP", JCoMetaData.TYPE_CHAR, 14, 24, 28, 48, 0, "ABAP time stamp", null, null);
        rmd.add("DYSTAMP", JCoMetaData.TYPE_CHAR, 14, 38, 28, 76, 0, "Screen time stamp", null, null);
        // In the second pair, TYPE_CHAR fields double their length but TYPE_BYTE fields keep it.
        // FLDCNT is 2 bytes in both, and after three 1-byte fields TABTYPE starts at the odd offset
        // 111; no padding is inserted.
        rmd.add("FLDCNT", JCoMetaData.TYPE_BYTE, 2, 52, 2, 104, 0, "Number of table fields", null, null);
        // TABLEN follows FLDCNT directly: 52+2=54 in the first pair and 104+2=106 in the second.
        rmd.add("TABLEN", JCoMetaData.TYPE_BYTE, 2, 54, 2, 106, 0, "Table length in bytes", null, null);
        rmd.add("KEYCNT", JCoMetaData.TYPE_BYTE, 1, 56, 1, 108, 0, "Number of key fields in table", null, null);
        rmd.add("KEYLEN", JCoMetaData.TYPE_BYTE, 1, 57, 1, 109, 0, "Length of table key in bytes", null, null);
        rmd.add("CLPOS", JCoMetaData.TYPE_BYTE, 1, 58, 1, 110, 0, "Position number of the client field in the table", null, null);
        rmd.add("TABTYPE", JCoMetaData.TYPE_CHAR, 1, 59, 2, 111, 0, "Table type", null, null);
        // From TABTYPE on, the second offsets no longer equal twice the first. TABFORM sits at 60
        // and 113 because TABTYPE takes 1 and 2 bytes from 59 and 111.
        rmd.add("TABFORM", JCoMetaData.TYPE_CHAR, 1, 60, 2, 113, 0, "Form in which the table is implemented in the database", null, null);
        rmd.add("FLAGBYTE", JCoMetaData.TYPE_BYTE, 1, 61, 1, 115, 0, "Flag of length 1 byte for table attributes", null, null);
        // REFNAME starts right after the 1-byte FLAGBYTE: 61+1=62 and 115+1=116.
        rmd.add("REFNAME", JCoMetaData.TYPE_CHAR, 10, 62, 20, 116, 0, "Name of physical table (for pool/cluster/view)", null, null);
        rmd.add("EXROUT", JCoMetaData.TYPE_BYTE, 1, 72, 1, 136, 0, "Flag if a table to be compressed", null, null);
        rmd.add("BUFSTATE", JCoMetaData.TYPE_CHAR, 1, 73, 2, 137, 0, "Buffering type of table", null, null);
        rmd.add("BUFPARM", JCoMetaData.TYPE_BYTE, 2, 74, 2, 139, 0, "Supplementary information in generic buffering", null, null);
        rmd.add("ALIGN", JCoMetaData.TYPE_BYTE, 1, 76, 1, 141, 0, "Table alignment", null, null);
        rmd.add("DBASE", JCoMetaData.TYPE_CHAR, 1, 77, 2, 142, 0, "Internal name for database", null, null);
        // Both numbers are the end of DBASE, 77+1=78 and 142+2=144, so there is no trailing
        // padding. A field added after DBASE has to raise both numbers, and the 78 and 144 of
        // X030L_WA.
        rmd.setRecordLength(78, 144);
        rmd.lock();
        // The record is locked before it reaches addRecordMetaDataToCache. Every record in this
        // class follows the same lock-then-cache order.
        addRecordMetaDataToCache(rmd);

        // DFIES holds 41 fields of TYPE_CHAR and TYPE_NUM only, so every second offset is twice
        // the first. POSITION, for example, starts at 21 and 42, right after the 1-byte LANGU at
        // 20 and 40.
        rmd = JCo.createRecordMetaData("DFIES", 41);
        rmd.add("TABNAME", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Table name", null, null);
        rmd.add("FIELDNAME", JCoMetaData.TYPE_CHAR, 10, 10, 20, 20, 0, "Local field name", null, null);
        rmd.add("LANGU", JCoMetaData.TYPE_CHAR, 1, 20, 2, 40, 0, "Language key", null, null);
        // TYPE_NUM fields double like character fields: POSITION is 4 long in the first pair and 8
        // in the second.
        rmd.add("POSITION", JCoMetaData.TYPE_NUM, 4, 21, 8, 42, 0, "Position of the field in the table", null, null);
        rmd.add("OFFSET", JCoMetaData.TYPE_NUM, 6, 25, 12, 50, 0, "Offset of a field in work area", null, null);
        rmd.add("DOMNAME", JCoMetaData.TYPE_CHAR, 10, 31, 20, 62, 0, "Domain name", null, null);
        rmd.add("ROLLNAME", JCoMetaData.TYPE_CHAR, 10, 41, 20, 82, 0, "Data element (semantic domain)", null, null);
        rmd.add("CHECKTABLE", JCoMetaData.TYPE_CHAR, 10, 51, 20, 102, 0, "Table name", null, null);
        rmd.add("LENG", JCoMetaData.TYPE_NUM, 6, 61, 12, 122, 0, "Field length (no. of characters)", null, null);
        rmd.add("INTLEN", JCoMetaData.TYPE_NUM, 6, 67, 12, 134, 0, "Internal length in bytes", null, null);
        rmd.add("OUTPUTLEN", JCoMetaData.TYPE_NUM, 6, 73, 12, 146, 0, "Output length if no template exists", null, null);
        rmd.add("DECIMALS", JCoMetaData.TYPE_NUM, 6, 79, 12, 158, 0, "No. of decimal places", null, null);
        rmd.add("DATATYPE", JCoMetaData.TYPE_CHAR, 4, 85, 8, 170, 0, "ABAP/4 Dictionary: Screen data type for Screen Painter", null, null);
        rmd.add("INTTYPE", JCoMetaData.TYPE_CHAR, 1, 89, 2, 178, 0, "ABAP data type (C,D,N,...)", null, null);
        rmd.add("REFTABLE", JCoMetaData.TYPE_CHAR, 10, 90, 20, 180, 0, "Table for reference field", null, null);
        rmd.add("REFFIELD", JCoMetaData.TYPE_CHAR, 10, 100, 20, 200, 0, "Reference field for currency and qty fields", null, null);
        rmd.add("PRECFIELD", JCoMetaData.TYPE_CHAR, 10, 110, 20, 220, 0, "Accuracy field for UNIT fields", null, null);
        rmd.add("AUTHORID", JCoMetaData.TYPE_CHAR, 3, 120, 6, 240, 0, "Authorization class", null, null);
        rmd.add("MEMORYID", JCoMetaData.TYPE_CHAR, 3, 123, 6, 246, 0, "SET/GET parameter ID", null, null);
        rmd.add("LOGFLAG", JCoMetaData.TYPE_CHAR, 1, 126, 2, 252, 0, "Indicator for writing change documents", null, null);
        rmd.add("MASK", JCoMetaData.TYPE_CHAR, 20, 127, 40, 254, 0, "Template", null, null);
        rmd.add("MASKLEN", JCoMetaData.TYPE_NUM, 4, 147, 8, 294, 0, "Template length", null, null);
        rmd.add("CONVEXIT", JCoMetaData.TYPE_CHAR, 5, 151, 10, 302, 0, "Conversion routine", null, null);
        rmd.add("HEADLEN", JCoMetaData.TYPE_NUM, 2, 156, 4, 312, 0, "Maximum length of header", null, null);
        rmd.add("SCRLEN1", JCoMetaData.TYPE_NUM, 2, 158, 4, 316, 0, "Max. length for short key word", null, null);
        rmd.add("SCRLEN2", JCoMetaData.TYPE_NUM, 2, 160, 4, 320, 0, "Max. length for medium key word", null, null);
        rmd.add("SCRLEN3", JCoMetaData.TYPE_NUM, 2, 162, 4, 324, 0, "Max. length for long key word", null, null);
        // FIELDTEXT runs from 164 to 224, where REPTEXT begins, and 328+120=448 in the second
        // pair.
        rmd.add("FIELDTEXT", JCoMetaData.TYPE_CHAR, 60, 164, 120, 328, 0, "Short text describing ABAP/4 Dictionary objects", null, null);
        rmd.add("REPTEXT", JCoMetaData.TYPE_CHAR, 55, 224, 110, 448, 0, "Report header", null, null);
        rmd.add("SCRTEXT_S", JCoMetaData.TYPE_CHAR, 10, 279, 20, 558, 0, "Short key word", null, null);
        rmd.add("SCRTEXT_M", JCoMetaData.TYPE_CHAR, 20, 289, 40, 578, 0, "Medium key word", null, null);
        rmd.add("SCRTEXT_L", JCoMetaData.TYPE_CHAR, 40, 309, 80, 618, 0, "Long key word", null, null);
        rmd.add("KEYFLAG", JCoMetaData.TYPE_CHAR, 1, 349, 2, 698, 0, "ID for a field belonging to the primary key", null, null);
        rmd.add("LOWERCASE", JCoMetaData.TYPE_CHAR, 1, 350, 2, 700, 0, "Lower case letters allowed/not allowed", null, null);
        rmd.add("MAC", JCoMetaData.TYPE_CHAR, 1, 351, 2, 702, 0, "Flag (X or blank)", null, null);
        rmd.add("GENKEY", JCoMetaData.TYPE_CHAR, 1, 352, 2, 704, 0, "Flag (X or blank)", null, null);
        rmd.add("NOFORKEY", JCoMetaData.TYPE_CHAR, 1, 353, 2, 706, 0, "Flag (X or blank)", null, null);
        rmd.add("VALEXI", JCoMetaData.TYPE_CHAR, 1, 354, 2, 708, 0, "Existence of fixed values", null, null);
        rmd.add("NOAUTHCH", JCoMetaData.TYPE_CHAR, 1, 355, 2, 710, 0, "Flag (X or blank)", null, null);
        rmd.add("SIGN", JCoMetaData.TYPE_CHAR, 1, 356, 2, 712, 0, "Flag for sign in numerical fields", null, null);
        rmd.add("DYNPFLD", JCoMetaData.TYPE_CHAR, 1, 357, 2, 714, 0, "Flag for screen field", null, null);
        // 358 is DYNPFLD's offset 357 plus its length 1, and 716 is 714 plus 2.
        rmd.setRecordLength(358, 716);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // The arguments follow the order imports, exports, a fourth list, tables, exceptions. The
        // fourth list argument is null in every template built in this class.
        addFunctionTemplateToCache(JCo.createFunctionTemplate("DDIF_FIELDINFO_GET", imports, exports, null, tables, ex));
    }

    /**
     * Describes EDI_IDOC_SYNTAX_GET with one import, one table entry typed by EDISYN and one
     * exception. It builds no record of its own: EDISYN comes from
     * add_EDI_IDOC_MERGE_WITH_EXTENSION.
     */
    final protected void add_EDI_IDOC_SYNTAX_GET() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 1);
        // DOCTYP is 8 characters, 16 in the second length, with no default and flag 2.
        imports.add("DOCTYP", JCoMetaData.TYPE_CHAR, 8, 16, 0, null, "(Basic) IDoc type", 2, null, null);
        imports.lock();
        JCoListMetaData tables = null;
        tables = JCo.createListMetaData("TABLES", 1);
        // The lengths 76 and 152 equal the EDISYN record length. This entry is declared TYPE_TABLE
        // with flag 0.
        tables.add("SYNTAX_TABLE", JCoMetaData.TYPE_TABLE, 76, 152, 0, null, "All entries from EDISYN for this IDoc type", 0, "EDISYN", null);
        tables.lock();
        AbapException[] ex = new AbapException[1];
        ex[0] = new AbapException("SYNTAX_NOT_FOUND", "No entry in EDISYN found");

        // Only the import and tables lists and the exception array are passed; exports are null.
        addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_IDOC_SYNTAX_GET", imports, null, null, tables, ex));
    }

    /**
     * Describes EDI_IDOC_MERGE_WITH_EXTENSION with three character imports, three tables typed by
     * CIMSYN, EDISYN and IDOCSYN, and no exceptions. All three records are built and cached here,
     * after the lists and before the template.
     */
    final protected void add_EDI_IDOC_MERGE_WITH_EXTENSION() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 3);
        // All three imports are 8-character names (16 in the second length) with no default, and
        // all carry flag 2.
        imports.add("CIMTYP", JCoMetaData.TYPE_CHAR, 8, 16, 0, null, "Name of extension type", 2, null, null);
        imports.add("DOCTYP", JCoMetaData.TYPE_CHAR, 8, 16, 0, null, "Name of new IDoc type (combination)", 2, null, null);
        imports.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 16, 0, null, "Basic IDoc type name", 2, null, null);
        imports.lock();
        JCoListMetaData tables = null;
        tables = JCo.createListMetaData("TABLES", 3);
        // INT_CIMSYN and INT_IDOCSYN carry flag 1 and INT_EDISYN carries 0. Each entry's lengths
        // equal the record length of the type it names: 71/142, 76/152 and 60/120.
        tables.add("INT_CIMSYN", JCoMetaData.TYPE_TABLE, 71, 142, 0, null, "Int. table with extension type", 1, "CIMSYN", null);
        tables.add("INT_EDISYN", JCoMetaData.TYPE_TABLE, 76, 152, 0, null, "Combined form (basic IDoc + extension type)", 0, "EDISYN", null);
        tables.add("INT_IDOCSYN", JCoMetaData.TYPE_TABLE, 60, 120, 0, null, "Int. table with basic IDoc type", 1, "IDOCSYN", null);
        tables.lock();

        JCoRecordMetaData rmd;
        // CIMSYN has only TYPE_CHAR and TYPE_NUM fields, so each second offset is twice the first.
        // NR follows the 10-character SEGTYP at 8+10=18 and 16+20=36.
        rmd = JCo.createRecordMetaData("CIMSYN", 12);
        rmd.add("CIMTYP", JCoMetaData.TYPE_CHAR, 8, 0, 16, 0, 0, "Extension type (customer extension of a basic IDoc type)", null, null);
        rmd.add("SEGTYP", JCoMetaData.TYPE_CHAR, 10, 8, 20, 16, 0, "Release-independent name of segment in EDI IDoc type", null, null);
        rmd.add("NR", JCoMetaData.TYPE_NUM, 4, 18, 8, 36, 0, "Sequential number of segment in IDoc type", null, null);
        rmd.add("CIMSTP", JCoMetaData.TYPE_CHAR, 10, 22, 20, 44, 0, "Name of segment in extension type", null, null);
        rmd.add("PARSEG", JCoMetaData.TYPE_CHAR, 10, 32, 20, 64, 0, "Name of parent segment", null, null);
        rmd.add("PARPNO", JCoMetaData.TYPE_NUM, 4, 42, 8, 84, 0, "Sequential number of parent segment", null, null);
        rmd.add("PARFLG", JCoMetaData.TYPE_CHAR, 1, 46, 2, 92, 0, "Flag for parent segment: Segment is parent of a seg. group", null, null);
        rmd.add("MUSTFL", JCoMetaData.TYPE_CHAR, 1, 47, 2, 94, 0, "Flag: Mandatory", null, null);
        rmd.add("OCCMIN", JCoMetaData.TYPE_NUM, 10, 48, 20, 96, 0, "Minimum number of segments in sequence", null, null);
        rmd.add("OCCMAX", JCoMetaData.TYPE_NUM, 10, 58, 20, 116, 0, "Maximum number of segments in sequence", null, null);
        rmd.add("HLEVEL", JCoMetaData.TYPE_NUM, 2, 68, 4, 136, 0, "Hierarchy level of IDoc type segment", null, null);
        rmd.add("IN_SEQ", JCoMetaData.TYPE_CHAR, 1, 70, 2, 140, 0, "EDI: Extension at same level or as child", null, null);
        // IN_SEQ ends the record: 70+1=71 and 140+2=142.
        rmd.setRecordLength(71, 142);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // EDISYN shares most field names with CIMSYN and IDOCSYN. It starts with IDOCTYP and
        // CIMTYP and uses POSNO for the sequence number, so its offsets differ from both. This is
        // the only place in the class that registers EDISYN.
        rmd = JCo.createRecordMetaData("EDISYN", 12);
        rmd.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 0, 16, 0, 0, "Name of basic IDoc type", null, null);
        rmd.add("CIMTYP", JCoMetaData.TYPE_CHAR, 8, 8, 16, 16, 0, "Name of extension type", null, null);
        rmd.add("POSNO", JCoMetaData.TYPE_NUM, 4, 16, 8, 32, 0, "Sequential number of segment in IDoc type", null, null);
        rmd.add("SEGTYP", JCoMetaData.TYPE_CHAR, 10, 20, 20, 40, 0, "Segment name in IDoc types", null, null);
        rmd.add("PARSEG", JCoMetaData.TYPE_CHAR, 10, 30, 20, 60, 0, "Name of parent segment", null, null);
        rmd.add("PARPNO", JCoMetaData.TYPE_NUM, 4, 40, 8, 80, 0, "Sequential number of parent segment", null, null);
        rmd.add("PARFLG", JCoMetaData.TYPE_CHAR, 1, 44, 2, 88, 0, "Flag for parent segment: SegmentImpl is parent of a seg. group", null, null);
        rmd.add("MUSTFL", JCoMetaData.TYPE_CHAR, 1, 45, 2, 90, 0, "Flag: Mandatory", null, null);
        rmd.add("OCCMIN", JCoMetaData.TYPE_NUM, 10, 46, 20, 92, 0, "Minimum number of segments in sequence", null, null);
        rmd.add("OCCMAX", JCoMetaData.TYPE_NUM, 10, 56, 20, 112, 0, "Maximum number of segments in sequence", null, null);
        rmd.add("HLEVEL", JCoMetaData.TYPE_NUM, 2, 66, 4, 132, 0, "Hierarchy level of IDoc type segment", null, null);
        // DOCTYP closes the record at 68+8=76 and 136+16=152. These numbers match setRecordLength
        // below and every list entry that names EDISYN.
        rmd.add("DOCTYP", JCoMetaData.TYPE_CHAR, 8, 68, 16, 136, 0, "IDoc type", null, null);
        rmd.setRecordLength(76, 152);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // IDOCSYN holds CIMSYN's fields without CIMTYP, CIMSTP and IN_SEQ, plus IDOCTYP first,
        // with NR placed before SEGTYP. Its record ends at HLEVEL: 58+2=60 and 116+4=120.
        rmd = JCo.createRecordMetaData("IDOCSYN", 10);
        rmd.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 0, 16, 0, 0, "Basic IDoc type", null, null);
        rmd.add("NR", JCoMetaData.TYPE_NUM, 4, 8, 8, 16, 0, "Sequential number of segment in IDoc type", null, null);
        rmd.add("SEGTYP", JCoMetaData.TYPE_CHAR, 10, 12, 20, 24, 0, "Release-independent name of segment in EDI IDoc type", null, null);
        rmd.add("PARSEG", JCoMetaData.TYPE_CHAR, 10, 22, 20, 44, 0, "Name of parent segment", null, null);
        rmd.add("PARPNO", JCoMetaData.TYPE_NUM, 4, 32, 8, 64, 0, "Sequential number of parent segment", null, null);
        rmd.add("PARFLG", JCoMetaData.TYPE_CHAR, 1, 36, 2, 72, 0, "Flag for parent segment: Segment is parent of a seg. group", null, null);
        rmd.add("MUSTFL", JCoMetaData.TYPE_CHAR, 1, 37, 2, 74, 0, "Flag: Mandatory", null, null);
        rmd.add("OCCMIN", JCoMetaData.TYPE_NUM, 10, 38, 20, 76, 0, "Minimum number of segments in sequence", null, null);
        rmd.add("OCCMAX", JCoMetaData.TYPE_NUM, 10, 48, 20, 96, 0, "Maximum number of segments in sequence", null, null);
        rmd.add("HLEVEL", JCoMetaData.TYPE_NUM, 2, 58, 4, 116, 0, "Hierarchy level of IDoc type segment", null, null);
        rmd.setRecordLength(60, 120);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // The exception argument is null rather than an empty array, as in both
        // INBOUND_IDOC_PROCESS templates.
        addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_IDOC_MERGE_WITH_EXTENSION", imports, null, null, tables, null));
    }

    /**
     * Describes EDI_SEGMENT_DESCRIPTION_GET with two imports, one character export and one
     * exception. It has no tables and builds no records.
     */
    final protected void add_EDI_SEGMENT_DESCRIPTION_GET() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 2);
        // LANGUA's default is the text ' ' and its flag is 3. SEGTYP on the next line has no
        // default and flag 2.
        imports.add("LANGUA", JCoMetaData.TYPE_CHAR, 1, 2, 0, "' '", "Description language, default: Logon language", 3, null, null);
        imports.add("SEGTYP", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "Name of segment type", 2, null, null);
        imports.lock();
        JCoListMetaData exports = null;
        exports = JCo.createListMetaData("EXPORT", 1);
        // DESCRP is a 60-character export, 120 in the second length. Like every export entry in
        // this class, it carries flag 5.
        exports.add("DESCRP", JCoMetaData.TYPE_CHAR, 60, 120, 0, null, "Description of segment type", 5, null, null);
        exports.lock();
        AbapException[] ex = new AbapException[1];
        ex[0] = new AbapException("NO_DESCRP_FOUND", "No description in EDISEGT found");

        addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_SEGMENT_DESCRIPTION_GET", imports, exports, null, null, ex));
    }

    /**
     * Describes EDI_SEGTYP_GET with three imports, two scalar exports and three exceptions, and no
     * tables or records.
     */
    final protected void add_EDI_SEGTYP_GET() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 3);
        imports.add("REFRESH_BUFFER", JCoMetaData.TYPE_CHAR, 1, 2, 0, "' '", "Refresh internal buffer", 3, null, null);
        // RELEASED is 4 characters (8 in the second length), and its default is the text SY-SAPRL.
        imports.add("RELEASED", JCoMetaData.TYPE_CHAR, 4, 8, 0, "SY-SAPRL", "SAP Release of segment definition to be read", 3, null, null);
        imports.add("SEGTYP", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "Segment type to be read", 2, null, null);
        imports.lock();
        JCoListMetaData exports = null;
        exports = JCo.createListMetaData("EXPORT", 2);
        // SEGLEN is TYPE_NUM with lengths 4 and 8: a four-digit numeric text, not a binary integer
        // like the TYPE_INT imports of RFC_READ_TABLE.
        exports.add("SEGLEN", JCoMetaData.TYPE_NUM, 4, 8, 0, null, "Length of segment definition for given version", 5, null, null);
        exports.add("SEGNAM", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "Name of segm.definition for specified version", 5, null, null);
        exports.lock();
        // The three exceptions are filled in name order, each pairing an ABAP exception name with
        // its message text.
        AbapException[] ex = new AbapException[3];
        ex[0] = new AbapException("RELEASE_NOT_FOUND", "No segment definition for this SAP Release");
        ex[1] = new AbapException("SEGNAM_EMPTY", "Segment name for this segment type is empty");
        ex[2] = new AbapException("SEGTYP_NOT_FOUND", "Segment type does not exist");

        addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_SEGTYP_GET", imports, exports, null, null, ex));
    }

    /**
     * Builds two templates that differ only in the record named by IDOC_DATA, and the three
     * records they name. The imports and exports lists stay null for both templates.
     */
    final protected void add_INBOUND_IDOC_PROCESS() {
        JCoListMetaData imports = null;
        JCoListMetaData exports = null;
        JCoListMetaData tables;

        // Both templates are cached before EDI_DC, EDI_DD and EDI_DD_WITH_BINARY_DATA are built
        // below. They refer to those records by name only.
        tables = JCo.createListMetaData("TABLES", 2);
        // IDOC_CONTROL's lengths 464 and 928 equal the EDI_DC record length. IDOC_DATA's 1055 and
        // 2110 equal the EDI_DD record length.
        tables.add("IDOC_CONTROL", JCoMetaData.TYPE_STRUCTURE, 464, 928, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
        tables.add("IDOC_DATA", JCoMetaData.TYPE_STRUCTURE, 1055, 2110, 0, null, "Data records of the IDoc passed", 0, "EDI_DD", null);
        tables.lock();
        addFunctionTemplateToCache(JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS", imports, exports, null, tables, null));

        // A new list is created because the first one is already locked and has been passed to the
        // first template.
        tables = JCo.createListMetaData("TABLES", 2);
        tables.add("IDOC_CONTROL", JCoMetaData.TYPE_STRUCTURE, 464, 928, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
        // Only the record name, EDI_DD_WITH_BINARY_DATA, and the description differ from the first
        // IDOC_DATA entry. The lengths stay 1055 and 2110 because both records have one size.
        tables.add("IDOC_DATA", JCoMetaData.TYPE_STRUCTURE, 1055, 2110, 0, null, "Data records for IDocs passed", 0, "EDI_DD_WITH_BINARY_DATA", null);
        tables.lock();
        addFunctionTemplateToCache(JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA", imports, exports, null, tables, null));

        JCoRecordMetaData rmd;
        // EDI_DC's 37 fields are contiguous, each starting where the previous one ends. For
        // example, STD follows the 70-character RCVLAD at 87+70=157, and at 174+140=314 in the
        // second pair.
        rmd = JCo.createRecordMetaData("EDI_DC", 37);
        rmd.add("TABNAM", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        rmd.add("MANDT", JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
        rmd.add("DOCNUM", JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
        rmd.add("DOCREL", JCoMetaData.TYPE_CHAR, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null);
        rmd.add("STATUS", JCoMetaData.TYPE_CHAR, 2, 33, 4, 66, 0, "Status of IDoc", null, null);
        rmd.add("DOCTYP", JCoMetaData.TYPE_CHAR, 8, 35, 16, 70, 0, "IDoc type", null, null);
        rmd.add("DIRECT", JCoMetaData.TYPE_CHAR, 1, 43, 2, 86, 0, "Direction for IDoc transmission", null, null);
        rmd.add("RCVPOR", JCoMetaData.TYPE_CHAR, 10, 44, 20, 88, 0, "Receiver port (SAP System, EDI subsystem)", null, null);
        rmd.add("RCVPRT", JCoMetaData.TYPE_CHAR, 2, 54, 4, 108, 0, "Partner Type of Receiver", null, null);
        rmd.add("RCVPRN", JCoMetaData.TYPE_CHAR, 10, 56, 20, 112, 0, "Partner Number of Receiver", null, null);
        rmd.add("RCVSAD", JCoMetaData.TYPE_CHAR, 21, 66, 42, 132, 0, "IDoc: SADR fields in total", null, null);
        rmd.add("RCVLAD", JCoMetaData.TYPE_CHAR, 70, 87, 140, 174, 0, "Logical address of recipient", null, null);
        rmd.add("STD", JCoMetaData.TYPE_CHAR, 1, 157, 2, 314, 0, "EDI Standard", null, null);
        rmd.add("STDVRS", JCoMetaData.TYPE_CHAR, 6, 158, 12, 316, 0, "Version of EDI standard", null, null);
        rmd.add("STDMES", JCoMetaData.TYPE_CHAR, 6, 164, 12, 328, 0, "EDI message type", null, null);
        rmd.add("MESCOD", JCoMetaData.TYPE_CHAR, 3, 170, 6, 340, 0, "Logical message code", null, null);
        rmd.add("MESFCT", JCoMetaData.TYPE_CHAR, 3, 173, 6, 346, 0, "Logical message function", null, null);
        rmd.add("OUTMOD", JCoMetaData.TYPE_CHAR, 1, 176, 2, 352, 0, "Output Mode", null, null);
        rmd.add("TEST", JCoMetaData.TYPE_CHAR, 1, 177, 2, 354, 0, "Test flag", null, null);
        rmd.add("SNDPOR", JCoMetaData.TYPE_CHAR, 10, 178, 20, 356, 0, "Sender port (SAP System, EDI subsystem)", null, null);
        rmd.add("SNDPRT", JCoMetaData.TYPE_CHAR, 2, 188, 4, 376, 0, "Partner type of sender", null, null);
        rmd.add("SNDPRN", JCoMetaData.TYPE_CHAR, 10, 190, 20, 380, 0, "Partner Number of Sender", null, null);
        rmd.add("SNDSAD", JCoMetaData.TYPE_CHAR, 21, 200, 42, 400, 0, "IDoc: SADR fields in total", null, null);
        rmd.add("SNDLAD", JCoMetaData.TYPE_CHAR, 70, 221, 140, 442, 0, "Logical address of sender", null, null);
        // REFINT follows the 70-character SNDLAD: 221+70=291 and 442+140=582.
        rmd.add("REFINT", JCoMetaData.TYPE_CHAR, 14, 291, 28, 582, 0, "Reference to interchange file", null, null);
        rmd.add("REFGRP", JCoMetaData.TYPE_CHAR, 14, 305, 28, 610, 0, "Reference to message group", null, null);
        rmd.add("REFMES", JCoMetaData.TYPE_CHAR, 14, 319, 28, 638, 0, "Reference to message", null, null);
        rmd.add("ARCKEY", JCoMetaData.TYPE_CHAR, 70, 333, 140, 666, 0, "EDI archive key", null, null);
        // CREDAT and CRETIM use TYPE_DATE and TYPE_TIME; like character fields, they double their
        // length in the second pair (8 to 16, 6 to 12).
        rmd.add("CREDAT", JCoMetaData.TYPE_DATE, 8, 403, 16, 806, 0, "IDoc Created On", null, null);
        rmd.add("CRETIM", JCoMetaData.TYPE_TIME, 6, 411, 12, 822, 0, "IDoc creation time", null, null);
        rmd.add("MESTYP", JCoMetaData.TYPE_CHAR, 6, 417, 12, 834, 0, "Logical message type", null, null);
        rmd.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 423, 16, 846, 0, "Name of basic type", null, null);
        rmd.add("CIMTYP", JCoMetaData.TYPE_CHAR, 8, 431, 16, 862, 0, "Extension", null, null);
        rmd.add("RCVPFC", JCoMetaData.TYPE_CHAR, 2, 439, 4, 878, 0, "Partner Function of Recipient", null, null);
        rmd.add("SNDPFC", JCoMetaData.TYPE_CHAR, 2, 441, 4, 882, 0, "Partner Function of Sender", null, null);
        // SERIAL runs from 443 to 463. EXPRSS then closes the record at 463+1=464 and 926+2=928.
        rmd.add("SERIAL", JCoMetaData.TYPE_CHAR, 20, 443, 40, 886, 0, "EDI/ALE: Serialization field", null, null);
        rmd.add("EXPRSS", JCoMetaData.TYPE_CHAR, 1, 463, 2, 926, 0, "Overriding in inbound processing", null, null);
        rmd.setRecordLength(464, 928);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // EDI_DD is a 55-character header of eight fields followed by the 1000-character SDATA, so
        // its length is 55+1000=1055, and 110+2000=2110 in the second pair.
        rmd = JCo.createRecordMetaData("EDI_DD", 9);
        rmd.add("TABNAM", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        rmd.add("MANDT", JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
        rmd.add("DOCNUM", JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
        rmd.add("SEGNUM", JCoMetaData.TYPE_CHAR, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
        rmd.add("SEGNAM", JCoMetaData.TYPE_CHAR, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
        rmd.add("PSGNUM", JCoMetaData.TYPE_CHAR, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
        // HLEVEL is a 2-character TYPE_CHAR field here, while the syntax records EDISYN, CIMSYN
        // and IDOCSYN declare their HLEVEL as TYPE_NUM.
        rmd.add("HLEVEL", JCoMetaData.TYPE_CHAR, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
        rmd.add("DTINT2", JCoMetaData.TYPE_CHAR, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
        rmd.add("SDATA", JCoMetaData.TYPE_CHAR, 1000, 55, 2000, 110, 0, "Application data", null, null);
        rmd.setRecordLength(1055, 2110);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // Apart from SDATA, this record repeats EDI_DD field by field. A change to a header field
        // has to be made in both records to keep them aligned.
        rmd = JCo.createRecordMetaData("EDI_DD_WITH_BINARY_DATA", 9);
        rmd.add("TABNAM", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        rmd.add("MANDT", JCoMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, null);
        rmd.add("DOCNUM", JCoMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, null);
        rmd.add("SEGNUM", JCoMetaData.TYPE_CHAR, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
        rmd.add("SEGNAM", JCoMetaData.TYPE_CHAR, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
        rmd.add("PSGNUM", JCoMetaData.TYPE_CHAR, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
        rmd.add("HLEVEL", JCoMetaData.TYPE_CHAR, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
        rmd.add("DTINT2", JCoMetaData.TYPE_CHAR, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
        // The only difference from EDI_DD is SDATA's type, TYPE_BYTE instead of TYPE_CHAR. Its
        // second-pair length stays at 2000, so the two records keep the same size and offsets.
        rmd.add("SDATA", JCoMetaData.TYPE_BYTE, 1000, 55, 2000, 110, 0, "Application data", null, null);
        rmd.setRecordLength(1055, 2110);
        rmd.lock();
        addRecordMetaDataToCache(rmd);
    }

    /**
     * Describes RFC_READ_TABLE with five imports, no exports, three tables typed by TAB512,
     * RFC_DB_FLD and RFC_DB_OPT, and six exceptions. The records are built after the exception
     * array and before the template.
     */
    final protected void add_RFC_READ_TABLE() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 5);
        // DELIMITER and NO_DATA default to the text SPACE, where the other methods here use ' '.
        // Both carry flag 3.
        imports.add("DELIMITER", JCoMetaData.TYPE_CHAR, 1, 2, 0, "SPACE", "Sign for indicating field limits in DATA", 3, null, null);
        imports.add("NO_DATA", JCoMetaData.TYPE_CHAR, 1, 2, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 3, null, null);
        // QUERY_TABLE is the only import here without a default and the only one with flag 2.
        imports.add("QUERY_TABLE", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, "Table read", 2, null, null);
        // ROWCOUNT and ROWSKIPS are TYPE_INT with 4 bytes in both lengths, and their default is the
        // text "0". They have no description, so null is passed.
        imports.add("ROWCOUNT", JCoMetaData.TYPE_INT, 4, 4, 0, "0", null, 3, null, null);
        imports.add("ROWSKIPS", JCoMetaData.TYPE_INT, 4, 4, 0, "0", null, 3, null, null);
        imports.lock();
        JCoListMetaData exports = null;
        JCoListMetaData tables = null;
        tables = JCo.createListMetaData("TABLES", 3);
        // All three tables are TYPE_STRUCTURE entries with flag 0. Each entry's lengths match its
        // record: 512/1024, 83/166 and 72/144.
        tables.add("DATA", JCoMetaData.TYPE_STRUCTURE, 512, 1024, 0, null, "Data read (out)", 0, "TAB512", null);
        tables.add("FIELDS", JCoMetaData.TYPE_STRUCTURE, 83, 166, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null);
        tables.add("OPTIONS", JCoMetaData.TYPE_STRUCTURE, 72, 144, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null);
        tables.lock();
        // Six exceptions, filled in name order from index 0 to 5, so no slot stays null.
        AbapException[] ex = new AbapException[6];
        ex[0] = new AbapException("DATA_BUFFER_EXCEEDED", "Selected fields do not fit into structure DATA");
        ex[1] = new AbapException("FIELD_NOT_VALID", "Field to be read not in table");
        ex[2] = new AbapException("NOT_AUTHORIZED", "User not authorized to access QUERY_TABLE");
        ex[3] = new AbapException("OPTION_NOT_VALID", "Selection entries (e.g. syntax) incorrect");
        ex[4] = new AbapException("TABLE_NOT_AVAILABLE", "QUERY_TABLE not active in Dictionary");
        ex[5] = new AbapException("TABLE_WITHOUT_DATA", "QUERY_TABLE is name of structure");

        JCoRecordMetaData rmd;
        // TAB512 is a single 512-character field, WA, spanning the whole record, so the field and
        // record lengths are equal.
        rmd = JCo.createRecordMetaData("TAB512", 1);
        rmd.add("WA", JCoMetaData.TYPE_CHAR, 512, 0, 1024, 0, 0, "Character field length 512", null, null);
        rmd.setRecordLength(512, 1024);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // RFC_DB_FLD's fields are contiguous. OFFSET and LENGTH are 6-digit TYPE_NUM fields at 10
        // and 16, TYPE is at 22, and the 60-character FIELDTEXT runs from 23 to 83 (46 to 166 in
        // the second pair).
        rmd = JCo.createRecordMetaData("RFC_DB_FLD", 5);
        rmd.add("FIELDNAME", JCoMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Field Name", null, null);
        rmd.add("OFFSET", JCoMetaData.TYPE_NUM, 6, 10, 12, 20, 0, "Offset of a field", null, null);
        rmd.add("LENGTH", JCoMetaData.TYPE_NUM, 6, 16, 12, 32, 0, "Length (No. of Characters)", null, null);
        rmd.add("TYPE", JCoMetaData.TYPE_CHAR, 1, 22, 2, 44, 0, "ABAP data type (C,D,N,...)", null, null);
        rmd.add("FIELDTEXT", JCoMetaData.TYPE_CHAR, 60, 23, 120, 46, 0, "Short Description of Repository Objects", null, null);
        rmd.setRecordLength(83, 166);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // Like TAB512, RFC_DB_OPT is one character field covering the whole record, here 72 and
        // 144.
        rmd = JCo.createRecordMetaData("RFC_DB_OPT", 1);
        rmd.add("TEXT", JCoMetaData.TYPE_CHAR, 72, 0, 144, 0, 0, "Text line of a message", null, null);
        rmd.setRecordLength(72, 144);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // exports is null, so this template declares import and tables lists plus the exception
        // array only.
        addFunctionTemplateToCache(JCo.createFunctionTemplate("RFC_READ_TABLE", imports, exports, null, tables, ex));
    }

    /**
     * Describes EDI_AGREE_OUT_MESSTYPE_READ with one structure import typed by EDK13, one
     * structure export typed by EDD13 and two exceptions. The tables list stays null.
     */
    final protected void add_EDI_AGREE_OUT_MESSTYPE_READ() {
        JCoListMetaData imports = null;
        imports = JCo.createListMetaData("IMPORT", 1);
        // The lengths 30 and 60 match the EDK13 record length below. The import has no default and
        // carries flag 2.
        imports.add("REC_EDK13", JCoMetaData.TYPE_STRUCTURE, 30, 60, 0, null, "Key Fields for Reading from EDP13", 2, "EDK13", null);
        imports.lock();
        JCoListMetaData exports = null;
        exports = JCo.createListMetaData("EXPORT", 1);
        // The lengths 158 and 316 match the EDD13 record length below.
        exports.add("REC_EDD13", JCoMetaData.TYPE_STRUCTURE, 158, 316, 0, null, "Data Section from Entry in EDP13", 5, "EDD13", null);
        exports.lock();
        JCoListMetaData tables = null;
        AbapException[] ex = new AbapException[2];
        ex[0] = new AbapException("DB_ERROR", "Database Error While Reading");
        ex[1] = new AbapException("ENTRY_NOT_EXIST", "Entry Does not Exist in Table");

        JCoRecordMetaData rmd;
        // EDK13's eight character fields are contiguous. RCVPRN follows the 3-character MANDT at
        // 0+3=3 and 0+6=6.
        rmd = JCo.createRecordMetaData("EDK13", 8);
        rmd.add("MANDT", JCoMetaData.TYPE_CHAR, 3, 0, 6, 0, 0, "Client", null, null);
        rmd.add("RCVPRN", JCoMetaData.TYPE_CHAR, 10, 3, 20, 6, 0, "Partner number of receiver", null, null);
        rmd.add("RCVPRT", JCoMetaData.TYPE_CHAR, 2, 13, 4, 26, 0, "Partner type of receiver", null, null);
        rmd.add("RCVPFC", JCoMetaData.TYPE_CHAR, 2, 15, 4, 30, 0, "Partner function of recipient", null, null);
        rmd.add("MESTYP", JCoMetaData.TYPE_CHAR, 6, 17, 12, 34, 0, "Logical message type", null, null);
        rmd.add("MESCOD", JCoMetaData.TYPE_CHAR, 3, 23, 6, 46, 0, "Logical message code", null, null);
        rmd.add("MESFCT", JCoMetaData.TYPE_CHAR, 3, 26, 6, 52, 0, "Logical message function", null, null);
        rmd.add("TEST", JCoMetaData.TYPE_CHAR, 1, 29, 2, 58, 0, "Flag for test mode", null, null);
        // TEST ends the record: 29+1=30 and 58+2=60.
        rmd.setRecordLength(30, 60);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // EDD13 holds only TYPE_CHAR and TYPE_NUM fields, so each second offset is twice the
        // first. USRLNG follows the 70-character USRKEY at 20+70=90 and 40+140=180.
        rmd = JCo.createRecordMetaData("EDD13", 18);
        rmd.add("METHOD", JCoMetaData.TYPE_CHAR, 1, 0, 2, 0, 0, "EDI PP: Choice: EDI or ALE", null, null);
        rmd.add("DOCTYP", JCoMetaData.TYPE_CHAR, 8, 1, 16, 2, 0, "IDoc type", null, null);
        rmd.add("SYNCHK", JCoMetaData.TYPE_CHAR, 1, 9, 2, 18, 0, "Flag: Syntax check", null, null);
        rmd.add("USRTYP", JCoMetaData.TYPE_CHAR, 10, 10, 20, 20, 0, "Notification type", null, null);
        rmd.add("USRKEY", JCoMetaData.TYPE_CHAR, 70, 20, 140, 40, 0, "Party to be notified", null, null);
        rmd.add("USRLNG", JCoMetaData.TYPE_CHAR, 1, 90, 2, 180, 0, "Language of notification", null, null);
        rmd.add("ALEADR", JCoMetaData.TYPE_CHAR, 10, 91, 20, 182, 0, "EDI PP: Address for ALE", null, null);
        rmd.add("ALESCA", JCoMetaData.TYPE_CHAR, 3, 101, 6, 202, 0, "EDI PP: Communication method of receiver for ALE", null, null);
        rmd.add("OUTMOD", JCoMetaData.TYPE_CHAR, 1, 104, 2, 208, 0, "Output mode", null, null);
        rmd.add("RCVPOR", JCoMetaData.TYPE_CHAR, 10, 105, 20, 210, 0, "Receiver port", null, null);
        rmd.add("IDOCTYP", JCoMetaData.TYPE_CHAR, 8, 115, 16, 230, 0, "Basic IDoc type", null, null);
        rmd.add("CIMTYP", JCoMetaData.TYPE_CHAR, 8, 123, 16, 246, 0, "Extension type (customer extension of a basic IDoc type)", null, null);
        rmd.add("STD", JCoMetaData.TYPE_CHAR, 1, 131, 2, 262, 0, "EDI standard", null, null);
        rmd.add("STDVRS", JCoMetaData.TYPE_CHAR, 6, 132, 12, 264, 0, "Version of EDI standard", null, null);
        rmd.add("STDMES", JCoMetaData.TYPE_CHAR, 6, 138, 12, 276, 0, "EDI message type", null, null);
        // PCKSIZ and IDOCVRS are TYPE_NUM and double in the second pair (4 to 8, 6 to 12), like the
        // TYPE_CHAR fields.
        rmd.add("PCKSIZ", JCoMetaData.TYPE_NUM, 4, 144, 8, 288, 0, "Size of IDoc packets to be sent (unit: IDoc)", null, null);
        rmd.add("IDOCVRS", JCoMetaData.TYPE_NUM, 6, 148, 12, 296, 0, "Version of segment definition of segment type", null, null);
        rmd.add("SEGREL", JCoMetaData.TYPE_CHAR, 4, 154, 8, 308, 0, "CA-EDI: Release of segment definitions in IDoc type", null, null);
        // SEGREL ends at 154+4=158 and 308+8=316, the lengths given to REC_EDD13 above.
        rmd.setRecordLength(158, 316);
        rmd.lock();
        addRecordMetaDataToCache(rmd);

        // Both records are cached before this template, and the still-null tables variable is
        // passed in the tables position.
        addFunctionTemplateToCache(JCo.createFunctionTemplate("EDI_AGREE_OUT_MESSTYPE_READ", imports, exports, null, tables, ex));
    }
}
