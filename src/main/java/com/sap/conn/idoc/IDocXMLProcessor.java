/*
 * Converts between XML text and IDoc documents. parse reads a String, InputStream or Reader
 * against a repository and returns an IDocDocumentList. render writes one document or a list back
 * out, either as a String or into a Writer. Options travel as an IDocXMLFormat, an encoding name,
 * and an int of processing flags built by OR-ing the constants declared here, with one set for
 * parsing and one for rendering.
 */
package com.sap.conn.idoc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

public interface IDocXMLProcessor
{
	/**
	 * The basic parse flags are single bits that can be OR-ed together; for example,
	 * PARSE_WITH_FIELD_VALUE_CHECKING | PARSE_IGNORE_UNKNOWN_FIELDS gives 0x0003. Parse and render
	 * flags reuse the same bit values (0x0001 here equals RENDER_WITH_CR), so a flag int does not
	 * show which family it was built from.
	 */
	public static final int PARSE_WITH_FIELD_VALUE_CHECKING = 0x0001;
	public static final int PARSE_IGNORE_UNKNOWN_FIELDS = 0x0002;
	public static final int PARSE_IGNORE_INVALID_CHAR_ERRORS = 0x0004;
	public static final int PARSE_WITHOUT_FIELD_DATATYPE_CHECKING = 0x0008;
	/**
	 * Bit 0x0800 has no constant of its own and only appears inside the three PARSE_ACCEPT_ONLY
	 * combinations below.
	 */
	public static final int PARSE_REFUSE_UNKNOWN_XMLVERSION = 0x0100;
	public static final int PARSE_REFUSE_XMLVERSION_10 = 0x0200;
	public static final int PARSE_REFUSE_XMLVERSION_11 = 0x0400;
	/**
	 * Worked out, this is 0x0800 | 0x0400 | 0x0100 = 0x0D00, combining the bit that refuses 1.1
	 * with the bit that refuses unknown versions.
	 */
	public static final int PARSE_ACCEPT_ONLY_XMLVERSION_10 = 0x0800 | PARSE_REFUSE_XMLVERSION_11 | PARSE_REFUSE_UNKNOWN_XMLVERSION;
	/**
	 * Likewise 0x0800 | 0x0200 | 0x0100 = 0x0B00.
	 */
	public static final int PARSE_ACCEPT_ONLY_XMLVERSION_11 = 0x0800 | PARSE_REFUSE_XMLVERSION_10 | PARSE_REFUSE_UNKNOWN_XMLVERSION;
	/**
	 * This is 0x0800 | 0x0100 = 0x0900, with neither single-version refusal bit set.
	 */
	public static final int PARSE_ACCEPT_ONLY_XMLVERSIONS_10_TO_11 = 0x0800 | PARSE_REFUSE_UNKNOWN_XMLVERSION;
	/**
	 * RENDER_WITH_CR and RENDER_WITH_LF are separate bits, so CRLF is their union, 0x0003.
	 */
	public static final int RENDER_WITH_CR = 0x0001;
	public static final int RENDER_WITH_LF = 0x0002;
	public static final int RENDER_WITH_CRLF = RENDER_WITH_CR | RENDER_WITH_LF;
	/**
	 * Bit 0x0004 has no constant of its own; it appears only combined with a line-end bit, giving
	 * 0x0005, 0x0006 and 0x0007 for CR, LF and CRLF.
	 */
	public static final int RENDER_WITH_TABS_AND_CR = 0x0004 | RENDER_WITH_CR;
	public static final int RENDER_WITH_TABS_AND_LF = 0x0004 | RENDER_WITH_LF;
	public static final int RENDER_WITH_TABS_AND_CRLF = 0x0004 | RENDER_WITH_CRLF;
	/**
	 * RENDER_XMLVERSION_10 and RENDER_XMLVERSION_11 are distinct bits, 0x0010 and 0x0020, so
	 * nothing in the values stops both from being set.
	 */
	public static final int RENDER_XMLVERSION_10 = 0x0010;
	public static final int RENDER_XMLVERSION_11 = 0x0020;
	public static final int RENDER_OMIT_XMLDECLARATION = 0x0100;
	public static final int RENDER_OPTIONAL_ENCODINGDECL = 0x0200;
	/**
	 * The remaining render flags sit in higher bits, from 0x10000 to 0x80000, well above the
	 * line-end, version and declaration bits.
	 */
	public static final int RENDER_EMPTY_TAGS = 0x10000;
	public static final int RENDER_IGNORE_TAG_ESCAPE_ERRORS = 0x20000;
	public static final int RENDER_IGNORE_INVALID_CHAR_ERRORS = 0x40000;
	public static final int RENDER_SUBSTITUTE_INVALID_CHARS = 0x80000;
	/**
	 * Every parse overload takes the repository first. Further overloads add an IDocXMLFormat, an
	 * int processingFlags, and finally a system release together with an application release. The
	 * String forms declare only IDocParseException; the stream and reader forms also declare
	 * IOException.
	 */
	public IDocDocumentList parse(IDocRepository idocRepository, String input) throws IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, String input, IDocXMLFormat xmlFormat) throws IDocParseException;
	/**
	 * processingFlags is an int and xmlFormat is an IDocXMLFormat, so Java picks the overload from
	 * the argument's static type; passing 0 selects the flags form.
	 */
	public IDocDocumentList parse(IDocRepository idocRepository, String input, int processingFlags) throws IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, String input, int processingFlags, String systemRelease, String applicationRelease) throws IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, String input, IDocXMLFormat xmlFormat, int processingFlags) throws IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, String input, IDocXMLFormat xmlFormat, int processingFlags, String systemRelease, String applicationRelease) throws IDocParseException;
	/**
	 * A null literal as the input does not compile against these overloads, because String,
	 * InputStream and Reader are unrelated types and none is most specific; cast the null to
	 * choose one.
	 */
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input, IDocXMLFormat xmlFormat) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input, int processingFlags) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input, int processingFlags, String systemRelease, String applicationRelease) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input, IDocXMLFormat xmlFormat, int processingFlags) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, InputStream input, IDocXMLFormat xmlFormat, int processingFlags, String systemRelease, String applicationRelease) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input, IDocXMLFormat xmlFormat) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input, int processingFlags) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input, int processingFlags, String systemRelease, String applicationRelease) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input, IDocXMLFormat xmlFormat, int processingFlags) throws IOException, IDocParseException;
	public IDocDocumentList parse(IDocRepository idocRepository, Reader input, IDocXMLFormat xmlFormat, int processingFlags, String systemRelease, String applicationRelease) throws IOException, IDocParseException;
	/**
	 * Each render call exists for a single IDocDocument and for an IDocDocumentList. The optional
	 * arguments, IDocXMLFormat, encoding and processingFlags, always come in that order. The
	 * String-returning forms declare nothing, and the Writer forms return void and declare
	 * IOException.
	 */
	public String render(IDocDocument idocData);
	public String render(IDocDocument idocData, IDocXMLFormat xmlFormat);
	/**
	 * encoding is a String and processingFlags is an int, so a String second argument and an int
	 * second argument resolve to different overloads.
	 */
	public String render(IDocDocument idocData, String encoding);
	public String render(IDocDocument idocData, int processingFlags);
	public String render(IDocDocument idocData, IDocXMLFormat xmlFormat, String encoding);
	public String render(IDocDocument idocData, IDocXMLFormat xmlFormat, int processingFlags);
	public String render(IDocDocument idocData, String encoding, int processingFlags);
	public String render(IDocDocument idocData, IDocXMLFormat xmlFormat, String encoding, int processingFlags);
	/**
	 * The Writer forms put the Writer second, before any of the optional arguments.
	 */
	public void render(IDocDocument idocData, Writer writer) throws IOException;
	public void render(IDocDocument idocData, Writer writer, IDocXMLFormat xmlFormat) throws IOException;
	public void render(IDocDocument idocData, Writer writer, String encoding) throws IOException;
	public void render(IDocDocument idocData, Writer writer, int processingFlags) throws IOException;
	public void render(IDocDocument idocData, Writer writer, IDocXMLFormat xmlFormat, String encoding) throws IOException;
	public void render(IDocDocument idocData, Writer writer, IDocXMLFormat xmlFormat, int processingFlags) throws IOException;
	public void render(IDocDocument idocData, Writer writer, String encoding, int processingFlags) throws IOException;
	public void render(IDocDocument idocData, Writer writer, IDocXMLFormat xmlFormat, String encoding, int processingFlags) throws IOException;
	/**
	 * The list overloads mirror the single-document ones argument for argument.
	 */
	public String render(IDocDocumentList idocData);
	public String render(IDocDocumentList idocData, IDocXMLFormat xmlFormat);
	public String render(IDocDocumentList idocData, String encoding);
	public String render(IDocDocumentList idocData, int processingFlags);
	public String render(IDocDocumentList idocData, IDocXMLFormat xmlFormat, String encoding);
	public String render(IDocDocumentList idocData, IDocXMLFormat xmlFormat, int processingFlags);
	public String render(IDocDocumentList idocData, String encoding, int processingFlags);
	public String render(IDocDocumentList idocData, IDocXMLFormat xmlFormat, String encoding, int processingFlags);
	public void render(IDocDocumentList idocData, Writer writer) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, IDocXMLFormat xmlFormat) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, String encoding) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, int processingFlags) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, IDocXMLFormat xmlFormat, String encoding) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, IDocXMLFormat xmlFormat, int processingFlags) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, String encoding, int processingFlags) throws IOException;
	public void render(IDocDocumentList idocData, Writer writer, IDocXMLFormat xmlFormat, String encoding, int processingFlags) throws IOException;
}
