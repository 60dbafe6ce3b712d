package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.DefaultParameterList;
import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.MutableParameterList;

/**
 * Class <code>JCoIDocFunction</code> is an extended implementation of the abstract class {@link com.sap.conn.jco.rt.AbapFunction}.
 * It extends <code>com.sap.conn.jco.rt.AbapFunction</code> by adding an additional parameters class holding <code>RawTable</code> objects.
 */
public class JCoIDocFunction extends AbapFunction
{
	static final long serialVersionUID = 1000L;

	/**
	 * Constructs a new JCoIDocFunction instance.
	 * @param name The function name
	 * @param importParameters The import parameters
	 * @param exportParameters The export parameters
	 * @param changingParameters The changing parameters
	 * @param tableParameters The table parameters
	 */
	JCoIDocFunction(final String name, final DefaultParameterList importParameters, final DefaultParameterList exportParameters, final DefaultParameterList changingParameters, final DefaultParameterList tableParameters)
	{
		super(name, importParameters, exportParameters, changingParameters, tableParameters );
	}

	/**
	 * Returns an instance of a function.
	 * @param functionName The function name
	 * @param functionTemplate The function template
	 * @return the function instance.
	 */
	static JCoFunction createFunction(final String functionName, final JCoFunctionTemplate functionTemplate)
	{
		// A null metadata list yields a null parameter list. Every non-null list is an
		// ExtendedParameterList, so its tables come from the createTable override.
		final JCoListMetaData importParameterListMetaData = functionTemplate.getImportParameterList();
		final JCoListMetaData exportParameterListMetaData = functionTemplate.getExportParameterList();
		final JCoListMetaData changingParameterListMetaData = functionTemplate.getChangingParameterList();
		final JCoListMetaData tableParameterListMetaData = functionTemplate.getTableParameterList();

		final DefaultParameterList importParameterList = importParameterListMetaData == null ? null : new ExtendedParameterList(importParameterListMetaData);
		final DefaultParameterList exportParameterList = exportParameterListMetaData == null ? null : new ExtendedParameterList(exportParameterListMetaData);
		final DefaultParameterList changingParameterList = changingParameterListMetaData == null ? null : new ExtendedParameterList(changingParameterListMetaData);
		// The table list starts from the locked empty metadata and receives its real parameters
		// through setParameters afterwards.
		final ExtendedParameterList tableParameterList = tableParameterListMetaData == null ? null : new ExtendedParameterList();
		if (tableParameterList != null) {

			tableParameterList.setParameters(tableParameterListMetaData);
		}
		return new JCoIDocFunction(functionName, importParameterList, exportParameterList, changingParameterList, tableParameterList);
	}

	/**
	 * This class extends <code>com.sap.conn.jco.rt.MutableParameterList</code> only to overwrite <code>createTable(DefaultRecordMetaData RecordMetaData)</code> 
	 * to create <code>RawTable</code> objects instead of <code>com.sap.conn.jco.rt.DefaultTable</code> objects.
	 */
	static class ExtendedParameterList extends MutableParameterList
	{
		static final long serialVersionUID = 3100L;

		/**
		 * One metadata object is shared by every list built without metadata. Locking it keeps any
		 * one of them from changing it.
		 */
		private static final JCoListMetaData EMPTY_LIST = JCo.createListMetaData("EMPTY_LIST");
		static
		{
			EMPTY_LIST.lock();
		}

		ExtendedParameterList()
		{
			super(EMPTY_LIST);
		}

		ExtendedParameterList(final JCoListMetaData listMetaData)
		{
			super(listMetaData);
		}

		/**
		 * Redeclared here so that createFunction, in this package, may call it. A protected member
		 * declared in this class is accessible to the whole package.
		 */
		protected void setParameters(final JCoListMetaData listMetaData)
		{
			super.setParameters(listMetaData);
		}

		protected DefaultTable createTable(final DefaultRecordMetaData rmd)
		{
			// Code that casts the table parameters of these functions to RawTable depends on this
			// override.
			return new RawTable(rmd);
		}
	}
}
