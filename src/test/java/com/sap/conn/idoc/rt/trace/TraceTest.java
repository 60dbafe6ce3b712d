/*
 * Switches IDoc tracing to level 4, once writing to a directory and once to a registered listener.
 * Each run triggers a traced metadata query by creating a ZSTORD01 document from a repository
 * whose cache was just cleared. The file test checks the trace file's name, its leading bytes, and
 * that the header block comes before the query message. The listener test checks that messages
 * arrive at level 4 and stop once the level is 0. Both tests set level 0 again in finally, so
 * tests that follow run untraced.
 */
package com.sap.conn.idoc.rt.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestinationManager;

/**
 * Traces a metadata query on the stand-in business system into a trace file and to a listener.
 */
class TraceTest
{
	/**
	 * This is only the message's prefix, matched with indexOf in the file and startsWith in the
	 * listener, so text after the type may vary.
	 */
	private static final String QUERY = "[IDocAPI] IDocRepository.queryRootSegmentMetaData(ZSTORD01";

	private static IDocRepository repository() throws Exception
	{
		try (FileWriter writer = new FileWriter(new File("TRC800.jcoDestination")))
		{
			writer.write("jco.client.ashost=standin-host\njco.client.sysnr=00\njco.client.client=800\njco.standin.sysid=TRC\n");
		}
		IDocRepository repository = JCoIDoc.getIDocRepository(JCoDestinationManager.getDestination("TRC800"));
		// an empty cache makes the next lookup query the system, which is traced at level 4
		repository.clear();
		return repository;
	}

	@Test
	void traceFileStartsWithHeaderFollowedByMessages() throws Exception
	{
		File dir = new File("trace-file-test");
		dir.mkdirs();
		// Old files are deleted so that the directory holds only the trace file written by this
		// run.
		for (File old : dir.listFiles())
			old.delete();
		IDocFactory factory = JCoIDoc.getIDocFactory();
		factory.setTrace(4, dir.getPath());
		try
		{
			factory.createIDocDocument(repository(), "ZSTORD01");
		}
		finally
		{
			factory.setTrace(0, null);
		}
		File[] files = dir.listFiles();
		assertEquals(1, files.length, Arrays.toString(files));
		assertTrue(files[0].getName().matches("IDoc\\d{8}_\\d{9}\\.trc"), files[0].getName());
		byte[] bytes = Files.readAllBytes(files[0].toPath());
		// The file must start with these three bytes, which are skipped before the rest is decoded
		// as UTF-8.
		assertTrue(bytes[0] == (byte)0xef && bytes[1] == (byte)0xbb && bytes[2] == (byte)0xbf);
		String text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
		// The header ends at the first line of forty asterisks. The runtime information must come
		// before it, and the query message after it.
		int headerEnd = text.indexOf("****************************************" + System.lineSeparator());
		assertTrue(text.indexOf("SAP Java IDoc Library runtime information") < headerEnd, text);
		assertTrue(text.indexOf("IDoc API     : " + JCoIDoc.getVersion()) < headerEnd, text);
		assertTrue(text.indexOf("idoc.trace_level = 4") < headerEnd, text);
		assertTrue(text.indexOf(QUERY) > headerEnd, text);
	}

	@Test
	void listenerReceivesMessagesUntilLevelZero() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		IDocTraceListener listener = (level, message) -> messages.add(level + " " + message);
		IDocFactory factory = JCoIDoc.getIDocFactory();
		factory.addTraceListener(listener);
		try
		{
			// The level is set through the property rather than setTrace, so no trace directory is
			// involved.
			factory.setProperty("idoc.trace_level", "4");
			IDocRepository repository = repository();
			factory.createIDocDocument(repository, "ZSTORD01");
			assertTrue(messages.stream().anyMatch(m -> m.startsWith("4 " + QUERY)), messages.toString());

			// Level 0 stops delivery even though the listener stays registered. The cleared cache
			// makes the second creation query again, so the empty list comes from the level alone.
			factory.setTrace(0, null);
			messages.clear();
			repository.clear();
			factory.createIDocDocument(repository, "ZSTORD01");
			assertEquals(0, messages.size(), messages.toString());
		}
		finally
		{
			factory.setTrace(0, null);
			// The listener is removed so it does not collect messages from later tests.
			factory.removeTraceListener(listener);
		}
	}
}
