/*
 * Runs JCoIDocServer instances and senders in the same JVM. files() writes one .jcoServer file and
 * one TO_ .jcoDestination file per server, all using SERVER_TEST_REPO for metadata. start()
 * installs a handler that appends one line of text per call to a list, and each test sends with
 * JCoIDoc.send and compares the list's text. Each test stops its server in finally. Some tests
 * send again after stop, or to a server that never started, and expect JCoException. Two tests
 * register plain function handlers, which serve calls that the IDoc handler factory declines by
 * returning null.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IDoc servers configured by .jcoServer files, reached through the in-process gateway by
 * JCoIDoc.send to a destination naming their program ID or WebSocket host and port. The
 * repository destination is the stand-in business system.
 */
class ServerTest {

    /**
     * Set once in files(). order() and the plain-call test get metadata and functions through it.
     */
    private static JCoDestination repositoryDestination;

    @BeforeAll
    static void files() throws Exception {
        write("SERVER_TEST_REPO.jcoDestination", "jco.client.ashost=standin\njco.client.sysnr=00\njco.client.client=800\n");
        // Each server's progid is its own name, and each TO_ destination's tpname is the same
        // name. That pairing is how a send to TO_X reaches server X.
        for (String name : new String[] { "SRV_TRFC", "SRV_QUEUE", "SRV_NOFACTORY", "SRV_CALL", "SRV_CP1100", "SRV_DECLINE" })
            write(name + ".jcoServer", "jco.server.gwhost=gw\njco.server.gwserv=sapgw00\njco.server.progid=" + name
                + "\njco.server.repository_destination=SERVER_TEST_REPO\n");
        // SRV_WS has no gateway settings; its destination reaches it over WebSocket at the same
        // host and port, 8443.
        write("SRV_WS.jcoServer", "jco.server.ws_host=localhost\njco.server.ws_port=8443\n"
            + "jco.server.repository_destination=SERVER_TEST_REPO\n");
        // Only the SRV_CP1100 destination gets code page 1100, which the single-byte code page
        // test relies on.
        for (String name : new String[] { "SRV_TRFC", "SRV_QUEUE", "SRV_NOFACTORY", "SRV_CALL", "SRV_CP1100", "SRV_DECLINE" })
            write("TO_" + name + ".jcoDestination", "jco.client.gwhost=gw\njco.client.gwserv=sapgw00\njco.client.tpname=" + name
                + "\njco.client.client=800\n" + (name.equals("SRV_CP1100") ? "jco.standin.codepage=1100\n" : ""));
        write("TO_SRV_WS.jcoDestination", "jco.client.wshost=localhost\njco.client.wsport=8443\njco.client.client=800\n");
        repositoryDestination = JCoDestinationManager.getDestination("SERVER_TEST_REPO");
    }

    private static void write(String file, String text) throws IOException {
        try (Writer w = new FileWriter(file)) {
            w.write(text);
        }
    }

    private static IDocDocument order(String number) throws Exception {
        // No extension is given, so the document is plain ZSTORD01 with a header and a sum
        // segment. The handler lines report 3 segments for it.
        IDocDocument doc = JCoIDoc.getIDocFactory().createIDocDocument(JCoIDoc.getIDocRepository(repositoryDestination), "ZSTORD01");
        doc.setMessageType("ZSTORD");
        doc.setClient("800");
        doc.setIDocNumber(number);
        doc.getRootSegment().addChild("Z1STHDR").setValue("ORDNO", "4711");
        doc.getRootSegment().addChild("Z1STSUM").setValue("POSCNT", "1");
        return doc;
    }

    /** Starts the server with a handler that records what it receives. */
    private static JCoIDocServer start(String name, List<String> received, boolean queued) throws Exception {
        JCoIDocServer server = JCoIDoc.getServer(name);
        // The queue handler records only in the overload that takes a JCoIDocServerContext and an
        // array of lists: queue name, IDoc version and the first list. The other overload does
        // nothing.
        JCoIDocHandler handler = queued ? new JCoIDocQueueHandler() {
            public void handleRequest(JCoIDocServerContext ctx, IDocDocumentList[] lists) {
                received.add(ctx.getIDocQueueName() + " " + ctx.getIDocVersion() + " " + describe(lists[0]));
            }
            public void handleRequest(com.sap.conn.jco.server.JCoServerContext ctx, IDocDocumentList list) {
            }
        } : (ctx, list) -> received.add(ctx.getTID() + " " + describe(list));
        // The factory returns the same handler for every context, so every call appends to the one
        // list that was passed in.
        server.setIDocHandlerFactory(ctx -> handler);
        server.start();
        return server;
    }

    /**
     * Describes only the first document: count x type, IDoc number, segment count and ORDNO of the
     * first Z1STHDR child. The checked IDocException is rethrown unchecked, so the handler lambdas
     * can call this without a throws clause.
     */
    private static String describe(IDocDocumentList list) {
        IDocDocument doc = list.get(0);
        try {
            return list.getNumDocuments() + "x" + doc.getIDocType() + " " + doc.getIDocNumber() + " " + doc.getNumSegments()
                + " " + doc.getRootSegment().getChildren("Z1STHDR")[0].getString("ORDNO");
        } catch (IDocException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void tRfcReachesTheHandlerOncePerTid() throws Exception {
        List<String> received = new ArrayList<>();
        JCoIDocServer server = start("SRV_TRFC", received, false);
        try {
            JCoDestination to = JCoDestinationManager.getDestination("TO_SRV_TRFC");
            // The same document goes twice under the same TID, yet the list ends with one line, so
            // the handler runs only once per TID.
            JCoIDoc.send(order("0000000000000001"), IDocFactory.IDOC_VERSION_DEFAULT, to, "0A0B0C0D0E0F000000000001");
            JCoIDoc.send(order("0000000000000001"), IDocFactory.IDOC_VERSION_DEFAULT, to, "0A0B0C0D0E0F000000000001");
            assertEquals("[0A0B0C0D0E0F000000000001 1xZSTORD01 0000000000000001 3 4711]", received.toString());
        } finally {
            server.stop();
        }
        // After stop, a send to the same destination fails with JCoException.
        assertThrows(JCoException.class, () -> JCoIDoc.send(order("0000000000000002"), IDocFactory.IDOC_VERSION_DEFAULT,
            JCoDestinationManager.getDestination("TO_SRV_TRFC"), "0A0B0C0D0E0F000000000002"));
    }

    @Test
    void queuedIDocsReachTheQueueHandler() throws Exception {
        List<String> received = new ArrayList<>();
        JCoIDocServer server = start("SRV_QUEUE", received, true);
        try {
            JCoIDoc.send(order("0000000000000003"), IDocFactory.IDOC_VERSION_3_IN_QUEUE, JCoDestinationManager.getDestination("TO_SRV_QUEUE"),
                "0A0B0C0D0E0F000000000003", "ZQUEUE");
            // For the queued send the context reports queue ZQUEUE and version Q.
            assertEquals("[ZQUEUE Q 1xZSTORD01 0000000000000003 3 4711]", received.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    void webSocketServerReceives() throws Exception {
        List<String> received = new ArrayList<>();
        JCoIDocServer server = start("SRV_WS", received, false);
        try {
            // The same check as over the gateway, this time reached through the WebSocket
            // destination.
            JCoIDoc.send(order("0000000000000004"), IDocFactory.IDOC_VERSION_DEFAULT, JCoDestinationManager.getDestination("TO_SRV_WS"),
                "0A0B0C0D0E0F000000000004");
            assertEquals("[0A0B0C0D0E0F000000000004 1xZSTORD01 0000000000000004 3 4711]", received.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    void serverWithoutHandlerFactoryDoesNotStart() throws Exception {
        JCoIDocServer server = JCoIDoc.getServer("SRV_NOFACTORY");
        // start fails at once with exactly this message while no IDocHandlerFactory is set. Since
        // the server never started, the send fails as well.
        IDocRuntimeException ex = assertThrows(IDocRuntimeException.class, server::start);
        assertEquals("IDocHandlerFactory has not been set but is required for an IDocServer", ex.getMessage());
        assertThrows(JCoException.class, () -> JCoIDoc.send(order("0000000000000005"), IDocFactory.IDOC_VERSION_DEFAULT,
            JCoDestinationManager.getDestination("TO_SRV_NOFACTORY"), "0A0B0C0D0E0F000000000005"));
    }

    @Test
    void callOfAPlainFunctionReachesTheCallHandler() throws Exception {
        DefaultServerHandlerFactory.FunctionHandlerFactory calls = new DefaultServerHandlerFactory.FunctionHandlerFactory();
        // Sets STATUS to OK only when the trimmed ORDNO equals 4711, and POSCNT to the row count
        // of ITEMS. Two appended rows give POSCNT 2, which reads back as 000002.
        calls.registerHandler("Z_STANDIN_ORDER_CHECK", (ctx, function) -> {
            function.getExportParameterList().setValue("STATUS", function.getImportParameterList().getString("ORDNO").trim().equals("4711") ? "OK" : "NONE");
            function.getExportParameterList().setValue("POSCNT", function.getTableParameterList().getTable("ITEMS").getNumRows());
        });
        JCoIDocServer server = JCoIDoc.getServer("SRV_CALL");
        server.setCallHandlerFactory(calls);
        // An IDoc handler factory must be set for start to succeed. It returns null here; the
        // plain function call goes to the call handler factory.
        server.setIDocHandlerFactory(ctx -> null);
        server.start();
        try {
            // The function metadata comes from the repository destination, but the call runs on
            // TO_SRV_CALL, which leads to this server.
            JCoFunction function = repositoryDestination.getRepository().getFunction("Z_STANDIN_ORDER_CHECK");
            function.getImportParameterList().setValue("ORDNO", "4711");
            JCoTable items = function.getTableParameterList().getTable("ITEMS");
            items.appendRow();
            items.appendRow();
            function.execute(JCoDestinationManager.getDestination("TO_SRV_CALL"));
            assertEquals("OK 000002", function.getExportParameterList().getString("STATUS") + " "
                + function.getExportParameterList().getString("POSCNT"));
        } finally {
            server.stop();
        }
    }

    @Test
    void callerWithASingleByteCodePageSendsBytesInItsCodePage() throws Exception {
        List<String> received = new ArrayList<>();
        JCoIDocServer server = JCoIDoc.getServer("SRV_CP1100");
        // The factory lambda returns a handler lambda that records the segment count and NAME1 of
        // the first Z1STPAR.
        server.setIDocHandlerFactory(ctx -> (context, list) -> {
            try {
                received.add(list.get(0).getNumSegments() + " " + list.get(0).getRootSegment().getChildren("Z1STPAR")[0].getString("NAME1"));
            } catch (IDocException e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        try {
            IDocDocument doc = order("0000000000000006");
            // The partner segment raises the count to 4. The destination sends in code page 1100,
            // so the two characters it lacks arrive as '?', while the others and '&' arrive
            // unchanged.
            doc.getRootSegment().addChild("Z1STPAR").setValue("NAME1", "\u0141\u00f3d\u017a M\u00fcller & Fils");
            JCoIDoc.send(doc, IDocFactory.IDOC_VERSION_DEFAULT, JCoDestinationManager.getDestination("TO_SRV_CP1100"),
                "0A0B0C0D0E0F000000000006");
            assertEquals("[4 ?\u00f3d? M\u00fcller & Fils]", received.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    void iDocCallThatTheHandlerFactoryDeclinesReachesTheCallHandler() throws Exception {
        List<String> received = new ArrayList<>();
        DefaultServerHandlerFactory.FunctionHandlerFactory calls = new DefaultServerHandlerFactory.FunctionHandlerFactory();
        // The call handler gets the raw IDOC_INBOUND_ASYNCHRONOUS tables. It records the control
        // row count, DOCNUM and IDOCTYP, then each data row's segment name and trimmed SDATA.
        calls.registerHandler("IDOC_INBOUND_ASYNCHRONOUS", (ctx, function) -> {
            JCoTable control = function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
            JCoTable data = function.getTableParameterList().getTable("IDOC_DATA_REC_40");
            received.add(control.getNumRows() + " " + control.getString("DOCNUM") + " " + control.getString("IDOCTYP"));
            for (int i = 0; i < data.getNumRows(); i++) {
                data.setRow(i);
                received.add(data.getString("SEGNAM") + " " + data.getString("SDATA").trim());
            }
        });
        JCoIDocServer server = JCoIDoc.getServer("SRV_DECLINE");
        server.setCallHandlerFactory(calls);
        // Returning null declines the IDoc call, so the function handler registered for
        // IDOC_INBOUND_ASYNCHRONOUS serves it.
        server.setIDocHandlerFactory(ctx -> null);
        server.start();
        try {
            JCoIDoc.send(order("0000000000000007"), IDocFactory.IDOC_VERSION_DEFAULT, JCoDestinationManager.getDestination("TO_SRV_DECLINE"),
                "0A0B0C0D0E0F000000000007");
            // Data rows carry segment definition names, and the root has no row of its own.
            // Trimming SDATA leaves only 4711 in the header row and 1 in the sum row.
            assertEquals("[1 0000000000000007 ZSTORD01, Z2STHDR000 4711, Z2STSUM000 1]", received.toString());
        } finally {
            server.stop();
        }
    }
}
