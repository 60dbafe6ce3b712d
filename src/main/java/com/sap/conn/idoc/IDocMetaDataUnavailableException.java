/*
 * Extends IDocException rather than the record-bound base, so it carries only the
 * metadata-unavailable error code, a message and an optional cause.
 */
package com.sap.conn.idoc;

public class IDocMetaDataUnavailableException extends IDocException {

  private static final long serialVersionUID = 1000L;

  public IDocMetaDataUnavailableException(String message) {
    super(IDOC_ERROR_METADATA_UNAVAILABLE, message);
  }

  public IDocMetaDataUnavailableException(String message, Throwable cause) {
    super(IDOC_ERROR_METADATA_UNAVAILABLE, message, cause);
  }
}
