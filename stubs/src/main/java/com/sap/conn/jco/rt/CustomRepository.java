/*
 * Stand-in (not the real connector): a repository filled by the application with function
 * templates and record metadata; record names in the templates' lists are resolved on lookup.
 */
package com.sap.conn.jco.rt;

import java.util.HashMap;
import java.util.Map;

import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

public class CustomRepository implements JCoCustomRepository
{
	private final String name;
	private final Map<String, JCoFunctionTemplate> functionTemplates = new HashMap<String, JCoFunctionTemplate>();
	private final Map<String, JCoRecordMetaData> records = new HashMap<String, JCoRecordMetaData>();

	protected CustomRepository(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	protected synchronized void addFunctionTemplateToCache(JCoFunctionTemplate template)
	{
		functionTemplates.put(template.getName(), template);
	}

	protected synchronized void addRecordMetaDataToCache(JCoRecordMetaData record)
	{
		records.put(record.getName(), record);
	}

	/** The cached template, its lists' record names resolved; an unknown name is a JCoException. */
	@Override
	public synchronized JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException
	{
		JCoFunctionTemplate t = functionTemplates.get(functionName);
		// An unknown name throws a JCoException in this stub, whereas JCo's repository returns
		// null for a function it does not know, which is why callers usually test getFunction for
		// null; getFunction below passes this throw on.
		if (t == null)
			throw new JCoException(JCoException.JCO_ERROR_FUNCTION_NOT_FOUND, "JCO_ERROR_FUNCTION_NOT_FOUND",
				"Function " + functionName + " not found in repository " + name);
		resolve(t.getImportParameterList());
		resolve(t.getExportParameterList());
		resolve(t.getChangingParameterList());
		resolve(t.getTableParameterList());
		return t;
	}

	private void resolve(JCoListMetaData list) throws JCoException
	{
		if (list == null)
			return;
		DefaultListMetaData m = (DefaultListMetaData) list;
		for (int i = 0; i < m.getFieldCount(); i++)
		{
			String recordName = m.getRecordTypeName(i);
			if (recordName == null || m.getRecordMetaData(i) != null)
				continue;
			JCoRecordMetaData r = records.get(recordName);
			if (r == null)
				throw new JCoException(JCoException.JCO_ERROR_FUNCTION_NOT_FOUND, "JCO_ERROR_STRUCTURE_NOT_FOUND",
					"Structure " + recordName + " of parameter " + m.getName(i) + " not found in repository " + name);
			m.setRecordMetaData(i, r);
		}
	}

	@Override
	public JCoFunction getFunction(String functionName) throws JCoException
	{
		return getFunctionTemplate(functionName).getFunction();
	}
}
