/*
 * Describes one IDoc field: its name, lengths, dictionary type and element names, check table and
 * ISO flag, plus an optional list of allowed single values or low/high ranges, and checks string
 * values against both. The constructor turns the dictionary type name into an IDocDatatype with
 * parseDataDictionaryType, and isValueMatchingDatatype uses that datatype to pick a
 * character-by-character check. The addValue and addValueRange overloads append entries to a list
 * that is created on first use. The getters turn that list into arrays, and isValidValue combines
 * a slash shortcut, the optional datatype check and a membership test against the list.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This is the default implementation of an IDoc field meta data
 */
public class DefaultIDocFieldMetaData implements ExtendedFieldMetaData, Cloneable, Serializable {
  private static final long serialVersionUID = 1000L;
  
  /**
   * One formatter per thread, because SimpleDateFormat keeps mutable state while parsing. Lenient
   * mode is off, so a day 32 or a month 13 fails to parse instead of rolling over into the next
   * month.
   */
  protected static final ThreadLocal<SimpleDateFormat> m_dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
          sdf.setLenient(false);
          return sdf;
    }
  };
      
  /**
   * Per-thread time parser, non-lenient like the date parser, so an hour of 25 or a minute of 60
   * raises ParseException.
   */
  protected static final ThreadLocal<SimpleDateFormat> m_timeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
      SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
          sdf.setLenient(false);
          return sdf;
    }
  };
  
  protected String m_fieldName = null;
  protected int m_internalLength = 0;
  protected int m_outputLength = 0;
  protected String m_dataTypeName = null;
  protected String m_dataElementName = null;
  protected String m_domainName = null;
  protected String m_description = null;
  protected String m_checkTableName = null;
  protected boolean m_isISOCode = false;
  /**
   * Stays null until the first value or range is added. While it is null, isValidValue applies no
   * value restriction, and the array getters return empty arrays.
   */
  protected ObjectList m_valueRangeList = null;
  /**
   * Holds the datatype derived from m_dataTypeName. It is never null after construction, because
   * parseDataDictionaryType falls back to STRING.
   */
  protected IDocDatatype m_datatype = null;
      
  /**
   * Constructor
   */
  protected DefaultIDocFieldMetaData(String fieldName, int internalLength, int outputLength, String dataTypeName,
      String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode) {
    m_fieldName = fieldName;
    m_internalLength = internalLength;
    m_outputLength = outputLength;
    m_dataTypeName = dataTypeName;
    m_dataElementName = dataElementName;
    m_domainName = domainName;
    m_description = description;
    m_checkTableName = checkTableName;
    m_isISOCode = isISOCode;
    // The datatype is computed only here, so if a subclass later reassigns m_dataTypeName,
    // m_datatype keeps the old mapping.
    m_datatype = parseDataDictionaryType(m_dataTypeName);   
  }

  /**
   * Adds an allowed field value to the field meta data. Used for fix values
   * 
   * @param value The value to add
   */
  public void addValue(String value) {
    // A single fixed value is stored as a range with a null high value, which getValues then
    // renders as the low value alone.
    addValueRange(new ValueRange(value, null, null));
  }
  
  /**
   * Adds an allowed field value to the field meta data. Used for fix values
   *
   * @param value The value to add
   * @param description The value description
   */
  public void addValue(String value, String description) {
    addValueRange(new ValueRange(value, null, description));
  }
  
  /**
   * Adds an allowed range of value to the field meta data. Used for ranges
   * 
   * @param lowValue The beginning of the range
   * @param highValue The end of the range
   */
  public void addValueRange(String lowValue, String highValue) {
    addValueRange(new ValueRange(lowValue, highValue, null));
  }
  
  /**
   * Adds an allowed range of value to the field meta data. Used for ranges
   *
   * @param lowValue The beginning of the range
   * @param highValue The end of the range
   * @param description The range description
   */
  public void addValueRange(String lowValue, String highValue, String description) {
    addValueRange(new ValueRange(lowValue, highValue, description));
  }
  
  /**
   * Appends in insertion order. The order matters, because getValueDescription returns the
   * description of the first entry that matches.
   */
  private final void addValueRange(ValueRange valueRange) {
    if (m_valueRangeList != null) {
      m_valueRangeList.add(valueRange);
    }
    else {
      m_valueRangeList = new ObjectList(valueRange);
    }
  }
  
  /**
   * super.clone copies every field by reference, so the value-range list is replaced by the result
   * of its own clone(). The catch branch cannot run, because this class implements Cloneable.
   */
  protected Object clone() {
    try {
      DefaultIDocFieldMetaData cloned = (DefaultIDocFieldMetaData)super.clone();
      if (m_valueRangeList != null)
        cloned.m_valueRangeList = (ObjectList)m_valueRangeList.clone();
      return cloned;
    }
    catch(CloneNotSupportedException cnse) {
      return null;
    }
  }

  public String getCheckTableName() {
    return m_checkTableName;
  }
    
  public IDocDatatype getDatatype() {
    return m_datatype;
  }
      
  public String getDataTypeName() {
    return m_dataTypeName;
  }
  
  public String getDataElementName() {
    return m_dataElementName;
  }

  public String getDescription() {
    return m_description;
  }
  
  public String getDomainName() {
    return m_domainName;
  }
  
  public int getInternalLength() {
    return m_internalLength;
  }
  
  public String getFieldName() {
    return m_fieldName;
  }
  
  public int getOutputLength() {
    return m_outputLength;
  }
  
  /**
   * Scans the entries in insertion order and returns the description of the first one whose
   * isInValueRange accepts the value. It returns null when no list exists, when nothing matches,
   * or when the matching entry was added without a description.
   */
  public String getValueDescription(String value) {
    if (m_valueRangeList != null) {
      ValueRange valueRange = null;
      int numValueRanges = m_valueRangeList.size();
      for (int i=0; i<numValueRanges; i++) {
        valueRange = (ValueRange)m_valueRangeList.get(i);
        if(valueRange.isInValueRange(value))
          return valueRange.getDescription();
      }
    }
    return null;
  }
  
  /**
   * Returns one entry per stored value or range, in insertion order. An entry is null where no
   * description was given.
   */
  public String[] getValueDescriptions() {
    String[] descriptions = null;
    if (m_valueRangeList != null) {
      int numValueRanges = m_valueRangeList.size();
      descriptions = new String[numValueRanges];
      for (int i=0; i<numValueRanges; i++) {
        descriptions[i] = ((ValueRange)m_valueRangeList.get(i)).getDescription();
      }
    }
    else {
      descriptions = new String[0];
    }
    return descriptions;
  }
  
  /**
   * Each row is {low, high}. The high value is null for entries made by addValue, and a field
   * without any values yields a 0x0 array.
   */
  public String[][] getValueRanges() {
    String[][] valueRanges = null;
    if (m_valueRangeList != null) {
      ValueRange valueRange = null;
      int numValueRanges = m_valueRangeList.size();
      valueRanges = new String[numValueRanges][2];
      for (int i=0; i<numValueRanges; i++) {
        valueRange = (ValueRange)m_valueRangeList.get(i);
        valueRanges[i][0] = valueRange.getLowValue();
        valueRanges[i][1] = valueRange.getHighValue();
      }
    }
    else {
      valueRanges = new String[0][0];
    }
    return valueRanges;
  }
  
  /**
   * Fixed values appear as-is and ranges are joined with " - ". For example, addValue("X") gives
   * "X", and addValueRange("A","C") gives "A - C".
   */
  public String[] getValues() {
    String[] values = null;
    if (m_valueRangeList != null) {
      ValueRange valueRange = null;
      int numValueRanges = m_valueRangeList.size();
      values = new String[numValueRanges];
      for (int i=0; i<numValueRanges; i++) {
        valueRange = (ValueRange)m_valueRangeList.get(i);
        if (valueRange.getHighValue() == null)
          values[i] = valueRange.getLowValue();
        else
          values[i] = valueRange.getLowValue() + " - " + valueRange.getHighValue();
      }
    }
    else {
      values = new String[0];
    }
    return values;
  }
  
  public boolean isISOCode() {
    return m_isISOCode;
  }
  
  public boolean isValidValue(String value) {
    return isValidValue(value, true, null);
  }
  
  public boolean isValidValue(String value, boolean checkDatatype) {
    return isValidValue(value, checkDatatype, null);
  }
  
  /**
   * Works in three stages. A value that is just "/" or "/" followed only by blanks returns true at
   * once, ignoring both the datatype and the range list. Otherwise the datatype check runs when
   * checkDatatype is true. If that passes and a range list exists, at least one entry must accept
   * the value. A null or empty value skips the slash test.
   */
  private boolean isValidValue(String value, boolean checkDatatype, IDocRepository repository) {
    // a slash followed only by blanks is always valid
    if (value != null && value.length() > 0) {
      if (value.charAt(0) == '/') {
        int len = value.length();
        if (len == 1)
          return true;
        
        int i = 1;
        while (i < len && value.charAt(i) == ' ')
          i++;
          
        if (i == len)
          return true;
      }
    }

    boolean valid = true;    
    if (checkDatatype) {
      valid = isValueMatchingDatatype(value);
    }
    
    // With no range list, any value that passed the datatype step is valid.
    if (valid && m_valueRangeList != null) {
      valid = false;
      int numValueRanges = m_valueRangeList.size();
      for (int i=0; i<numValueRanges; i++) {
        if (((ValueRange)m_valueRangeList.get(i)).isInValueRange(value)) {
          valid = true;
          break;
        }
      }
    }
        
    return valid;
  }
  
  /**
   * STRING and BINARY accept anything, and so do null, empty and all-blank values. For other
   * types, leading blanks are skipped, the type-specific scan runs, and then only blanks may
   * follow the scanned part. Types not handled below return true.
   */
  public boolean isValueMatchingDatatype(String value) {
    if (m_datatype == IDocDatatype.STRING || m_datatype == IDocDatatype.BINARY) {
      return true;
    }
        
    if (value == null) {
      return true;
    }
    
    int len = value.length();
    if (len == 0)
      return true;
    
    int i = 0;
    if (value.charAt(0) == '/') {
      // a slash followed only by blanks is accepted
      i++;
      while (i < len && value.charAt(i) == ' ')
        i++;
      
      if (i == len)
        return true;
      
      // Resets the index so the slash itself is the first character the type scans see. None of
      // them accepts it, so "/5" fails for the numeric types, and a date or time containing it
      // fails to parse.
      i = 0;
    }
    else {
      // Skips leading blanks. For example, "  42" starts scanning at index 2.
      while (i < len && value.charAt(i) == ' ')
        i++;
        
      if (i == len)
        return true;
    } 
    
    char c;
    // NUMERIC takes digits only. The first blank ends the scan, and the trailing loop then demands
    // that only blanks remain, so "0042 " passes and "12 3" fails.
    if (m_datatype == IDocDatatype.NUMERIC) {
      while(true) {
        if (i >= len)
          break;
        
        c = value.charAt(i++);
        if (c < '0') {
          if (c == ' ')
            break; // trailing blanks are allowed
          return false;
        }
        else if (c > '9')
          return false;          
      }
    }
    else if (m_datatype == IDocDatatype.INTEGER) {
      // INTEGER allows one sign, either before the digits or directly after them. "-12", "+7",
      // "12-" and "12- " pass, while "-12-", "12-3", a lone "+" and "- 5" fail.
      boolean signParsed = false;
      c = value.charAt(i++);
      if (c < '0') {
        if (c == '-' || c == '+') {
          if (i == len)
            return false; // we already checked if the value is all spaces
          c = value.charAt(i++);
          if (c < '0' || c > '9')
            return false;
          signParsed = true;
        }
        else
          return false;
      }
      else if (c > '9')
        return false;

      while(true) {
        if (i >= len)
          break;
        
        c = value.charAt(i++);
        if (c < '0') {
          if (c == ' ')
            break; // trailing blanks are allowed
          else if (c == '-' || c == '+') {
            if (signParsed)
              return false;
            if (i == len) {
              return true;
            }
            else {
              c = value.charAt(i++);
              if (c == ' ')
                break; // trailing blanks are allowed
              else
                return false;
            }
          }
          else
            return false;
        }
        else if (c > '9')
          return false;          
      }
    }
    else if (m_datatype == IDocDatatype.DECIMAL) {
      // signed integer, eventually followed by a decimal point ('.'),
      // followed by an integer and exponent, e.g. '-1234.567E-89'
      boolean signParsed = false;
      // DECIMAL allows at most one sign (leading or trailing), one dot and one exponent.
      // "-1234.567E-89", ".5", "-.5", "5." and "12.5-" pass, while "1.2.3" and "1E5.2" fail. The
      // exponent must start with a digit or with a sign followed by a digit.
      boolean dotParsed = false;
      boolean expParsed = false;
      c = value.charAt(i++);
      if (c < '0') {
        if (c == '+' || c == '-') {
          if (i == len)
            return false; // we already checked if the value is all spaces
          c = value.charAt(i++);
          if (c < '0') {
            if (c != '.')
              return false;
            // next char must be a digit
            if (i == len)
              return false;
            c = value.charAt(i++);
            if (c < '0' || c > '9')
              return false;
            dotParsed = true;
          }
          else if (c > '9')
            return false;
          signParsed = true;
        }
        else if (c == '.') {
          if (i == len)
            return false; // we already checked if the value is all spaces
          c = value.charAt(i++);
          if (c < '0' || c > '9')
            return false;
          dotParsed = true;
        }
        else
          return false;
      }
      else if (c > '9')
        return false;

      while(true) {
        if (i >= len)
          break;
        
        c = value.charAt(i++);
        if (c < '0') {
          if (c == ' ')
            break; // trailing blanks are allowed
          else if (c == '.') {
            if (dotParsed)
              return false;
            dotParsed = true;
          }
          else if (c == '-' || c == '+') {
            if (signParsed)
              return false;
            if (i == len) {
              return true;
            }
            else {
              c = value.charAt(i++);
              if (c == ' ')
                break; // trailing blanks are allowed
              else
                return false;
            }
          }
          else
            return false;
        }
        else if (c > '9'){
          if (c == 'E' || c == 'e') {
            // Rejects a second exponent, as in "1E5E2", and an 'E' at the very end, as in "1E".
            if (expParsed || i == len)
              return false;     // exponent can be parsed only once
            c = value.charAt(i++);
            if (c < '0') {
              if (c == '+' || c == '-') {
                if (i == len)
                  return false; // we already checked if the value is all spaces
                c = value.charAt(i++);
                if (c < '0' || c > '9')
                  return false;
              }
              else
                return false;
            }
            else if (c > '9')
              return false;
            dotParsed = true;   // exponent cannot contain a decimal point, so don't parse it anymore
            expParsed = true;
          }
          else
            return false;
        }          
      }
    }
    else if (m_datatype == IDocDatatype.DATE) {
      // format YYYYMMDD
      if (i + 8 > len)
        return false;
      
      // Takes the first eight characters after any leading blanks. The values "00000000" and
      // "99999999" are accepted without parsing; anything else must parse as yyyyMMdd. Values
      // shorter than eight characters were already rejected.
      String date = value.substring(i, (i + 8));
      if (date.equals("00000000") || date.equals("99999999")) {
        // everything ok
      }      
      else {
        try {
                SimpleDateFormat fm = m_dateFormat.get();
          fm.parse(date);
        }
        catch (ParseException pe) {
          return false;
        }
      }
      
      i += 8;
    }
    else if (m_datatype == IDocDatatype.TIME) {
      // format HHMMSS
       
      if (i + 6 > len)
        return false;
      // "240000" is accepted explicitly because non-lenient HH only allows hours 0-23, so the
      // parser would reject it.
      String time = value.substring(i, (i + 6));
      
      if (time.equals("240000")) {
        // everything ok
      }
      else {
        try {
                SimpleDateFormat fm = m_timeFormat.get();
          fm.parse(time);
        }
        catch (ParseException pe) {
          return false;
        }
      }
       
      i += 6;
    }
    else
      return true; // unknown data type is Ok
    
    // check if there are trailing non-blanks
    char ch;
    // Anything after the scanned part must be blank. For example, date "00000000  " passes, but
    // "000000001" fails.
    while(i < len) {
      ch = value.charAt(i++);
      if (ch != ' ')
        return false;
    }
    
    return true;    
  }
  
  /**
   * Builds "recordType|fieldName". The capacity of 61 is only an initial size hint, and longer
   * inputs simply grow the builder.
   */
  public static String createKey(String recordType, String fieldName) {
    StringBuilder key = new StringBuilder(61);
    key.append(recordType);
    key.append('|');
    key.append(fieldName);
    return key.toString();
  }

  /**
   * Dispatches on the name's length, then on its first character, to limit string comparisons; the
   * matching is case-sensitive. For example, "NUMC" (length 4, 'N') maps to NUMERIC, and
   * "DF16_DEC" (length 8) maps to DECIMAL. A null or unrecognised name falls through to STRING, so
   * the result is never null.
   */
  protected static IDocDatatype parseDataDictionaryType(String type) {
    if (type != null) {
      switch (type.length()) {
        case 3:
          if (type.equals("DEC"))
            return IDocDatatype.DECIMAL;
          else if (type.equals("RAW"))
            return IDocDatatype.BINARY;
          break;
        case 4:
          switch (type.charAt(0)) {
            case 'A':
              if (type.equals("ACCP"))
                return IDocDatatype.NUMERIC;
              else break;
            case 'C':
              if (type.equals("CHAR"))
                return IDocDatatype.STRING;
              else if (type.equals("CURR"))
                return IDocDatatype.DECIMAL;
              else if (type.equals("CUKY"))
                return IDocDatatype.STRING;
              else if (type.equals("CLNT"))
                return IDocDatatype.STRING;
              else break;
            case 'D':
              if (type.equals("DATS"))
                return IDocDatatype.DATE;
              else if (type.equals("DATN"))
                return IDocDatatype.DATE;
              else if (type.equals("D16D")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D16R")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D16S"))
                return IDocDatatype.DECIMAL;
              else if (type.equals("D16N")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D34D")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D34R")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D34S")) 
                return IDocDatatype.DECIMAL;
              else if (type.equals("D34N")) 
                return IDocDatatype.DECIMAL;
              else break;
            case 'F':
              if (type.equals("FLTP"))
                return IDocDatatype.DECIMAL;
              else break;
            case 'I':
              if (type.equals("INT4"))
                return IDocDatatype.INTEGER;
              else if (type.equals("INT1"))
                return IDocDatatype.INTEGER;
              else if (type.equals("INT2"))
                return IDocDatatype.INTEGER;
              else if (type.equals("INT8"))
                return IDocDatatype.INTEGER;
              else break;
            case 'L':
              if (type.equals("LANG"))
                return IDocDatatype.STRING;
              else if (type.equals("LCHR"))
                return IDocDatatype.STRING;
              else if (type.equals("LRAW"))
                return IDocDatatype.BINARY;
              else break;
            case 'N':
              if (type.equals("NUMC"))
                return IDocDatatype.NUMERIC;
              else break;
            case 'Q':
              if (type.equals("QUAN"))
                return IDocDatatype.DECIMAL;
              else break;
            case 'T':
              if (type.equals("TIMS"))
                return IDocDatatype.TIME;
              else if (type.equals("TIMN"))
                return IDocDatatype.TIME;
              else break;
            case 'U':
              if (type.equals("UNIT"))
                return IDocDatatype.STRING;
              else break;
            // Handles four-character names whose first letter has no case of its own above.
            default:
              if (type.equals("PREC"))
                return IDocDatatype.NUMERIC;
              else if (type.equals("VARC"))
                return IDocDatatype.STRING;
              else if (type.equals("RSTR"))
                return IDocDatatype.BINARY;
              else if (type.equals("SRST"))
                return IDocDatatype.BINARY;
              else if (type.equals("GGM1"))
                return IDocDatatype.BINARY;
              else break;
          }
          break;
        case 8:
          if (type.charAt(0) == 'D') {
            if (type.equals("DF16_DEC"))
              return IDocDatatype.DECIMAL;
            else if (type.equals("DF16_RAW"))
              return IDocDatatype.DECIMAL;
            else if (type.equals("DF16_SCL"))
              return IDocDatatype.DECIMAL;
            else if (type.equals("DF34_DEC"))
              return IDocDatatype.DECIMAL;
            else if (type.equals("DF34_RAW"))
              return IDocDatatype.DECIMAL;
            else if (type.equals("DF34_SCL"))
              return IDocDatatype.DECIMAL;
          }
          break;
       case 9:
          if (type.equals("RAWSTRING"))
            return IDocDatatype.BINARY;
          else if (type.equals("GEOM_EWKB"))
            return IDocDatatype.BINARY;
          else break;
       case 10:
          if (type.equals("SRAWSTRING"))
            return IDocDatatype.BINARY;
          else if (type.equals("DECFLOAT16"))
              return IDocDatatype.DECIMAL;
          else if (type.equals("DECFLOAT34"))
              return IDocDatatype.DECIMAL;
          else break;
        default:
          break;
      }
    }
    // we default to string
    return IDocDatatype.STRING;
  }
}
