/*
 * Builds, walks, syntax-checks and parses ZSTORD01 documents against a repository reached through
 * a JCo destination, which is written to a file once before all tests. One helper builds an order
 * whose segments are added out of their natural order. Another flattens any segment iterator into
 * a list of types, so iteration order can be compared as a string. The tests expect children in
 * the basic type's segment order and iterators that stay inside the subtree they start from. They
 * also expect a syntax check that enforces mandatory segments, maximum counts and field ranges,
 * and a parser that copes with slow readers, unknown fields and optional value checks.
 */
package com.sap.conn.idoc.rt;

import static com.sap.conn.idoc.IDocSegmentIterator.Type.*;
import static com.sap.conn.idoc.IDocXMLProcessor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.*;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestinationManager;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Navigating, checking and parsing documents of basic type ZSTORD01 from the stand-in business system. */
class DocumentTest {

    private static IDocRepository repository;
    private static final IDocFactory factory = JCoIDoc.getIDocFactory();

    @BeforeAll
    static void repository() throws Exception {
        // The file name is the destination name plus the .jcoDestination suffix, and the file is
        // written before getDestination looks DOCUMENT_TEST up.
        try (Writer w = new FileWriter(new File("DOCUMENT_TEST.jcoDestination"))) {
            w.write("jco.client.ashost=standin-host\njco.client.sysnr=00\njco.client.client=800\njco.standin.sysid=HHS\n");
        }
        repository = JCoIDoc.getIDocRepository(JCoDestinationManager.getDestination("DOCUMENT_TEST"));
    }

    /** Types in iteration order, items shown with their POSNR. */
    private static List<String> walk(IDocSegmentIterator it) throws Exception {
        List<String> types = new ArrayList<>();
        while (it.hasNext()) {
            IDocSegment s = it.next();
            // Items are recorded by their POSNR instead of their type so that two items can be
            // told apart, as in [Z1STHDR, 000010, 000020, Z1STSUM].
            types.add(s.getType().equals("Z1STITM") ? s.getString("POSNR") : s.getType());
        }
        return types;
    }

    /** Header, item 10 (two schedule lines, a text), item 20 (a text), sum; added out of order. */
    private static IDocDocument order() throws Exception {
        // Segments are added as sum, item, header, and the tests expect to iterate them as header,
        // items, sum. This shows that children are placed by their type's position rather than by
        // the order they were added.
        IDocDocument doc = factory.createIDocDocument(repository, "ZSTORD01");
        IDocSegment root = doc.getRootSegment();
        root.addChild("Z1STSUM");
        IDocSegment item = root.addChild("Z1STITM");
        item.setValue("POSNR", "000010");
        item.addChild("Z1STTXT");
        item.addChild("Z1STSCH");
        item.addChild("Z1STSCH");
        // The returned sibling is the second Z1STITM, and it gets POSNR 000020.
        item.addSibling().setValue("POSNR", "000020");
        // The last Z1STITM is now item 000020, so this text goes below it rather than below item
        // 000010.
        root.getLastChild("Z1STITM").addChild("Z1STTXT");
        root.addChild("Z1STHDR");
        return doc;
    }

    @Test
    void navigateAndIterate() throws Exception {
        IDocDocument doc = order();
        IDocSegment root = doc.getRootSegment();
        // This iterates direct children only, with the two items kept in the order they were
        // added.
        assertEquals("[Z1STHDR, 000010, 000020, Z1STSUM]", walk(root.getChildrenIterator()).toString());
        IDocSegment item = root.getFirstChild("Z1STITM", "POSNR", "000020");
        assertSame(root.getChildren("Z1STITM")[1], item);
        // The first child of item 000020 is its text, and its parent link leads back to the item.
        assertSame(item, item.getFirstChild().getParent());

        // document order: forward from the first header, backward from the sum
        assertEquals("[Z1STHDR, 000010, Z1STSCH, Z1STSCH, Z1STTXT, 000020, Z1STTXT, Z1STSUM]",
            walk(factory.createIDocSegmentIterator(root.getFirstChild(), ITERATE_OVER_ALL)).toString());
        // The sum's document-order predecessor is the deepest last segment before it, which is
        // item 000020's text rather than the item itself.
        IDocSegment sum = root.getLastChild();
        assertSame(item.getFirstChild(), sum.getPrevious());
        assertSame(item, sum.getPrevious("Z1STITM"));
        // Searching backward from item 000020's text for the previous Z1STTXT crosses into item
        // 000010 and lands on its last child.
        assertSame(root.getFirstChild("Z1STITM").getLastChild(), item.getFirstChild().getPrevious("Z1STTXT"));
        // Searching forward by type from the header passes item 000010's schedule lines, stops at
        // its text, then reaches item 000020's text.
        assertSame(item.getFirstChild(), root.getFirstChild().getNext("Z1STTXT").getNext("Z1STTXT"));
        assertNull(sum.getNext());
        // Only the first item's subtree is walked, with the schedule lines before the text.
        assertEquals("[Z1STSCH, Z1STSCH, Z1STTXT]", walk(root.getFirstChild("Z1STITM").getDescendantsIterator()).toString());

        IDocDocumentList list = factory.createIDocDocumentList(repository, "ZSTORD01");
        for (String m : new String[] { "A", "B", "C" }) list.addNew().setMessageType(m);
        StringBuilder seen = new StringBuilder();
        for (IDocDocumentIterator it = list.iterator(); it.hasNext();) {
            seen.append(it.next().getMessageType());
            // B is removed through the iterator once A and B have been seen. The iterator still
            // reaches C, which moves to index 1.
            if (seen.length() == 2) it.remove();
        }
        assertEquals("ABC", seen.toString());
        assertEquals("C", list.get(1).getMessageType());
        // an emptied list trimmed to capacity 0 has no predecessor for anything
        list.clear();
        list.trimToSize();
        assertNull(list.getPrevious(doc));
    }

    @Test
    void iteratorsStayInTheirSubtreeAndPassRemovedSegments() throws Exception {
        IDocSegment root = order().getRootSegment();
        IDocSegment item = root.getFirstChild("Z1STITM");
        // texts are grandchildren of the root; only the first item's text is below that item
        assertEquals(2, walk(factory.createIDocSegmentIterator(root, ITERATE_OVER_DESCENDANTS, "Z1STTXT")).size());
        assertEquals(1, walk(factory.createIDocSegmentIterator(item, ITERATE_OVER_DESCENDANTS, "Z1STTXT")).size());

        // removing the last item, which has a child, leaves nothing more below the root
        root.getLastChild().remove();
        // With the sum gone, the last child is item 000020, which still has its text below it.
        IDocSegment last = root.getLastChild();
        IDocSegmentIterator it = root.getDescendantsIterator();
        // The loop advances the descendant iterator until it returns that item. Its text is then
        // the only segment left after it in the subtree.
        while (it.next() != last) { }
        // Removing the item through the iterator takes its text with it, so the iterator must not
        // hand out the removed child.
        it.remove();
        assertFalse(it.hasNext());
        // The header, item 000010 and its three children remain: 1 + 1 + 3 = 5.
        assertEquals(5, root.getNumDescendants());
    }

    @Test
    void checkSyntax() throws Exception {
        IDocDocument doc = order();
        // These control record fields and the header's ORDTYP are what the first checkSyntax needs
        // in order to pass.
        doc.setMessageType("ZSTORD");
        doc.setRecipientPartnerType("LS");
        doc.setRecipientPartnerNumber("STDCLNT800");
        doc.setSenderPort("SAPSTD");
        doc.setSenderPartnerType("LS");
        doc.setSenderPartnerNumber("SENDER");
        IDocSegment root = doc.getRootSegment();
        // Z050 lies inside ORDTYP's range, so the field checks run by checkSyntax pass.
        root.getFirstChild().setValue("ORDTYP", "Z050");
        doc.checkSyntax();

        // The last child is the sum, so removing it makes the check fail on a missing mandatory
        // segment. The sum is added back before the next case.
        root.getLastChild().remove();
        assertTrue(assertThrows(IDocSyntaxException.class, doc::checkSyntax).getMessage().contains("mandatory segment: Z1STSUM"));
        root.addChild("Z1STSUM");

        IDocSegment item = root.getFirstChild("Z1STITM");
        // Item 000010 already has two schedule lines, and nine more make 11, which fails. Removing
        // one leaves 10, which passes, so 10 is the allowed count.
        for (int i = 0; i < 9; i++) item.addChild("Z1STSCH");
        assertTrue(assertThrows(IDocSyntaxException.class, doc::checkSyntax).getMessage().contains("exceeded: Z1STSCH"));
        // The first child is a schedule line, because schedule lines come before the text.
        item.getFirstChild().remove();
        doc.checkSyntax();

        // the extension segment is no child of an item of the basic type alone
        assertThrows(IDocIllegalTypeException.class, () -> item.addChild("Z1STXIT"));
        // Z100 lies outside ORDTYP's range Z001-Z099: the syntax check runs the segments' field checks
        root.getFirstChild().setValue("ORDTYP", "Z100");
        assertTrue(assertThrows(IDocSyntaxException.class, doc::checkSyntax).getMessage().contains("\"ORDTYP\""));
    }

    /**
     * ORDTYP holds the word TYPE, which the parse tests swap for the value each needs. The escaped
     * ampersand in TDLINE decodes to a single one.
     */
    private static final String XML = "<?xml version=\"1.0\"?>\n<ZSTORD01><IDOC BEGIN=\"1\">\n"
        + " <EDI_DC40 SEGMENT=\"1\"><TABNAM>EDI_DC40</TABNAM><IDOCTYP>ZSTORD01</IDOCTYP><MESTYP>ZSTORD</MESTYP></EDI_DC40>\n"
        + " <Z1STHDR SEGMENT=\"1\"><ORDNO>4711</ORDNO><ORDTYP>TYPE</ORDTYP></Z1STHDR>\n"
        + " <Z1STITM SEGMENT=\"1\"><POSNR>000010</POSNR>\n"
        + "  <Z1STSCH SEGMENT=\"1\"><EDATU>20240229</EDATU></Z1STSCH>\n"
        + "  <Z1STTXT SEGMENT=\"1\"><TDLINE>a &amp; b</TDLINE></Z1STTXT></Z1STITM>\n"
        + " <Z1STSUM SEGMENT=\"1\"><POSCNT>000001</POSCNT></Z1STSUM>\n</IDOC></ZSTORD01>\n";

    @Test
    void parseHandWrittenXml() throws Exception {
        IDocXMLProcessor processor = factory.getIDocXMLProcessor();
        // RUSH is one of ORDTYP's fixed values.
        IDocDocumentList list = processor.parse(repository, XML.replace("TYPE", "RUSH"));
        assertEquals(1, list.size());
        IDocDocument doc = list.get(0);
        assertEquals("ZSTORD", doc.getMessageType());
        // The item is the root's second child, after the header.
        IDocSegment item = doc.getRootSegment().getChild(1);
        assertEquals("[Z1STHDR, 000010, Z1STSCH, Z1STTXT, Z1STSUM]",
            walk(doc.getRootSegment().getDescendantsIterator()).toString());
        assertEquals("000010", item.getString("POSNR"));
        assertEquals("20240229", item.getChild(0).getString("EDATU"));
        assertEquals("a & b", item.getChild(1).getString("TDLINE"));
        // a reader that hands out a few characters a call is read to its end
        Reader trickle = new FilterReader(new StringReader(XML)) {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                // Each read returns at most five characters, so the parser has to keep reading
                // until end of input instead of relying on one large read.
                return super.read(buffer, offset, Math.min(length, 5));
            }
        };
        // ORDTYP keeps the value TYPE here, which is accepted because values are checked only with
        // PARSE_WITH_FIELD_VALUE_CHECKING.
        assertEquals(6, processor.parse(repository, trickle).get(0).getNumSegments());
        // An empty byte stream holds no root element and is refused.
        assertThrows(IDocParseException.class, () -> processor.parse(repository, new ByteArrayInputStream(new byte[0])));

        // ZZBAD is no field of Z1STHDR, so a plain parse fails. PARSE_IGNORE_UNKNOWN_FIELDS skips
        // it and keeps the ORDNO that follows.
        String unknown = XML.replace("<ORDNO>", "<ZZBAD>1</ZZBAD><ORDNO>");
        assertThrows(IDocParseException.class, () -> processor.parse(repository, unknown));
        assertEquals("4711", processor.parse(repository, unknown, PARSE_IGNORE_UNKNOWN_FIELDS)
            .get(0).getRootSegment().getChild(0).getString("ORDNO"));

        // a value outside ORDTYP's fixed values is kept unless field values are checked
        assertEquals("Z100", processor.parse(repository, XML.replace("TYPE", "Z100"))
            .get(0).getRootSegment().getChild(0).getString("ORDTYP"));
        assertThrows(IDocParseException.class,
            () -> processor.parse(repository, XML.replace("TYPE", "Z100"), PARSE_WITH_FIELD_VALUE_CHECKING));
    }
}
