package com.sap.conn.idoc;

public class IDocIllegalTypeException extends IDocElementException {

  private static final long serialVersionUID = 1000L;

  public IDocIllegalTypeException(IDocRecord element, String fieldName, String message) {
    super(IDOC_ERROR_ILLEGAL_TYPE, element, fieldName, message);
  }

  /**
   * Omits the field name; both constructors must keep passing the same code 4.
   */
  public IDocIllegalTypeException(IDocRecord element, String message) {
    super(IDOC_ERROR_ILLEGAL_TYPE, element, message);
  }
}
