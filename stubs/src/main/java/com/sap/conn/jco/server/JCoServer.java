/*
 * Stand-in (not the real connector): the server a program starts to receive calls through the in-process gateway.
 */
package com.sap.conn.jco.server;

public interface JCoServer
{
	String getName();

	JCoServerState getState();

	int getConnectionCount();

	void setConnectionCount(int count);

	void start();

	/** Unregisters from the gateway and ends the worker threads. */
	void stop();

	JCoServerCallHandlerFactory getCallHandlerFactory();

	void setCallHandlerFactory(JCoServerCallHandlerFactory factory);

	void addServerErrorListener(JCoServerErrorListener listener);

	void addServerExceptionListener(JCoServerExceptionListener listener);
}
