/*
 * Wraps a record, field name and message under the field-not-found error code; unlike its
 * conversion sibling it takes no cause.
 */
package com.sap.conn.idoc;

public class IDocFieldNotFoundException extends IDocElementException {

  private static final long serialVersionUID = 1000L;

  public IDocFieldNotFoundException(IDocRecord element, String fieldName, String message) {
    super(IDOC_ERROR_FIELD_NOT_FOUND, element, fieldName, message);
  }
}
