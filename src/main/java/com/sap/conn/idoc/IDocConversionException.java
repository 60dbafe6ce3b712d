/*
 * Signals that a named field of an IDoc record failed conversion, passing the field-conversion
 * error code, record, field name, message and an optional cause to the superclass.
 */
package com.sap.conn.idoc;

public class IDocConversionException extends IDocElementException {

  private static final long serialVersionUID = 1000L;

  public IDocConversionException(IDocRecord element, String fieldName, String message) {
    super(IDOC_ERROR_FIELD_CONVERSION, element, fieldName, message);
  }

  public IDocConversionException(IDocRecord element, String fieldName, String message, Throwable cause) {
    super(IDOC_ERROR_FIELD_CONVERSION, element, fieldName, message, cause);
  }
}
