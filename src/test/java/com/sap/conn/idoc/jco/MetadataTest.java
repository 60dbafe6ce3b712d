/*
 * Checks the IDoc metadata that JCoIDoc reads through a destination. Each test writes its own
 * .jcoDestination file with destination(), gets that destination's IDoc repository, and compares
 * what the repository returns with expected trees or values. tree() turns a segment metadata tree
 * into the text form of ZSTORD01_ZSTORDX1, so a whole tree is checked with one string comparison.
 * The tests cover one repository shared by destinations to one system ID, metadata read for
 * releases above and below 4, the cache with its monitor and serialized copy, and the child types
 * a new document takes from its metadata.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

/**
 * IDoc metadata from the stand-in business system, whose data file defines basic type ZSTORD01
 * and its extension ZSTORDX1.
 */
class MetadataTest
{
	/** The tree of ZSTORD01 with ZSTORDX1 as the data file defines it (without fixed values). */
	static final String ZSTORD01_ZSTORDX1 =
		"Z1STHDR Z2STHDR000 1 M1..1 ORDNO@0/10:CHAR ORDTYP@10/4:CHAR ORDDAT@14/8:DATS ORDTIM@22/6:TIMS CURCY@28/5:CUKY\n"
		+ "Z1STPAR Z2STPAR000 1 -0..5 PARVW@0/3:CHAR PARTN@3/10:CHAR NAME1@13/35:CHAR\n"
		+ "Z1STITM Z2STITM000 1 -0..999 POSNR@0/6:NUMC MATNR@6/18:CHAR MENGE@24/15:QUAN NETPR@39/13:DEC\n"
		+ " Z1STSCH Z2STSCH000 2 -0..10 EDATU@0/8:DATS WMENG@8/15:QUAN\n"
		+ " Z1STTXT Z2STTXT000 2 -0..99 TDLINE@0/70:CHAR\n"
		+ " Z1STXIT Z2STXIT000 2 -0..1 ZZNOTE@0/40:CHAR ZZFLAG@40/1:CHAR\n"
		+ "Z1STSUM Z2STSUM000 1 M1..1 SUMME@0/18:DEC POSCNT@18/6:NUMC\n";

	/** Writes NAME.jcoDestination for the stand-in business system with this system ID and gets it. */
	static JCoDestination destination(String name, String systemId, String... settings) throws Exception
	{
		// The system ID property picks the repository. Destinations with equal IDs share one
		// repository, as destinationsToOneSystemShareOneRepository checks with two destination
		// names.
		Properties p = new Properties();
		p.setProperty("jco.client.ashost", "standin-host");
		p.setProperty("jco.client.sysnr", "00");
		p.setProperty("jco.client.client", "800");
		p.setProperty("jco.standin.sysid", systemId);
		// Settings are name/value pairs in one varargs array, so an odd count fails with
		// ArrayIndexOutOfBoundsException. They are set after the fixed client properties, so a
		// pair can override one of those.
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty(settings[i], settings[i + 1]);
		// The relative file name puts the file in the working directory under the name that
		// JCoDestinationManager is asked for next. The stream is closed before that lookup.
		try (OutputStream out = new FileOutputStream(name + ".jcoDestination"))
		{
			p.store(out, null);
		}
		return JCoDestinationManager.getDestination(name);
	}

	/**
	 * Recurses depth-first over the children of segment, never over segment itself, so the root
	 * gives only its subtree. Each line holds type, definition, EDI hierarchy level, M or - for
	 * mandatory, min..max occurrence, then every field as name@offset/outputLength:dataType. Each
	 * nesting level adds one space, so Z1STSCH under Z1STITM starts with one blank.
	 */
	private static String tree(IDocSegmentMetaData segment, String indent)
	{
		StringBuilder sb = new StringBuilder();
		for (IDocSegmentMetaData s : segment.getChildren())
		{
			sb.append(indent).append(s.getType()).append(' ').append(s.getDefinition()).append(' ')
				.append(s.getEDIHierarchyLevel()).append(s.isMandatory() ? " M" : " -").append(s.getMinOccurrence())
				.append("..").append(s.getMaxOccurrence());
			IDocRecordMetaData r = s.getRecordMetaData();
			for (int i = 0; i < r.getNumFields(); i++)
				sb.append(' ').append(r.getName(i)).append('@').append(r.getOffset(i)).append('/')
					.append(r.getOutputLength(i)).append(':').append(r.getDataTypeName(i));
			// Child lines follow their parent's line, which gives the order of the constant:
			// Z1STITM, then its three children, then Z1STSUM.
			sb.append('\n').append(tree(s, indent + " "));
		}
		return sb.toString();
	}

	@Test
	void destinationsToOneSystemShareOneRepository() throws Exception
	{
		// Two destination names with the same system ID MDR must give the same repository
		// instance, which the factory also lists and returns under that ID.
		IDocRepository repository = JCoIDoc.getIDocRepository(destination("MDR_A", "MDR"));
		assertSame(repository, JCoIDoc.getIDocRepository(destination("MDR_B", "MDR")));
		IDocFactory factory = JCoIDoc.getIDocFactory();
		assertEquals("MDR", repository.getName());
		assertTrue(factory.getRepositoryIDs().contains("MDR"));
		assertSame(repository, factory.getRepository("MDR"));
		// An unknown repository ID gives null, not an exception.
		assertNull(factory.getRepository("NONE"));
	}

	@Test
	void metadataFromRelease4AndAbove() throws Exception
	{
		IDocRepository repository = JCoIDoc.getIDocRepository(destination("MD4", "MD4", "jco.standin.release", "740"));
		IDocSegmentMetaData root = repository.getRootSegmentMetaData("ZSTORD01", "ZSTORDX1", null, null);
		assertEquals(ZSTORD01_ZSTORDX1, tree(root, ""));
		// Without the extension the tree is the same minus the Z1STXIT line, so that segment comes
		// only from ZSTORDX1. The regex removes the whole line with its newline.
		assertEquals(ZSTORD01_ZSTORDX1.replaceAll(" Z1STXIT.*\n", ""),
			tree(repository.getRootSegmentMetaData("ZSTORD01", null, null, null), ""));
		// only IDOCTYPE_READ_COMPLETE gives fixed values and qualified segments
		IDocRecordMetaData header = root.getChildByType("Z1STHDR").getRecordMetaData();
		// Index 1 is ORDTYP. Each range is cut to its first two entries: two single values with a
		// null upper bound and one Z001..Z099 interval, which is why Z050 counts as valid.
		assertArrayEquals(new String[][] { { "NORM", null }, { "RUSH", null }, { "Z001", "Z099" } },
			Arrays.stream(header.getValueRanges(1)).map(v -> new String[] { v[0], v[1] }).toArray(String[][]::new));
		assertTrue(header.isValidValue(1, "Z050"));
		assertTrue(root.getChildByType("Z1STPAR").isQualified());
		// Field 4 is CURCY, the CUKY field, reported as an ISO code with check table TCURC.
		assertTrue(header.isISOCode(4));
		assertEquals("TCURC", header.getCheckTableName(4));
		assertNull(repository.getRootSegmentMetaData("ZUNKNOWN", null, null, null));
	}

	@Test
	void metadataFromReleaseBelow4() throws Exception
	{
		IDocRepository repository = JCoIDoc.getIDocRepository(destination("MD3", "MD3", "jco.standin.release", "31I"));
		// Release 31I must give the same two trees as release 740; fixed values and qualified
		// segments are not checked here.
		assertEquals(ZSTORD01_ZSTORDX1, tree(repository.getRootSegmentMetaData("ZSTORD01", "ZSTORDX1", null, null), ""));
		assertEquals(ZSTORD01_ZSTORDX1.replaceAll(" Z1STXIT.*\n", ""),
			tree(repository.getRootSegmentMetaData("ZSTORD01", null, null, null), ""));
		assertNull(repository.getRootSegmentMetaData("ZUNKNOWN", null, null, null));
	}

	@Test
	void cacheAndMonitor() throws Exception
	{
		IDocRepository repository = JCoIDoc.getIDocRepository(destination("MDC", "MDC"));
		// This first read fills the cache. The monitor then counts one IDoc type, and
		// getCachedIDocTypes lists it as a type/extension pair.
		assertNotNull(repository.getRootSegmentMetaData("ZSTORD01", "ZSTORDX1", null, null));
		assertEquals("ZSTORDZ1", repository.getIDocCompoundType("ZSTORD01", "ZSTORDX1"));
		IDocRepositoryMonitor monitor = repository.getMonitor();
		assertEquals("MDC", monitor.getRepositoryID());
		// A timestamp above 0 shows that a remote query has taken place.
		assertTrue(monitor.getLastRemoteQueryTimestamp() > 0);
		assertEquals(1, monitor.getIDocTypeCount());
		assertEquals("ZSTORD01", repository.getCachedIDocTypes()[0][0]);
		assertEquals("ZSTORDX1", repository.getCachedIDocTypes()[0][1]);
		// a repository read back from its serialized form still lists its cached types
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(repository);
		}
		IDocRepository copy = (IDocRepository) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(1, copy.getMonitor().getIDocTypeCount());
		// Removal returns the removed metadata, not null, and empties the original's cache. The
		// copy's count was already taken before this.
		assertNotNull(repository.removeRootSegmentMetaDataFromCache("ZSTORD01", "ZSTORDX1", null, null));
		assertEquals(0, repository.getCachedIDocTypes().length);
	}

	@Test
	void documentHasTheTypesMetadata() throws Exception
	{
		IDocRepository repository = JCoIDoc.getIDocRepository(destination("MDD", "MDD"));
		// The document's root segment takes its allowed children from the metadata of ZSTORD01
		// with ZSTORDX1.
		IDocDocument document = JCoIDoc.getIDocFactory().createIDocDocument(repository, "ZSTORD01", "ZSTORDX1");
		assertArrayEquals(new String[] { "Z1STHDR", "Z1STPAR", "Z1STITM", "Z1STSUM" },
			document.getRootSegment().getSegmentMetaData().getChildTypes());
		// addChild returns the new item segment. Its metadata lists Z1STXIT because the extension
		// was given.
		assertArrayEquals(new String[] { "Z1STSCH", "Z1STTXT", "Z1STXIT" },
			document.getRootSegment().addChild("Z1STITM").getSegmentMetaData().getChildTypes());
	}
}
