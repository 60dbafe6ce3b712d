package com.sap.conn.idoc.rt.xml;

import static com.sap.conn.idoc.IDocXMLProcessor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestinationManager;

/**
 * IDoc-XML from the processor is read back by the project's own parser into equal content:
 * rendering the parsed list again gives the same text.
 */
class RenderTest
{
	static IDocFactory factory;
	static IDocXMLProcessor processor;
	static IDocRepository repository;

	@BeforeAll
	static void repository() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("jco.client.ashost", "standin-host");
		p.setProperty("jco.client.sysnr", "00");
		p.setProperty("jco.client.client", "800");
		p.setProperty("jco.standin.sysid", "STD");
		try (OutputStream out = new FileOutputStream("RENDER.jcoDestination"))
		{
			p.store(out, null);
		}
		factory = JCoIDoc.getIDocFactory();
		processor = factory.getIDocXMLProcessor();
		repository = JCoIDoc.getIDocRepository(JCoDestinationManager.getDestination("RENDER"));
	}

	/** Header, an item with repeated schedule lines, a text and the extension segment, an empty item, sum. */
	static IDocDocument order(IDocDocument doc, String text) throws Exception
	{
		doc.setMessageType("ZSTORDX");
		// no EDI_DC40 field: must not be written
		doc.setIDocCompoundType("ZSTORDZ1");
		IDocSegment root = doc.getRootSegment();
		root.addChild("Z1STHDR").setValue("ORDNO", "4711");
		IDocSegment item = root.addChild("Z1STITM");
		item.setValue("MATNR", "M-01 & <x>");
		item.addChild("Z1STSCH").setValue("EDATU", "20240131");
		item.addChild("Z1STSCH").setValue("EDATU", "20240229");
		item.addChild("Z1STTXT").setValue("TDLINE", text);
		item.addChild("Z1STXIT").setValue("ZZFLAG", "X");
		root.addChild("Z1STITM");
		root.addChild("Z1STSUM").setValue("POSCNT", "000002");
		return doc;
	}

	static IDocDocument order(String text) throws Exception
	{
		return order(factory.createIDocDocument(repository, "ZSTORD01", "ZSTORDX1"), text);
	}

	/** Parses xml and renders the result again with the same options. */
	static String again(String xml, IDocXMLFormat format, int options) throws Exception
	{
		return processor.render(processor.parse(repository, xml, format, 0), format, options);
	}

	@Test
	void documentAndListParseBackEqual() throws Exception
	{
		for (IDocXMLFormat format : IDocXMLFormat.values())
		{
			IDocDocumentList list = factory.createIDocDocumentList(repository, "ZSTORD01", "ZSTORDX1");
			order(list.addNew(), "  text ]]> with\ttab\rand CR");
			order(list.addNew(), "second").setSenderPartnerNumber("SECOND");
			String xml = processor.render(list, format);
			assertFalse(xml.contains("<DOCTYP>"));
			IDocDocumentList back = processor.parse(repository, xml, format, 0);
			assertEquals(xml, processor.render(back, format));
			assertEquals("SECOND", back.get(1).getSenderPartnerNumber());
			IDocSegment item = back.get(0).getRootSegment().getChild(1);
			assertEquals(4, item.getNumChildren());
			assertEquals("  text ]]> with\ttab\rand CR", item.getChild(2).getString("TDLINE"));

			String single = processor.render(list.get(1), format);
			assertEquals(single, again(single, format, 0));
		}

		// IDocs that hold only their control record, first and last in the list
		IDocDocumentList bare = factory.createIDocDocumentList(repository, "ZSTORD01", "ZSTORDX1");
		bare.addNew().setMessageType("ZSTORDX");
		order(bare.addNew(), "t");
		bare.addNew().setSenderPort("SAPSTD");
		String xml = processor.render(bare);
		assertEquals(xml, again(xml, null, 0));
	}

	@Test
	void layoutFlags() throws Exception
	{
		IDocDocument doc = order("t");
		int[] options = { 0, RENDER_WITH_CR, RENDER_WITH_LF, RENDER_WITH_CRLF, RENDER_WITH_TABS_AND_LF,
			RENDER_EMPTY_TAGS };
		String[] expected = { "?><ZSTORDX1><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><IDOCTYP>",
			"?>\r<ZSTORDX1>\r<IDOC BEGIN=\"1\">\r<EDI_DC40 SEGMENT=\"1\">\r<IDOCTYP>",
			"?>\n<ZSTORDX1>\n<IDOC BEGIN=\"1\">\n<EDI_DC40 SEGMENT=\"1\">\n<IDOCTYP>",
			"?>\r\n<ZSTORDX1>\r\n<IDOC BEGIN=\"1\">\r\n<EDI_DC40 SEGMENT=\"1\">\r\n<IDOCTYP>",
			"\t\t</Z1STHDR>\n\t\t<Z1STITM SEGMENT=\"1\">\n\t\t\t<MATNR>M-01 &amp; &lt;x&gt;</MATNR>\n\t\t\t<Z1STSCH",
			"<TABNAM/><MANDT/><DOCNUM/>" };
		for (int i = 0; i < options.length; i++)
		{
			String xml = processor.render(doc, options[i]);
			assertTrue(xml.contains(expected[i]), xml);
			assertEquals(options[i] == RENDER_EMPTY_TAGS, xml.contains("<DOCNUM/>"));
			assertEquals(xml, again(xml, null, options[i]));
		}
	}

	@Test
	void versionAndDeclarationFlags() throws Exception
	{
		IDocDocument doc = order("M\u00fcller");
		assertTrue(processor.render(doc).startsWith("<?xml version=\"1.0\"?><ZSTORDX1>"));
		assertTrue(processor.render(doc, RENDER_XMLVERSION_11).startsWith("<?xml version=\"1.1\"?><ZSTORDX1>"));
		assertTrue(processor.render(doc, RENDER_OMIT_XMLDECLARATION).startsWith("<ZSTORDX1><IDOC"));
		assertTrue(processor.render(doc, "UTF-8", RENDER_OPTIONAL_ENCODINGDECL).startsWith("<?xml version=\"1.0\"?>"));
		assertTrue(processor.render(doc, "ISO-8859-1", RENDER_OPTIONAL_ENCODINGDECL)
			.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));

		// the declared encoding is the one the parser reads the bytes with
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(bytes, "ISO-8859-1");
		processor.render(doc, writer, "ISO-8859-1");
		writer.flush();
		IDocDocumentList back = processor.parse(repository, new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("M\u00fcller", back.get(0).getRootSegment().getChild(1).getChild(2).getString("TDLINE"));
	}

	@Test
	void invalidCharacters() throws Exception
	{
		IDocDocument doc = order("a\u0001b");
		assertThrows(IDocRuntimeException.class, () -> processor.render(doc));
		assertTrue(processor.render(doc, RENDER_SUBSTITUTE_INVALID_CHARS).contains("<TDLINE>a?b</TDLINE>"));

		String ignored = processor.render(doc, RENDER_IGNORE_INVALID_CHAR_ERRORS);
		assertTrue(ignored.contains("<TDLINE>a&#x1;b</TDLINE>"));
		IDocDocumentList back = processor.parse(repository, ignored, PARSE_IGNORE_INVALID_CHAR_ERRORS);
		assertEquals("a\u0001b", back.get(0).getRootSegment().getChild(1).getChild(2).getString("TDLINE"));

		// allowed in XML 1.1 as a character reference
		String xml11 = processor.render(doc, RENDER_XMLVERSION_11);
		assertTrue(xml11.contains("<TDLINE>a&#x1;b</TDLINE>"));
		assertEquals(xml11, again(xml11, null, RENDER_XMLVERSION_11));
	}
}
