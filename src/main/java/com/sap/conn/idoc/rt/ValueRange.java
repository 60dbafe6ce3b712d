/*
 * Holds either one value or an inclusive range of IDoc field values, with an optional description.
 * The constructor orders the bounds so that low precedes high by String.compareTo, and it stores a
 * single value with a null high. isInValueRange tests a value by exact equality in the
 * single-value case, or by lexicographic comparison against both bounds otherwise.
 */
package com.sap.conn.idoc.rt;

import java.io.Serializable;

/**
 * ValueRange of an IDoc field
 *
 */
final class ValueRange implements Serializable {
	
	private static final long serialVersionUID = 1000L;
    protected String m_lowValueString            = null;
    protected String m_highValueString           = null;
    protected String m_description         = null;
    
    public ValueRange(String value) {
        this(value, null, null);
    }
    
    public ValueRange(String lowValue, String highValue) {
        this(lowValue, highValue, null);
    }

    public ValueRange(String lowValue, String highValue, String description) {
        if (lowValue != null) {
            // A null or empty high value makes the range a single value.
            if (highValue != null && highValue.length() != 0) {
                int compare = lowValue.compareTo(highValue);
                if (compare < 0) {
                    m_lowValueString = lowValue;
                    m_highValueString = highValue;
                }
                else if (compare == 0) {
                    m_lowValueString = lowValue;
                }
                else {
                    // Reversed bounds are swapped: ("B", "A") stores low "A" and high "B".
                    m_lowValueString = highValue;
                    m_highValueString = lowValue;
                }
            }
            else {
                m_lowValueString = lowValue;
            }
        }
        else {
            // With no low value, the high value becomes the single value. If both are null,
            // isInValueRange returns false for every value.
            m_lowValueString = highValue;
        }
        m_description = description;
    }

    public final String getDescription() {
        return m_description;	
    }        
    
    public final String getHighValue() {
        return m_highValueString;
    }
    
    public final String getLowValue() {
        return m_lowValueString;
    }
    
    public final boolean isInValueRange(String value) {
        if (value == null) {
            return false;
        }
        // In the single-value case only an exact, case-sensitive match counts.
        if (m_highValueString == null) {
            if (value.equals(m_lowValueString)) {
                return true;
            }
        }
        else {
        	// To compare the values properly the field values should be left aligned and right blank filled.
            if (value.compareTo(m_lowValueString) >= 0 && value.compareTo(m_highValueString) <= 0) {
                return true;
            }
        }
        return false;
    }

    
}
