package com.sap.conn.idoc;

/**
 * Extends IDocException directly, so no IDocRecord is attached to it; uses code 3.
 */
public class IDocMetaDataUnavailableException extends IDocException {

  private static final long serialVersionUID = 1000L;

  public IDocMetaDataUnavailableException(String message) {
    super(3, message);
  }

  public IDocMetaDataUnavailableException(String message, Throwable cause) {
    super(3, message, cause);
  }
}
