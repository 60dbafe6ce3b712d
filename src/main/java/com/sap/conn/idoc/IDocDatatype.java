/*
 * Enumerates eight data type constants, from STRING through BINARY to UTCLONG.
 */
package com.sap.conn.idoc;

public enum IDocDatatype {
  STRING,
  NUMERIC,
  INTEGER,
  DECIMAL,
  DATE,
  TIME,
  BINARY,
  UTCLONG;
}
