/*
 * Stand-in (not the real connector): creates a server of one type.
 */
package com.sap.conn.jco.rt;

import java.util.Properties;

import com.sap.conn.jco.JCoException;

public interface ServerFactory
{
	ServerInternal create(Properties serverProperties, IServerManager manager) throws JCoException;
}
