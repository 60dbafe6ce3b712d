/*
 * Checks that control record fields and segment fields of a ZSTORD01 document accept typed values
 * and give them back, converting dates, numbers and zero-padded client numbers. It also checks
 * that values which are too long or badly formed are refused while the old value stays. Record
 * metadata is built by hand as well, to check where a field without an offset is placed.
 */
package com.sap.conn.idoc.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestinationManager;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Control record and segment fields of a document created through the factory, with metadata from
 * the stand-in business system (basic type ZSTORD01).
 */
class RecordTest {

    private static IDocRepository repository;

    @BeforeAll
    static void repository() throws Exception {
        try (Writer w = new FileWriter(new File("RECORD_TEST.jcoDestination"))) {
            w.write(DESTINATION);
        }
        repository = JCoIDoc.getIDocRepository(JCoDestinationManager.getDestination("RECORD_TEST"));
    }

    private static final String DESTINATION = "jco.client.ashost=standin-host\njco.client.sysnr=00\n"
        + "jco.client.client=800\njco.standin.sysid=STD\n";

    @Test
    void controlRecordAndSegmentAreFilledAndReadBack() throws Exception {
        IDocDocument doc = JCoIDoc.getIDocFactory().createIDocDocument(repository, "ZSTORD01");
        // GregorianCalendar months start at 0, so 1 is February. The 29th exists because 2024 is a
        // leap year.
        Date leapDay = new GregorianCalendar(2024, 1, 29).getTime();

        doc.setMessageType("ZSTORD");
        // The client field has three characters, so "5" reads back as "005" with leading zeros.
        doc.setClient("5");
        doc.setCreationDate(leapDay);
        assertEquals("ZSTORD", doc.getMessageType());
        assertEquals("005", doc.getClient());
        assertEquals("ZSTORD01", doc.getIDocType());
        assertEquals("20240229", doc.getCreationDateAsString());
        assertEquals(leapDay, doc.getCreationDate());
        // A sender partner number that was never set reads back as an empty string.
        assertEquals("", doc.getSenderPartnerNumber());
        // MESTYP holds 30 characters; a longer value is refused and the old one stays.
        assertThrows(IDocSyntaxException.class, () -> doc.setMessageType("M234567890123456789012345678901"));
        assertEquals("ZSTORD", doc.getMessageType());

        IDocSegment header = doc.getRootSegment().addChild("Z1STHDR");
        header.setValue("ORDNO", "4711");
        header.setValue("ORDDAT", leapDay);
        assertEquals("4711", header.getString("ORDNO"));
        assertEquals("20240229", header.getString("ORDDAT"));
        assertEquals(leapDay, header.getDate("ORDDAT"));
        // ORDNO holds ten characters, so an eleven-character value is refused and 4711 stays.
        assertThrows(IDocSyntaxException.class, () -> header.setValue("ORDNO", "12345678901"));
        assertEquals("4711", header.getString("ORDNO"));

        IDocSegment item = doc.getRootSegment().addChild("Z1STITM");
        item.setValue("POSNR", 10);
        item.setValue("NETPR", new BigDecimal("-12.50"));
        assertEquals(10, item.getInt("POSNR"));
        assertEquals(new BigDecimal("-12.50"), item.getBigDecimal("NETPR"));
        // The scale is kept on the way back: BigDecimal.equals treats -12.50 and -12.5 as
        // different, so both reads return two decimals.
        assertEquals(new BigDecimal("-12.50"), item.getValue("NETPR"));
    }

    @Test
    void fieldChecksFailOnBadValues() throws Exception {
        IDocDocument doc = JCoIDoc.getIDocFactory().createIDocDocument(repository, "ZSTORD01");
        IDocSegment header = doc.getRootSegment().addChild("Z1STHDR");

        // Datatype checking on set is on by default: a date that does not exist is refused.
        assertThrows(IDocConversionException.class, () -> header.setValue("ORDDAT", "20241341"));

        // ORDTYP has fixed values; a value outside them fails the field check.
        header.setValue("ORDDAT", "20240229");
        // RUSH is one of ORDTYP's fixed values and XXXX is not, so only the second call to
        // checkFieldValues fails.
        header.setValue("ORDTYP", "RUSH");
        header.checkFieldValues();
        header.setValue("ORDTYP", "XXXX");
        assertThrows(IDocSyntaxException.class, header::checkFieldValues);

        // Without datatype checking a bad number is stored, but cannot be read as a number.
        IDocSegment item = doc.getRootSegment().addChild("Z1STITM");
        // While datatype checking is still on, ",75" is refused as a number when it is set.
        assertThrows(IDocConversionException.class, () -> item.setValue("NETPR", ",75"));
        item.disableFieldDatatypeChecking();
        // With checking off, "12x" is stored as text, and the conversion error moves to the
        // numeric read.
        item.setValue("NETPR", "12x");
        assertThrows(IDocConversionException.class, () -> item.getBigDecimal("NETPR"));

        // an exception that only wraps a cause still has a message
        assertEquals("(1) IDOC_ERROR_SYNTAX: null", new IDocException(IDocException.IDOC_ERROR_SYNTAX, null, new IOException()).getMessage());
    }

    @Test
    void fieldWithoutOffsetFollowsThePrecedingField() {
        DefaultIDocRecordMetaData record = new DefaultIDocRecordMetaData("Z2STTST000", 2);
        record.add("F1", 0, 10, 0, 20, 0, 0, "first", null, new DefaultIDocFieldMetaData("F1", 10, 10, "CHAR", "-", "-", "first", null, false));
        // F2 passes -1 where F1 passes its offsets. The expected offsets are F1's offset plus its
        // length: 0 + 10 = 10 bytes, and 0 + 20 = 20 in the Unicode layout.
        record.add("F2", 0, 5, -1, 10, -1, 0, "second", null, new DefaultIDocFieldMetaData("F2", 5, 5, "CHAR", "-", "-", "second", null, false));
        assertEquals(10, record.getByteOffset(1));
        assertEquals(20, record.getUnicodeByteOffset(1));
    }
}
