/*
 * Parses IDoc-XML into an IDocDocumentList with a character-by-character state machine over one
 * 8192-character CharBuffer. parse() fills the buffer via read(), then runs parseProlog (BOM, XML
 * declaration, comments, processing instructions, a skipped DOCTYPE), then parseElements (the root
 * tag naming the IDoc type, each IDOC with its EDI_DC40 control record, its segments and fields),
 * then parseEpilog (trailing comments and instructions). The phases share the state fields,
 * tokenPos, the openTags stack and the position counters, so each one resumes where the last
 * stopped. storeToken cuts the text from tokenPos up to the current character, decoding escaped
 * names and entities. Byte input is read one character at a time until its encoding is fixed.
 */
package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.record.impl.AbstractRecord;
import com.sap.conn.idoc.rt.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance carries its parse position, state and buffer in fields that parse() never resets,
 * so one instance serves one input.
 */
public class DefaultIDocXMLParser {
	
	/**
	 * States of the parser. parseProlog, parseElements and parseEpilog each handle their own
	 * subset and throw on any state outside it. prevState and nextState say where to go once a
	 * shared sub-state, such as attribute, tag-end, comment or instruction parsing, is finished.
	 */
	private enum State {
		INITIAL,
		READING_IDOCTYPE,
		READING_IDOC, READING_IDOC_STARTTAG,
		READING_CONTROLRECORD, READING_CONTROLRECORD_STARTTAG,
		READING_SEGMENT, READING_SEGMENT_STARTTAG,
		READING_FIELD, READING_FIELD_STARTTAG,
		READING_ATTRIBUTE, READING_ATTRIBUTE_VALUE,
		READING_FIELD_VALUE, READING_FIELD_VALUE_TAG, READING_FIELD_CDATA_START, READING_FIELD_CDATA_VALUE,
		READING_ENDTAG,
		READING_COMMENT,
		READING_PI_TARGET, READING_PI_CONTENT,
		EXPECTING_COMMENT_START,
		EXPECTING_TAG_END, EXPECTING_IMMEDIATE_TAG_END,
		READING_PROLOG,
		READING_MISCELLANEOUS,
		OPENED_FIRST_TAG,
		OPENED_TAG, READING_FIRST_TARGET, READING_XMLDECLARATION, READING_ENCODING_VALUE,
		READING_MARKUPDECLARATION, SKIPPING_DTD
	}
	
	
	/**
	 * Holds the fields of the first IDoc's EDI_DC40 control record while no IDocDocumentList
	 * exists yet. The list is created from the IDoc type read into it, and its content is then
	 * copied into the first real IDoc.
	 */
	private static final class IDocControlRecord extends DefaultIDocDocument {
		static final long serialVersionUID = 1000L;
		IDocControlRecord() {
			super("EDI_DC40");
		}
	}
	
	
	/* Constants */
	private static final char CR = '\r';
	private static final char LF = '\n';
	
	private static final char TAB = '\t';
	private static final char SPACE = ' ';
	
	private static final char LT = '<';
	private static final char SL = '/';
	private static final char GT = '>';
	
	private static final char QM = '?';
	private static final char EM = '!';
	private static final char HYP = '-';
	private static final char LL = '_';
	
	private static final char QUOT = '"';
	private static final char APOS = '\'';
	
	private static final char AMP = '&';
	private static final char NUM = '#';
	private static final char EQ = '=';
	private static final char SEM = ';';
	
	private static final char LSB = '[';
	/**
	 * These are the characters expected after "<![" inside a field value.
	 * READING_FIELD_CDATA_START checks them at index position - tokenPos - 1, and the trailing '['
	 * opens the CDATA content.
	 */
	private static final char CDATA_START_CHARS[] = {'C', 'D', 'A', 'T', 'A', LSB};
	private static final char RSB = ']';
	
	
// IDoc

	private static final String IDOC_TAG = "IDOC";
	private static final String BEGIN_ATTRIB = "BEGIN";
	
	private static final String SEGMENT_ATTRIB = "SEGMENT";
	private static final String ONE_VALUE = "1";
	
	/**
	 * Attributes required on the IDOC tag, in the order they must appear, each mapped to its
	 * accepted values. Only BEGIN="1" is listed, so the tag takes exactly that one attribute.
	 */
	private static final LinkedHashMap<String, ArrayList<String>> iDocAttributes = new LinkedHashMap<String, ArrayList<String>>(3);
	
	static {
		ArrayList<String> attribValues = new ArrayList<String>(1);
		attribValues.add(ONE_VALUE);
		iDocAttributes.put(BEGIN_ATTRIB, attribValues);
		
	}
	
	
// Control Record

	private static final String EDI_DC40_TAG = "EDI_DC40";
	
	/**
	 * Marks that no further attribute was expected. It is compared by identity when the
	 * illegal-attribute message is built.
	 */
	private static final String NONE_VALUE = "NONE";
	
	/**
	 * The EDI_DC40 and segment tags use the same layout: a single SEGMENT attribute whose value
	 * must be "1".
	 */
	private static final LinkedHashMap<String, ArrayList<String>> segmentAttributes = new LinkedHashMap<String, ArrayList<String>>(3);
	
	static {
		ArrayList<String> attribValues = new ArrayList<String>(1);
		attribValues.add(ONE_VALUE);
		segmentAttributes.put(SEGMENT_ATTRIB, attribValues);
	}
	

// XML Declaration

	private static final String XML_TARGET = "xml";
	
	private static final String VERSION_ATTRIB = "version";
	private static final String ENCODING_ATTRIB = "encoding";
	private static final String STANDALONE_ATTRIB = "standalone";
	
	/**
	 * The allowed XML declaration attributes in their required order. parseProlog walks this list
	 * with one iterator, so a later attribute may skip optional ones but can never go back.
	 */
	private static final ArrayList<String> xmlDeclAttribNames = new ArrayList<String>(3);
	
	static {
		xmlDeclAttribNames.add(VERSION_ATTRIB);
		xmlDeclAttribNames.add(ENCODING_ATTRIB);
		xmlDeclAttribNames.add(STANDALONE_ATTRIB);
	}
	
	
// DTD

	private static final String DOCTYPE_KEYWORD = "DOCTYPE";
	
// Encodings

	private static final String ENC_EBCDIC = "IBM037";
	private static final String ENC_UCS4 = "ISO-10646-UCS-4";
	
	private static final String ENC_UTF8 = "UTF-8";
	private static final String ENC_UTF16 = "UTF-16";
	private static final String ENC_UTF16BE = "UTF-16BE";
	private static final String ENC_UTF16LE = "UTF-16LE";
	private static final String ENC_UTF32 = "UTF-32";
	private static final String ENC_UTF32BE = "UTF-32BE";
	private static final String ENC_UTF32LE = "UTF-32LE";
	
	/**
	 * Byte-order mark, accepted only as the very first decoded character (charPosition 0).
	 */
	private static final char BOM = 0xFEFF;
	
	/**
	 * Capacity of the character buffer. A tag name, an attribute value or any other non-field
	 * token must fit in it. Field values longer than this are collected across refills.
	 */
	private static final int XML_BUFFERSIZE = 8192;
	/**
	 * Extra columns a tab adds on top of the one every character adds, so a tab counts as four
	 * columns.
	 */
	private static final int TAB_ADD_COLUMNS = 3;
	
	/**
	 * The five predefined XML entities. storeToken rejects any other named entity reference in a
	 * value.
	 */
	private static final HashMap<String, String> defaultEntities = new HashMap<String, String>(11);
	
	
	static {
		defaultEntities.put("amp", "&");
		defaultEntities.put("lt", "<");
		defaultEntities.put("gt", ">");
		defaultEntities.put("apos", "'");
		defaultEntities.put("quot", "\"");
	}
	
	
	/* Parser Members */
	
	private IDocFactory iDocFactory = null;
	private IDocRepository repository = null;
	/**
	 * Created only once the first control record has been read. Until then it is null, which is
	 * how parseElements tells the first IDoc from later ones.
	 */
	private IDocDocumentList iDocList = null;
	/**
	 * Non-null only while the encoding is undecided. While it is set, read() takes one character
	 * at a time, and createReader may rewind the stream to its mark to decode again under a
	 * declared encoding.
	 */
	private InputStream stream = null;
	private Reader reader = null;
	/**
	 * May be null. storeToken then infers the escaping format from the first escaped tag name and
	 * sets this field.
	 */
	private IDocXMLFormat format = null;
	/**
	 * The encoding used for the stream: first as detected from the leading bytes, then as
	 * declared.
	 */
	private String encoding = null;
	/**
	 * Bit set of IDocXMLProcessor.PARSE_* flags, already merged with the runtime's always-used
	 * options.
	 */
	private int options = 0;
	
	/**
	 * Values of the version, encoding and standalone declaration attributes as parsed.
	 */
	private final Properties xmlDeclAttribs = new Properties();
	/**
	 * Zero until checkXMLVersion has run once. It selects the stricter 1.0 character checks and
	 * appears in error messages.
	 */
	private int xmlVersion = 0;		// 10 or 11
	
	/**
	 * Holds the characters read so far. position is just after the character being parsed, and
	 * limit marks the end of valid data.
	 */
	private final CharBuffer xml = CharBuffer.allocate(XML_BUFFERSIZE);
	private State state = State.INITIAL;
	/**
	 * State to continue in when a start tag closes with '/>' instead of '>'.
	 */
	private State prevState = State.INITIAL;
	/**
	 * State to continue in once a shared sub-state (attribute, tag end, comment, processing
	 * instruction, end tag) completes.
	 */
	private State nextState = State.INITIAL;
	/**
	 * Names of the open elements: the root tag (the IDoc type) first, then IDOC, EDI_DC40 or
	 * segment names. Fields are not pushed. The first element labels error messages.
	 */
	private final LinkedList<String> openTags = new LinkedList<String>();
	/**
	 * Index of the last character consumed. It starts at -1 so that the first character is index
	 * 0.
	 */
	private int charPosition = -1;
	private int lineNumber = 1;
	private int columnNumber = 0;
	/**
	 * Buffer index where the pending token starts. read() moves it to 0 when it compacts or clears
	 * the buffer.
	 */
	private int tokenPos = 0;
	/**
	 * Set when a tag name holds escape characters, so that storeToken decodes the name into
	 * tagBuffer instead of returning a buffer view.
	 */
	private boolean escapedTag = false;
	/**
	 * Set when a value holds '&', so that storeToken resolves entity and character references into
	 * valueBuffer.
	 */
	private boolean escapedValue = false;
	/**
	 * Reused for decoded tag names, so a token taken from it is overwritten by the next escaped
	 * tag.
	 */
	private StringBuilder tagBuffer = null;
	/**
	 * Reused for decoded values. storeToken and read() replace it while it backs fieldValue.
	 */
	private StringBuilder valueBuffer = null;
	/**
	 * The last stored token: a view into the buffer, tagBuffer or valueBuffer. It stays valid only
	 * until the next storeToken call or buffer refill.
	 */
	private CharSequence token = null;
	/**
	 * Name of the field whose start tag or value is being read, null otherwise. A non-null value
	 * also sends comments and instructions back into the field value afterwards.
	 */
	private CharSequence fieldName = null;
	/**
	 * Text of the current field value, collected across comments, CDATA sections and buffer
	 * refills. It becomes a StringBuilder once two pieces are joined.
	 */
	private CharSequence fieldValue = null;
	/**
	 * Quote character that opened the current attribute value, or 0 while no quoted value is open.
	 */
	private char delimiter = 0;
	
	/**
	 * Name of the attribute whose value is expected. It is compared by identity with the
	 * declaration constants, or set to NONE_VALUE when an extra attribute appears.
	 */
	private String attribName = null;
	
	private String systemRelease = null;
	private String applicationRelease = null;
	
	
	protected DefaultIDocXMLParser(IDocFactory iDocFactory, IDocRepository repository, InputStream stream, IDocXMLFormat format, int options,
			String systemRelease, String applicationRelease) {
		this.iDocFactory = iDocFactory;
		this.repository = repository;
		
		// The stream must support mark and reset, because createReader rewinds it to decode again
		// under another encoding. Streams without that support are wrapped in a
		// BufferedInputStream.
		if (stream.markSupported())
			this.stream = stream;
		else
			this.stream = new BufferedInputStream(stream, XML_BUFFERSIZE);
		
		this.format = format;
		// Runtime-wide options are merged once here, and every later option check reads this
		// field.
		this.options = evaluateOptions(options);
		this.systemRelease = systemRelease;
		this.applicationRelease = applicationRelease;
	}
	
	/**
	 * A Reader already decodes characters. stream therefore stays null, no encoding detection or
	 * switching takes place, and read() fills the buffer in blocks from the start.
	 */
	protected DefaultIDocXMLParser(IDocFactory iDocFactory, IDocRepository repository, Reader reader, IDocXMLFormat format,
			int options, String systemRelease, String applicationRelease) {
		this.iDocFactory = iDocFactory;
		this.repository = repository;
		this.reader = reader;
		this.format = format;
		this.options = evaluateOptions(options);
		this.systemRelease = systemRelease;
		this.applicationRelease = applicationRelease;
	}
	
	/**
	 * Sets xmlVersion from the declared version, or to 1.0 when version is null (no declaration).
	 * Option bits can refuse the chosen version, and a second call throws a generic parse
	 * exception.
	 */
	protected void checkXMLVersion(String version) throws IDocParseException {
		
		if (xmlVersion > 0) {
			// at this point, 'xmlVersion' is either 10 or 11
			throw newIDocParseException();
		}
		
		if (version != null && !version.equals("1.0")) {
			// either 1.1 or another version
			if (version.equals("1.1")) {
				xmlVersion = 11;
				if ((options & IDocXMLProcessor.PARSE_REFUSE_XMLVERSION_11) != 0)
					// XML v1.1 not accepted
					throw new IDocParseException("XML version 1.1 document is refused due to specified "
							+ "IDoc-XML parsing options", state.name(), charPosition, lineNumber, columnNumber,
							null, 0);
			} else {
				// unknown versions are regarded as XML v1.1
				xmlVersion = 11;
				// Checks that the version looks numeric. Up to two characters are parsed as they
				// are; longer ones are parsed with the first '.' after index 0 removed. So "2.0"
				// becomes 20 and passes, while "1.x" becomes "1x" and fails.
				try {
					if (version.length() < 3) {
						Integer.parseInt(version);
					} else {
						StringBuilder versionBuf = new StringBuilder(version.length()).append(version);
						
						int index = version.indexOf('.', 1);
						if (index > 0 && index < version.length() - 1)
							versionBuf.deleteCharAt(index);
						
						Integer.parseInt(versionBuf.toString());
					}
					
				} catch (Exception exc) {
					// invalid version
					throw new IDocParseException("Illegal 'version' attribute value in XML declaration "
							+ "<?xml version=" + delimiter + version + delimiter + "?>", state.name(),
							charPosition, lineNumber, columnNumber, null, 0);
				}
				
				if ((options & IDocXMLProcessor.PARSE_REFUSE_UNKNOWN_XMLVERSION) != 0)
					// unknown XML version not accepted
					throw new IDocParseException("Unknown XML version " + version + " document is refused due to "
							+ "specified IDoc-XML parsing options", state.name(), charPosition, lineNumber,
							columnNumber, null, 0);
			}
		} else {
			// case version indicated as XML v1.0
			xmlVersion = 10;
			if ((options & IDocXMLProcessor.PARSE_REFUSE_XMLVERSION_10) != 0)
				// XML v1.0 not accepted
				throw new IDocParseException("XML version 1.0 document is refused due to specified "
						+ "IDoc-XML parsing options", state.name(), charPosition, lineNumber, columnNumber,
						null, 0);
		}
	}
	
	/**
	 * With a null argument, picks an initial encoding from byte patterns and keeps
	 * single-character reading. With a name, fixes the encoding, re-creating the reader if the
	 * name differs, and ends single-character mode by clearing stream.
	 */
	protected void createReader(String encoding) throws IOException {
		if (encoding == null) {
			// detect the encoding from the first four bytes
			stream.mark(Integer.MAX_VALUE);
			byte[] b = new byte[4];
			if (stream.readNBytes(b, 0, 4) < 4) {
				// too short to tell anything: read as UTF-8, so that the parser reports the end
				stream.reset();
				reader = new InputStreamReader(stream, this.encoding = ENC_UTF8);
				return;
			}
			
			// Examples: bytes FF FE 3C 00 select UTF-16LE, 3C 00 00 00 selects UTF-32LE, and 00 3C
			// 00 3F selects UTF-16BE. A first byte not listed here falls back to UTF-8.
			switch (b[0]) {
			
			case (byte)0xFE:
				if (b[1] == (byte)0xFF) {
					if (b[2] == 0 && b[3] == 0) this.encoding = ENC_UCS4;
					else this.encoding = ENC_UTF16BE;
				} else this.encoding = ENC_UTF8;
				break;
				
			case (byte)0xFF:
				if (b[1] == (byte)0xFE) {
					if (b[2] == 0 && b[3] == 0) this.encoding = ENC_UTF32LE;
					else this.encoding = ENC_UTF16LE;
				} else this.encoding = ENC_UTF8;
				break;
				
			case 0:
				if (b[1] == 0) {
					if (b[2] == 0 && b[3] == LT) this.encoding = ENC_UTF32BE;
					else if (b[2] == LT && b[3] == 0) this.encoding = ENC_UCS4;
					else if (b[2] == (byte)0xFE && b[3] == (byte)0xFF) this.encoding = ENC_UTF32BE;
					else if (b[2] == (byte)0xFF && b[3] == (byte)0xFE) this.encoding = ENC_UCS4;
					else this.encoding = ENC_UTF8;
				} else if (b[1] == LT) {
					if (b[2] == 0 && b[3] == 0) this.encoding = ENC_UCS4;
					else if (b[2] == 0 && b[3] == QM) this.encoding = ENC_UTF16BE;
					else this.encoding = ENC_UTF16BE;
				} else this.encoding = ENC_UTF8;
				break;
				
			case (byte)LT:
				if (b[1] == 0) {
					if (b[2] == 0 && b[3] == 0) this.encoding = ENC_UTF32LE;
					else if (b[2] == QM && b[3] == 0) this.encoding = ENC_UTF16LE;
					else this.encoding = ENC_UTF16LE;
				} else this.encoding = ENC_UTF8;
				break;
				
			// A fixed four-byte sequence starting with this value selects IBM037. Any other start
			// with this byte is read as UTF-8.
			case 76:
				if (b[1] == 111 && b[2] == (byte)167 && b[3] == (byte)148)
					this.encoding = ENC_EBCDIC;
				else this.encoding = ENC_UTF8;
				break;
				
			default:
				this.encoding = ENC_UTF8;
				break;
			}
			
			// The four probe bytes are given back, so the reader decodes from the first byte,
			// including any byte-order mark.
			stream.reset();
			reader = new InputStreamReader(stream, this.encoding);
			
		} else {
			
			// The comparison ignores case, so a declared name differing only in letter case keeps
			// the current reader.
			if (!encoding.equalsIgnoreCase(this.encoding)) {
				try {
					encoding = Charset.forName(encoding).name();
				} catch (RuntimeException re) {}	// unknown charset names are kept as given
				
				// Special UTF Encodings acceptance
				if ((!encoding.equals(ENC_UTF16) || !this.encoding.startsWith(ENC_UTF16))
						&& (!encoding.equals(ENC_UTF32) || !this.encoding.startsWith(ENC_UTF32))) {
					this.encoding = encoding;
					// The stream returns to its first byte, and the new reader skips as many
					// characters as were consumed (charPosition + 1). Decoding then resumes just
					// after the last consumed character.
					stream.reset();
					stream.mark(0);
					reader = new InputStreamReader(stream, encoding);
					// move the new Reader to the character position already parsed
					long charsToSkip = charPosition + 1;
					while (charsToSkip > 0)
						charsToSkip -= reader.skip(charsToSkip);
				}
			}
			// From here on, read() fills the buffer in blocks from the reader.
			stream = null;
		}
	}
	
	
// IDoc-XML parsing options evaluation
	
	protected final int evaluateOptions(int options) {
		// Merges in the options the runtime applies to every parse. A zero result from the runtime
		// leaves the caller's options as given.
		if (DefaultIDocRuntime.getXmlParseOptions_useAlways() != 0)
			// options that are always used
			options |= DefaultIDocRuntime.getXmlParseOptions_useAlways();
		return options;
	}
	
	
// Exceptions creation
	
	protected IDocParseException newIDocParseException() {
		
		// Builds, for example, "Invalid XML 1.0 character encountered within IDoc-XML for type
		// <T>". The version is left out before checkXMLVersion has run, and the type is left out
		// before the root tag has been read.
		StringBuilder message = new StringBuilder(95);
		message.append("Invalid XML ");
		if (xmlVersion > 0)
			message.append(xmlVersion / 10).append('.').append(xmlVersion % 10).append(' ');
		message.append("character encountered within IDoc-XML");
		if (!openTags.isEmpty())
			message.append(" for type <").append(openTags.getFirst()).append('>');
		return newIDocParseException(message.toString(), null);
	}
	
	/**
	 * The snippet starts up to 80 characters before the offending character (the one at position -
	 * 1) and spans at most 120 characters. For example, position 200 puts the character at index
	 * 199, the snippet at 119 to 238, and the reported offset at 80. This moves the buffer
	 * position, so callers throw the result right away.
	 */
	protected IDocParseException newIDocParseException(String message, Throwable cause) {
		int invalidCharPos = xml.position() - 1;
		xml.position(Math.max(0, invalidCharPos-80));
		String xmlSnippet = xml.subSequence(0, Math.min(120, xml.remaining())).toString();
		return new IDocParseException(message, state.name(), charPosition, lineNumber, columnNumber,
				xmlSnippet, invalidCharPos - xml.position(), cause);
	}
	
	
// Parsing begins
	
	public IDocDocumentList parse() throws IOException, IDocParseException {
		
		// Loads the first characters. The phase loops below call read() again only when the buffer
		// is used up.
		read();
		parseProlog();
		try {
			// Exceptions thrown by the IDoc model while values are stored are wrapped as
			// IDocParseExceptions carrying the parser state and position. An unknown field also
			// gets a buffer snippet. The specific handlers sit before the general IDocException
			// one.
			parseElements();
		} catch (IDocParseException ipe) {
			throw ipe;
		} catch (IDocMetaDataUnavailableException imdue) {
			throw new IDocParseException(state.name(), imdue);
		} catch (IDocFieldNotFoundException ifnfe) {
			throw newIDocParseException("An " + ifnfe.getClass().getSimpleName() + " occurred while parsing IDoc-XML"
					+ (openTags.isEmpty() ? "" : " for type <" + openTags.getFirst() + '>'), ifnfe);
		} catch (IDocException ie) {
			throw new IDocParseException("An " + ie.getClass().getSimpleName() + " occurred while parsing IDoc-XML"
					+ (openTags.isEmpty() ? "" : " for type <" + openTags.getFirst() + '>'), state.name(),
					charPosition, lineNumber, columnNumber, null, 0, ie);
		}
		// Runs after parseElements stops, which normally happens when the root end tag sets
		// READING_MISCELLANEOUS.
		parseEpilog();
		
		return iDocList;
	}
	
	// skips the DTD up to its closing '>'
	protected void parseDTD() throws IOException, IDocParseException {
		int countOpenedTags = 1;	// the '<' of the DOCTYPE declaration
		char c = 0;
		
        // Nesting is counted by bare '<' and '>' characters. For "<!DOCTYPE T [<!ELEMENT T ANY>]>"
        // the count goes 1, 2, 1, 0, and the loop stops after the final '>'. If input ends first,
        // the method simply returns and parseProlog reports the end.
        while (countOpenedTags > 0 && (xml.hasRemaining() || read() > 0)) {
        	char last = c;
        	c = xml.get();
        	charPosition++;
        	columnNumber++;
        	
        	switch (c) {
    		case LT:
    			countOpenedTags++;
    			break;
    			
    		// An LF right after CR belongs to the same line break, so "\r\n" counts as one line.
    		case LF:
    			if (last != CR) lineNumber++;
    			columnNumber = 0;
    			break;
    			
    		case CR:
    			lineNumber++;
    			columnNumber = 0;
    			break;
    			
    		case TAB:
    			columnNumber += TAB_ADD_COLUMNS;
    			break;
    			
    		case GT:
    			countOpenedTags--;
    			break;
    			
    		default:
    			break;
    		}
        }
	}
	
	protected void parseElements() throws IOException, IDocException, IDocParseException {

		// temp. variables
		IDocDocument iDoc = null;
		// Segment whose fields are being read. It is null while the control record is read and
		// after a segment's end tag; field values then go to iDoc or controlRecord instead.
		IDocSegment segment = null;
		// Segment that receives newly opened segments. After an end tag while segment is null, it
		// climbs to its parent, and reaching null ends the IDoc.
		IDocSegment parentSegment = null;
		// Holds the first IDoc's control record until the IDocDocumentList can be created from its
		// type.
		IDocControlRecord controlRecord = null;
		String segmentType = null;
		Map.Entry<String, ArrayList<String>> attribute = null;
		Iterator<Map.Entry<String, ArrayList<String>>> attribIterator = null;
		ArrayList<String> attribValues = null;
		// True once '=' has been seen for the current attribute. It is required before the opening
		// quote.
		boolean parsedEQ = false;
		// Tracks a pending '-' while the comment delimiters "<!--" and "-->" are matched.
		boolean parsedHYP = false;
		
		char c = 0;
		char last = 0;
		// In field values it becomes ']' on a ']' that follows another ']', and it is cleared at
		// the next '>'. In CDATA it holds the character two back. Both uses detect "]]>".
		char secondlast = 0;
		
        // Runs until the root end tag sets READING_MISCELLANEOUS or the input ends. read() is
        // called only when the buffer is exhausted, and it returns 0 at the end.
        while (state != State.READING_MISCELLANEOUS && (xml.hasRemaining() || read() > 0)) {
        	last = c;
        	c = xml.get();
        	charPosition++;
        	columnNumber++;
        	
        	stateSwitch:
        	switch (state) {
        	
// RECORD: ROOT TAG
// ================
        	
        	case READING_IDOCTYPE:
        		// tokenPos already points at the first name character, set by the prolog, so the
        		// name is complete at the first whitespace or '>'.
        		switch (c) {
        		case SPACE:
				case CR:
				case LF:
				case TAB:
					// tokenPos equal to position - 1 means no name character has been read yet.
					// The same test guards every name below.
					if (tokenPos == xml.position() - 1) throw newIDocParseException();
					storeToken();
					// The root tag name becomes the first element of openTags. Error messages and
					// the control-record type check refer to it.
					openTags.add(token.toString());
					// After whitespace only '>' or '/>' may follow, because EXPECTING_TAG_END
					// refuses attributes.
					prevState = State.READING_IDOCTYPE;
					state = State.EXPECTING_TAG_END;
					nextState = State.READING_IDOC;
					break;
        		case GT:
					if (tokenPos == xml.position() - 1) throw newIDocParseException();
					storeToken();
					// the root tag names the IDoc type
					openTags.add(token.toString());
        			state = State.READING_IDOC;
        			break;
        		case HYP:
        			// In 6.10 format, only a '-' right after '_' marks the name as escaped. In 4.6
        			// format, or while the format is unknown, any '-' does, and storeToken then
        			// decodes the name.
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
	        		break;
        		// A leading '_' counts as an escape only in 4.6 format.
        		case LL:
        			if (tokenPos == xml.position() - 1 && format == IDocXMLFormat.SAP_RELEASE_46)
        				escapedTag = true;
        			break;
        		case SL:
        			throw newIDocParseException();
        		default:
					// Other characters must be XML name characters, and the first one must be a
					// name start character.
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
					break;
        		}
        		break;
        	
// RECORD: IDOC TAG
// ================
        	
        	case READING_IDOC:
        		// Only whitespace may separate tags here; text outside fields is an error.
        		if (c == LT) {
	        		tokenPos = xml.position();
	        		state = State.READING_IDOC_STARTTAG;
	        	} else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        	
        	case READING_IDOC_STARTTAG:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			// The tag after the root must be IDOC with its attribute. A plain <IDOC> or
        			// <IDOC/> gets its own message below.
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
        			if (!Utils.contentEquals(IDOC_TAG, token)) throw new IDocParseException(
        					"Missing required <" + IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        					+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        			openTags.add(IDOC_TAG);
        			tokenPos = xml.position();
        			// For the second and later IDocs the list exists, so the IDoc is added at once
        			// with its type values cleared, to be filled from its EDI_DC40 fields. The
        			// first IDoc waits for its control record.
        			if (iDocList != null) {
        				iDoc = iDocList.addNew();
        				iDoc.setIDocType(null);
        				iDoc.setIDocTypeExtension(null);
        				iDoc.setIDocCompoundType(null);
        				iDoc.setCreationDate((String)null);
        				iDoc.setCreationTime((String)null);
        				if ((options & IDocXMLProcessor.PARSE_WITHOUT_FIELD_DATATYPE_CHECKING) != 0)
        					iDoc.disableFieldDatatypeChecking();
        				if ((options & IDocXMLProcessor.PARSE_WITH_FIELD_VALUE_CHECKING) != 0)
        					iDoc.enableFieldValueChecking();
        				parentSegment = iDoc.getRootSegment();
        			}
        			// Attribute parsing walks this iterator. After the last expected attribute it
        			// goes to EXPECTING_TAG_END, and then to nextState.
        			attribIterator = iDocAttributes.entrySet().iterator();
        			parsedEQ = false;
        			prevState = State.READING_IDOC;
        			state = State.READING_ATTRIBUTE;
        			nextState = State.READING_CONTROLRECORD;
        			break;
	        	// "<!" directly after '<' starts a comment; a '!' later in a name is refused.
	        	case EM:
	        		if (tokenPos < xml.position() - 1) throw newIDocParseException();
	        		parsedHYP = false;
	        		state = State.EXPECTING_COMMENT_START;
	        		nextState = State.READING_IDOC;
	        		break;
        		case HYP:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
        			break;
        		// "</" here closes the root tag after the last IDoc. Before the first control
        		// record has been read, it means the IDOC element is missing.
        		case SL:
        			if (tokenPos == xml.position() - 1) {
        				if (iDocList == null) throw new IDocParseException(
        						"Missing required <" + IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        						+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        						state.name(), charPosition, lineNumber, columnNumber, null, 0);
        				state = State.READING_ENDTAG;
        				tokenPos = xml.position();
        				break;
        			}
        			storeToken();
        			if (!Utils.contentEquals(IDOC_TAG, token)) throw new IDocParseException(
        					"Missing required <" + IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        					+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        			throw new IDocParseException("Missing required '" + BEGIN_ATTRIB + "' attribute in <"
        					+ IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + "/>"
        					+ " empty tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        		case GT:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
        			if (!Utils.contentEquals(IDOC_TAG, token)) throw new IDocParseException(
        					"Missing required <" + IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        					+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        			throw new IDocParseException("Missing required '" + BEGIN_ATTRIB + "' attribute in <"
        					+ IDOC_TAG + ' ' + BEGIN_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + '>'
        					+ " start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        		// "<?" directly after '<' starts a processing instruction, which returns to
        		// READING_IDOC.
        		case QM:
        			if (tokenPos < xml.position() - 1) throw newIDocParseException();
        			tokenPos = xml.position();
        			state = State.READING_PI_TARGET;
        			nextState = State.READING_IDOC;
        			break;
        		case LL:
        			if (tokenPos == xml.position() - 1 && format == IDocXMLFormat.SAP_RELEASE_46)
        				escapedTag = true;
        			break;
	        	default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
	        		break;
	        	}
        		break;
        	
// RECORD: CONTROL TAG
// ===================
        	
	        case READING_CONTROLRECORD:
	        	if (c == LT) {
	        		tokenPos = xml.position();
	        		state = State.READING_CONTROLRECORD_STARTTAG;
	        	} else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        	
        	case READING_CONTROLRECORD_STARTTAG:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
        			// The control record must come first inside IDOC and must carry SEGMENT="1".
        			if (!Utils.contentEquals(token, EDI_DC40_TAG)) throw new IDocParseException(
        					"Missing required <" + EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        					+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
        			// segmentType is set to the EDI_DC40_TAG constant itself. Later checks compare
        			// it by identity to recognise the control record.
        			segmentType = EDI_DC40_TAG;
        			openTags.add(segmentType);
        			tokenPos = xml.position();
					// Only the first IDoc needs a separate control record; later ones store its
					// fields straight into iDoc.
					if (iDocList == null) {
		        		controlRecord = new IDocControlRecord();
	        			if ((options & IDocXMLProcessor.PARSE_WITHOUT_FIELD_DATATYPE_CHECKING) != 0)
	        				controlRecord.disableFieldDatatypeChecking(false);
	        			if ((options & IDocXMLProcessor.PARSE_WITH_FIELD_VALUE_CHECKING) != 0)
	        				controlRecord.enableFieldValueChecking(false);
        			}
        			attribIterator = segmentAttributes.entrySet().iterator();
        			parsedEQ = false;
        			// prevState would only be used if the tag ended with '/>', which
        			// EXPECTING_TAG_END rejects for EDI_DC40.
        			prevState = State.READING_IDOC;
        			state = State.READING_ATTRIBUTE;
        			nextState = State.READING_FIELD;
        			break;
	        	case EM:
	        		if (tokenPos >= xml.position() - 1)
	        			state = State.EXPECTING_COMMENT_START;
	        		else
	        			throw newIDocParseException();
	        		parsedHYP = false;
	        		nextState = State.READING_CONTROLRECORD;
	        		break;
        		case HYP:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
        			break;
	        	// "</" here would close IDOC before its control record, which is refused.
	        	case SL:
	        		if (tokenPos == xml.position() - 1) throw new IDocParseException(
	        				"Missing required <" + EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
	        				+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
	        				state.name(), charPosition, lineNumber, columnNumber, null, 0);
	        		storeToken();
	        		if (!Utils.contentEquals(token, EDI_DC40_TAG)) throw new IDocParseException(
	        				"Missing required <" + EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
	        				+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
	        				state.name(), charPosition, lineNumber, columnNumber, null, 0);
	        		throw new IDocParseException("Missing required '" + SEGMENT_ATTRIB + "' attribute in <"
	        				+ EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + "/>"
	        				+ " empty tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
	        				state.name(), charPosition, lineNumber, columnNumber, null, 0);
				case GT:
					if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
        			if (!Utils.contentEquals(token, EDI_DC40_TAG)) throw new IDocParseException(
        					"Missing required <" + EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT
        					+ "> start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
        					state.name(), charPosition, lineNumber, columnNumber, null, 0);
					throw new IDocParseException("Missing required '" + SEGMENT_ATTRIB + "' attribute in <"
							+ EDI_DC40_TAG + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + '>'
							+ " start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
							state.name(), charPosition, lineNumber, columnNumber, null, 0);
        		case QM:
        			if (tokenPos < xml.position() - 1) throw newIDocParseException();
        			tokenPos = xml.position();
        			state = State.READING_PI_TARGET;
        			nextState = State.READING_CONTROLRECORD;
        			break;
        		case LL:
        			if (tokenPos == xml.position() - 1 && format == IDocXMLFormat.SAP_RELEASE_46)
        				escapedTag = true;
        			break;
	        	default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
	        		break;
	        	}
        		break;
        	
// RECORD: SEGMENTS
// ================
        	
        	case READING_SEGMENT:
        		if (c == LT) {
	        		tokenPos = xml.position();
	        		state = State.READING_SEGMENT_STARTTAG;
	        	} else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        	
        	case READING_SEGMENT_STARTTAG:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
        			segmentType = token.toString();
        			// The new segment is attached to parentSegment, which is the root segment or
        			// an enclosing segment. It becomes the target of the fields that follow.
        			segment = parentSegment.addChild(segmentType);
        			openTags.add(segmentType);
        			tokenPos = xml.position();
        			attribIterator = segmentAttributes.entrySet().iterator();
        			parsedEQ = false;
        			prevState = State.READING_SEGMENT;
        			state = State.READING_ATTRIBUTE;
        			nextState = State.READING_FIELD;
        			break;
				// Every segment tag needs SEGMENT="1". A tag without it is refused here rather
				// than read as a field, because fields are only read from READING_FIELD.
				case GT:
					if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			storeToken();
					throw new IDocParseException("Missing required '" + SEGMENT_ATTRIB + "' attribute in <"
							+ token + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + '>'
							+ " start tag within IDoc-XML for type <" + openTags.getFirst() + '>', 
							state.name(), charPosition, lineNumber, columnNumber, null, 0);
	        	case EM:
	        		if (tokenPos >= xml.position() - 1)
	        			state = State.EXPECTING_COMMENT_START;
	        		else
	        			throw newIDocParseException();
	        		parsedHYP = false;
	        		nextState = State.READING_SEGMENT;
	        		break;
	        	case HYP:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
	        		break;
        		case SL:
        			// "</" closes the enclosing segment or IDOC. READING_ENDTAG pops openTags and
        			// climbs parentSegment.
        			if (tokenPos == xml.position()-1) {
        				tokenPos = xml.position();
        				state = State.READING_ENDTAG;
        				nextState = State.READING_SEGMENT;
        				break;
        			}
        			storeToken();
					throw new IDocParseException("Missing required '" + SEGMENT_ATTRIB + "' attribute in <"
							+ token + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + "/>"
							+ " empty tag within IDoc-XML for type <"
							+ openTags.getFirst() + '>', state.name(), charPosition, lineNumber, columnNumber, null, 0);
        		case QM:
        			if (tokenPos < xml.position() - 1) throw newIDocParseException();
        			tokenPos = xml.position();
        			state = State.READING_PI_TARGET;
        			nextState = State.READING_SEGMENT;
        			break;
        		case LL:
        			if (tokenPos == xml.position() - 1 && format == IDocXMLFormat.SAP_RELEASE_46)
        				escapedTag = true;
        			break;
	        	default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
	        		break;
        		}
        		break;
        	
// RECORD: FIELDS
// ==============
        	
        	case READING_FIELD:
        		// The fields of a segment or control record follow its start tag. This state also
        		// sees child segment tags and the parent's end tag.
        		if (c == LT) {
	        		tokenPos = xml.position();
	        		state = State.READING_FIELD_STARTTAG;
	        	} else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        	
        	case READING_FIELD_STARTTAG:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			// Whitespace ends the name once. Later whitespace only moves tokenPos, so that
        			// a following attribute name starts after it.
        			if (fieldName == null) {
        				if (tokenPos == xml.position() - 1) throw newIDocParseException();
        				storeToken();
        				fieldName = token;
        			}
        			tokenPos = xml.position();
        			break;
				// A comment is allowed only directly after '<', before any name.
				case EM:
					if (tokenPos >= xml.position() - 1 && fieldName == null)
						state = State.EXPECTING_COMMENT_START;
					else
						throw newIDocParseException();
					parsedHYP = false;
					nextState = State.READING_FIELD;
					break;
	        	case HYP:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
	        		break;
        		case SL:
        			// "</" ends the segment or control record itself. READING_SEGMENT follows,
        			// since segments come after the control record and after a segment's fields.
        			if (fieldName == null && tokenPos == xml.position() - 1) {
        				tokenPos = xml.position();
        				state = State.READING_ENDTAG;
        				nextState = State.READING_SEGMENT;
        				break;
        			}
        			// empty field tag: check that the field exists unless unknown fields are ignored
        			if ((options & IDocXMLProcessor.PARSE_IGNORE_UNKNOWN_FIELDS) == 0) {
            			if (fieldName == null) {
            				storeToken();
            				fieldName = token;
            			}
            			if (segment != null)
            				segment.getString(fieldName.toString());
            			else if (iDoc != null)
            				iDoc.getString(fieldName.toString());
            			else if (controlRecord != null)
            				controlRecord.getString(fieldName.toString());
            			else
            				throw newIDocParseException();
        			}
        			// An empty field sets no value. EXPECTING_IMMEDIATE_TAG_END needs '>' right
        			// away and, with fieldName null, returns to READING_FIELD.
        			fieldName = null;
        			state = State.EXPECTING_IMMEDIATE_TAG_END;
        			nextState = State.READING_FIELD;
        			break;
				// '>' opens the field value, and tokenPos is set past it so the value starts at
				// the next character.
				case GT:
					if (fieldName == null) {
        				if (tokenPos == xml.position() - 1) throw newIDocParseException();
        				storeToken();
        				fieldName = token;
        			}
        			tokenPos = xml.position();
        			state = State.READING_FIELD_VALUE;
        			break;
        		// A processing instruction is allowed only right after '<', and it returns to
        		// READING_FIELD.
        		case QM:
        			if (tokenPos >= xml.position() - 1 && fieldName == null) {
        				tokenPos = xml.position();
            			state = State.READING_PI_TARGET;
            			nextState = State.READING_FIELD;
        			} else
        				throw newIDocParseException();
        			break;
	        	case LL:
	        		if (format == IDocXMLFormat.SAP_RELEASE_46
	        				&& tokenPos == xml.position() - 1 && fieldName == null)
	        			escapedTag = true;
	        		break;
	        	default:
	        		// Inside a name only name characters pass. A name start character after the
	        		// whitespace that ended a name starts an attribute, which turns the tag into a
	        		// child segment start tag.
	        		if (tokenPos < xml.position() - 1) {
	        			if (!XMLChar.isNameChar(c)) throw newIDocParseException();
	        			break;
	        		}
	        		if (!XMLChar.isNameStartChar(c)) throw newIDocParseException();
	        		if (fieldName != null) {
	        			// an attribute follows the tag name: the tag is a child segment
        				segmentType = fieldName.toString();
	        			fieldName = null;
	        			// Only an attribute starting with 'S' creates the child; any other name is
	        			// then refused, because READING_ATTRIBUTE compares it to SEGMENT. The
	        			// current segment becomes parentSegment and the child becomes segment.
	        			if (c == 'S') {
		        			if (segment == null)
		        				throw new IDocParseException("Illegal child segment type \"" + segmentType
		        						+ "\" in EDI_DC40 control record segment within IDoc-XML"
		        						+ " for type <" + openTags.getFirst() + '>', state.name(), charPosition,
		        						lineNumber, columnNumber, null, 0);
		        			parentSegment = segment;
		        			segment = parentSegment.addChild(segmentType);
	        			}
	        			openTags.add(segmentType);
	        			attribIterator = segmentAttributes.entrySet().iterator();
	        			parsedEQ = false;
	        			prevState = State.READING_SEGMENT;
	        			state = State.READING_ATTRIBUTE;
	        			nextState = State.READING_FIELD;
	        		}
	        		break;
        		}
        		break;
        	
// RECORD: ATTRIBUTES
// ==================
        	
        	case READING_ATTRIBUTE:
        		// Reads one attribute name, skipping whitespace before it. The name ends at
        		// whitespace or '='.
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		case EQ:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			parsedEQ = true;
        			break;
	        	default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c))
						break stateSwitch;
					throw newIDocParseException();
        		}
        		// Whitespace before the name only moves tokenPos past it.
        		if (tokenPos == xml.position() - 1) {
        			tokenPos = xml.position();
        			break;
        		}
        		storeToken();
        		// Attributes must appear in the map's order: the name read must equal the next
        		// expected key. A name beyond the expected ones is reported with NONE_VALUE.
        		if (attribIterator.hasNext()) {
        			attribute = attribIterator.next();
        			attribName = attribute.getKey();
        			if (Utils.contentEquals(attribName, token)) {
        				state = State.READING_ATTRIBUTE_VALUE;
        				break;
        			}
        		} else {
        			attribName = NONE_VALUE;
        		}
        		throw new IDocParseException("Illegal attribute '" + token
        				+ (attribName != NONE_VALUE ? "' instead of expected attribute '" + attribName : "")
        				+ "' in <" + (segmentType == null ? (IDOC_TAG + ' ' + BEGIN_ATTRIB) : segmentType + ' ' + SEGMENT_ATTRIB)
        				+ EQ + QUOT + ONE_VALUE + QUOT + "> tag within IDoc-XML for type <"
        				+ openTags.getFirst() + '>', state.name(), charPosition, lineNumber, columnNumber, null, 0);
        	// Before the opening quote only whitespace and one '=' are allowed. Inside the quotes
        	// anything except '<' is value text, and '&' marks the value for entity decoding.
        	case READING_ATTRIBUTE_VALUE:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		case AMP:
        			if (delimiter == 0) throw newIDocParseException();
        			escapedValue = true;
        			break;
        		case EQ:
        			if (delimiter != 0) break;
        			if (parsedEQ) throw newIDocParseException();
        			parsedEQ = true;
        			break;
        		case APOS:
        		case QUOT:
        			if (delimiter == 0) {
            			if (!parsedEQ) throw newIDocParseException();
        				delimiter = c;
        				tokenPos = xml.position();
        				break;
        			} else if (c == delimiter) {
        				// For example, SEGMENT='1' passes and SEGMENT="2" is refused, because the
        				// accepted-values list holds only "1".
        				storeToken();
        				attribValues = attribute.getValue();
        				if (attribValues != null && !attribValues.contains(token.toString())) throw new IDocParseException(
        						"Illegal value " + delimiter + token + delimiter + " for attribute '" + attribName
        						+ "' in <" + (segmentType == null ? (IDOC_TAG + ' ') : segmentType + ' ')
        						+ attribName + EQ + delimiter + ONE_VALUE + delimiter + "> tag within IDoc-XML for type <"
        						+ openTags.getFirst() + '>', state.name(), charPosition, lineNumber, columnNumber, null, 0);

        				delimiter = 0;
            			parsedEQ = false;
        				tokenPos = xml.position();
        				// If another attribute is expected, its name must follow; otherwise the
        				// tag must end with '>' or '/>'.
        				if (attribIterator.hasNext()) {
        					state = State.READING_ATTRIBUTE;
        				} else {
        					state = State.EXPECTING_TAG_END;
        				}
        			}
        			break;
        		case LT:
        			throw newIDocParseException();
        		default:
        			if (delimiter == 0) throw newIDocParseException();
        			break;
        		}
        		break;
        	
// RECORD: FIELD VALUES
// ====================
        		
        	case READING_FIELD_VALUE:
        		// Value text runs up to the next '<'. It is not copied character by character;
        		// storeToken cuts it out at that point.
        		switch(c) {
        		case AMP:
        			escapedValue = true;
        			break;
        		case LT:
        			// Each piece of text before a '<' is appended. The first piece stays as the
        			// token itself, and a second one turns fieldValue into a StringBuilder. For
        			// example, "ab<!--x-->cd" yields "abcd".
        			if (tokenPos < xml.position() - 1) {
	        			storeToken();
	        			if (fieldValue == null)
	        				fieldValue = token;
	        			else {
	        				if (!(fieldValue instanceof StringBuilder)) {
	        					fieldValue = new StringBuilder(fieldValue.length() + token.length())
	        							.append(fieldValue, 0, fieldValue.length());
	        				}
	        				((StringBuilder)fieldValue).append(token);
	        			}
        			}
        			tokenPos = xml.position();
        			state = State.READING_FIELD_VALUE_TAG;
        			break;
        		case GT:
        			// "]]>" is not allowed in text. For "a]]>", the second ']' sets secondlast,
        			// and at '>' both it and last are ']'. A '>' after other characters just
        			// clears secondlast.
        			if (secondlast == RSB) {
	        			if (last == RSB && (options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
				        	throw newIDocParseException("Illegal XML CDATA end section character sequence"
								+ " \"]]>\" encountered within IDoc-XML for type <" + openTags.getFirst() + '>', null);
	        			secondlast = 0;
        			}
        			break;
        		case RSB:
        			secondlast = (last == RSB ? RSB : 0);
        			break;
        		default:
        			// Characters invalid in XML are refused unless the ignore option is set. When
        			// the version is 1.0, the stricter 1.0 check applies as well.
        			if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
        					|| XMLChar.isInvalidIgnoreSurrogates(c)) {
        				if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
        					throw newIDocParseException();
        			}
        			break;
        		}
        		break;
        	
        	// Decides what a '<' inside a field value opens: a comment, a CDATA section, a
        	// processing instruction, or the field's end tag. Any other tag is an error.
        	case READING_FIELD_VALUE_TAG:
        		switch (c) {
				case EM:
					// '!' must come directly after '<'. The character after it chooses a comment
					// ('-') or CDATA ('[').
					if (tokenPos < xml.position() - 1) throw newIDocParseException();
					break;
					
        		case HYP:
        			// parsedHYP is set here, so EXPECTING_COMMENT_START needs just one more '-'.
        			if (last == EM) {
        				parsedHYP = true;
        				state = State.EXPECTING_COMMENT_START;
        			} else
        				throw newIDocParseException();
        			break;
        			
        		case SL:
        			if (tokenPos < xml.position() - 1) throw newIDocParseException();
    				// The collected value is stored under fieldName in segment, else iDoc, else
    				// controlRecord. An unknown field is dropped only when
    				// PARSE_IGNORE_UNKNOWN_FIELDS is set.
    				if (fieldValue != null) {
    					try {
	        				if (segment != null)
    							segment.setValue(fieldName.toString(), fieldValue.toString());
	        				else if (iDoc != null)
	        					iDoc.setValue(fieldName.toString(), fieldValue.toString());
	        				else if (controlRecord != null)
        						controlRecord.setValue(fieldName.toString(), fieldValue.toString());
        					else
        						throw newIDocParseException();
	        			} catch (IDocFieldNotFoundException ifnfe) {
	        				if ((options & IDocXMLProcessor.PARSE_IGNORE_UNKNOWN_FIELDS) == 0)
	        					throw ifnfe;
	        			}
        				fieldValue = null;
        			} else if ((options & IDocXMLProcessor.PARSE_IGNORE_UNKNOWN_FIELDS) == 0) {
        				if (segment != null)
        					// check if the desired field is known
        					segment.getString(fieldName.toString());
        				else if (iDoc != null)
        					iDoc.getString(fieldName.toString());
        				else if (controlRecord != null)
        					controlRecord.getString(fieldName.toString());
        				else
        					throw newIDocParseException();
        			}
    				tokenPos = xml.position();
        			state = State.READING_ENDTAG;
        			break;
        			
        		// A processing instruction inside a value is skipped. Because fieldName is set, it
        		// returns to READING_FIELD_VALUE.
        		case QM:
        			if (tokenPos < xml.position() - 1) throw newIDocParseException();
        			tokenPos = xml.position();
        			state = State.READING_PI_TARGET;
    				break;
        			
        		// '[' right after "<!" opens a CDATA section, whose keyword is checked next.
        		case LSB:
        			if (last == EM) {
    					tokenPos = xml.position();
        				state = State.READING_FIELD_CDATA_START;
        			} else
        				throw newIDocParseException();
        			break;
        			
        		// If the name is a child segment type of the current segment, the error reports a
        		// missing SEGMENT attribute. Otherwise it reports a missing field end tag.
        		default:
					if (segment != null
							&& segment.getSegmentMetaData().getChildByType(fieldName.toString()) != null)
						throw new IDocParseException("Missing required '" + SEGMENT_ATTRIB + "' attribute in <"
								+ fieldName + ' ' + SEGMENT_ATTRIB + EQ + QUOT + ONE_VALUE + QUOT + '>'
								+ " start tag within IDoc-XML for type <" + openTags.getFirst() + ">", 
								state.name(), charPosition, lineNumber, columnNumber, null, 0);
					throw newIDocParseException("Missing end tag for field <" + fieldName
							+ "> within IDoc-XML for type <" + openTags.getFirst() + ">", null);
        		}
        		break;
        		
        	case READING_FIELD_CDATA_START:
        		// The character is compared with CDATA_START_CHARS at index position - tokenPos -
        		// 1. tokenPos is just after '[', so 'C' is index 0, and after six matches
        		// ("CDATA[") the content starts.
        		if (c == CDATA_START_CHARS[xml.position() - tokenPos - 1]) {
        			if (xml.position() - tokenPos == CDATA_START_CHARS.length) {
        				tokenPos = xml.position();
        				state = State.READING_FIELD_CDATA_VALUE;
        			}
        		} else throw newIDocParseException();
        		break;
        		
        	case READING_FIELD_CDATA_VALUE:
        		if (c == GT) {
        			// At "]]>", with the '>' at p - 1, the content runs from tokenPos to p - 4.
        			// Moving the position back to p - 2 makes storeToken, which stops before the
        			// character at position - 1, cut there. An empty section adds nothing.
        			if (last == RSB && secondlast == RSB) {
        				if (tokenPos < xml.position() - 3) {
        					int currentPos = xml.position();
               				xml.position(currentPos - 2);
        					storeToken();
        					xml.position(currentPos);
	            			
	            			// Entity references inside CDATA are kept as written, because only
	            			// READING_FIELD_VALUE sets escapedValue.
	            			if (fieldValue == null)
	            				fieldValue = token;
	            			else {
	            				if (!(fieldValue instanceof StringBuilder)) {
	            					fieldValue = new StringBuilder(fieldValue.length() + token.length())
	            							.append(fieldValue, 0, fieldValue.length());
	            				}
	            				((StringBuilder)fieldValue).append(token, 0, token.length());
	            			}
        				}
	        			tokenPos = xml.position();
        				state = State.READING_FIELD_VALUE;
        				secondlast = 0;
        			} else
        				secondlast = last;
        		} else if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
        				|| XMLChar.isInvalidIgnoreSurrogates(c)) {
        			if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
        				throw newIDocParseException();
        			secondlast = last;
        		} else
        			secondlast = last;
        		break;
        		
// RECORD: ENDTAG
// ==============
        		
        	case READING_ENDTAG:
        		// Reads an end tag name. Whitespace defers the finish to EXPECTING_TAG_END, while
        		// '>' finishes at once; both fall through to the matching below.
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			state = State.EXPECTING_TAG_END;
        			break;
        		case GT:
        			break;
	        	case HYP:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			// escaped tag names (SAP release 4.6 or 6.10 format)
        			if (!escapedTag && (format == IDocXMLFormat.SAP_RELEASE_610 && last == LL
        					|| format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
        				escapedTag = true;
        			}
	        		// break stateSwitch skips the matching below, which runs only once the name
	        		// has ended.
	        		break stateSwitch;
	        	case LL:
	        		if (tokenPos == xml.position() - 1 && format == IDocXMLFormat.SAP_RELEASE_46)
	        			escapedTag = true;
	        		break stateSwitch;
	        	default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c))
						break stateSwitch;
					throw newIDocParseException();
        		}
        		// the end tag name is complete
    			if (fieldName != null) {
        			// If both the start and end tag names were escaped, fieldName is tagBuffer
        			// itself and would be overwritten by storing the end tag. It is therefore
        			// copied to a String first.
        			if (escapedTag && fieldName == tagBuffer)
    					fieldName = fieldName.toString();
        			
        			storeToken();
        			// Field end tags are matched against fieldName, since openTags holds only
        			// elements, not fields.
        			if (!Utils.contentEquals(fieldName, token)) throw newIDocParseException(
        					"End tag <" + token + "> does not match start tag <" + fieldName
        					+ "> within IDoc-XML for type <" + openTags.getFirst() + '>', null);
        			fieldName = null;
        		} else {
        			storeToken();
        			// An element end tag must match the last opened element.
        			String starttag = openTags.removeLast();
        			if (!Utils.contentEquals(starttag, token)) throw newIDocParseException(
        					"End tag <" + token + "> does not match start tag <" + starttag
        					+ "> within IDoc-XML for type <" + openTags.getFirst() + '>', null);
        			// Closing a segment whose fields were just read clears it. parentSegment
        			// stays, so a following sibling attaches beside it.
        			if (segment != null) {
        				segmentType = null;
        				segment = null;
        				
        			} else if (parentSegment != null) {
        				// When a later IDoc's control record closes, the extension (if set) or
        				// else the type from its fields must equal the root tag name.
        				if (segmentType == EDI_DC40_TAG) {
        					String iDocType = iDoc.getIDocType();
        			        String cimType = iDoc.getIDocTypeExtension();
        					if (cimType.length() > 0 && !cimType.equals(openTags.getFirst())
        							|| cimType.length() == 0 && !iDocType.equals(openTags.getFirst()))
	        					throw new IDocParseException("IDoc type "
	        							+ (cimType.length() > 0 ? "extension \"" + cimType : '"' + iDocType)
	        							+ "\" within the EDI_DC40 control record segment does not match"
	        							+ " the IDoc-XML root tag <" + openTags.getFirst() + '>', state.name(),
	        							charPosition, lineNumber, columnNumber, null, 0);
        					segmentType = null;
        				} else {
	        				// Closing a segment after a child segment, or closing IDOC, climbs one
	        				// level. The root segment has no parent, so closing IDOC ends the IDoc
	        				// and the parser then waits for the next IDOC or the root end tag.
	        				if ((parentSegment = parentSegment.getParent()) == null) {
	        					iDoc = null;
	        					nextState = State.READING_IDOC;
	        				}
        				}
        				
        			} else if (controlRecord != null) {
        				// control record of the first IDoc: check it and create the IDocDocumentList
        				String iDocType = controlRecord.getIDocType();
        		        String cimType = controlRecord.getIDocTypeExtension();
        				if (cimType.length() > 0 && !cimType.equals(openTags.getFirst())
    							|| cimType.length() == 0 && !iDocType.equals(openTags.getFirst())) {
        					throw new IDocParseException("IDoc type "
        							+ (cimType.length() > 0 ? "extension \"" + cimType : '"' + iDocType)
		        					+ "\" within the EDI_DC40 control record segment does not match"
		        					+ " the IDoc-XML root tag <" + openTags.getFirst() + '>', state.name(),
		        					charPosition, lineNumber, columnNumber, null, 0);
        				}
        				
        				// The list is created from the first control record's type and extension
        				// and from the given releases. The control record's content then goes into
        				// the list's first IDoc, and its root segment becomes parentSegment.
        				iDocList = iDocFactory.createIDocDocumentList(EDI_DC40_TAG, repository, iDocType, cimType,
        						systemRelease, applicationRelease);
        				iDoc = iDocList.addNew();
        				
        				if ((options & IDocXMLProcessor.PARSE_WITHOUT_FIELD_DATATYPE_CHECKING) != 0)
	        				iDoc.disableFieldDatatypeChecking();
        				if ((options & IDocXMLProcessor.PARSE_WITH_FIELD_VALUE_CHECKING) != 0)
	        				iDoc.enableFieldValueChecking();
        				
        				// copyContent is reached through AbstractRecord, so an IDoc of any other
        				// class is refused.
        				if (!(iDoc instanceof AbstractRecord)) throw newIDocParseException();
        				((AbstractRecord)iDoc).copyContent(controlRecord);
        				controlRecord = null;
        				segmentType = null;
        				parentSegment = iDoc.getRootSegment();
        				
        			} else if (openTags.size() != 0)
        				throw newIDocParseException();
        			else
        				// XML prolog and data elements have been successfully parsed
        				nextState = State.READING_MISCELLANEOUS;
        		}
    			// After whitespace in the end tag, EXPECTING_TAG_END applies nextState once '>'
    			// arrives.
    			if (state != State.EXPECTING_TAG_END)
    				state = nextState;
    			break;
        		
// RECORD: TAGS & COMMENTS
// =======================
        		
        	case READING_COMMENT:
        		// A '-' sets parsedHYP; a second one in a row ends the comment and requires '>'
        		// next. So "--" cannot occur inside a comment.
        		if (c == HYP) {
        			if (!parsedHYP)
        				parsedHYP = true;
        			else
        				state = State.EXPECTING_IMMEDIATE_TAG_END;
        			break;
        		}
        		parsedHYP = false;
    			if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
    					|| XMLChar.isInvalidIgnoreSurrogates(c)) {
    				if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
    					throw newIDocParseException();
    			}
        		break;
        		
        	// The target name ends at whitespace or '?'. Targets matching "xml" are refused
        	// outside the document start.
        	case READING_PI_TARGET:
        		switch (c) {
        		case QM:	// fall through
        		case SPACE:
        		case LF:
        		case CR:
        		case TAB:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
	        		storeToken();
    				tokenPos = xml.position();
        			if (!Utils.contentEqualsIgnoreCase(XML_TARGET, token)) {
        				state = State.READING_PI_CONTENT;
        				break;
        			}
        			throw new IDocParseException("Illegal processing instruction target name <?"
        					+ token + " ...?> encountered within IDoc-XML", state.name(), charPosition,
        					lineNumber, columnNumber, null, 0);
        		default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
        		}
        		break;
        		
        	case READING_PI_CONTENT:
        		// "?>" ends the instruction. Inside a field value it resumes the value, with
        		// tokenPos past '>'; otherwise it returns to nextState.
        		if (c == GT && last == QM) {
        			if (fieldName == null)
    					state = nextState;
        			else {
	        			tokenPos = xml.position();
	        			state = State.READING_FIELD_VALUE;
        			}
        		} else if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
        				|| XMLChar.isInvalidIgnoreSurrogates(c)) {
        			if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
        				throw newIDocParseException();
        		}
        		break;
        		
        	// A comment start needs two '-' after "<!". The first sets parsedHYP, and the second
        	// enters READING_COMMENT with tokenPos after it.
        	case EXPECTING_COMMENT_START:
        		if (c == HYP) {
        			if (parsedHYP) { 
        				tokenPos = xml.position();
        				parsedHYP = false;
        				state = State.READING_COMMENT;
        			} else
        				parsedHYP = true;
        			break;
        		}
        		throw newIDocParseException();
        		
        	// After a start tag's attributes, '>' continues with nextState. '/' makes the element
        	// empty, which is refused for IDOC and EDI_DC40. Otherwise the element is popped, and
        	// after '>' parsing returns to prevState.
        	case EXPECTING_TAG_END:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		case SL:
        			if (fieldName == null) {
						if (nextState == State.READING_CONTROLRECORD)
							throw new IDocParseException("Missing EDI_DC40 control record segment within IDoc-XML"
									+ " for type <" + openTags.getFirst() + '>', state.name(), charPosition,
									lineNumber, columnNumber, null, 0);
						else if (segmentType == EDI_DC40_TAG)
							throw new IDocParseException("IDoc type \"\" within the EDI_DC40 control record segment"
        							+ " does not match IDoc-XML root tag <" + openTags.getFirst() + '>', state.name(),
        							charPosition, lineNumber, columnNumber, null, 0);
        				openTags.removeLast();
	        			segmentType = null;
	        			segment = null;
        			}
        			nextState = prevState;
        			state = State.EXPECTING_IMMEDIATE_TAG_END;
        			break;
        		case GT:
        			state = nextState;
        			break;
        		default:
        			throw newIDocParseException();
        		}
        		break;
        		
        	// Requires '>' right away. If a field is pending (a comment or instruction inside a
        	// value), parsing resumes the value.
        	case EXPECTING_IMMEDIATE_TAG_END:
        		if (c == GT) {
        			if (fieldName == null)
    					state = nextState;
        			else {
	        			tokenPos = xml.position();
	        			state = State.READING_FIELD_VALUE;
        			}
        		} else 
        			throw newIDocParseException();
        		break;
        		
        	default:
        		if (!openTags.isEmpty())
        			throw newIDocParseException("Illegal internal state while parsing IDoc-XML data elements"
        					+ " for type <" + openTags.getFirst() + '>', null);
        		else
        			throw newIDocParseException("Illegal internal state while parsing IDoc-XML data elements", null);
        	}
        	
        	// line and column tracking
        	if (c < SPACE) {
        		// CR starts a line and LF starts one unless it follows CR. A tab adds three
        		// columns on top of the one already counted, so "a\tb" leaves b at column 6.
        		switch (c) {
        		case LF:
        			if (last != CR) lineNumber++;
        			columnNumber = 0;
        			break;
        		case CR:
        			lineNumber++;
        			columnNumber = 0;
        			break;
        		case TAB:
        			columnNumber += TAB_ADD_COLUMNS;
        			break;
        		default:
        			break;
        		}
        	}
		}
		
		// Input ended with elements still open; the first element of openTags names the IDoc type.
		if (!openTags.isEmpty())
			throw new IDocParseException("Unexpected end of IDoc-XML data while parsing type <"
					+ openTags.getFirst() + '>', state.name(), charPosition, lineNumber, columnNumber, null, 0);
	}
	
	protected void parseEpilog() throws IOException, IDocParseException {
		
		boolean parsedHYP = false;
		// The character before the epilog is the '>' that closed the root tag, so last starts as
		// '>'.
		char c = GT;
		
		while (xml.hasRemaining() || read() > 0) {
        	
        	char last = c;
        	c = xml.get();
        	charPosition++;
        	columnNumber++;
        	
        	
        	// Only whitespace, comments and processing instructions may follow the root element.
        	// parsedHYP here is local to the epilog.
        	switch (state) {
        	
// RECORD: COMMENT
// ===============
        		
        	case READING_COMMENT:
    			if (c == HYP) {
        			if (!parsedHYP)
        				parsedHYP = true;
        			else
        				state = State.EXPECTING_IMMEDIATE_TAG_END;
        			break;
        		}
        		parsedHYP = false;
    			if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
    					|| XMLChar.isInvalidIgnoreSurrogates(c)) {
    				if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
    					throw newIDocParseException();
    			}
        		break;
        		
        	// "?>" ends the instruction and returns to the space between items.
        	case READING_PI_CONTENT:
        		if (c == GT && last == QM)
        			state = State.READING_MISCELLANEOUS;
        		else if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
        				|| XMLChar.isInvalidIgnoreSurrogates(c)) {
        			if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
        				throw newIDocParseException();
        		}
        		break;
        	case READING_PI_TARGET:
        		switch (c) {
        		case QM:	// fall through
        		case SPACE:
        		case LF:
        		case CR:
        		case TAB:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
	        		storeToken();
    				tokenPos = xml.position();
        			if (!Utils.contentEqualsIgnoreCase(XML_TARGET, token)) {
        				state = State.READING_PI_CONTENT;
        				break;
        			}
        			throw new IDocParseException("Illegal processing instruction target name <?"
        					+ token + " ...?> encountered within IDoc-XML", state.name(), charPosition,
        					lineNumber, columnNumber, null, 0);
        		default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
        		}
        		break;
        		
// RECORD: TAGS & COMMENTS
// =======================
        		
        	case EXPECTING_COMMENT_START:
        		if (c == HYP) {
        			if (parsedHYP) { 
        				tokenPos = xml.position();
        				parsedHYP = false;
        				state = State.READING_COMMENT;
        			} else
        				parsedHYP = true;
        			break;
        		}
        		throw newIDocParseException();
        		
        	case EXPECTING_IMMEDIATE_TAG_END:
        		if (c == GT)
    				state = State.READING_MISCELLANEOUS;
        		else 
        			throw newIDocParseException();
        		break;
        	
        	// Between items only whitespace, or a '<' opening another comment or instruction, is
        	// allowed.
        	case READING_MISCELLANEOUS:
        		if (c == LT)
        			state = State.OPENED_TAG;
        		else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        		
// RECORD: TAGS
// ============
        	
        	case OPENED_TAG:
        		// "<!" must begin a comment and "<?" an instruction. A second element or a DOCTYPE
        		// here is an error.
        		switch (c) {
            	case EM:	// parse comments
					tokenPos = xml.position();
					state = State.EXPECTING_COMMENT_START;
            		parsedHYP = false;
            		break;
        		case QM:	// parse processing instructions
        			tokenPos = xml.position();
        			state = State.READING_PI_TARGET;
        			break;
        		default:
        			throw newIDocParseException();
            	}
        		break;
        	
        	default:
        		throw newIDocParseException("Illegal internal state while parsing IDoc-XML data epilog", null);
        	}
        	
        	// line and column tracking
        	if (c < SPACE) {
        		switch (c) {
        		case LF:
        			if (last != CR) lineNumber++;
        			columnNumber = 0;
        			break;
        		case CR:
        			lineNumber++;
        			columnNumber = 0;
        			break;
        		case TAB:
        			columnNumber += TAB_ADD_COLUMNS;
        			break;
        		default:
        			break;
        		}
        	}
		}
		
		// Input may end only between items, not inside a comment or instruction.
		if (state != State.READING_MISCELLANEOUS)
			throw new IDocParseException("Unexpected end of IDoc-XML data while parsing the epilog", state.name(),
					charPosition, lineNumber, columnNumber, null, 0);
	}
	
	protected void parseProlog() throws IOException, IDocParseException {
		
		// One pass through the declaration names enforces the order version, encoding, standalone.
		Iterator<String> xmlDeclAttribNamesIterator = xmlDeclAttribNames.iterator();
		// Set to xmlDeclAttribs once the version attribute has been matched. Null means the
		// declaration has no version yet.
		Properties attribs = null;
		boolean parsedEQ = false;
		boolean parsedHYP = false;
		
		char c = 0;
        
        // Stops as soon as the root tag name begins (READING_IDOCTYPE), leaving the rest of the
        // name for parseElements.
        while (state != State.READING_IDOCTYPE && (xml.hasRemaining() || read() > 0)) {
        	
        	char last = c;
        	c = xml.get();
        	charPosition++;
        	columnNumber++;
        	
        	stateSwitch:
        	switch (state) {
        	
        	// Only whitespace and a leading byte-order mark may come before the first '<'.
        	case INITIAL:
        		switch (c) {
        		case LT:
	        		state = State.OPENED_FIRST_TAG;
        			break;
        		case BOM:
        			if (charPosition > 0) throw newIDocParseException();
        			break;
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		default:
        			throw newIDocParseException();
        		}
        		break;
        		
        	case OPENED_FIRST_TAG:
        		switch (c) {
        		// A comment or DOCTYPE as the first markup means there is no XML declaration. The
        		// version counts as 1.0, and the detected encoding is fixed, which ends
        		// single-character reading.
        		case EM:
        			tokenPos = xml.position();
        			parsedHYP = false;
        			checkXMLVersion(null);
    				if (stream != null) createReader(this.encoding);
        			state = State.READING_MARKUPDECLARATION;
        			break;
        		// "<?" may start the XML declaration or another instruction; READING_FIRST_TARGET
        		// decides by the target name.
        		case QM:
        			tokenPos = xml.position();
        			state = State.READING_FIRST_TARGET;
        			break;
        		case GT:
        			throw newIDocParseException();
        		default:
        			// The root element can come first. tokenPos includes this character, so the
        			// name is complete.
        			if (XMLChar.isNameStartChar(c)) {
        				tokenPos = xml.position() - 1;
        				checkXMLVersion(null);
        				if (stream != null) createReader(this.encoding);
        				state = State.READING_IDOCTYPE;
        			} else
        				throw newIDocParseException();
        		}
        		break;
        		
        	// Reads declaration attribute names between the values; '?' ends the declaration.
        	case READING_XMLDECLARATION:
        		switch (c) {
        		case QM:
        			if (attribs == null)
        				throw new IDocParseException("Missing required 'version' attribute in XML declaration"
							+ " <?xml version=... ?>", state.name(), charPosition, lineNumber, columnNumber, null, 0);
    				// If no encoding attribute was read, the detected encoding is kept and
    				// single-character reading ends here.
    				if (stream != null) createReader(this.encoding);
            		state = State.EXPECTING_IMMEDIATE_TAG_END;
            		break stateSwitch;
        		case EQ:
        			if (tokenPos == xml.position() - 1) throw newIDocParseException();
        			parsedEQ = true;
        			break;
        		case SPACE:	// fall through
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		default:
        			// A name may only start after whitespace, so attributes that run together, as
        			// in version="1.0"encoding=..., are refused.
        			if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) :
        				XMLChar.isNameStartChar(c) && (XMLChar.isWhiteSpace(last)))
        				break stateSwitch;
        			throw newIDocParseException();
        		}
        		if (tokenPos == xml.position() - 1) {
        			tokenPos = xml.position();
        			break;
        		}
        		storeToken();
        		// The iterator moves past names that are absent, but passing version is an error
        		// because it is required. Reaching standalone while the encoding is still
        		// undecided means no encoding attribute came, so the detected one is fixed.
        		for (;xmlDeclAttribNamesIterator.hasNext();) {
        			attribName = xmlDeclAttribNamesIterator.next();
					if (attribName == STANDALONE_ATTRIB && stream != null) createReader(this.encoding);
	    			if (Utils.contentEquals(attribName, token)) {
	    				attribs = xmlDeclAttribs;
	    				state = State.READING_ATTRIBUTE_VALUE;
	    				nextState = State.READING_XMLDECLARATION;
	    				break;
	    			} else if (attribName == VERSION_ATTRIB)
	    				throw new IDocParseException("Missing required 'version' attribute in XML declaration"
	    						+ " <?xml version=... ?>", state.name(), charPosition, lineNumber, columnNumber,
	    						null, 0);
        		}
        		// Running out of names means the attribute is unknown, repeated or out of order,
        		// such as encoding after standalone.
        		if (state != State.READING_ATTRIBUTE_VALUE)
        			// unknown attribute or wrong order of attributes
					throw new IDocParseException("Illegal attribute '" + token + "' or wrong order of attributes"
							+ " in XML declaration <?xml version=... encoding=... standalone=...?>",
							state.name(), charPosition, lineNumber, columnNumber, null, 0);
    			// The encoding value has stricter rules and switches the reader, so it is read in
    			// its own state.
    			if (attribName == ENCODING_ATTRIB)
    				state = State.READING_ENCODING_VALUE;
    			break;
    			
        	// Same quoting rules as element attributes. The version value goes to checkXMLVersion,
        	// and standalone must be yes or no.
        	case READING_ATTRIBUTE_VALUE:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
        			break;
        		case QUOT:
        		case APOS:
        			if (delimiter == 0) {
            			if (!parsedEQ) throw newIDocParseException();
        				delimiter = c;
        				tokenPos = xml.position();
        				break;
        			} else if (c == delimiter) {
        				storeToken();
        				if (attribs == xmlDeclAttribs) {
        					String attribValue = token.toString();
        					if (attribName == VERSION_ATTRIB)
        						checkXMLVersion(attribValue);
        					else if (attribName == STANDALONE_ATTRIB && !attribValue.equals("yes")
        							&& !attribValue.equals("no"))
        						throw new IDocParseException("Illegal value " + delimiter + attribValue
        								+ delimiter + " for attribute '" + attribName
        								+ "' in XML declaration <?xml version=... standalone=" + delimiter
        								+ "yes|no" + delimiter + "?>", state.name(), charPosition, lineNumber,
        								columnNumber, null, 0);
        					attribs.put(attribName, attribValue);
        				} else if (attribs != null)
        					attribs.put(attribName, token.toString());
        				// Cleared so that the next attribute must again see '=' and an opening
        				// quote.
        				delimiter = 0;
            			parsedEQ = false;
        				tokenPos = xml.position();
        				state = nextState;
        			}
        			break;
        		case AMP:
        			if (delimiter == 0) throw newIDocParseException();
        			escapedValue = true;
        			break;
        		case LT:
        			throw newIDocParseException();
        		case EQ:
        			if (delimiter != 0) break;
        			if (parsedEQ) throw newIDocParseException();
        			parsedEQ = true;
        			break;
        		default:
        			if (delimiter == 0) throw newIDocParseException();
        			break;
        		}
        		break;
    			
        	// Encoding names allow no whitespace or entities inside the quotes, and each character
        	// is checked as an encoding name character.
        	case READING_ENCODING_VALUE:
        		switch (c) {
        		case QUOT:
        		case APOS:
        			if (delimiter == 0) {
            			if (!parsedEQ) throw newIDocParseException();
        				delimiter = c;
        				tokenPos = xml.position();
        				break;
        			} else if (c == delimiter) {
        				storeToken();
        				String encoding = token.toString();
        				if (attribs != null)
        					attribs.put(attribName, encoding);
        				// The declared encoding takes over. createReader may rewind the stream and
        				// decode again under it, and it ends single-character reading either way.
        				if (stream != null) createReader(encoding);
        				delimiter = 0;
            			parsedEQ = false;
        				tokenPos = xml.position();
        				state = nextState;
        				break;
        			}
        			throw newIDocParseException();
        		case EQ:
        			if (parsedEQ || delimiter != 0) throw newIDocParseException();
        			else
        				parsedEQ = true;
        			break;
        		case SPACE:	// fall through
        		case CR:
        		case LF:
        		case TAB:
        			if (delimiter != 0) throw newIDocParseException();
        			break;
        		case LT:
        			throw newIDocParseException();
        		case AMP:
        			throw newIDocParseException();
        		default:
        			if (delimiter != 0 && (tokenPos < xml.position() - 1 ? XMLChar.isEncNameChar(c) :
        				XMLChar.isEncNameStartChar(c))) {}
	        		else throw newIDocParseException();
        			break;
        		}
        		break;

        	// "<?xml" must be followed by whitespace and the version. Any other target is an
        	// ordinary instruction; after it the version counts as 1.0 and the detected encoding
        	// is fixed.
        	case READING_FIRST_TARGET:
        		switch (c) {
        		case SPACE:
        		case LF:
        		case CR:
        		case TAB:
        		case QM:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
	        		storeToken();
    				tokenPos = xml.position();
        			if (Utils.contentEqualsIgnoreCase(XML_TARGET, token)) {
        				if (c == QM) throw newIDocParseException();
            			state = State.READING_XMLDECLARATION;
        				break;
        			}
        			checkXMLVersion(null);
        			if (stream != null) createReader(this.encoding);
        			state = State.READING_PI_CONTENT;
        			break;
        		default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
	        		else throw newIDocParseException();
        		}
        		break;
        		
        	case READING_COMMENT:
        		if (c == HYP) {
        			if (!parsedHYP)
        				parsedHYP = true;
        			else
        				state = State.EXPECTING_IMMEDIATE_TAG_END;
        			break;
        		}
        		parsedHYP = false;
    			if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
    					|| XMLChar.isInvalidIgnoreSurrogates(c)) {
    				if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
    					throw newIDocParseException();
    			}
        		break;
        		
        	// "?>" ends the instruction, and READING_PROLOG then expects whitespace or '<'.
        	case READING_PI_CONTENT:
        		if (c == GT && last == QM)
        			state = State.READING_PROLOG;
        		else if ((xmlVersion == 10 && XMLChar.isInvalidV10IgnoreSurrogates(c))
        				|| XMLChar.isInvalidIgnoreSurrogates(c)) {
        			if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0)
        				throw newIDocParseException();
        		}
        		break;
        	case READING_PI_TARGET:
        		switch (c) {
        		case QM:	// fall through
        		case SPACE:
        		case LF:
        		case CR:
        		case TAB:
	        		if (tokenPos == xml.position() - 1) throw newIDocParseException();
	        		storeToken();
    				tokenPos = xml.position();
        			if (!Utils.contentEqualsIgnoreCase(XML_TARGET, token)) {
        				state = State.READING_PI_CONTENT;
        				break;
        			}
        			throw new IDocParseException("Illegal processing instruction target name <?"
        					+ token + " ...?> encountered within IDoc-XML", state.name(), charPosition,
        					lineNumber, columnNumber, null, 0);
        		default:
					if (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c)) {}
					else throw newIDocParseException();
        		}
        		break;
        	case EXPECTING_IMMEDIATE_TAG_END:
        		if (c == GT)
        			state = State.READING_PROLOG;
        		else
        			throw newIDocParseException();
        		break;
        	case READING_PROLOG:
        		if (c == LT)
        			state = State.OPENED_TAG;
        		else if (!XMLChar.isWhiteSpace(c)) throw newIDocParseException();
        		break;
        		
        	// After the declaration or another prolog item: '!' leads to a comment or DOCTYPE, '?'
        	// to an instruction, and a name start to the root element.
        	case OPENED_TAG:
        		switch (c) {
        		case EM:	// parse markup declarations or comments
        			tokenPos = xml.position();
        			parsedHYP = false;
        			state = State.READING_MARKUPDECLARATION;
        			break;
            	case QM:	// parse processing instructions
        			tokenPos = xml.position();
            		state = State.READING_PI_TARGET;
            		break;
        		default:
        			if (XMLChar.isNameStartChar(c)) {
        				tokenPos = xml.position() - 1;
            			state = State.READING_IDOCTYPE;
        			} else throw newIDocParseException();
        		}
        		break;
        	// Decides between "<!--" and "<!DOCTYPE". A '-' first leads to a comment, name
        	// characters build the keyword, and whitespace after DOCTYPE hands over to parseDTD.
        	case READING_MARKUPDECLARATION:
        		switch (c) {
        		case SPACE:
        		case CR:
        		case LF:
        		case TAB:
            		if (tokenPos != xml.position() - 1 && !parsedHYP) {
            			storeToken();
                		tokenPos = xml.position();
            			if (Utils.contentEquals(DOCTYPE_KEYWORD, token)) {
                			// This whitespace character is counted here, because c is replaced by
                			// '>' below and the tracking at the loop end would not count it.
                			switch (c) {
                			case LF:
                				if (last != CR) lineNumber++;
                				columnNumber = 0;
                				break;
                			case CR:
                				lineNumber++;
                				columnNumber = 0;
                				break;
                			case TAB:
                				columnNumber += TAB_ADD_COLUMNS;
                				break;
                			default:
                				break;
                			}
                			// SKIPPING_DTD lets read() clear the buffer while the DTD is skipped.
                			state = State.SKIPPING_DTD;
            				parseDTD();
                			state = State.READING_PROLOG;
                			// the DTD has been skipped up to its closing '>'
                			c = GT;
                			break stateSwitch;
            			} else throw newIDocParseException();
            		} else throw newIDocParseException();
        			
        		case HYP:
        			// A '-' right after '!' is the first of the two comment dashes; the second
        			// enters READING_COMMENT.
        			if (tokenPos == xml.position() - 1) {
        				parsedHYP = true;
        				break stateSwitch;
        			}
        			if (parsedHYP) { 
        				tokenPos = xml.position();
        				parsedHYP = false;
        				state = State.READING_COMMENT;
            			break stateSwitch;
        			}
        			break;
        			
        		default:
        			break;
        		}
    			// Name characters continue the keyword. After a single '-', anything other than a
    			// second '-' is an error.
    			if (!parsedHYP && (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c)
    					: XMLChar.isNameStartChar(c)))
    				break;
    			throw newIDocParseException();
        	
        	default:
        		throw newIDocParseException("Illegal internal state while parsing IDoc-XML data prolog", null);
        	}
        	
        	// line and column tracking
        	if (c < SPACE) {
        		switch (c) {
        		case LF:
        			if (last != CR) lineNumber++;
        			columnNumber = 0;
        			break;
        		case CR:
        			lineNumber++;
        			columnNumber = 0;
        			break;
        		case TAB:
        			columnNumber += TAB_ADD_COLUMNS;
        			break;
        		default:
        			break;
        		}
        	}
		}
		
		// Input that ends before the root tag begins is an error.
		if (state != State.READING_IDOCTYPE)
			throw new IDocParseException("Unexpected end of IDoc-XML data while parsing the prolog", state.name(),
					charPosition, lineNumber, columnNumber, null, 0);
	}
	
	protected int read() throws IOException, IDocParseException {
		
		if (stream != null) {
			// encoding not yet determined: read character by character
			if (reader == null) createReader(null);
			
			// Each character is placed at the current position with the limit one past it, so the
			// buffer holds nothing decoded ahead under a guessed encoding. The buffer is never
			// compacted in this mode.
			int c = reader.read();
			if (c < 0) {
				stream = null;
				reader = null;
				// nothing left to read, also when the input held no character at all
				xml.limit(xml.position());
				return 0;
			}
			
			int pos = xml.position();
			xml.limit(pos + 1);
			xml.put(pos, (char)c);
    		return 1;
		}
		
		// In block mode (stream null) the buffer is compacted or cleared before reading, depending
		// on whether the current state holds a pending token.
		int charsRead = 0;
		if (reader != null) {
			// detach the name and value from the buffer before it gets overwritten
			if (fieldName != null) fieldName = fieldName.toString();
			if (fieldValue != null && !(fieldValue instanceof StringBuilder))
				fieldValue = new StringBuilder(fieldValue.length()).append(fieldValue, 0, fieldValue.length());
			
			switch (state) {
			
			// no token pending: read again from the beginning of the buffer
			case READING_IDOC:
			case READING_CONTROLRECORD:
			case READING_SEGMENT:
			case READING_FIELD:
			case READING_COMMENT:
			case READING_MISCELLANEOUS:
			case READING_PROLOG:
			case SKIPPING_DTD:
				xml.clear();
				tokenPos = 0;
				break;
				
			// field value states: store the value read so far if it fills the whole buffer
			case READING_FIELD_VALUE:
			case READING_FIELD_CDATA_VALUE:
					// tokenPos 0 means the value began at the buffer's first character and has
					// used up the whole buffer. Its text so far moves into fieldValue so the
					// buffer can be reused; otherwise the default branch keeps it.
					if (tokenPos == 0) {
						StringBuilder preservedValueBuffer = valueBuffer;
						boolean preserveEscapedValue = false;
						// When the value contains entities, the last '&' within the final ten
						// characters stays in the buffer, since it may start a reference cut off
						// by the buffer end. escapedValue then stays set for the kept part.
						if (escapedValue) {
							// keep a possibly incomplete entity reference in the buffer
							int pos = xml.position();
							int checkPos = pos - 10;
							while (--pos >= checkPos)
								if (xml.get(pos) == AMP) {
									xml.position(pos + 1);
									preserveEscapedValue = true;
									break;
								}
							// A fresh valueBuffer is used so that the decoded text can become
							// fieldValue without being overwritten by later tokens. The previous
							// buffer is put back afterwards.
							if (fieldValue == null)
								valueBuffer = new StringBuilder(16382);
							else
								valueBuffer = new StringBuilder(8191);
						}
						storeToken();
						// A plain token is a view of the buffer that is about to be compacted, so
						// it is copied. A decoded token already lives in its own builder.
						if (fieldValue == null)
							if (token == valueBuffer)
								fieldValue = token;
							else
								fieldValue = new StringBuilder(16382).append(token);
						else
							// fieldValue already encountered in a previous token
							((StringBuilder)fieldValue).append(token);
						// Restoring valueBuffer
						escapedValue = preserveEscapedValue;
						valueBuffer = preservedValueBuffer;
						
						// keep the last read character, which is not part of the stored token
						xml.position(xml.position() - 1);
						// compact() moves the kept characters to index 0, where tokenPos still
						// points.
						xml.compact();
						break;
					}
					
				// Retain current token in the buffer
				default:
					// The pending token moves to the start of the buffer, leaving the rest free.
					// For example, tokenPos 8000 in a full buffer keeps 192 characters.
					if (tokenPos > 0) {
						xml.position(tokenPos);
						xml.compact();
						tokenPos = 0;
					} else if (!xml.hasRemaining()) {
						if (!openTags.isEmpty())
							throw new IDocParseException("Internal XML buffer overflow while parsing IDoc-XML for type <"
									+ openTags.getFirst() + '>', state.name(), charPosition, lineNumber, columnNumber, null, 0);
						else
							throw new IDocParseException("Internal XML buffer overflow while parsing IDoc-XML", state.name(),
									charPosition, lineNumber, columnNumber, null, 0);
					}
					break;
			}
			
			int pos = xml.position();
			// Reads into the backing array at the current position. The position itself does not
			// move, so the next get() returns the first new character.
			charsRead = reader.read(xml.array(), xml.arrayOffset() + pos, xml.remaining());
			// A reader may return fewer characters before its end, so reading goes on until the
			// buffer is full or the input ends. Only then does a short buffer mean the end.
			int more = 0;
			while (charsRead > 0 && more >= 0 && pos + charsRead < xml.limit()) {
				more = reader.read(xml.array(), xml.arrayOffset() + pos + charsRead, xml.limit() - pos - charsRead);
				if (more > 0) charsRead += more;
			}
			if (charsRead < 0) {
				charsRead = 0;
				reader = null;
			}
			
			// the end of the input has been reached
			if (pos + charsRead < xml.limit()) {
				xml.limit(xml.position() + charsRead);
				reader = null;
			}
		}
		return charsRead;
		
	}
	
	protected void storeToken() throws IDocParseException {
		// An escaped tag name is decoded into tagBuffer, from tokenPos up to the character before
		// the current one.
		if (escapedTag) {
			if (tagBuffer == null) tagBuffer = new StringBuilder(30);
			else tagBuffer.setLength(0);
			
			char[] c = xml.array();
			int tokenStart = xml.arrayOffset() + tokenPos;
			int tokenEnd = xml.arrayOffset() + xml.position() - 1;
			int cp = 0;
			
			for (int i = tokenStart; i < tokenEnd; i++) {
				
				// In 6.10 format, "_--" plus two hex digits gives that character, so "_--41" gives
				// 65 ('A'). "_-" gives '/', and an incomplete sequence keeps what was read: "_--"
				// followed by a non-hex character gives "/-".
				if (format == IDocXMLFormat.SAP_RELEASE_610) {
					if (c[i] == LL) {
						if (++i != tokenEnd && c[i] == HYP) {
							if (++i != tokenEnd && c[i] == HYP) {
								if (++i != tokenEnd && XMLChar.isHexDigit(c[i])) {
									if (XMLChar.isBasicLatinDigit(c[i])) {
										cp = (c[i] - '0') << 4;
									} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
										cp = (c[i] - 'A' + 10) << 4;
									} else {
										cp = (c[i] - 'a' + 10) << 4;
									}
									if (++i != tokenEnd && XMLChar.isHexDigit(c[i])) {
										if (XMLChar.isBasicLatinDigit(c[i])) {
											cp += c[i] - '0';
										} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
											cp += c[i] - 'A' + 10;
										} else {
											cp += c[i] - 'a' + 10;
										}
										tagBuffer.append((char)cp);
										continue;
									}
									// With only one hex digit, that digit is emitted after "/-"
									// and i stays on it, so the following character is processed
									// normally.
									i--;
									tagBuffer.append(SL);
									tagBuffer.append(HYP);
									tagBuffer.append(c[i]);
									continue;
								}
								i--;
								tagBuffer.append(SL);
								tagBuffer.append(HYP);
								continue;
							}
							i--;
							tagBuffer.append(SL);
							continue;
						}
						i--;
						tagBuffer.append(LL);
						continue;
					}
				} else if (format == IDocXMLFormat.SAP_RELEASE_46) {
					// In 4.6 format, every '-' and a '_' at the start stand for '/', so "_A-B"
					// gives "/A/B".
					if (c[i] == HYP || i == tokenStart && c[i] == LL) {
						tagBuffer.append(SL);
						continue;
					}
				} else {
					// format still unknown: detect it from the escaping
					if (c[i] == LL) {
						// "_-" reveals 6.10 format. With a second '-', i goes back to just before
						// the '_', so the sequence is decoded again in the 6.10 branch.
						if (++i != tokenEnd && c[i] == HYP) {
							format = IDocXMLFormat.SAP_RELEASE_610;
							if (++i != tokenEnd && c[i] == HYP) {
								// reprocess the sequence in 6.10 format
								i -= 3;
								continue;
							}
							i--;
							tagBuffer.append(SL);
							continue;
						}
						i--;
						tagBuffer.append(LL);
						continue;
					}
					// A '-' without a leading '_' reveals 4.6 format. A '_' already copied as the
					// name's first character is turned into '/' to match that format.
					if (c[i] == HYP) {
						format = IDocXMLFormat.SAP_RELEASE_46;
						if (tagBuffer.charAt(0) == LL)
							tagBuffer.setCharAt(0, SL);
						tagBuffer.append(SL);
						continue;
					}
				}
				tagBuffer.append(c[i]);
			}
			
			escapedTag = false;
			// token is tagBuffer itself, so the next escaped tag name overwrites it.
			token = tagBuffer;
			return;
		} else if (escapedValue) {
			// valueBuffer may currently hold fieldValue. That text is either copied out (when
			// under half the capacity, reusing valueBuffer) or left in place while a fresh buffer
			// of the same capacity is used.
			if (valueBuffer == null) {
				valueBuffer = new StringBuilder(123);
			} else if (valueBuffer == fieldValue) {
				if (valueBuffer.length() < valueBuffer.capacity() / 2) {
					fieldValue = new StringBuilder(valueBuffer);
					valueBuffer.setLength(0);
				} else {
					valueBuffer = new StringBuilder(valueBuffer.capacity());
				}
			} else {
				valueBuffer.setLength(0);
			}
			
			char[] c = xml.array();
			int tokenEnd = xml.arrayOffset() + xml.position() - 1;
			int cp = 0, ampPos = 0, entityPos = 0;
			String entityName = null;
			String entityValue = null;
			
			for (int i = xml.arrayOffset() + tokenPos; i < tokenEnd;) {
				if (c[i] == AMP) {
					ampPos = i;
					// On any malformed reference, the position and counters move back by
					// charsBack, the distance from '&' to the token end. The exception's snippet
					// and position then point at the '&'.
					if (++i == tokenEnd) {
						int charsBack = tokenEnd-ampPos;
						xml.position(xml.position() - charsBack);
						charPosition -= charsBack;
						columnNumber -= charsBack;
						throw newIDocParseException();
					}
					if (c[i] == NUM) {
						if (++i == tokenEnd) {
							int charsBack = tokenEnd-ampPos;
							xml.position(xml.position() - charsBack);
							charPosition -= charsBack;
							columnNumber -= charsBack;
							throw newIDocParseException();
						}
						// Only a lower-case 'x' marks a hex reference. Digits accumulate as cp *
						// 16 + digit, so "&#x4A;" gives 74.
						if (c[i] == 'x') {
							// Hexadecimal character entity
							cp = 0;
							i++;
							while (c[i] != SEM) {
								if (i != tokenEnd && XMLChar.isHexDigit(c[i])) {
									if (XMLChar.isBasicLatinDigit(c[i])) {
										cp = (cp << 4) + (c[i] - '0');
									} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
										cp = (cp << 4) + (c[i] - 'A' + 10);
									} else {
										cp = (cp << 4) + (c[i] - 'a' + 10);
									}
								} else {
									int charsBack = tokenEnd-ampPos;
									xml.position(xml.position() - charsBack);
									charPosition -= charsBack;
									columnNumber -= charsBack;
									throw newIDocParseException();
								}
								i++;
							}
							// Invalid code points are refused unless the ignore option is set.
							// Under 1.0 the stricter 1.0 check applies as well.
							if ((xmlVersion == 10 && XMLChar.isInvalidV10(cp)) || XMLChar.isInvalid(cp)) {
								if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0) {
									int charsBack = tokenEnd-ampPos;
									xml.position(xml.position() - charsBack);
									charPosition -= charsBack;
									columnNumber -= charsBack;
									throw newIDocParseException();
								}
							}
							valueBuffer.appendCodePoint(cp);
						} else {
							// Decimal character entity
							if (XMLChar.isDecDigit(c[i])) {
								cp = c[i] - '0';
							} else {
								int charsBack = tokenEnd-ampPos;
								xml.position(xml.position() - charsBack);
								charPosition -= charsBack;
								columnNumber -= charsBack;
								throw newIDocParseException();
							}
							i++;
							while (c[i] != SEM) {
								if (i != tokenEnd && XMLChar.isDecDigit(c[i])) {
									cp = cp * 10 + (c[i] - '0');
								} else {
									int charsBack = tokenEnd-ampPos;
									xml.position(xml.position() - charsBack);
									charPosition -= charsBack;
									columnNumber -= charsBack;
									throw newIDocParseException();
								}
								i++;
							}
							if ((xmlVersion == 10 && XMLChar.isInvalidV10(cp)) || XMLChar.isInvalid(cp)) {
								if ((options & IDocXMLProcessor.PARSE_IGNORE_INVALID_CHAR_ERRORS) == 0) {
									int charsBack = tokenEnd-ampPos;
									xml.position(xml.position() - charsBack);
									charPosition -= charsBack;
									columnNumber -= charsBack;
									throw newIDocParseException();
								}
							}
							valueBuffer.appendCodePoint(cp);
						}
					} else {
						// A named reference must be one of the five predefined entities; for
						// example, "&lt;" appends '<'.
						if (XMLChar.isNameStartChar(c[i])) {
							entityPos = i;
							i++;
							while (c[i] != SEM) {
								if (i == tokenEnd || !XMLChar.isNameChar(c[i])) {
									int charsBack = tokenEnd-ampPos;
									xml.position(xml.position() - charsBack);
									charPosition -= charsBack;
									columnNumber -= charsBack;
									throw newIDocParseException();
								}
								i++;
							}
							entityName = new String(c, entityPos, i-entityPos);
							entityValue = defaultEntities.get(entityName);
							if (entityValue == null) {
								int charsBack = tokenEnd-ampPos;
								xml.position(xml.position() - charsBack);
								charPosition -= charsBack;
								columnNumber -= charsBack;
								throw newIDocParseException("Invalid XML " + (xmlVersion / 10) + '.'
										+ (xmlVersion % 10) + " entity '" + entityName
										+ "' encountered within IDoc-XML for type <" + openTags.getFirst() + '>', null);
							}
							valueBuffer.append(entityValue);
						} else {
							int charsBack = tokenEnd-ampPos;
							xml.position(xml.position() - charsBack);
							charPosition -= charsBack;
							columnNumber -= charsBack;
							throw newIDocParseException();
						}
					}
				} else {
					valueBuffer.append(c[i]);
				}
				i++;
			}
			escapedValue = false;
			// token is valueBuffer itself. When it becomes fieldValue, the next decoding call
			// finds valueBuffer == fieldValue and separates the two.
			token = valueBuffer;
			return;
		}
		// Plain tokens are views into the buffer. For example, tokenPos 5 and position 9 give the
		// three characters at 5 to 7; the one at 8 is the delimiter just read.
		int currentPos = xml.position();
		xml.position(tokenPos);
		token = xml.subSequence(0, currentPos - tokenPos - 1);
		xml.position(currentPos);
	}
	
}
