/*
 * Carries the syntax error code for a record, with a field name added only when one field is at
 * fault.
 */
package com.sap.conn.idoc;

public class IDocSyntaxException extends IDocElementException {

  private static final long serialVersionUID = 1000L;

  public IDocSyntaxException(IDocRecord rec, String message) {
    super(IDOC_ERROR_SYNTAX, rec, message);
  }

  public IDocSyntaxException(IDocRecord rec, String fieldName, String message) {
    super(IDOC_ERROR_SYNTAX, rec, fieldName, message);
  }
}
