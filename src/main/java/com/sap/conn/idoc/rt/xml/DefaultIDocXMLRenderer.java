package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes IDoc documents as IDoc-XML in the form DefaultIDocXMLParser reads back: a root tag named
 * after the IDoc type extension (or the IDoc type when there is none), one <IDOC BEGIN="1"> per
 * document with its EDI_DC40 control record first, then the segments depth-first, each segment's
 * fields before its child segments. The root segment itself is not written; <IDOC> stands for it.
 * The writer is neither flushed nor closed. Errors are unchecked IDocRuntimeExceptions, because
 * the String forms of the processor swallow IOException.
 */
public class DefaultIDocXMLRenderer {
	
	private static final String IDOC_TAG = "IDOC";
	private static final String EDI_DC40_TAG = "EDI_DC40";
	/**
	 * Pair appended by DefaultIDocDocument from its compound type, and the EDI_DC field of that
	 * name. EDI_DC40 has no such field, and the parser reads every control record into EDI_DC40,
	 * so it is not written.
	 */
	private static final String DOCTYP_FIELD = "DOCTYP";
	
	/**
	 * Written for an invalid character with RENDER_SUBSTITUTE_INVALID_CHARS.
	 */
	private static final char SUBSTITUTE_CHAR = '?';
	
	private static final String HEX_DIGITS = "0123456789ABCDEF";
	
	private IDocDocument iDoc = null;
	private IDocDocumentList iDocList = null;
	private Writer writer = null;
	private IDocXMLFormat format = null;
	private String encoding = null;
	private int options = 0;
	
	/**
	 * Line end after every tag, null for none; indent is true when each nesting level adds a TAB.
	 */
	private String lineEnd = null;
	private boolean indent = false;
	private boolean xmlVersion11 = false;
	
	/**
	 * Reused for every record and every element.
	 */
	private String[][] namesAndValues = null;
	private final AtomicInteger size = new AtomicInteger();
	private final StringBuilder line = new StringBuilder(256);
	
	
	protected DefaultIDocXMLRenderer(IDocDocument iDoc, Writer writer, IDocXMLFormat format, String encoding, int options) {
		this.iDoc = iDoc;
		this.writer = writer;
		this.format = format;
		this.encoding = encoding;
		this.options = evaluateOptions(options);
	}
	
	protected DefaultIDocXMLRenderer(IDocDocumentList iDocList, Writer writer, IDocXMLFormat format, String encoding,
			int options) {
		this.iDocList = iDocList;
		this.writer = writer;
		this.format = format;
		this.encoding = encoding;
		this.options = evaluateOptions(options);
	}
	
	/**
	 * Adds the options the runtime always uses, and its default XML version when neither version
	 * bit is given. With both bits, or none at all, 1.0 is written.
	 */
	protected final int evaluateOptions(int options) {
		options |= DefaultIDocRuntime.getXmlRenderOptions_useAlways();
		if ((options & (IDocXMLProcessor.RENDER_XMLVERSION_10 | IDocXMLProcessor.RENDER_XMLVERSION_11)) == 0)
			options |= DefaultIDocRuntime.getXmlRenderOption_defaultXMLVersion();
		
		switch (options & IDocXMLProcessor.RENDER_WITH_CRLF) {
		case IDocXMLProcessor.RENDER_WITH_CR:
			lineEnd = "\r";
			break;
		case IDocXMLProcessor.RENDER_WITH_LF:
			lineEnd = "\n";
			break;
		case IDocXMLProcessor.RENDER_WITH_CRLF:
			lineEnd = "\r\n";
			break;
		default:
			break;
		}
		indent = lineEnd != null && (options & 0x4) != 0;
		xmlVersion11 = (options & (IDocXMLProcessor.RENDER_XMLVERSION_10 | IDocXMLProcessor.RENDER_XMLVERSION_11))
				== IDocXMLProcessor.RENDER_XMLVERSION_11;
		return options;
	}
	
	
// Rendering begins
	
	public void render() throws IOException {
		
		if (format == null)
			format = IDocXMLFormat.SAP_RELEASE_610;
		
		if ((options & IDocXMLProcessor.RENDER_OMIT_XMLDECLARATION) == 0)
			renderXMLDeclaration();
		
		// The parser compares the root tag with the extension, or with the IDoc type when the
		// extension is empty, of every control record.
		String rootTag;
		if (iDocList != null)
			rootTag = isEmpty(iDocList.getIDocTypeExtension()) ? iDocList.getIDocType() : iDocList.getIDocTypeExtension();
		else
			rootTag = isEmpty(iDoc.getIDocTypeExtension()) ? iDoc.getIDocType() : iDoc.getIDocTypeExtension();
		
		startLine(0).append('<');
		appendTagName(rootTag == null ? "" : rootTag);
		line.append('>');
		endLine();
		
		if (iDocList != null) {
			for (int i = 0; i < iDocList.getNumDocuments(); i++)
				renderIDoc(iDocList.get(i));
		} else
			renderIDoc(iDoc);
		
		startLine(0).append("</");
		appendTagName(rootTag == null ? "" : rootTag);
		line.append('>');
		endLine();
	}
	
	/**
	 * Writes version and, if given, encoding. With RENDER_OPTIONAL_ENCODINGDECL the encoding is
	 * left out where XML makes it optional, that is for UTF-8 and UTF-16.
	 */
	protected void renderXMLDeclaration() throws IOException {
		startLine(0).append("<?xml version=\"").append(xmlVersion11 ? "1.1" : "1.0").append('"');
		if (encoding != null && ((options & IDocXMLProcessor.RENDER_OPTIONAL_ENCODINGDECL) == 0
				|| !"UTF-8".equalsIgnoreCase(encoding) && !"UTF-16".equalsIgnoreCase(encoding))) {
			for (int i = 0; i < encoding.length(); i++) {
				if (i == 0 ? !XMLChar.isEncNameStartChar(encoding.charAt(0)) : !XMLChar.isEncNameChar(encoding.charAt(i)))
					throw new IDocRuntimeException("Illegal encoding name \"" + encoding + "\" for the XML declaration");
			}
			line.append(" encoding=\"").append(encoding).append('"');
		}
		line.append("?>");
		endLine();
	}
	
	protected void renderIDoc(IDocDocument iDoc) throws IOException {
		startLine(1).append('<').append(IDOC_TAG).append(" BEGIN=\"1\">");
		endLine();
		
		startLine(2).append('<').append(EDI_DC40_TAG).append(" SEGMENT=\"1\">");
		endLine();
		renderFields(iDoc, 3, true);
		startLine(2).append("</").append(EDI_DC40_TAG).append('>');
		endLine();
		
		IDocSegment[] children = iDoc.getRootSegment().getChildren();
		for (int i = 0; i < children.length; i++)
			renderSegment(children[i], 2);
		
		startLine(1).append("</").append(IDOC_TAG).append('>');
		endLine();
	}
	
	protected void renderSegment(IDocSegment segment, int level) throws IOException {
		startLine(level).append('<');
		appendTagName(segment.getType());
		line.append(" SEGMENT=\"1\">");
		endLine();
		
		// fields first: the parser takes any tag after a child segment as a sibling segment
		renderFields(segment, level + 1, false);
		IDocSegment[] children = segment.getChildren();
		for (int i = 0; i < children.length; i++)
			renderSegment(children[i], level + 1);
		
		startLine(level).append("</");
		appendTagName(segment.getType());
		line.append('>');
		endLine();
	}
	
	/**
	 * Empty fields are written as empty elements with RENDER_EMPTY_TAGS and left out otherwise. A
	 * true flag makes toFieldNameStringValueArray leave them out.
	 */
	protected void renderFields(IDocRecord record, int level, boolean controlRecord) throws IOException {
		boolean emptyTags = (options & IDocXMLProcessor.RENDER_EMPTY_TAGS) != 0;
		namesAndValues = record.toFieldNameStringValueArray(namesAndValues, !emptyTags, size);
		
		for (int i = 0; i < size.get(); i++) {
			String name = namesAndValues[0][i];
			String value = namesAndValues[1][i];
			
			if (controlRecord && DOCTYP_FIELD.equals(name))
				continue;
			if (value == null || value.length() == 0) {
				if (!emptyTags)
					continue;
				startLine(level).append('<');
				appendTagName(name);
				line.append("/>");
			} else {
				// no layout whitespace inside the element: the parser keeps the text as it is
				startLine(level).append('<');
				appendTagName(name);
				line.append('>');
				appendValue(name, value);
				line.append("</");
				appendTagName(name);
				line.append('>');
			}
			endLine();
		}
	}
	
	
// Output
	
	private StringBuilder startLine(int level) {
		line.setLength(0);
		if (indent) {
			for (int i = 0; i < level; i++)
				line.append('\t');
		}
		return line;
	}
	
	private void endLine() throws IOException {
		if (lineEnd != null)
			line.append(lineEnd);
		writer.write(line.toString());
	}
	
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	private void appendHex(int c) {
		line.append(HEX_DIGITS.charAt((c >> 4) & 0xF)).append(HEX_DIGITS.charAt(c & 0xF));
	}
	
	private void tagEscapeError(String name, String reason) {
		if ((options & IDocXMLProcessor.RENDER_IGNORE_TAG_ESCAPE_ERRORS) == 0)
			throw new IDocRuntimeException("Tag name \"" + name + "\" cannot be escaped for IDoc-XML format "
					+ format + ": " + reason);
	}
	
	/**
	 * The inverse of the parser's storeToken. SAP_RELEASE_610: '/' becomes "_-", and '-' as well
	 * as any character that may not stand at its place in an XML name becomes "_--" with two hex
	 * digits, which limits escaping to codes up to 0xFF. A literal '-' is always escaped, so the
	 * parser never misreads "_" followed by "-" and, without a given format, never takes the
	 * document for SAP_RELEASE_46. SAP_RELEASE_46: a leading '/' becomes '_' and any other '/'
	 * becomes '-'; a literal '-', a leading '_' and any other character that needs escaping cannot
	 * be represented. With RENDER_IGNORE_TAG_ESCAPE_ERRORS such characters are written unchanged.
	 */
	private void appendTagName(String name) {
		if (name.length() == 0)
			tagEscapeError(name, "empty name");
		
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean nameChar = (i == 0 ? XMLChar.isNameStartChar(c) : XMLChar.isNameChar(c));
			
			if (format == IDocXMLFormat.SAP_RELEASE_610) {
				if (c == '/') {
					line.append("_-");
					continue;
				}
				if (c == '-' || !nameChar) {
					if (c <= 0xFF) {
						line.append("_--");
						appendHex(c);
						continue;
					}
					tagEscapeError(name, "character 0x" + Integer.toHexString(c) + " above 0xFF");
				}
			} else {
				if (c == '/') {
					line.append(i == 0 ? '_' : '-');
					continue;
				}
				if (c == '-' || i == 0 && c == '_' || !nameChar)
					tagEscapeError(name, "character '" + c + "' at position " + i);
			}
			line.append(c);
		}
	}
	
	/**
	 * Escapes '&', '<', '>' and CR. Characters invalid in the chosen XML version (and unpaired
	 * surrogates) raise an error, are written as character references with
	 * RENDER_IGNORE_INVALID_CHAR_ERRORS, or are replaced with RENDER_SUBSTITUTE_INVALID_CHARS. In
	 * XML 1.1 the restricted characters are written as character references.
	 */
	private void appendValue(String name, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			
			switch (c) {
			case '&':
				line.append("&amp;");
				continue;
			case '<':
				line.append("&lt;");
				continue;
			case '>':
				line.append("&gt;");
				continue;
			case '\r':
				line.append("&#xD;");
				continue;
			default:
				break;
			}
			
			if (XMLChar.isHighSurrogate(c) && i + 1 < value.length() && XMLChar.isLowSurrogate(value.charAt(i + 1))) {
				line.append(c).append(value.charAt(++i));
				continue;
			}
			
			if (xmlVersion11 ? XMLChar.isInvalid(c) : XMLChar.isInvalidV10(c)) {
				// surrogates not part of a pair also end up here
				if ((options & IDocXMLProcessor.RENDER_SUBSTITUTE_INVALID_CHARS) != 0) {
					line.append(SUBSTITUTE_CHAR);
					continue;
				}
				if ((options & IDocXMLProcessor.RENDER_IGNORE_INVALID_CHAR_ERRORS) == 0)
					throw new IDocRuntimeException("Invalid XML " + (xmlVersion11 ? "1.1" : "1.0")
							+ " character 0x" + Integer.toHexString(c) + " in the value of field " + name);
				line.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
				continue;
			}
			
			if (xmlVersion11 && XMLChar.isRestrictedChar(c)) {
				line.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
				continue;
			}
			line.append(c);
		}
	}
	
}
