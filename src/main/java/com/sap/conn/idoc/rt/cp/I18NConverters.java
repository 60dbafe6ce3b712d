package com.sap.conn.idoc.rt.cp;

import java.util.concurrent.ConcurrentHashMap;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;

/**
 * Gives the converters of a code page such as "1100". A code page without a converter gives null,
 * and callers then take the name as a Java charset name.
 */
public final class I18NConverters
{
  private static final ConcurrentHashMap<String, Object> cToX = new ConcurrentHashMap<String, Object>();
  private static final ConcurrentHashMap<String, Object> xToC = new ConcurrentHashMap<String, Object>();

  private I18NConverters()
  {
  }

  public static ConvertCToX getConvertCToX(String codepage)
  {
    Object cv = cToX.get(codepage);
    if (cv == null) {
      try {
        cv = new ConvertCToX(codepage);
      }
      catch (Exception e) {
        cv = Boolean.FALSE;
      }
      cToX.put(codepage, cv);
    }
    return cv instanceof ConvertCToX ? (ConvertCToX)cv : null;
  }

  public static ConvertXToC getConvertXToC(String codepage)
  {
    Object cv = xToC.get(codepage);
    if (cv == null) {
      try {
        cv = new ConvertXToC(codepage);
      }
      catch (Exception e) {
        cv = Boolean.FALSE;
      }
      xToC.put(codepage, cv);
    }
    return cv instanceof ConvertXToC ? (ConvertXToC)cv : null;
  }
}
