package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.server.JCoServerContext;

/**
 * The context of an IDoc call received by a {@link JCoIDocServer}.
 */
public interface JCoIDocServerContext
{
	String getFunctionName();

	/**
	 * @return 'Q' for IDOC_INBOUND_IN_QUEUE, '3' for IDOC_INBOUND_ASYNCHRONOUS,
	 * '2' for INBOUND_IDOC_PROCESS and '0' otherwise
	 */
	char getIDocVersion();

	/**
	 * @return the queue name of a queued call, else null
	 */
	String getIDocQueueName();

	JCoServerContext getJCoServerContext();

	IDocRepository getRepository();
}
