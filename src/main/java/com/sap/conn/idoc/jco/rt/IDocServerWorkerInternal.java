package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;

/**
 * Internal interface for every worker that processes IDoc RFC calls.
 */
interface IDocServerWorkerInternal {
  /**
   * Chosen when the server's call handler factory is a JCoServerFunctionHandlerFactory; its result
   * handles calls no IDoc handler takes.
   */
  GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getFunctionDispatcherIDocServer(JCoServerFunctionHandlerFactory factory);
  /**
   * Chosen when that factory is a JCoServerRequestHandlerFactory instead.
   */
  GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getRequestDispatcherIDocServer(JCoServerRequestHandlerFactory factory);
	/**
	 * @return The connection handle of this worker.
	 */
	long getConnHandle();
	/**
	 * @return The context info object of this worker.
	 */
	JCoServerContext getContextInternal();

	ServerAndIDocServerInternal getServer();

	/**
	 * Called when converting the raw IDoc tables fails, before the failure is rethrown to the
	 * caller.
	 */
	void fireServerErrorOccurred(Error e);
	void fireServerExceptionOccurred(Exception e);
}
