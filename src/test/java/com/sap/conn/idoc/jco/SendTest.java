/*
 * Sends orders built by order() with JCoIDoc.send in different IDoc versions. Each test then reads
 * what StandinBusinessSystem.getReceived recorded under the destination's system ID and checks it
 * with assertOrder. The version decides which function name is recorded, and whether segments
 * arrive under their type or their definition name. The queue versions also record the queue name.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.rt.StandinBusinessSystem;
import com.sap.conn.jco.rt.StandinBusinessSystem.ReceivedIDoc;
import com.sap.conn.jco.rt.StandinBusinessSystem.ReceivedSegment;

/**
 * JCoIDoc.send to the stand-in business system, checked against what it received. Each test uses
 * its own system ID, so each reads only its own IDocs.
 */
class SendTest
{
	/** An order with a header and an item with a schedule line, built from the system's metadata. */
	private static IDocDocument order(JCoDestination destination, String material) throws Exception
	{
		// Header and item are direct children of the root, and the schedule line is a child of the
		// item. That gives three segments in this order.
		IDocRepository repository = JCoIDoc.getIDocRepository(destination);
		IDocDocument document = JCoIDoc.getIDocFactory().createIDocDocument(repository, "ZSTORD01", "ZSTORDX1");
		document.setMessageType("ZSTORD");
		document.setClient("800");
		IDocSegment header = document.getRootSegment().addChild("Z1STHDR");
		header.setValue("ORDNO", "4711");
		header.setValue("ORDTYP", "RUSH");
		IDocSegment item = document.getRootSegment().addChild("Z1STITM");
		item.setValue("POSNR", "000010");
		item.setValue("MATNR", material);
		item.addChild("Z1STSCH").setValue("EDATU", "20240215");
		return document;
	}

	/** Checks the IDoc that order(destination, material) gives, as received. */
	private static void assertOrder(ReceivedIDoc idoc, String function, String tid, String queue, String material,
		boolean segmentTypes)
	{
		// Type, extension, function, TID and queue are compared as one string, so a failure shows
		// all of them. A null queue appears as "null".
		assertEquals("ZSTORD01/ZSTORDX1 " + function + " " + tid + " " + queue,
			idoc.type + "/" + idoc.extension + " " + idoc.function + " " + idoc.tid + " " + idoc.queue);
		List<ReceivedSegment> s = idoc.segments;
		assertEquals(3, s.size());
		// With segmentTypes false the names are the segment definitions Z2...000 from
		// MetadataTest's tree; with true they are the segment types.
		assertEquals(segmentTypes ? "Z1STHDR Z1STITM Z1STSCH" : "Z2STHDR000 Z2STITM000 Z2STSCH000",
			s.get(0).name + " " + s.get(1).name + " " + s.get(2).name);
		// Segments are numbered 1, 2, 3 in document order. Segments under the root have parent
		// 000000, so the schedule line points to the item, 000002.
		assertEquals("000001/000000 000002/000000 000003/000002", s.get(0).number + "/" + s.get(0).parentNumber + " "
			+ s.get(1).number + "/" + s.get(1).parentNumber + " " + s.get(2).number + "/" + s.get(2).parentNumber);
		assertEquals("4711 RUSH", s.get(0).values.get("ORDNO") + " " + s.get(0).values.get("ORDTYP"));
		assertEquals("000010 " + material, s.get(1).values.get("POSNR") + " " + s.get(1).values.get("MATNR"));
		assertEquals("20240215", s.get(2).values.get("EDATU"));
	}

	@Test
	void sendDocumentByTRFC() throws Exception
	{
		JCoDestination destination = MetadataTest.destination("SDT", "SDT");
		// The destination creates the TID, and it is confirmed after the send. The recorded IDoc
		// carries that same TID.
		String tid = destination.createTID();
		JCoIDoc.send(order(destination, "M-1"), IDocFactory.IDOC_VERSION_3, destination, tid);
		destination.confirmTID(tid);
		List<ReceivedIDoc> received = StandinBusinessSystem.getReceived("SDT");
		assertEquals(1, received.size());
		assertOrder(received.get(0), "IDOC_INBOUND_ASYNCHRONOUS", tid, null, "M-1", false);
	}

	@Test
	void sendIntoQueue() throws Exception
	{
		JCoDestination destination = MetadataTest.destination("SDQ", "SDQ");
		String tid1 = destination.createTID(), tid2 = destination.createTID();
		// Both the plain queue version and the qRFC one are recorded with IDOC_INBOUND_IN_QUEUE,
		// queue ORDERS and segment type names, in send order.
		JCoIDoc.send(order(destination, "M-1"), IDocFactory.IDOC_VERSION_3_IN_QUEUE, destination, tid1, "ORDERS");
		JCoIDoc.send(order(destination, "M-2"), IDocFactory.IDOC_VERSION_3_IN_QUEUE_VIA_QRFC, destination, tid2, "ORDERS");
		List<ReceivedIDoc> received = StandinBusinessSystem.getReceived("SDQ");
		assertEquals(2, received.size());
		assertOrder(received.get(0), "IDOC_INBOUND_IN_QUEUE", tid1, "ORDERS", "M-1", true);
		assertOrder(received.get(1), "IDOC_INBOUND_IN_QUEUE", tid2, "ORDERS", "M-2", true);
	}

	@Test
	void sendVersion2() throws Exception
	{
		JCoDestination destination = MetadataTest.destination("SD2", "SD2");
		String tid = destination.createTID();
		// Version 2 is recorded under INBOUND_IDOC_PROCESS, with segment definition names like
		// version 3.
		JCoIDoc.send(order(destination, "M-1"), IDocFactory.IDOC_VERSION_2, destination, tid);
		assertOrder(StandinBusinessSystem.getReceived("SD2").get(0), "INBOUND_IDOC_PROCESS", tid, null, "M-1", false);
	}

	@Test
	void sendArrayAndList() throws Exception
	{
		JCoDestination destination = MetadataTest.destination("SDL", "SDL");
		String tid1 = destination.createTID(), tid2 = destination.createTID();
		// An array of two documents goes under tid1 and a list of two under tid2. All four are
		// recorded in send order, so index i below 2 belongs to tid1 and carries material M-(i+1).
		JCoIDoc.send(new IDocDocument[] { order(destination, "M-1"), order(destination, "M-2") },
			IDocFactory.IDOC_VERSION_3, destination, tid1);
		IDocDocumentList list = JCoIDoc.getIDocFactory().createIDocDocumentList(JCoIDoc.getIDocRepository(destination),
			"ZSTORD01", "ZSTORDX1");
		list.add(order(destination, "M-3"));
		list.add(order(destination, "M-4"));
		JCoIDoc.send(list, IDocFactory.IDOC_VERSION_3, destination, tid2);
		List<ReceivedIDoc> received = StandinBusinessSystem.getReceived("SDL");
		assertEquals(4, received.size());
		for (int i = 0; i < 4; i++)
			assertOrder(received.get(i), "IDOC_INBOUND_ASYNCHRONOUS", i < 2 ? tid1 : tid2, null, "M-" + (i + 1), false);
	}

	@Test
	void sendToNonUnicodePartner() throws Exception
	{
		// code page 1100 (Latin-1): the segment data go as bytes, and '€' is not in that code page
		JCoDestination destination = MetadataTest.destination("SDB", "SDB", "jco.standin.codepage", "1100");
		String tid1 = destination.createTID(), tid2 = destination.createTID();
		// The same document is sent in version 3 and version 2. Both times the euro sign arrives
		// as '?', while the characters the code page has pass unchanged.
		JCoIDoc.send(order(destination, "Grüße €"), IDocFactory.IDOC_VERSION_3, destination, tid1);
		JCoIDoc.send(order(destination, "Grüße €"), IDocFactory.IDOC_VERSION_2, destination, tid2);
		List<ReceivedIDoc> received = StandinBusinessSystem.getReceived("SDB");
		assertOrder(received.get(0), "IDOC_INBOUND_ASYNCHRONOUS", tid1, null, "Grüße ?", false);
		assertOrder(received.get(1), "INBOUND_IDOC_PROCESS", tid2, null, "Grüße ?", false);
	}

	@Test
	void repeatedTIDIsNotRunAgain() throws Exception
	{
		JCoDestination destination = MetadataTest.destination("SDR", "SDR");
		String tid = destination.createTID();
		JCoIDoc.send(order(destination, "M-1"), IDocFactory.IDOC_VERSION_3, destination, tid);
		// The second send reuses the TID, so only one IDoc is recorded, and it holds the first
		// material, M-1.
		JCoIDoc.send(order(destination, "M-2"), IDocFactory.IDOC_VERSION_3, destination, tid);
		List<ReceivedIDoc> received = StandinBusinessSystem.getReceived("SDR");
		assertEquals(1, received.size());
		assertEquals("M-1", received.get(0).segments.get(1).values.get("MATNR"));
	}
}
