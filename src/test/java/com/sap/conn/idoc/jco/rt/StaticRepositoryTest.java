package com.sap.conn.idoc.jco.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

/**
 * The static repository for release "700" gives IDOC_INBOUND_ASYNCHRONOUS with the EDI_DC40 /
 * EDI_DD40 tables, as the send path gets it, and the row buffer the library writes into is the
 * one the fields are read from.
 */
class StaticRepositoryTest
{
	@Test
	void inboundAsynchronousHasControlAndDataTables()
	{
		JCoFunction function = JCoStaticRepositories.getJCoStaticRepository("700").getFunction("IDOC_INBOUND_ASYNCHRONOUS");
		assertEquals("IDOC_INBOUND_ASYNCHRONOUS", function.getName());
		JCoParameterList tables = function.getTableParameterList();
		RawTable control = (RawTable) tables.getTable("IDOC_CONTROL_REC_40");
		RawTable data = (RawTable) tables.getTable("IDOC_DATA_REC_40");
		assertEquals("EDI_DC40", control.getMetaData().getName());
		assertEquals(36, control.getFieldCount());
		assertEquals(504 + 20, control.getJavaBufferOffset(35) + control.getJavaBufferLength(35));
		assertEquals("EDI_DD40", data.getMetaData().getName());
		assertEquals(7, data.getFieldCount());
		assertEquals(63, data.getJavaBufferOffset(6));
		assertEquals(1000, data.getJavaBufferLength(6));

		data.appendRow();
		data.setValue(4, 7);
		"E1TEST".getChars(0, 6, data.getRowBuffer(), data.getJavaBufferOffset(6));
		assertEquals("000007", data.getString("PSGNUM"));
		assertEquals("E1TEST", data.getString("SDATA"));
		assertEquals("", data.getString("SEGNAM"));
	}
}
