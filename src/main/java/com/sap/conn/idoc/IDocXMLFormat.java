/*
 * Two constants, one per SAP release, selecting an IDoc XML format.
 */
package com.sap.conn.idoc;

public enum IDocXMLFormat {
  SAP_RELEASE_46,
  SAP_RELEASE_610;
}
