package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.server.JCoServerContext;

/**
 * Handles the IDocs of one non-queued IDoc call. IDoc packages with several IDoc types need a
 * {@link JCoIDocQueueHandler}.
 */
public interface JCoIDocHandler
{
	void handleRequest(JCoServerContext serverCtx, IDocDocumentList idocList)
		throws AbapException, AbapClassException;
}
