/*
 * Stand-in (not the real connector): common type of the factories that give a server's handlers.
 */
package com.sap.conn.jco.server;

public interface JCoServerCallHandlerFactory
{
}
