/*
 * Function metadata repository for IDoc processing. A name carrying the _WITH_BINARY_DATA suffix
 * is looked up under its full name but handed out under the part before the suffix, so
 * ABC_WITH_BINARY_DATA yields ABC.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.CustomRepository;

/**
 * Custom repository holding function metadata used for IDoc processing.
 */
public class JCoStaticRepository extends CustomRepository implements JCoCustomRepository
{
	protected JCoStaticRepository(String repositoryName)
	{
		super(repositoryName);
	}

	//
	// JCoRepository
	//

	public JCoFunction getFunction(String functionName)
	{
		JCoFunctionTemplate ft;
		
		try
		{
			ft = super.getFunctionTemplate(functionName);
		} 
		catch (Exception exc)
		{
			// Any lookup failure, checked or not, is reported as null rather than thrown.
			return null;
		}
		
		// Scenario, that supports binary data: the function is named without the suffix
		int idx = functionName.indexOf("_WITH_BINARY_DATA");
	    // indexOf finds the first occurrence of the suffix, and everything from there on is
	    // dropped.
	    return JCoIDocFunction.createFunction( ( (idx>-1) ? functionName.substring(0,idx) : functionName ) , ft ) ;
	}

	@Override
	public JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException
	{
		JCoFunctionTemplate ft = super.getFunctionTemplate(functionName);
		
		// Scenario, that supports binary data
		int idx = functionName.indexOf("_WITH_BINARY_DATA");
		if (idx > -1)
		{
			// Builds a new template with the same parameter and exception lists, only renamed;
			// lookup errors from super propagate to the caller.
			ft = JCo.createFunctionTemplate(functionName.substring(0,idx), 
						ft.getImportParameterList(), 
						ft.getExportParameterList(), 
						ft.getChangingParameterList(), 
						ft.getTableParameterList(), 
						ft.getExceptionList());	
		}
		return ft;
	}


} // JCoStaticRepository
