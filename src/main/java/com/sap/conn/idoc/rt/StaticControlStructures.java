/*
 * Builds the field layouts of two control record structures, EDI_DC with 37 fields and EDI_DC40
 * with 36, once while the class is initialized, and hands them out by structure name. The static
 * block creates each DefaultIDocRecordMetaData and appends its fields one by one with add, each
 * paired with a DefaultIDocFieldMetaData descriptor. It then sets the total record length and
 * calls lock. getControlStructureMetaData matches a trimmed name against the two structure names
 * and returns the shared static instance, so every caller receives the same object. Any other name
 * raises IDocRuntimeException.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.rt.util.Utils;

/**
 * Holds only static state. Java finishes the static initializer before any static method of the
 * class runs, so both layouts are complete before a lookup can happen.
 */
public class StaticControlStructures {

    /**
     * Layout of the EDI_DC structure, 464 characters long (928 in the doubled measure passed to
     * setRecordLength). It is assigned in the static block and returned as the same instance on
     * every lookup of "EDI_DC".
     */
    private static DefaultIDocRecordMetaData EDI_DC = null;

    /**
     * Layout of the EDI_DC40 structure, 524 characters long (1048 doubled). It is assigned in the
     * static block and returned as the same instance on every lookup of "EDI_DC40".
     */
    private static DefaultIDocRecordMetaData EDI_DC40 = null;

    static {
        // Reused for every field. Each descriptor is built and then passed straight to the next
        // add call, so the two lines of a pair must stay together and in this order.
        DefaultIDocFieldMetaData fieldMeta = null;

        // The second argument, 37, matches the count of add calls that follow for this structure.
        EDI_DC = new DefaultIDocRecordMetaData("EDI_DC", 37);

        // Each descriptor gives the field name, its length twice (both 10 here), a data type, two
        // further type names, a description, a nullable string and false. Its lengths agree with
        // the length passed to the matching add call.
        fieldMeta = new DefaultIDocFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI_TABNA3", "CHAR10", "Name of external structure", null, false);
        // The numeric add arguments follow one scheme in both structures: type, length, offset,
        // then that length and offset doubled, then 0. TABNAM opens the record at offset 0 with
        // length 10, so its doubled values are 20 and 0.
        EDI_DC.add("TABNAM", IDocRecordMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of external structure", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MANDT", 3, 3, "CHAR", "EDI_MANDT3", "CHAR3", "Client", null, false);
        // Each offset is the previous offset plus the previous length. MANDT starts at 0 + 10 =
        // 10, and its doubled values are 3 × 2 = 6 and 10 × 2 = 20.
        EDI_DC.add("MANDT", IDocRecordMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI_DOCNC3", "CHAR16", "IDoc number", null, false);
        // DOCNUM follows at 10 + 3 = 13 (doubled 26) and spans 16 characters, so the next field
        // starts at 29.
        EDI_DC.add("DOCNUM", IDocRecordMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI_DOCRL3", "CHAR4", "SAP Release for IDoc", null, false);
        EDI_DC.add("DOCREL", IDocRecordMetaData.TYPE_CHAR, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STATUS", 2, 2, "CHAR", "EDI_STATU3", "CHAR2", "Status of IDoc", null, false);
        EDI_DC.add("STATUS", IDocRecordMetaData.TYPE_CHAR, 2, 33, 4, 66, 0, "Status of IDoc", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DOCTYP", 8, 8, "CHAR", "EDI_DOCTP3", "CHAR8", "IDoc type", null, false);
        // DOCTYP appears only in EDI_DC. The two layouts share names and offsets for their first
        // five fields, through STATUS at 33, and diverge here.
        EDI_DC.add("DOCTYP", IDocRecordMetaData.TYPE_CHAR, 8, 35, 16, 70, 0, "IDoc type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI_DIREC3", "CHAR1", "Direction for IDoc transmission", null,
                false);
        EDI_DC.add("DIRECT", IDocRecordMetaData.TYPE_CHAR, 1, 43, 2, 86, 0, "Direction for IDoc transmission", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI_RCVPO3", "CHAR10", "Receiver port (SAP System, EDI subsystem)",
                null, false);
        EDI_DC.add("RCVPOR", IDocRecordMetaData.TYPE_CHAR, 10, 44, 20, 88, 0, "Receiver port (SAP System, EDI subsystem)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI_RCVPT3", "CHAR2", "Partner type of recipient", null, false);
        EDI_DC.add("RCVPRT", IDocRecordMetaData.TYPE_CHAR, 2, 54, 4, 108, 0, "Partner Type of Receiver", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI_RCVPN3", "CHAR10", "Partner number of recipient", null, false);
        EDI_DC.add("RCVPRN", IDocRecordMetaData.TYPE_CHAR, 10, 56, 20, 112, 0, "Partner Number of Receiver", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI_SADR3", "CHAR21", "IDoc: SADR fields in total", null, false);
        // RCVSAD and SNDSAD use the same 21-character descriptor values. RCVSAD starts at 56 + 10
        // = 66, after the 10-character RCVPRN.
        EDI_DC.add("RCVSAD", IDocRecordMetaData.TYPE_CHAR, 21, 66, 42, 132, 0, "IDoc: SADR fields in total", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI_RCVLA3", "CHAR70", "Logical address of recipient", null, false);
        EDI_DC.add("RCVLAD", IDocRecordMetaData.TYPE_CHAR, 70, 87, 140, 174, 0, "Logical address of recipient", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STD", 1, 1, "CHAR", "EDI_STAND3", "CHAR1", "EDI standard", null, false);
        // STD starts right after the 70-character RCVLAD: 87 + 70 = 157, doubled to 314.
        EDI_DC.add("STD", IDocRecordMetaData.TYPE_CHAR, 1, 157, 2, 314, 0, "EDI Standard", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI_STDVR3", "CHAR6", "Version of EDI standard", null, false);
        EDI_DC.add("STDVRS", IDocRecordMetaData.TYPE_CHAR, 6, 158, 12, 316, 0, "Version of EDI standard", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STDMES", 6, 6, "CHAR", "EDI_STDME3", "CHAR6", "EDI message type", null, false);
        EDI_DC.add("STDMES", IDocRecordMetaData.TYPE_CHAR, 6, 164, 12, 328, 0, "EDI message type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI_MESCO3", "CHAR3", "Logical message code", null, false);
        EDI_DC.add("MESCOD", IDocRecordMetaData.TYPE_CHAR, 3, 170, 6, 340, 0, "Logical message code", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI_MESFC3", "CHAR3", "Logical message function", null, false);
        EDI_DC.add("MESFCT", IDocRecordMetaData.TYPE_CHAR, 3, 173, 6, 346, 0, "Logical message function", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI_OUTMO3", "CHAR1", "Output mode", null, false);
        EDI_DC.add("OUTMOD", IDocRecordMetaData.TYPE_CHAR, 1, 176, 2, 352, 0, "Output Mode", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("TEST", 1, 1, "CHAR", "EDI_TEST3", "CHAR1", "Test flag", null, false);
        EDI_DC.add("TEST", IDocRecordMetaData.TYPE_CHAR, 1, 177, 2, 354, 0, "Test flag", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI_SNDPO3", "CHAR10", "Sender port (SAP System, EDI subsystem)",
                null, false);
        // OUTMOD and TEST are one character each, taking offsets 176 and 177, so SNDPOR begins at
        // 178.
        EDI_DC.add("SNDPOR", IDocRecordMetaData.TYPE_CHAR, 10, 178, 20, 356, 0, "Sender port (SAP System, EDI subsystem)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI_SNDPT3", "CHAR2", "Partner type of sender", null, false);
        EDI_DC.add("SNDPRT", IDocRecordMetaData.TYPE_CHAR, 2, 188, 4, 376, 0, "Partner type of sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI_SNDPN3", "CHAR10", "Partner number of sender", null, false);
        EDI_DC.add("SNDPRN", IDocRecordMetaData.TYPE_CHAR, 10, 190, 20, 380, 0, "Partner Number of Sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI_SADR3", "CHAR21", "IDoc: SADR fields in total", null, false);
        EDI_DC.add("SNDSAD", IDocRecordMetaData.TYPE_CHAR, 21, 200, 42, 400, 0, "IDoc: SADR fields in total", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI_SNDLA3", "CHAR70", "Logical address of sender", null, false);
        EDI_DC.add("SNDLAD", IDocRecordMetaData.TYPE_CHAR, 70, 221, 140, 442, 0, "Logical address of sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFINT", 14, 14, "CHAR", "IDOCCRFIN3", "CHAR14", "Reference to interchange file", null, false);
        // REFINT, REFGRP and REFMES are 14 characters each and sit back to back at 291, 305 and
        // 319, after SNDLAD ends at 221 + 70 = 291.
        EDI_DC.add("REFINT", IDocRecordMetaData.TYPE_CHAR, 14, 291, 28, 582, 0, "Reference to interchange file", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFGRP", 14, 14, "CHAR", "IDOCCRFGR3", "CHAR14", "Reference to message group", null, false);
        EDI_DC.add("REFGRP", IDocRecordMetaData.TYPE_CHAR, 14, 305, 28, 610, 0, "Reference to message group", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFMES", 14, 14, "CHAR", "IDOCCRFME3", "CHAR14", "Reference to message", null, false);
        EDI_DC.add("REFMES", IDocRecordMetaData.TYPE_CHAR, 14, 319, 28, 638, 0, "Reference to message", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("ARCKEY", 70, 70, "CHAR", "IDOCCARKY3", "CHAR70", "EDI archive key", null, false);
        // ARCKEY starts at 333 and spans 70 characters, so CREDAT begins at 403.
        EDI_DC.add("ARCKEY", IDocRecordMetaData.TYPE_CHAR, 70, 333, 140, 666, 0, "EDI archive key", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CREDAT", 8, 8, "DATS", "EDI_CCRDT3", "DATS", "IDoc creation date", null, false);
        // CREDAT and CRETIM are the only entries with another type than TYPE_CHAR: TYPE_DATE and
        // TYPE_TIME. These match their DATS and TIMS field types.
        EDI_DC.add("CREDAT", IDocRecordMetaData.TYPE_DATE, 8, 403, 16, 806, 0, "IDoc Created On", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI_CCRTI3", "UZEIT", "IDoc creation time", null, false);
        // CRETIM is 6 characters at 411, right after the 8-character CREDAT at 403. Its doubled
        // values, 12 and 822, follow the same rule.
        EDI_DC.add("CRETIM", IDocRecordMetaData.TYPE_TIME, 6, 411, 12, 822, 0, "IDoc creation time", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESTYP", 6, 6, "CHAR", "EDI_MESTP3", "CHAR6", "Logical message type", null, false);
        // MESTYP, IDOCTYP and CIMTYP are 6, 8 and 8 characters in this layout, against 30 each in
        // EDI_DC40.
        EDI_DC.add("MESTYP", IDocRecordMetaData.TYPE_CHAR, 6, 417, 12, 834, 0, "Logical message type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("IDOCTYP", 8, 8, "CHAR", "EDI_IDCTP3", "CHAR8", "Name of basic type", null, false);
        EDI_DC.add("IDOCTYP", IDocRecordMetaData.TYPE_CHAR, 8, 423, 16, 846, 0, "Name of basic type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CIMTYP", 8, 8, "CHAR", "EDI_CIMTP3", "CHAR8", "Extension", null, false);
        EDI_DC.add("CIMTYP", IDocRecordMetaData.TYPE_CHAR, 8, 431, 16, 862, 0, "Extension", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI_RCVPF3", "CHAR2", "Partner function of recipient", null, false);
        EDI_DC.add("RCVPFC", IDocRecordMetaData.TYPE_CHAR, 2, 439, 4, 878, 0, "Partner Function of Recipient", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI_SNDPF3", "CHAR2", "Partner function of sender", null, false);
        EDI_DC.add("SNDPFC", IDocRecordMetaData.TYPE_CHAR, 2, 441, 4, 882, 0, "Partner Function of Sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI_SERIA3", "CHAR20", "EDI/ALE: Serialization field", null, false);
        // SERIAL at 443 is 20 characters, which leaves room for the one-character EXPRSS at 463.
        EDI_DC.add("SERIAL", IDocRecordMetaData.TYPE_CHAR, 20, 443, 40, 886, 0, "EDI/ALE: Serialization field", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI_EXPRS3", "CHAR1", "Overriding in inbound processing", null, false);
        // EXPRSS is the last field here, while in EDI_DC40 the same name sits near the start, at
        // offset 37.
        EDI_DC.add("EXPRSS", IDocRecordMetaData.TYPE_CHAR, 1, 463, 2, 926, 0, "Overriding in inbound processing", null, fieldMeta);
        // The record length is the end of the last field, 463 + 1 = 464. The value 928 is that
        // length doubled, in line with the doubled offsets above.
        EDI_DC.setRecordLength(464, 928);
        // Called only after every field and the length are set, because this single instance is
        // shared by all callers of getControlStructureMetaData.
        EDI_DC.lock();

        // 36 matches the count of add calls for EDI_DC40 below. That is one fewer than EDI_DC,
        // because every EDI_DC field except DOCTYP appears here.
        EDI_DC40 = new DefaultIDocRecordMetaData("EDI_DC40", 36);

        fieldMeta = new DefaultIDocFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI4TABNAM", "EDI_TABNAM", "Name of table structure", null, false);
        // The descriptors here carry their own type names. The first five fields keep the same
        // lengths and offsets as in EDI_DC.
        EDI_DC40.add("TABNAM", IDocRecordMetaData.TYPE_CHAR, 10, 0, 20, 0, 0, "Name of Table Structure", null, fieldMeta);
        // MANDT's descriptor gives type CLNT instead of CHAR and a non-null eighth argument.
        // STATUS, IDOCTYP, CIMTYP and MESTYP also fill that position, while every other descriptor
        // in both layouts passes null there. The add call still uses TYPE_CHAR.
        fieldMeta = new DefaultIDocFieldMetaData("MANDT", 3, 3, "CLNT", "EDI4MANDT", "MANDT", "Client", "T000", false);
        EDI_DC40.add("MANDT", IDocRecordMetaData.TYPE_CHAR, 3, 10, 6, 20, 0, "Client", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI4DOCNUC", "EDI_CHAR16", "IDoc number", null, false);
        EDI_DC40.add("DOCNUM", IDocRecordMetaData.TYPE_CHAR, 16, 13, 32, 26, 0, "IDoc number", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI4DOCREL", "SAPRL", "SAP Release for IDoc", null, false);
        EDI_DC40.add("DOCREL", IDocRecordMetaData.TYPE_CHAR, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STATUS", 2, 2, "CHAR", "EDI4STATUS", "EDI_STATUS", "Status of IDoc", "TEDS1", false);
        EDI_DC40.add("STATUS", IDocRecordMetaData.TYPE_CHAR, 2, 33, 4, 66, 0, "Status of IDoc", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI4DIRECT", "EDI_DIRECT", "Direction", null, false);
        // From here the order departs from EDI_DC: DIRECT takes offset 35, where EDI_DC places
        // DOCTYP.
        EDI_DC40.add("DIRECT", IDocRecordMetaData.TYPE_CHAR, 1, 35, 2, 70, 0, "Direction", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI4OUTMOD", "EDI_OUTMOD", "Output mode", null, false);
        EDI_DC40.add("OUTMOD", IDocRecordMetaData.TYPE_CHAR, 1, 36, 2, 72, 0, "Output mode", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI4EXPRSS", "EDI_EXPRSS", "Overriding in inbound processing", null,
                false);
        // EXPRSS, which comes last in EDI_DC, sits at 37 here and is followed by TEST at 38.
        EDI_DC40.add("EXPRSS", IDocRecordMetaData.TYPE_CHAR, 1, 37, 2, 74, 0, "Overriding in inbound processing", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("TEST", 1, 1, "CHAR", "EDI4TEST", "EDI_TEST", "Test flag", null, false);
        EDI_DC40.add("TEST", IDocRecordMetaData.TYPE_CHAR, 1, 38, 2, 76, 0, "Test flag", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("IDOCTYP", 30, 30, "CHAR", "EDI4IDOCTP", "EDI_IDOCTP", "Name of basic type", "EDBAS", false);
        // IDOCTYP, CIMTYP and MESTYP are 30 characters each here and are laid out back to back at
        // 39, 69 and 99. Their doubled length is 60.
        EDI_DC40.add("IDOCTYP", IDocRecordMetaData.TYPE_CHAR, 30, 39, 60, 78, 0, "Name of basic type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CIMTYP", 30, 30, "CHAR", "EDI4CIMTYP", "EDI_CIMTYP", "Extension (defined by customer)",
                "EDCIM", false);
        EDI_DC40.add("CIMTYP", IDocRecordMetaData.TYPE_CHAR, 30, 69, 60, 138, 0, "Extension (defined by customer)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESTYP", 30, 30, "CHAR", "EDI4MESTYP", "EDI_MESTYP", "Message type", "EDMSG", false);
        EDI_DC40.add("MESTYP", IDocRecordMetaData.TYPE_CHAR, 30, 99, 60, 198, 0, "Message type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI4MESCOD", "EDI_MESCOD", "Message code", null, false);
        // MESCOD starts at 99 + 30 = 129, after the 30-character MESTYP.
        EDI_DC40.add("MESCOD", IDocRecordMetaData.TYPE_CHAR, 3, 129, 6, 258, 0, "Message code", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI4MESFCT", "EDI_MESFCT", "Message function", null, false);
        EDI_DC40.add("MESFCT", IDocRecordMetaData.TYPE_CHAR, 3, 132, 6, 264, 0, "Message Function", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STD", 1, 1, "CHAR", "EDI4STD", "EDI_STD", "EDI standard, flag", null, false);
        EDI_DC40.add("STD", IDocRecordMetaData.TYPE_CHAR, 1, 135, 2, 270, 0, "EDI standard, flag", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI4STDVRS", "EDI_STDVRS", "EDI standard, version and release", null,
                false);
        EDI_DC40.add("STDVRS", IDocRecordMetaData.TYPE_CHAR, 6, 136, 12, 272, 0, "EDI standard, version and release", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("STDMES", 6, 6, "CHAR", "EDI4STDMES", "EDI_STDMES", "EDI message type", null, false);
        EDI_DC40.add("STDMES", IDocRecordMetaData.TYPE_CHAR, 6, 142, 12, 284, 0, "EDI message type", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI4SNDPOR", "EDI_PORT", "Sender port (SAP System, external subsystem)",
                null, false);
        // The sender fields SNDPOR, SNDPRT, SNDPFC, SNDPRN, SNDSAD and SNDLAD run from 148 to 263.
        // SNDPFC is placed inside this block rather than near the end as in EDI_DC.
        EDI_DC40.add("SNDPOR", IDocRecordMetaData.TYPE_CHAR, 10, 148, 20, 296, 0, "Sender port (SAP System, external subsystem)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI4SNDPRT", "EDI_PARTYP", "Partner type of sender", null, false);
        EDI_DC40.add("SNDPRT", IDocRecordMetaData.TYPE_CHAR, 2, 158, 4, 316, 0, "Partner type of sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI4SNDPFC", "EDI_PARVW", "Partner Function of Sender", null, false);
        EDI_DC40.add("SNDPFC", IDocRecordMetaData.TYPE_CHAR, 2, 160, 4, 320, 0, "Partner Function of Sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI4SNDPRN", "EDI_PARNUM", "Partner number of sender", null, false);
        EDI_DC40.add("SNDPRN", IDocRecordMetaData.TYPE_CHAR, 10, 162, 20, 324, 0, "Partner Number of Sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI4SNDSAD", "CHAR21", "Sender address (SADR)", null, false);
        EDI_DC40.add("SNDSAD", IDocRecordMetaData.TYPE_CHAR, 21, 172, 42, 344, 0, "Sender address (SADR)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI4SNDLAD", "EDI_LOGADR", "Logical address of sender", null, false);
        EDI_DC40.add("SNDLAD", IDocRecordMetaData.TYPE_CHAR, 70, 193, 140, 386, 0, "Logical address of sender", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI4RCVPOR", "EDI_PORT", "Receiver port", null, false);
        // RCVPOR starts where SNDLAD ends, 193 + 70 = 263, doubled to 526.
        EDI_DC40.add("RCVPOR", IDocRecordMetaData.TYPE_CHAR, 10, 263, 20, 526, 0, "Receiver port", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI4RCVPRT", "EDI_PARTYP", "Partner type of recipient", null, false);
        EDI_DC40.add("RCVPRT", IDocRecordMetaData.TYPE_CHAR, 2, 273, 4, 546, 0, "Partner Type of Receiver", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI4RCVPFC", "EDI_PARVW", "Partner function of recipient", null, false);
        EDI_DC40.add("RCVPFC", IDocRecordMetaData.TYPE_CHAR, 2, 275, 4, 550, 0, "Partner function of recipient", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI4RCVPRN", "EDI_PARNUM", "Partner number of recipient", null, false);
        EDI_DC40.add("RCVPRN", IDocRecordMetaData.TYPE_CHAR, 10, 277, 20, 554, 0, "Partner Number of Receiver", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI4RCVSAD", "CHAR21", "Recipient address (SADR)", null, false);
        EDI_DC40.add("RCVSAD", IDocRecordMetaData.TYPE_CHAR, 21, 287, 42, 574, 0, "Recipient address (SADR)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI4RCVLAD", "EDI_LOGADR", "Logical address of recipient", null, false);
        EDI_DC40.add("RCVLAD", IDocRecordMetaData.TYPE_CHAR, 70, 308, 140, 616, 0, "Logical address of recipient", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CREDAT", 8, 8, "DATS", "EDI4CREDAT", "DATUM", "Created on", null, false);
        // CREDAT begins after the 70-character RCVLAD, at 308 + 70 = 378, and keeps TYPE_DATE as
        // in EDI_DC.
        EDI_DC40.add("CREDAT", IDocRecordMetaData.TYPE_DATE, 8, 378, 16, 756, 0, "Created on", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI4CRETIM", "UZEIT", "Time created", null, false);
        // CRETIM keeps TYPE_TIME and sits at 386, directly after the 8-character CREDAT.
        EDI_DC40.add("CRETIM", IDocRecordMetaData.TYPE_TIME, 6, 386, 12, 772, 0, "Created at", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFINT", 14, 14, "CHAR", "EDI4REFINT", "EDI_REFNUM", "Transmission file (EDI Interchange)",
                null, false);
        EDI_DC40.add("REFINT", IDocRecordMetaData.TYPE_CHAR, 14, 392, 28, 784, 0, "Transmission file (EDI Interchange)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFGRP", 14, 14, "CHAR", "EDI4REFGRP", "EDI_REFNUM", "Message group (EDI Message Group)", null,
                false);
        EDI_DC40.add("REFGRP", IDocRecordMetaData.TYPE_CHAR, 14, 406, 28, 812, 0, "Message group (EDI Message Group)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("REFMES", 14, 14, "CHAR", "EDI4REFMES", "EDI_REFNUM", "Message (EDI Message)", null, false);
        EDI_DC40.add("REFMES", IDocRecordMetaData.TYPE_CHAR, 14, 420, 28, 840, 0, "Message (EDI Message)", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("ARCKEY", 70, 70, "CHAR", "EDI4ARCKEY", "EDI_ARCKEY", "Key for external message archive", null,
                false);
        // ARCKEY spans offsets 434 to 504, where SERIAL begins.
        EDI_DC40.add("ARCKEY", IDocRecordMetaData.TYPE_CHAR, 70, 434, 140, 868, 0, "Key for external message archive", null, fieldMeta);
        fieldMeta = new DefaultIDocFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI4SERIAL", "CHAR20", "Serialization", null, false);
        // SERIAL is the last field of this layout, 20 characters at offset 504.
        EDI_DC40.add("SERIAL", IDocRecordMetaData.TYPE_CHAR, 20, 504, 40, 1008, 0, "Serialization", null, fieldMeta);
        // 504 + 20 = 524 is the end of SERIAL, and 1048 is 524 doubled.
        EDI_DC40.setRecordLength(524, 1048);
        // Called last here too, after all 36 fields and the length are set.
        EDI_DC40.lock();
    }

    /**
     * Package-private lookup of the shared layout by structure name. The comparison against
     * "EDI_DC" and "EDI_DC40" is exact and case-sensitive after the trailing-space step, so
     * "edi_dc" fails. Both branches return the same static instance on every call rather than a
     * new object.
     */
    static DefaultIDocRecordMetaData getControlStructureMetaData(String controlStructName) {
        // The trimmed value is compared. Whether a blank-padded name such as "EDI_DC  " matches
        // therefore rests on Utils.trimTrailingSpaces.
        String name = Utils.trimTrailingSpaces(controlStructName);
        // "EDI_DC" is tested first. Because equals needs an exact match, "EDI_DC40" never falls
        // into this branch.
        if ("EDI_DC".equals(name)) {
            return EDI_DC;
        } else if ("EDI_DC40".equals(name)) {
            return EDI_DC40;
        } else {
            // Every other name ends here. The message quotes the argument as it was passed, before
            // trimming.
            throw new IDocRuntimeException("The provided IDoc control record structure name \"" + controlStructName + "\" is unknown.");
        }
    }

}
