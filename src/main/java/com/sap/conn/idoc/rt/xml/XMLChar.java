/*
 * Classifies characters for XML-style parsing using bit flags. A static block fills CHAR with one
 * int of flags per BMP code unit, and each query ANDs that entry with a mask. Composite masks such
 * as IS_NAME or IS_PUBID OR several single bits together, so one AND tells whether any of the
 * grouped properties holds. Overloads taking char index CHAR directly. Int overloads that read
 * CHAR first require 0..0xFFFF: outside that range most return false, isInvalid and isInvalidV10
 * return true, and the validity and name checks decide by range alone. Three helpers split a
 * supplementary code point into a UTF-16 surrogate pair and join a pair back.
 */
package com.sap.conn.idoc.rt.xml;

/**
 * All methods are static and read the one shared table CHAR, which is built once when the class is
 * initialized.
 */
public class XMLChar {

    /**
     * Set by the static block on 0x01-0xD7FF and 0xE000-0xFFFD, so unlike IS_VALID_V10 it also
     * covers every control unit below 0x20.
     */
    public static final int IS_VALID = 0x1;

    public static final int IS_HIGH_SURROGATE = 0x2;

    public static final int IS_LOW_SURROGATE = 0x4;

    /**
     * Equals IS_HIGH_SURROGATE | IS_LOW_SURROGATE, so a test against it is true for either half of
     * a pair.
     */
    public static final int IS_SURROGATE = 0x6;

    /**
     * Value 0x7. The IgnoreSurrogates checks use it to treat a lone surrogate half as if it were
     * valid.
     */
    public static final int IS_VALID_OR_SURROGATE = IS_SURROGATE | IS_VALID;

    public static final int IS_WHITE_SPACE = 0x8;

    public static final int IS_BASIC_LATIN_CAPITAL_LETTER = 0x10;

    public static final int IS_BASIC_LATIN_SMALL_LETTER = 0x20;

    public static final int IS_BASIC_LATIN_LETTER = IS_BASIC_LATIN_CAPITAL_LETTER | IS_BASIC_LATIN_SMALL_LETTER;

    /**
     * Same mask as IS_BASIC_LATIN_LETTER, so an encoding name may start only with 0x41-0x5A or
     * 0x61-0x7A.
     */
    public static final int IS_ENCNAME_START = IS_BASIC_LATIN_LETTER;

    public static final int IS_BASIC_LATIN_DIGIT = 0x40;

    /**
     * Shares bit 0x40 with IS_BASIC_LATIN_DIGIT, so isDecDigit and isBasicLatinDigit always agree
     * (0x30-0x39 only). The wider digit set is IS_DIGIT.
     */
    public static final int IS_DECDIGIT = 0x40;

    public static final int IS_ENCNAME_SPECIAL = 0x80;

    /**
     * Encoding-name characters after the first: the start letters, 0x30-0x39, and the three code
     * units in encNameSpecialChars.
     */
    public static final int IS_ENCNAME = IS_ENCNAME_START | IS_DECDIGIT | IS_ENCNAME_SPECIAL;

    public static final int IS_BASE = 0x100;

    public static final int IS_IDEOGRAPHIC = 0x200;

    public static final int IS_LETTER = IS_BASE | IS_IDEOGRAPHIC;

    public static final int IS_DIGIT = 0x400;

    public static final int IS_COMBINING = 0x800;

    public static final int IS_EXTENDER = 0x1000;

    public static final int IS_NAME_START_SPECIAL = 0x2000;

    public static final int IS_NAME_ADDITIONAL_SPECIAL = 0x4000;

    public static final int IS_NAME_SPECIAL = IS_NAME_START_SPECIAL | IS_NAME_ADDITIONAL_SPECIAL;

    /**
     * Name tests use only the ASCII letter bits and the two name-special bits. IS_BASE,
     * IS_IDEOGRAPHIC, IS_DIGIT, IS_COMBINING and IS_EXTENDER play no part in isNameChar or
     * isNameStartChar.
     */
    public static final int IS_NAME_START = IS_BASIC_LATIN_LETTER | IS_NAME_START_SPECIAL;

    /**
     * IS_NAME_SPECIAL already contains IS_NAME_START_SPECIAL, so every name-start character also
     * passes the name-character test.
     */
    public static final int IS_NAME = IS_BASIC_LATIN_LETTER | IS_BASIC_LATIN_DIGIT | IS_NAME_SPECIAL;

    public static final int IS_NMTOKEN = IS_NAME;

    public static final int IS_PUBID_SPECIAL = 0x8000;

    public static final int IS_PUBID = IS_BASIC_LATIN_LETTER | IS_BASIC_LATIN_DIGIT | IS_PUBID_SPECIAL;

    public static final int IS_MARKUP = 0x10000;

    public static final int IS_RESTRICTED = 0x20000;

    /**
     * Stricter validity bit. The base loops set it on 0x20-0xD7FF and 0xE000-0xFFFD; below 0x20 it
     * is added only for 0x09, 0x0A and 0x0D by the white-space pass.
     */
    public static final int IS_VALID_V10 = 0x100000;

    public static final int IS_VALID_V10_OR_SURROGATE = IS_SURROGATE | IS_VALID_V10;

    public static final int IS_HEXDIGIT_CAPITAL_LETTER = 0x1000000;

    public static final int IS_HEXDIGIT_SMALL_LETTER = 0x2000000;

    public static final int IS_HEXDIGIT_LETTER = IS_HEXDIGIT_CAPITAL_LETTER | IS_HEXDIGIT_SMALL_LETTER;

    /**
     * Matches 0x30-0x39, 0x41-0x46 and 0x61-0x66. The two letter bits are set only by the loops at
     * 215 and 221.
     */
    public static final int IS_HEXDIGIT = IS_BASIC_LATIN_DIGIT | IS_HEXDIGIT_LETTER;

    /**
     * One flag word per code unit, indexed by the char value. It is filled only by the static
     * block below; any later write to an entry changes what every query returns for that index.
     */
    public static final int[] CHAR;

    // Builds the property flags of every BMP character.
    static {
        // Sized 0x10000 so every char value is an in-range index. Entries start at 0, and 0x0000,
        // 0xFFFE and 0xFFFF never receive a validity or surrogate bit.
        CHAR = new int[0x10000];
        // Each pair is an inclusive first/last range, as in every range table below. Restricted
        // units keep the validity bits from the base loops, so IS_RESTRICTED adds a mark rather
        // than rejecting them.
        int[][] restrictedCharRanges = {
            { 0x0001, 0x0008 },
            { 0x000B, 0x000C },
            { 0x000E, 0x001F },
            { 0x007F, 0x0084 },
            { 0x0086, 0x009F }
        };
        // These units get IS_WHITE_SPACE and also IS_VALID_V10 at 210.
        char[] whiteSpaceChars = {
            0x0009, 0x000A, 0x000D, 0x0020
        };
        char[] encNameSpecialChars = {
            0x002D, 0x002E, 0x005F
        };
        int[][] baseCharRanges = {
            { 0x0041, 0x005A }, { 0x0061, 0x007A }, { 0x00C0, 0x00D6 }, { 0x00D8, 0x00F6 }, { 0x00F8, 0x00FF },
            { 0x0100, 0x0131 }, { 0x0134, 0x013E }, { 0x0141, 0x0148 }, { 0x014A, 0x017E }, { 0x0180, 0x01C3 },
            { 0x01CD, 0x01F0 }, { 0x01F4, 0x01F5 }, { 0x01FA, 0x0217 }, { 0x0250, 0x02A8 }, { 0x02BB, 0x02C1 },
            { 0x0386, 0x0386 }, { 0x0388, 0x038A }, { 0x038C, 0x038C }, { 0x038E, 0x03A1 }, { 0x03A3, 0x03CE },
            { 0x03D0, 0x03D6 }, { 0x03DA, 0x03DA }, { 0x03DC, 0x03DC }, { 0x03DE, 0x03DE }, { 0x03E0, 0x03E0 },
            { 0x03E2, 0x03F3 }, { 0x0401, 0x040C }, { 0x040E, 0x044F }, { 0x0451, 0x045C }, { 0x045E, 0x0481 },
            { 0x0490, 0x04C4 }, { 0x04C7, 0x04C8 }, { 0x04CB, 0x04CC }, { 0x04D0, 0x04EB }, { 0x04EE, 0x04F5 },
            { 0x04F8, 0x04F9 }, { 0x0531, 0x0556 }, { 0x0559, 0x0559 }, { 0x0561, 0x0586 }, { 0x05D0, 0x05EA },
            { 0x05F0, 0x05F2 }, { 0x0621, 0x063A }, { 0x0641, 0x064A }, { 0x0671, 0x06B7 }, { 0x06BA, 0x06BE },
            { 0x06C0, 0x06CE }, { 0x06D0, 0x06D3 }, { 0x06D5, 0x06D5 }, { 0x06E5, 0x06E6 }, { 0x0905, 0x0939 },
            { 0x093D, 0x093D }, { 0x0958, 0x0961 }, { 0x0985, 0x098C }, { 0x098F, 0x0990 }, { 0x0993, 0x09A8 },
            { 0x09AA, 0x09B0 }, { 0x09B2, 0x09B2 }, { 0x09B6, 0x09B9 }, { 0x09DC, 0x09DD }, { 0x09DF, 0x09E1 },
            { 0x09F0, 0x09F1 }, { 0x0A05, 0x0A0A }, { 0x0A0F, 0x0A10 }, { 0x0A13, 0x0A28 }, { 0x0A2A, 0x0A30 },
            { 0x0A32, 0x0A33 }, { 0x0A35, 0x0A36 }, { 0x0A38, 0x0A39 }, { 0x0A59, 0x0A5C }, { 0x0A5E, 0x0A5E },
            { 0x0A72, 0x0A74 }, { 0x0A85, 0x0A8B }, { 0x0A8D, 0x0A8D }, { 0x0A8F, 0x0A91 }, { 0x0A93, 0x0AA8 },
            { 0x0AAA, 0x0AB0 }, { 0x0AB2, 0x0AB3 }, { 0x0AB5, 0x0AB9 }, { 0x0ABD, 0x0ABD }, { 0x0AE0, 0x0AE0 },
            { 0x0B05, 0x0B0C }, { 0x0B0F, 0x0B10 }, { 0x0B13, 0x0B28 }, { 0x0B2A, 0x0B30 }, { 0x0B32, 0x0B33 },
            { 0x0B36, 0x0B39 }, { 0x0B3D, 0x0B3D }, { 0x0B5C, 0x0B5D }, { 0x0B5F, 0x0B61 }, { 0x0B85, 0x0B8A }, 
            { 0x0B8E, 0x0B90 }, { 0x0B92, 0x0B95 }, { 0x0B99, 0x0B9A }, { 0x0B9C, 0x0B9C }, { 0x0B9E, 0x0B9F }, 
            { 0x0BA3, 0x0BA4 }, { 0x0BA8, 0x0BAA }, { 0x0BAE, 0x0BB5 }, { 0x0BB7, 0x0BB9 }, { 0x0C05, 0x0C0C }, 
            { 0x0C0E, 0x0C10 }, { 0x0C12, 0x0C28 }, { 0x0C2A, 0x0C33 }, { 0x0C35, 0x0C39 }, { 0x0C60, 0x0C61 }, 
            { 0x0C85, 0x0C8C }, { 0x0C8E, 0x0C90 }, { 0x0C92, 0x0CA8 }, { 0x0CAA, 0x0CB3 }, { 0x0CB5, 0x0CB9 }, 
            { 0x0CDE, 0x0CDE }, { 0x0CE0, 0x0CE1 }, { 0x0D05, 0x0D0C }, { 0x0D0E, 0x0D10 }, { 0x0D12, 0x0D28 },
            { 0x0D2A, 0x0D39 }, { 0x0D60, 0x0D61 }, { 0x0E01, 0x0E2E }, { 0x0E30, 0x0E30 }, { 0x0E32, 0x0E33 },
            { 0x0E40, 0x0E45 }, { 0x0E81, 0x0E82 }, { 0x0E84, 0x0E84 }, { 0x0E87, 0x0E88 }, { 0x0E8A, 0x0E8A },
            { 0x0E8D, 0x0E8D }, { 0x0E94, 0x0E97 }, { 0x0E99, 0x0E9F }, { 0x0EA1, 0x0EA3 }, { 0x0EA5, 0x0EA5 },
            { 0x0EA7, 0x0EA7 }, { 0x0EAA, 0x0EAB }, { 0x0EAD, 0x0EAE }, { 0x0EB0, 0x0EB0 }, { 0x0EB2, 0x0EB3 },
            { 0x0EBD, 0x0EBD }, { 0x0EC0, 0x0EC4 }, { 0x0F40, 0x0F47 }, { 0x0F49, 0x0F69 }, { 0x10A0, 0x10C5 },
            { 0x10D0, 0x10F6 }, { 0x1100, 0x1100 }, { 0x1102, 0x1103 }, { 0x1105, 0x1107 }, { 0x1109, 0x1109 },
            { 0x110B, 0x110C }, { 0x110E, 0x1112 }, { 0x113C, 0x113C }, { 0x113E, 0x113E }, { 0x1140, 0x1140 },
            { 0x114C, 0x114C }, { 0x114E, 0x114E }, { 0x1150, 0x1150 }, { 0x1154, 0x1155 }, { 0x1159, 0x1159 },
            { 0x115F, 0x1161 }, { 0x1163, 0x1163 }, { 0x1165, 0x1165 }, { 0x1167, 0x1167 }, { 0x1169, 0x1169 },
            { 0x116D, 0x116E }, { 0x1172, 0x1173 }, { 0x1175, 0x1175 }, { 0x119E, 0x119E }, { 0x11A8, 0x11A8 },
            { 0x11AB, 0x11AB }, { 0x11AE, 0x11AF }, { 0x11B7, 0x11B8 }, { 0x11BA, 0x11BA }, { 0x11BC, 0x11C2 },
            { 0x11EB, 0x11EB }, { 0x11F0, 0x11F0 }, { 0x11F9, 0x11F9 }, { 0x1E00, 0x1E9B }, { 0x1EA0, 0x1EF9 },
            { 0x1F00, 0x1F15 }, { 0x1F18, 0x1F1D }, { 0x1F20, 0x1F45 }, { 0x1F48, 0x1F4D }, { 0x1F50, 0x1F57 },
            { 0x1F59, 0x1F59 }, { 0x1F5B, 0x1F5B }, { 0x1F5D, 0x1F5D }, { 0x1F5F, 0x1F7D }, { 0x1F80, 0x1FB4 },
            { 0x1FB6, 0x1FBC }, { 0x1FBE, 0x1FBE }, { 0x1FC2, 0x1FC4 }, { 0x1FC6, 0x1FCC }, { 0x1FD0, 0x1FD3 },
            { 0x1FD6, 0x1FDB }, { 0x1FE0, 0x1FEC }, { 0x1FF2, 0x1FF4 }, { 0x1FF6, 0x1FFC }, { 0x2126, 0x2126 },
            { 0x212A, 0x212B }, { 0x212E, 0x212E }, { 0x2180, 0x2182 }, { 0x3041, 0x3094 }, { 0x30A1, 0x30FA },
            { 0x3105, 0x312C }, { 0xAC00, 0xD7A3 }
        };
        int[][] ideographicRanges = {
            { 0x3007, 0x3007 }, { 0x3021, 0x3029 }, { 0x4E00, 0x9FA5 }
        };
        int[][] digitRanges = {
            { 0x0030, 0x0039 }, { 0x0660, 0x0669 }, { 0x06F0, 0x06F9 }, { 0x0966, 0x096F }, { 0x09E6, 0x09EF },
            { 0x0A66, 0x0A6F }, { 0x0AE6, 0x0AEF }, { 0x0B66, 0x0B6F }, { 0x0BE7, 0x0BEF }, { 0x0C66, 0x0C6F },
            { 0x0CE6, 0x0CEF }, { 0x0D66, 0x0D6F }, { 0x0E50, 0x0E59 }, { 0x0ED0, 0x0ED9 }, { 0x0F20, 0x0F29 }
        };
        int[][] combiningCharRanges = {
            { 0x0300, 0x0345 }, { 0x0360, 0x0361 }, { 0x0483, 0x0486 }, { 0x0591, 0x05A1 }, { 0x05A3, 0x05B9 },
            { 0x05BB, 0x05BD }, { 0x05BF, 0x05BF }, { 0x05C1, 0x05C2 }, { 0x05C4, 0x05C4 }, { 0x064B, 0x0652 },
            { 0x0670, 0x0670 }, { 0x06D6, 0x06E4 }, { 0x06E7, 0x06E8 }, { 0x06EA, 0x06ED }, { 0x0901, 0x0903 }, 
            { 0x093C, 0x093C }, { 0x093E, 0x094D }, { 0x0951, 0x0954 }, { 0x0962, 0x0963 }, { 0x0981, 0x0983 }, 
            { 0x09BC, 0x09BC }, { 0x09BE, 0x09BE }, { 0x09BF, 0x09BF }, { 0x09C0, 0x09C4 }, { 0x09C7, 0x09C8 }, 
            { 0x09CB, 0x09CD }, { 0x09D7, 0x09D7 }, { 0x09E2, 0x09E3 }, { 0x0A02, 0x0A02 }, { 0x0A3C, 0x0A3C }, 
            { 0x0A3E, 0x0A3E }, { 0x0A3F, 0x0A3F }, { 0x0A40, 0x0A42 }, { 0x0A47, 0x0A48 }, { 0x0A4B, 0x0A4D }, 
            { 0x0A70, 0x0A71 }, { 0x0A81, 0x0A83 }, { 0x0ABC, 0x0ABC }, { 0x0ABE, 0x0AC5 }, { 0x0AC7, 0x0AC9 }, 
            { 0x0ACB, 0x0ACD }, { 0x0B01, 0x0B03 }, { 0x0B3C, 0x0B3C }, { 0x0B3E, 0x0B43 }, { 0x0B47, 0x0B48 }, 
            { 0x0B4B, 0x0B4D }, { 0x0B56, 0x0B57 }, { 0x0B82, 0x0B83 }, { 0x0BBE, 0x0BC2 }, { 0x0BC6, 0x0BC8 }, 
            { 0x0BCA, 0x0BCD }, { 0x0BD7, 0x0BD7 }, { 0x0C01, 0x0C03 }, { 0x0C3E, 0x0C44 }, { 0x0C46, 0x0C48 }, 
            { 0x0C4A, 0x0C4D }, { 0x0C55, 0x0C56 }, { 0x0C82, 0x0C83 }, { 0x0CBE, 0x0CC4 }, { 0x0CC6, 0x0CC8 }, 
            { 0x0CCA, 0x0CCD }, { 0x0CD5, 0x0CD6 }, { 0x0D02, 0x0D03 }, { 0x0D3E, 0x0D43 }, { 0x0D46, 0x0D48 },
            { 0x0D4A, 0x0D4D }, { 0x0D57, 0x0D57 }, { 0x0E31, 0x0E31 }, { 0x0E34, 0x0E3A }, { 0x0E47, 0x0E4E }, 
            { 0x0EB1, 0x0EB1 }, { 0x0EB4, 0x0EB9 }, { 0x0EBB, 0x0EBC }, { 0x0EC8, 0x0ECD }, { 0x0F18, 0x0F19 }, 
            { 0x0F35, 0x0F35 }, { 0x0F37, 0x0F37 }, { 0x0F39, 0x0F39 }, { 0x0F3E, 0x0F3F }, { 0x0F71, 0x0F84 }, 
            { 0x0F86, 0x0F8B }, { 0x0F90, 0x0F95 }, { 0x0F97, 0x0F97 }, { 0x0F99, 0x0FAD }, { 0x0FB1, 0x0FB7 }, 
            { 0x0FB9, 0x0FB9 }, { 0x20D0, 0x20DC }, { 0x20E1, 0x20E1 }, { 0x302A, 0x302F }, { 0x3099, 0x3099 },
            { 0x309A, 0x309A },
        };
        int[][] extenderRanges = {
            { 0x00B7, 0x00B7 }, { 0x02D0, 0x02D1 }, { 0x0387, 0x0387 }, { 0x0640, 0x0640 }, { 0x0E46, 0x0E46 },
            { 0x0EC6, 0x0EC6 }, { 0x3005, 0x3005 },  { 0x3031, 0x3035 }, { 0x309D, 0x309E }, { 0x30FC, 0x30FE }
        };
        // These ranges overlap ranges in other tables. Because every pass ORs its bit in, overlaps
        // do no harm and the passes after 203 may run in any order. The last end, 0xFFFD, keeps
        // the char loop at 256 finite.
        int[][] nameStartSpecialCharRanges = {
            { 0x003A, 0x003A }, { 0x005F, 0x005F }, { 0x00C0, 0x00D6 }, { 0x00D8, 0x00F6 }, { 0x00F8, 0x02FF },
            { 0x0370, 0x037D }, { 0x037F, 0x1FFF }, { 0x200C, 0x200D }, { 0x2070, 0x218F }, { 0x2C00, 0x2FEF },
            { 0x3001, 0xD7FF }, { 0xF900, 0xFDCF }, { 0xFDF0, 0xFFFD }
        };
        // These add to names but not to name starts: for example 0x2D and 0x30-0x39 may follow the
        // first character but not begin a name.
        int[][] nameAdditionalSpecialCharRanges = {
            { 0x002D, 0x002E }, { 0x00B7, 0x00B7 }, { 0x0300, 0x036F }, { 0x203F, 0x2040 }
        };
        char[] pubidSpecialChars = {
            0x000A, 0x000D, 0x0020, 0x0021, 0x0023, 0x0024, 0x0025, 0x0027, 0x0028, 0x0029, 0x002A,
            0x002B, 0x002C, 0x002D, 0x002E, 0x002F, 0x003A, 0x003B, 0x003D, 0x003F, 0x0040, 0x005F
        };
        char[] markupChars = {
            0x0025, 0x0026, 0x003C
        };
        // A char counter, reused by every range loop below.
        char c;
        // The base passes assign with = and so would wipe any bits set earlier. They must run
        // before the OR passes, or the white-space bits, for example, would be lost.
        for (int j = 0x0001; j < 0x0020; j++) {
            CHAR[j] = IS_VALID;
        }
        for (int j = 0x0020; j < 0x0D800; j++) {
            CHAR[j] = IS_VALID | IS_VALID_V10;
        }
        // Surrogate halves get only their half bit and no validity bit. So isValid(char) is false
        // for them, and only the IgnoreSurrogates variants accept them.
        for (int j = 0x0D800; j < 0x0DC00; j++) {
            CHAR[j] = IS_HIGH_SURROGATE;
        }
        for (int j = 0x0DC00; j < 0x0E000; j++) {
            CHAR[j] = IS_LOW_SURROGATE;
        }
        // Stops at 0xFFFD, leaving 0xFFFE and 0xFFFF with no flags at all.
        for (int j = 0x0E000; j < 0x0FFFE; j++) {
            CHAR[j] = IS_VALID | IS_VALID_V10;
        }
        for (int j = 0; j < restrictedCharRanges.length; j++) {
            // Because c is a char, a range end of 0xFFFF would never end this loop: c++ wraps to 0
            // and c <= 0xFFFF stays true. Every table end must stay at or below 0xFFFE.
            for (c = (char) restrictedCharRanges[j][0]; c <= (char) restrictedCharRanges[j][1]; c++) {
                CHAR[c] |= IS_RESTRICTED;
            }
        }
        for (int j = 0; j < whiteSpaceChars.length; j++) {
            c = whiteSpaceChars[j];
            // Adding IS_VALID_V10 here makes 0x09, 0x0A and 0x0D valid under the stricter flag.
            // The other units below 0x20 keep IS_VALID only.
            CHAR[c] |= IS_WHITE_SPACE | IS_VALID_V10;
        }
        for (int j = 0x0030; j <= 0x0039; j++) {
            CHAR[j] |= IS_BASIC_LATIN_DIGIT;
        }
        // 0x41-0x46 are marked as both capital letters and hex digits. The rest of the capitals,
        // from 0x47, follow at 218.
        for (int j = 0x0041; j <= 0x0046; j++) {
            CHAR[j] |= IS_BASIC_LATIN_CAPITAL_LETTER | IS_HEXDIGIT_CAPITAL_LETTER;
        }
        for (int j = 0x0047; j <= 0x005A; j++) {
            CHAR[j] |= IS_BASIC_LATIN_CAPITAL_LETTER;
        }
        for (int j = 0x0061; j <= 0x0066; j++) {
            CHAR[j] |= IS_BASIC_LATIN_SMALL_LETTER | IS_HEXDIGIT_SMALL_LETTER;
        }
        for (int j = 0x0067; j <= 0x007A; j++) {
            CHAR[j] |= IS_BASIC_LATIN_SMALL_LETTER;
        }
        for (int j = 0; j < encNameSpecialChars.length; j++) {
            // Marks 0x2D, 0x2E and 0x5F, which are allowed after the first character of an
            // encoding name.
            CHAR[encNameSpecialChars[j]]  |= IS_ENCNAME_SPECIAL;
        }
        for (int j = 0; j < baseCharRanges.length; j++) {
            for (c = (char) baseCharRanges[j][0]; c <= (char) baseCharRanges[j][1]; c++) {
                CHAR[c] |= IS_BASE;
            }
        }
        for (int j = 0; j < ideographicRanges.length; j++) {
            for (c = (char) ideographicRanges[j][0]; c <= (char) ideographicRanges[j][1]; c++) {
                CHAR[c] |= IS_IDEOGRAPHIC;
            }
        }
        for (int j = 0; j < digitRanges.length; j++) {
            for (c = (char) digitRanges[j][0]; c <= (char) digitRanges[j][1]; c++) {
                CHAR[c] |= IS_DIGIT;
            }
        }
        for (int j = 0; j < combiningCharRanges.length; j++) {
            for (c = (char) combiningCharRanges[j][0]; c <= (char) combiningCharRanges[j][1]; c++) {
                CHAR[c] |= IS_COMBINING;
            }
        }
        for (int j = 0; j < extenderRanges.length; j++) {
            for (c = (char) extenderRanges[j][0]; c <= (char) extenderRanges[j][1]; c++) {
                CHAR[c] |= IS_EXTENDER;
            }
        }
        for (int j = 0; j < nameStartSpecialCharRanges.length; j++) {
            for (c = (char) nameStartSpecialCharRanges[j][0]; c <= (char) nameStartSpecialCharRanges[j][1]; c++) {
                CHAR[c] |= IS_NAME_START_SPECIAL;
            }
        }
        for (int j = 0; j < nameAdditionalSpecialCharRanges.length; j++) {
            for (c = (char) nameAdditionalSpecialCharRanges[j][0]; c <= (char) nameAdditionalSpecialCharRanges[j][1]; c++) {
                CHAR[c] |= IS_NAME_ADDITIONAL_SPECIAL;
            }
        }
        for (int j = 0; j < pubidSpecialChars.length; j++) {
            c = pubidSpecialChars[j];
            CHAR[c] |= IS_PUBID_SPECIAL;
        }
        for (int j = 0; j < markupChars.length; j++) {
            c = markupChars[j];
            CHAR[c] |= IS_MARKUP;
        }
    }

    /**
     * No range check: c must be a supplementary code point, 0x10000-0x10FFFF. Example: for
     * 0x1F600, 0x1F600 - 0x10000 = 0xF600, and 0xF600 >>> 10 = 0x3D, so the result is 0xD800 +
     * 0x3D = 0xD83D.
     */
    public static char highSurrogate(int c) {
        return (char) (((c - Character.MIN_SUPPLEMENTARY_CODE_POINT) >>> 10) + Character.MIN_HIGH_SURROGATE);
    }

    /**
     * Char overloads need no bounds check, because every char value indexes CHAR.
     */
    public static final boolean isBaseChar(char c) {
        return (CHAR[c] & IS_BASE) != 0;
    }

    /**
     * Int overloads like this return false for negatives and for anything above 0xFFFF before
     * indexing CHAR, so no index exception can occur.
     */
    public static final boolean isBaseChar(int c) {
        return (0 <= c) && (c <= 0xFFFF) && ((CHAR[c] & IS_BASE) != 0);
    }

    public static final boolean isBasicLatinCapitalLetter(char c) {
        return (CHAR[c] & IS_BASIC_LATIN_CAPITAL_LETTER) != 0;
    }

    public static final boolean isBasicLatinCapitalLetter(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_BASIC_LATIN_CAPITAL_LETTER) != 0);
    }

    public static final boolean isBasicLatinDigit(char c) {
        return (CHAR[c] & IS_BASIC_LATIN_DIGIT) != 0;
    }

    public static final boolean isBasicLatinDigit(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_BASIC_LATIN_DIGIT) != 0);
    }

    public static final boolean isBasicLatinLetter(char c) {
        return (CHAR[c] & IS_BASIC_LATIN_LETTER) != 0;
    }

    public static final boolean isBasicLatinLetter(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_BASIC_LATIN_LETTER) != 0);
    }

    public static final boolean isBasicLatinSmallLetter(char c) {
        return (CHAR[c] & IS_BASIC_LATIN_SMALL_LETTER) != 0;
    }

    public static final boolean isBasicLatinSmallLetter(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_BASIC_LATIN_SMALL_LETTER) != 0);
    }

    public static final boolean isCombiningChar(char c) {
        return (CHAR[c] & IS_COMBINING) != 0;
    }

    public static final boolean isCombiningChar(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_COMBINING) != 0);
    }

    /**
     * Same bit as isBasicLatinDigit, so only 0x30-0x39 pass. For other scripts' digit ranges use
     * isDigit.
     */
    public static final boolean isDecDigit(char c) {
        return (CHAR[c] & IS_DECDIGIT) != 0;
    }

    public static final boolean isDecDigit(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_DECDIGIT) != 0);
    }

    /**
     * True for every range in digitRanges, which starts with 0x30-0x39 and adds 14 more.
     */
    public static final boolean isDigit(char c) {
        return (CHAR[c] & IS_DIGIT) != 0;
    }

    public static final boolean isDigit(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_DIGIT) != 0);
    }

    /**
     * True for a start letter, 0x30-0x39, 0x2D, 0x2E or 0x5F.
     */
    public static final boolean isEncNameChar(char c) {
        return (CHAR[c] & IS_ENCNAME) != 0;
    }

    public static final boolean isEncNameChar(int c) {
        return (0 <= c) && (c <= 0xFFFF) && ((CHAR[c] & IS_ENCNAME) != 0);
    }

    public static final boolean isEncNameStartChar(char c) {
        return (CHAR[c] & IS_ENCNAME_START) != 0;
    }

    public static final boolean isEncNameStartChar(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_ENCNAME_START) != 0);
    }

    public static final boolean isExtender(char c) {
        return (CHAR[c] & IS_EXTENDER) != 0;
    }

    public static final boolean isExtender(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_EXTENDER) != 0);
    }

    public static final boolean isHexDigit(char c) {
        return (CHAR[c] & IS_HEXDIGIT) != 0;
    }

    public static final boolean isHexDigit(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_HEXDIGIT) != 0);
    }

    /**
     * Only a char form exists; an int above 0xFFFF cannot be one half of a pair.
     */
    public static final boolean isHighSurrogate(char c) {
        return (CHAR[c] & IS_HIGH_SURROGATE) != 0;
    }

    public static final boolean isIdeographic(char c) {
        return (CHAR[c] & IS_IDEOGRAPHIC) != 0;
    }

    public static final boolean isIdeographic(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_IDEOGRAPHIC) != 0);
    }

    public static final boolean isInBasicMultilingualPlane(int c) {
        return (0 <= c) && (c <= 0xFFFF);
    }

    /**
     * A pure range test that does not consult CHAR.
     */
    public static final boolean isInSupplementaryPlane(int c) {
        return (0x10000 <= c) && (c <= 0x10FFFF);
    }

    /**
     * True for 0x0000, 0xFFFE, 0xFFFF and every surrogate half, since none of them carry IS_VALID.
     */
    public static final boolean isInvalid(char c) {
        return (CHAR[c] & IS_VALID) == 0;
    }

    /**
     * Supplementary code points count as valid by range alone. Examples: -1 is invalid, 0xD800 is
     * invalid, 0x10000 is valid, 0x110000 is invalid.
     */
    public static final boolean isInvalid(int c) {
        return ((0 > c)
            || ((c <= 0xFFFF) && ((CHAR[c] & IS_VALID) == 0)))
            || (c >= 0x110000);
    }

    /**
     * Fails only when neither a validity bit nor a surrogate bit is set, which leaves just 0x0000,
     * 0xFFFE and 0xFFFF invalid.
     */
    public static final boolean isInvalidIgnoreSurrogates(char c) {
        return (CHAR[c] & IS_VALID_OR_SURROGATE) == 0;
    }

    public static final boolean isInvalidV10(char c) {
        return (CHAR[c] & IS_VALID_V10) == 0;
    }

    /**
     * Same shape as isInvalid but with the stricter bit. For example 0x01 is invalid here while
     * isInvalid(0x01) is false.
     */
    public static final boolean isInvalidV10(int c) {
        return ((0 > c)
            || ((c <= 0xFFFF) && ((CHAR[c] & IS_VALID_V10) == 0)))
            || (c >= 0x110000);
    }

    public static final boolean isInvalidV10IgnoreSurrogates(char c) {
        return (CHAR[c] & IS_VALID_V10_OR_SURROGATE) == 0;
    }

    public static final boolean isLetter(char c) {
        return (CHAR[c] & IS_LETTER) != 0;
    }

    public static final boolean isLetter(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_LETTER) != 0);
    }

    public static final boolean isLowSurrogate(char c) {
        return (CHAR[c] & IS_LOW_SURROGATE) != 0;
    }

    public static final boolean isMarkupChar(char c) {
        return (CHAR[c] & IS_MARKUP) != 0;
    }

    public static final boolean isMarkupChar(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_MARKUP) != 0);
    }

    public static final boolean isNameChar(char c) {
        return (CHAR[c] & IS_NAME) != 0;
    }

    /**
     * Code points 0x10000-0xEFFFF are accepted without reading CHAR; values above 0xEFFFF or below
     * 0 are rejected.
     */
    public static final boolean isNameChar(int c) {
        return ((0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_NAME) != 0)) || ((0x10000 <= c)
            && (c <= 0xEFFFF));
    }

    public static final boolean isNameStartChar(char c) {
        return (CHAR[c] & IS_NAME_START) != 0;
    }

    public static final boolean isNameStartChar(int c) {
        return ((0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_NAME_START) != 0)) || ((0x10000 <= c)
            && (c <= 0xEFFFF));
    }

    /**
     * Uses the same tables as isNameChar but rejects 0x3A, which nameStartSpecialCharRanges marks
     * as both a start and a name character.
     */
    public static final boolean isNCNameChar(char c) {
        return c != 0x3A && isNameChar(c);
    }

    public static final boolean isNCNameChar(int c) {
        return c != 0x3A && isNameChar(c);
    }

    public static final boolean isNCNameStartChar(char c) {
        return c != 0x3A && isNameStartChar(c);
    }

    public static final boolean isNCNameStartChar(int c) {
        return c != 0x3A && isNameStartChar(c);
    }

    public static final boolean isPubidChar(char c) {
        return (CHAR[c] & IS_PUBID) != 0;
    }

    public static final boolean isPubidChar(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_PUBID) != 0);
    }

    public static final boolean isRestrictedChar(char c) {
        return (CHAR[c] & IS_RESTRICTED) != 0;
    }

    public static final boolean isRestrictedChar(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_RESTRICTED) != 0);
    }

    public static final boolean isSurrogate(char c) {
        return (CHAR[c] & IS_SURROGATE) != 0;
    }

    public static final boolean isValid(char c) {
        return (CHAR[c] & IS_VALID) != 0;
    }

    /**
     * BMP values go through the IS_VALID bit. Anything from 0x10000 through 0x10FFFF is valid
     * without a table lookup.
     */
    public static final boolean isValid(int c) {
        return ((0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_VALID) != 0)) || ((0x10000 <= c)
            && (c <= 0x10FFFF));
    }

    /**
     * True for every code unit except 0x0000, 0xFFFE and 0xFFFF.
     */
    public static final boolean isValidIgnoreSurrogates(char c) {
        return (CHAR[c] & IS_VALID_OR_SURROGATE) != 0;
    }

    public static final boolean isValidV10(char c) {
        return (CHAR[c] & IS_VALID_V10) != 0;
    }

    public static final boolean isValidV10(int c) {
        return ((0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_VALID_V10) != 0)) || ((0x10000 <= c)
            && (c <= 0x10FFFF));
    }

    /**
     * Accepts surrogate halves but still rejects the controls below 0x20 other than 0x09, 0x0A and
     * 0x0D.
     */
    public static final boolean isValidV10IgnoreSurrogates(char c) {
        return (CHAR[c] & IS_VALID_V10_OR_SURROGATE) != 0;
    }

    public static final boolean isWhiteSpace(char c) {
        return (CHAR[c] & IS_WHITE_SPACE) != 0;
    }

    public static final boolean isWhiteSpace(int c) {
        return (0 <= c) && (c <= 0xFFFF)
            && ((CHAR[c] & IS_WHITE_SPACE) != 0);
    }

    /**
     * The low 10 bits of the offset go into the low half. For 0x1F600: 0xF600 & 0x3FF = 0x200,
     * giving 0xDC00 + 0x200 = 0xDE00.
     */
    public static final char lowSurrogate(int c) {
        return (char) (Character.MIN_LOW_SURROGATE + ((c - Character.MIN_SUPPLEMENTARY_CODE_POINT) & (1024- 1)));
    }

    /**
     * Subtraction binds tighter than <<, so this computes (high - 0xD800) << 10. Example: for
     * 0xD83D and 0xDE00, 0x3D << 10 = 0xF400, plus 0x200 is 0xF600, plus 0x10000 is 0x1F600.
     * Inputs are not checked to be real surrogate halves.
     */
    public static final int supplementaryChar(char high, char low) {
        return (high - Character.MIN_HIGH_SURROGATE << 10) + (low - Character.MIN_LOW_SURROGATE) + Character.MIN_SUPPLEMENTARY_CODE_POINT;
    }
}
