/*
 * Carries a parse failure together with where it happened: the parser state, absolute character,
 * line and column positions, and a snippet of the source with the error's index inside it. The
 * constructors store these values and then derive the offending code point from the snippet, which
 * getInvalidChar and getInvalidCodepoint expose. getMessage renders the fields, the code point in
 * hex, and a one-line copy of the snippet with a dashed line whose caret sits under the offending
 * character.
 */
package com.sap.conn.idoc;

import com.sap.conn.idoc.rt.DefaultIDocRuntime;

/**
 * Exception thrown when there is a problem parsing IDoc XML.
 * <p/>
 * This exception carries detailed information about the cause of the parser error,
 * such as the error message, the parsing state and the position in the source.
 * <br/>
 * This information can be used by the client to provide more detailed error
 * messages.
 */
public class IDocParseException extends IDocException {
    private static final long serialVersionUID = 3009L;

    /**
     * Hex digits that getMessage uses to print the invalid code point one nibble at a time.
     */
    private final static char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
                                        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private String state         = null;
    private int    charPosition  = 0;
    private int    lineNumber    = 0;
    private int    columnNumber  = 0;
    private String sourceSnippet = null;
    private int    sourceSnippetPosition = 0;

    /**
     * Integer.MAX_VALUE marks that no invalid character could be taken from the snippet. In that
     * case the getters throw IndexOutOfBoundsException and getMessage omits both the code point
     * and the caret line.
     */
    private int    invalidCodepoint = Integer.MAX_VALUE;

    public IDocParseException(String msg, String state, int charPos, int lineNum,
                              int colNum, String sourceSubstring, int sourceSubstringPos)
    {
        super(IDOC_ERROR_PARSE_FAILURE, msg);

        this.state         = state;
        this.charPosition  = charPos;
        this.lineNumber    = lineNum;
        this.columnNumber  = colNum;
        this.sourceSnippet = sourceSubstring;
        this.sourceSnippetPosition = sourceSubstringPos;
        // Must run after the snippet and its position are assigned, because it reads both.
        this.invalidCodepoint = extractInvalidCodepoint();
    }

    public IDocParseException(String msg, String state, int charPos, int lineNum,
                              int colNum, String sourceSubstring, int sourceSubstringPos,
                              Throwable cause)
    {
        super(IDOC_ERROR_PARSE_FAILURE, msg, cause);

        this.state         = state;
        this.charPosition  = charPos;
        this.lineNumber    = lineNum;
        this.columnNumber  = colNum;
        this.sourceSnippet = sourceSubstring;
        this.sourceSnippetPosition = sourceSubstringPos;
        this.invalidCodepoint = extractInvalidCodepoint();
    }

    /**
     * Metadata failures carry no snippet or positions, so those fields keep their defaults and the
     * invalid code point stays unknown.
     */
    public IDocParseException(String state, IDocMetaDataUnavailableException cause) {
        super(IDOC_ERROR_PARSE_FAILURE, "The metadata for the parsed IDoc was not available. "
                                      + "See cause exception for details", cause);
        this.state = state;
    }

    /* Utility method to get the invalid char from the source snippet. */
    private int extractInvalidCodepoint() {
        int len = sourceSnippet != null ? sourceSnippet.length() : 0;

        // A null snippet, or a position that is negative or past the end, leaves the code point
        // unknown.
        if ((sourceSnippetPosition < 0) || (sourceSnippetPosition >= len)) {
            return Integer.MAX_VALUE;
        }

        // codePointAt joins a surrogate pair into one supplementary code point.
        int cp = sourceSnippet.codePointAt(sourceSnippetPosition);

        // A character reference at the position reports the code point it refers to: "&#65;" gives
        // 65, and "&#x41;" gives 0x41. Only a lower-case 'x' is read as hex. With no ';' or
        // unparsable digits, the result stays '&'.
        if ((cp == '&')
         && (sourceSnippetPosition + 3 < len)
         && (sourceSnippet.charAt(sourceSnippetPosition + 1) == '#'))
        {
            int sem = sourceSnippet.indexOf(';', sourceSnippetPosition+2);
            if (sem >= 0) {
                try {
                    if (sourceSnippet.charAt(sourceSnippetPosition + 2) == 'x') {
                        cp = Integer.parseInt(sourceSnippet.substring(sourceSnippetPosition + 3, sem), 16);
                    } else {
                        cp = Integer.parseInt(sourceSnippet.substring(sourceSnippetPosition + 2, sem), 10);
                    }
                } catch (NumberFormatException nfe) {
                    // Leave cp set at '&'
                }
            }
        }
        return cp;
    }

    public int getCharPosition() {
        return this.charPosition;
    }

    public int getCharPositionInSourceSnippet() {
        return this.sourceSnippetPosition;
    }

    public int getColumnNumber() {
        return this.columnNumber;
    }

    public char getInvalidChar() throws IndexOutOfBoundsException {
       if (invalidCodepoint == Integer.MAX_VALUE) {
          throw new IndexOutOfBoundsException();
       }
       if (invalidCodepoint >= 0x10000) {
          // A supplementary code point does not fit in a char, so only its high surrogate is
          // returned. For example, U+1F600 gives ((0x1F600-0x10000)>>>10)+0xD800 = 0xD83D.
          return (char)(((invalidCodepoint - 0x10000) >>> 10) + 0xD800);
       }
       return (char)invalidCodepoint;
    }

    public int getInvalidCodepoint() throws IndexOutOfBoundsException {
        if (invalidCodepoint == Integer.MAX_VALUE) {
            throw new IndexOutOfBoundsException();
        }
        return invalidCodepoint;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    @Override
    public String getMessage() {
        StringBuilder exMsg = new StringBuilder(super.getMessage());

        exMsg.append(':').append(DefaultIDocRuntime.CRLF);

        exMsg.append("state=").append(this.state);
        exMsg.append(", charPosition=").append(this.charPosition);
        exMsg.append(", lineNumber=").append(this.lineNumber);
        exMsg.append(", columnNumber=").append(this.columnNumber);
        int len = sourceSnippet != null ? sourceSnippet.length() : 0;

        if (len > 0) {
            if (this.invalidCodepoint < Integer.MAX_VALUE) {
                exMsg.append(", invalidChar=U+");
                // Leading zero nibbles are skipped starting from bit 28, but the loop stops at 12,
                // so at least four digits are printed: 0x41 prints 0041 and 0x1F600 prints 1F600.
                int i = 28;
                while (i > 12) {
                   if (this.invalidCodepoint >>> i == 0) {
                      i -= 4;
                   } else {
                      break;
                   }
                }
                while (i >= 0) {
                   exMsg.append(HEX[(this.invalidCodepoint >>> i) & 0xF]);
                   i -= 4;
                }
            }

            // 14 is the length of "sourceSnippet=", so pos is the column the caret must reach.
            // Each adjustment below keeps it aligned with the characters actually written.
            int pos = sourceSnippetPosition + 14;
            exMsg.append(',').append(DefaultIDocRuntime.CRLF);
            exMsg.append("sourceSnippet=");
            // A snippet that does not start with an XML declaration (after an optional byte order
            // mark) is shown with a "..." prefix, and the caret moves three columns right.
            if (!sourceSnippet.startsWith("<?xml", ((sourceSnippet.charAt(0) == 0xFEFF) ? 1 : 0)) ) {
                exMsg.append("...");
                pos += 3;
            }

            char last = 0;
            char chr = 0;
            for (int i=0; i < len; i++) {
                last = chr;
                chr = sourceSnippet.charAt(i);

                // Each source char becomes at most one display char so that columns stay aligned.
                // Tabs and line breaks are shown as single marks, which keeps the snippet on one
                // line for the caret line to sit under.
                switch (chr) {
                    case 0x09: // tab
                        exMsg.append('~');
                        break;
                    case 0x0D: // cr
                        exMsg.append('^');
                        break;
                    case 0x0A: // lf
                        if (last != 0x0D) {
                            exMsg.append('^');
                        } else if (i <= sourceSnippetPosition) {
                           // A CR LF pair is shown as one '^', so for breaks at or before the
                           // error position the caret moves one column left.
                           pos--; // adjust position to cr or cr/lf newline
                        }
                        break;
                    case 0xFEFF:
                        exMsg.append('@');
                        break;
                    default:
                        // C0 and C1 control characters are shown as '#'. A low surrogate that
                        // directly follows a high surrogate, at or before the error, goes to the
                        // inner branch instead.
                        if (((chr < 0x20)
                          || ((0x7F <= chr) && (chr <= 0x9F)))
                        || ((0xDC00 <= chr) && (chr <= 0xDFFF) &&
                            (i <= sourceSnippetPosition) &&
                            (0xD800 <= last) && (last <= 0xDBFF))
                           ) {
                            if (i <= sourceSnippetPosition &&
                                (0xDC00 <= chr) && (chr <= 0xDFFF) &&
                                (0xD800 <= last) && (last <= 0xDBFF)) {
                                // adjust underline position - a surrogate pair
                                // counts as one character.
                                pos--;
                            } else {
                                exMsg.append('#');
                            }
                        }
                        else {
                            exMsg.append(chr);
                        }
                }
            }

            exMsg.append("...");

            // For example, the snippet "<a>\tx" with position 4 is written as
            // "sourceSnippet=...<a>~x...", and pos = 4+14+3 = 21, so 21 dashes put the caret under
            // the x.
            if (this.invalidCodepoint < Integer.MAX_VALUE) {
                exMsg.append(DefaultIDocRuntime.CRLF);
                for (int i=0; i < pos; ++i) {
                    exMsg.append('-');
                }
                exMsg.append('^');
            }
        }

        return exMsg.toString();
    }

    public String getSourceSnippet() {
        return this.sourceSnippet;
    }

    public String getState() {
        return this.state;
    }
}
