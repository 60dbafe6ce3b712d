/*
 * Stand-in (not the real connector): finds destinations by name. A destination NAME is read from
 * the properties file NAME.jcoDestination in the working directory; a destination stays cached
 * until its file changes, and then the old one is no longer valid.
 */
package com.sap.conn.jco;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.rt.RfcDestination;

public final class JCoDestinationManager
{
	private static final int JCO_ERROR_RESOURCE = 106;

	private static final Map<String, RfcDestination> destinations = new HashMap<String, RfcDestination>();
	private static final Map<String, Long> fileTimes = new HashMap<String, Long>();

	private JCoDestinationManager()
	{
	}

	public static synchronized JCoDestination getDestination(String name) throws JCoException
	{
		File file = new File(name + ".jcoDestination");
		RfcDestination destination = destinations.get(name);
		if (destination != null && fileTimes.get(name).longValue() == file.lastModified())
			return destination;
		if (destination != null)
		{
			destination.invalidate();
			destinations.remove(name);
		}
		if (!file.isFile())
			throw new JCoException(JCO_ERROR_RESOURCE, "JCO_ERROR_DESTINATION_DATA_NOT_FOUND",
				"Destination " + name + " does not exist: no file " + file.getAbsolutePath());
		Properties properties = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			throw new JCoException(JCO_ERROR_RESOURCE, "JCO_ERROR_DESTINATION_DATA_NOT_FOUND",
				"Destination " + name + " cannot be read: " + ex);
		}
		destination = new RfcDestination(name, properties);
		destinations.put(name, destination);
		fileTimes.put(name, Long.valueOf(file.lastModified()));
		return destination;
	}
}
