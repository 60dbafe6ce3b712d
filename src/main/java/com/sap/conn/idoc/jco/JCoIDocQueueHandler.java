package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;

/**
 * Handles every IDoc call, queued or not, with all document lists of the package. Needed for
 * IDOC_INBOUND_IN_QUEUE.
 */
public interface JCoIDocQueueHandler extends JCoIDocHandler
{
	void handleRequest(JCoIDocServerContext serverCtx, IDocDocumentList[] idocLists)
		throws AbapException, AbapClassException;
}
