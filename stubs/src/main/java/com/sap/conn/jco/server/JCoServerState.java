/*
 * Stand-in (not the real connector): the states of a server.
 */
package com.sap.conn.jco.server;

public enum JCoServerState
{
	STOPPED, STARTED, STOPPING
}
