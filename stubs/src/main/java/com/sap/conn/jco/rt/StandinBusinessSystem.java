/*
 * Stand-in (not the real connector, nor a real business system): a plain in-process stand-in for
 * the remote ABAP business system that a destination naming an application server
 * (jco.client.ashost) reaches. It answers the IDoc metadata function modules from its data file
 * (standin-business-system.txt) and accepts the inbound IDoc function modules, keeping what it
 * received. As a repository it serves the metadata of the function modules of its data file:
 * plain ones and the inbound IDoc function modules. Its settings come from the destination's
 * properties:
 *   jco.client.client         client (three digits, else the logon fails)
 *   jco.standin.sysid         system ID (default STD)
 *   jco.standin.release       release (default 740; below "4" it has no IDOCTYPE_READ_COMPLETE)
 *   jco.standin.codepage      code page (default 4103; 1100, 1160, 1401 are single-byte)
 *   jco.standin.partner_type  partner type (default 3, an ABAP system)
 */
package com.sap.conn.jco.rt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Properties;
import java.util.Set;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.i18n.cp.ConvertXToC;

public final class StandinBusinessSystem extends CustomRepository implements RemotePartner
{
	public static final String SYSID = "jco.standin.sysid", RELEASE = "jco.standin.release",
		CODEPAGE = "jco.standin.codepage", PARTNER_TYPE = "jco.standin.partner_type";

	/** A segment as received: its numbers, names and field values (trailing blanks removed). */
	public static final class ReceivedSegment
	{
		public final String number, parentNumber, level, name, type;
		public final Map<String, String> values;

		ReceivedSegment(String number, String parentNumber, String level, String name, String type,
			Map<String, String> values)
		{
			this.number = number;
			this.parentNumber = parentNumber;
			this.level = level;
			this.name = name;
			this.type = type;
			this.values = Collections.unmodifiableMap(values);
		}
	}

	/** An IDoc as received, with the call that brought it. */
	public static final class ReceivedIDoc
	{
		public final String number, type, extension, messageType, client, function, tid, queue;
		public final List<ReceivedSegment> segments;

		ReceivedIDoc(String number, String type, String extension, String messageType, String client,
			String function, String tid, String queue, List<ReceivedSegment> segments)
		{
			this.number = number;
			this.type = type;
			this.extension = extension;
			this.messageType = messageType;
			this.client = client;
			this.function = function;
			this.tid = tid;
			this.queue = queue;
			this.segments = Collections.unmodifiableList(segments);
		}

		public int getSegmentCount()
		{
			return segments.size();
		}

		@Override
		public String toString()
		{
			return "IDoc " + number + " " + type + (extension.length() > 0 ? "/" + extension : "") + " (" + messageType
				+ "), " + segments.size() + " segments, " + function + (tid != null ? ", TID " + tid : "")
				+ (queue != null ? ", queue " + queue : "");
		}
	}

	private static StandinIDocTypes data;
	private static final Map<String, StandinBusinessSystem> systems = new HashMap<String, StandinBusinessSystem>();

	private final String systemId;
	private final Set<String> executedTids = new HashSet<String>();
	private final ConcurrentHashMap<String, Object> queueLocks = new ConcurrentHashMap<String, Object>();
	private final List<ReceivedIDoc> received = new ArrayList<ReceivedIDoc>();

	private StandinBusinessSystem(String systemId)
	{
		super(systemId);
		this.systemId = systemId;
		for (JCoRecordMetaData row : data.rowTypes)
			addRecordMetaDataToCache(row);
		for (JCoFunctionTemplate function : data.functions)
			addFunctionTemplateToCache(function);
	}

	/** The business system that a destination with these properties reaches. */
	public static synchronized StandinBusinessSystem get(Properties destination) throws JCoException
	{
		if (data == null)
		{
			try
			{
				data = StandinIDocTypes.load();
			}
			catch (IOException ex)
			{
				throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "STANDIN_DATA", ex.getMessage());
			}
		}
		String sid = destination.getProperty(SYSID, "STD");
		StandinBusinessSystem system = systems.get(sid);
		if (system == null)
			systems.put(sid, system = new StandinBusinessSystem(sid));
		return system;
	}

	/** The IDocs that the system with this ID received so far, in the order of arrival. */
	public static List<ReceivedIDoc> getReceived(String systemId)
	{
		StandinBusinessSystem system;
		synchronized (StandinBusinessSystem.class)
		{
			system = systems.get(systemId);
		}
		if (system == null)
			return Collections.emptyList();
		synchronized (system.received)
		{
			return new ArrayList<ReceivedIDoc>(system.received);
		}
	}

	/** Forgets an executed TID after the caller confirmed it. */
	void confirmTID(String tid)
	{
		synchronized (executedTids)
		{
			executedTids.remove(tid);
		}
	}

	@Override
	public JCoAttributes getAttributes(Properties d) throws JCoException
	{
		String client = d.getProperty("jco.client.client", "");
		// A real system also rejects a client it does not have and a wrong user or password; this
		// stub checks only that the client is three digits and ignores user and password.
		if (!client.matches("\\d{3}"))
			throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE",
				"Logon to system " + systemId + " failed: client \"" + client + "\" is not available");
		String partnerType = d.getProperty(PARTNER_TYPE, "3");
		return new ConnectionAttributes(systemId, client, d.getProperty(RELEASE, "740"),
			d.getProperty(CODEPAGE, "4103"), partnerType.length() > 0 ? partnerType.charAt(0) : ' ',
			d.getProperty("jco.client.ashost"));
	}

	@Override
	public void execute(JCoFunction function, String tid, String queueName, Properties d) throws JCoException
	{
		JCoAttributes attributes = getAttributes(d);
		String release = attributes.getPartnerRelease();
		String name = function.getName();
		if (tid == null)
		{
			run(function, name, release, attributes, null, null);
			return;
		}
		synchronized (executedTids)
		{
			if (!executedTids.add(tid))
			{
				System.out.println("[stand-in " + systemId + "] TID " + tid + " was executed before; " + name
					+ " not run again");
				return;
			}
		}
		try
		{
			if (queueName == null)
				run(function, name, release, attributes, tid, null);
			else
				synchronized (queueLocks.computeIfAbsent(queueName, q -> new Object()))
				{
					run(function, name, release, attributes, tid, queueName);
				}
		}
		catch (JCoException | RuntimeException ex)
		{
			confirmTID(tid);
			throw ex;
		}
	}

	private void run(JCoFunction f, String name, String release, JCoAttributes attributes, String tid,
		String queueName) throws JCoException
	{
		boolean from40 = release.compareTo("4") >= 0;
		if ("IDOCTYPE_READ_COMPLETE".equals(name) && from40)
			readComplete(f);
		else if ("EDI_IDOC_SYNTAX_GET".equals(name))
			syntaxGet(f);
		else if ("EDI_IDOC_MERGE_WITH_EXTENSION".equals(name))
			mergeWithExtension(f);
		else if ("EDI_SEGTYP_GET".equals(name))
			segmentTypeGet(f);
		else if ("EDI_SEGMENT_DESCRIPTION_GET".equals(name))
			segmentDescriptionGet(f);
		else if ("DDIF_FIELDINFO_GET".equals(name))
			fieldInfoGet(f);
		else if ("RFC_READ_TABLE".equals(name))
			readTable(f);
		else if ("EDI_AGREE_OUT_MESSTYPE_READ".equals(name))
			partnerProfileRead(f);
		else if (("IDOC_INBOUND_ASYNCHRONOUS".equals(name) && from40)
			|| ("IDOC_INBOUND_IN_QUEUE".equals(name) && release.compareTo("64") >= 0)
			|| "INBOUND_IDOC_PROCESS".equals(name))
			inbound(f, name, attributes, tid, queueName);
		else
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "FU_NOT_FOUND",
				"Function module \"" + name + "\" not found in system " + systemId + " (release " + release + ")");
	}

	private static AbapException abap(String key, String messageClass, String messageNumber, String text,
		String... parameters)
	{
		return new AbapException(key, text, messageClass, messageNumber, parameters);
	}

	/** The basic type and extension; checks both and their relation. */
	private static StandinIDocTypes.IDocType checkedType(String type, String extension) throws AbapException
	{
		StandinIDocTypes.IDocType basic = data.basicTypes.get(type);
		if (basic == null)
			throw abap("OBJECT_UNKNOWN", "EA", "110", "Basic type " + type + " does not exist", type);
		if (extension.length() > 0)
		{
			StandinIDocTypes.IDocType ext = data.extensions.get(extension);
			if (ext == null)
				throw abap("OBJECT_UNKNOWN", "EA", "111", "Extension " + extension + " does not exist", extension);
			if (!ext.basicType.equals(type))
				throw abap("RELATION_NOT_FOUND", "EA", "112", "Extension " + extension + " is not assigned to basic type "
					+ type, extension, type);
		}
		return basic;
	}

	private static String text(JCoParameterList list, String name)
	{
		String s = list.getString(name);
		return s == null ? "" : s.trim();
	}

	// ---------------------------------------------------------------- release 4 and above

	private static void readComplete(JCoFunction f) throws JCoException
	{
		JCoParameterList imports = f.getImportParameterList(), tables = f.getTableParameterList();
		String type = text(imports, "PI_IDOCTYP"), extension = text(imports, "PI_CIMTYP");
		StandinIDocTypes.IDocType basic = checkedType(type, extension);

		JCoStructure header = f.getExportParameterList().getStructure("PE_HEADER");
		header.setValue(0, type);
		header.setValue(1, extension);
		header.setValue(3, extension.length() > 0 ? data.extensions.get(extension).description : basic.description);

		JCoTable segments = tables.getTable("PT_SEGMENTS"), fields = tables.getTable("PT_FIELDS"),
			values = tables.getTable("PT_FVALUES");
		Set<String> typesDone = new HashSet<String>();
		for (StandinIDocTypes.Node n : data.syntax(type, extension))
		{
			StandinIDocTypes.Segment s = n.segment;
			segments.appendRow();
			set(segments, 0, n.number, s.type, s.definition, s.qualified ? "X" : "", s.length(), n.parentType,
				n.parentNumber, n.isParent ? "X" : "");
			// A group parent is the one mandatory segment of its group; the group carries the occurrence.
			if (n.isParent)
				set(segments, 8, "X", 1, 1, n.level, s.description, s.mandatory ? "X" : "", s.minOccurrence,
					s.maxOccurrence, "");
			else
				set(segments, 8, s.mandatory ? "X" : "", s.minOccurrence, s.maxOccurrence, n.level, s.description,
					"", 0, 0, "");
			if (!typesDone.add(s.type))
				continue;
			int position = 1;
			for (StandinIDocTypes.Field fd : s.fields)
			{
				// BYTE_FIRST counts from 1 in the data record, whose segment data start after 63 characters.
				fields.appendRow();
				set(fields, 0, s.type, fd.name, fd.length, fd.length, position++, 64 + fd.offset,
					63 + fd.offset + fd.length, fd.dataElement, fd.domain, fd.dataType, fd.description,
					fd.isoCode ? "X" : "", fd.checkTable);
				for (String[] v : fd.values)
				{
					values.appendRow();
					set(values, 0, s.type, fd.name, v[0], v[1], v[2]);
				}
			}
		}
	}

	/** Sets the fields of the current row from the given index on. */
	private static void set(JCoTable table, int first, Object... values)
	{
		for (int i = 0; i < values.length; i++)
			table.setValue(first + i, String.valueOf(values[i]));
	}

	// ---------------------------------------------------------------- below release 4

	private static void syntaxGet(JCoFunction f) throws JCoException
	{
		String docType = text(f.getImportParameterList(), "DOCTYP");
		String type = docType, extension = "";
		for (String[] row : data.edidoRows)
			if (row[0].equals(docType))
			{
				type = row[1];
				extension = row[2];
			}
		if (!data.basicTypes.containsKey(type))
			throw abap("SYNTAX_NOT_FOUND", "EA", "113", "No syntax found for IDoc type " + docType, docType);
		syntaxRows(f.getTableParameterList().getTable("SYNTAX_TABLE"), type, extension);
	}

	private static void mergeWithExtension(JCoFunction f) throws JCoException
	{
		JCoParameterList imports = f.getImportParameterList();
		String type = text(imports, "IDOCTYP"), extension = text(imports, "CIMTYP");
		try
		{
			checkedType(type, extension);
		}
		catch (AbapException ex)
		{
			// The function module declares no exceptions: the raised one ends it as a system failure.
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, ex.getKey(), ex.getMessage());
		}
		syntaxRows(f.getTableParameterList().getTable("INT_EDISYN"), type, extension);
	}

	private static void syntaxRows(JCoTable table, String type, String extension)
	{
		String compound = data.compoundType(type, extension);
		for (StandinIDocTypes.Node n : data.syntax(type, extension))
		{
			StandinIDocTypes.Segment s = n.segment;
			table.appendRow();
			set(table, 0, type, extension, n.number, s.type, n.parentType, n.parentNumber, n.isParent ? "X" : "",
				s.mandatory ? "X" : "", s.minOccurrence, s.maxOccurrence, n.level, compound);
		}
	}

	private static void segmentTypeGet(JCoFunction f) throws JCoException
	{
		String type = text(f.getImportParameterList(), "SEGTYP");
		StandinIDocTypes.Segment s = data.segments.get(type);
		if (s == null)
			throw abap("SEGTYP_NOT_FOUND", "EA", "114", "Segment type " + type + " does not exist", type);
		JCoParameterList exports = f.getExportParameterList();
		exports.setValue("SEGLEN", String.valueOf(s.length()));
		exports.setValue("SEGNAM", s.definition);
	}

	private static void segmentDescriptionGet(JCoFunction f) throws JCoException
	{
		String type = text(f.getImportParameterList(), "SEGTYP");
		StandinIDocTypes.Segment s = data.segments.get(type);
		if (s == null || s.description.length() == 0)
			throw abap("NO_DESCRP_FOUND", "EA", "115", "No description found for segment type " + type, type);
		f.getExportParameterList().setValue("DESCRP", s.description);
	}

	/** Knows the segment types, their definitions and their '3' forms (Z1ABC and Z3ABC) as structures. */
	private static void fieldInfoGet(JCoFunction f) throws JCoException
	{
		String table = text(f.getImportParameterList(), "TABNAME");
		StandinIDocTypes.Segment s = data.segmentByName(table);
		if (s == null && table.length() > 1 && table.charAt(1) == '3')
			s = data.segments.get(table.charAt(0) + "1" + table.substring(2));
		if (s == null)
			throw abap("NOT_FOUND", "DH", "116", "Table " + table + " is not active", table);
		JCoTable dfies = f.getTableParameterList().getTable("DFIES_TAB");
		int position = 1;
		for (StandinIDocTypes.Field fd : s.fields)
		{
			dfies.appendRow();
			set(dfies, 0, table, fd.name, "E", position++, fd.offset, fd.domain, fd.dataElement, fd.checkTable,
				fd.length, fd.length, fd.length, 0, fd.dataType, "C");
			dfies.setValue(27, fd.description);
		}
	}

	// ---------------------------------------------------------------- both

	private static void readTable(JCoFunction f) throws JCoException
	{
		String name = text(f.getImportParameterList(), "QUERY_TABLE");
		// A real RFC_READ_TABLE reads any table it is allowed to and honours the OPTIONS, FIELDS,
		// DELIMITER, ROWSKIPS and ROWCOUNT parameters. This stub serves only EDIDO, ignores those
		// parameters, and appends every column to FIELDS and every row to DATA.
		if (!"EDIDO".equals(name))
			throw abap("TABLE_NOT_AVAILABLE", "", "", "Table " + name + " is not available", name);
		JCoParameterList tables = f.getTableParameterList();
		JCoTable fields = tables.getTable("FIELDS"), rows = tables.getTable("DATA");
		int offset = 0;
		for (String[] column : data.edidoColumns)
		{
			fields.appendRow();
			set(fields, 0, column[0], offset, column[1], "C", column[0]);
			offset += Integer.parseInt(column[1]);
		}
		for (String[] row : data.edidoRows)
		{
			StringBuilder wa = new StringBuilder();
			for (int i = 0; i < data.edidoColumns.size(); i++)
			{
				int length = Integer.parseInt(data.edidoColumns.get(i)[1]);
				String value = row[i].length() > length ? row[i].substring(0, length) : row[i];
				wa.append(value);
				for (int k = value.length(); k < length; k++)
					wa.append(' ');
			}
			rows.appendRow();
			rows.setValue(0, wa.toString());
		}
	}

	/** Finds the outbound partner profile by the eight key fields of REC_EDK13. */
	private static void partnerProfileRead(JCoFunction f) throws JCoException
	{
		JCoStructure key = f.getImportParameterList().getStructure("REC_EDK13");
		for (String[] p : data.partners)
		{
			boolean match = true;
			for (int i = 0; i < 8 && match; i++)
			{
				String value = key.getString(i);
				match = p[i].equals(value == null ? "" : value.trim());
			}
			if (match)
			{
				JCoStructure result = f.getExportParameterList().getStructure("REC_EDD13");
				result.setValue(1, data.compoundType(p[8], p[9]));
				result.setValue(10, p[8]);
				result.setValue(11, p[9]);
				result.setValue(17, p[10]);
				if (result.getFieldCount() > 19)
					result.setValue(19, p[11]);
				return;
			}
		}
		throw abap("ENTRY_NOT_EXIST", "E0", "117", "No outbound partner profile for " + key.getString(1),
			key.getString(1));
	}

	// ---------------------------------------------------------------- inbound IDocs

	private void inbound(JCoFunction f, String name, JCoAttributes attributes, String tid, String queueName)
		throws JCoException
	{
		JCoParameterList tables = f.getTableParameterList();
		boolean edi40 = !"INBOUND_IDOC_PROCESS".equals(name), inQueue = "IDOC_INBOUND_IN_QUEUE".equals(name);
		JCoTable control = tables.getTable(edi40 ? "IDOC_CONTROL_REC_40" : "IDOC_CONTROL");
		JCoTable rows = tables.getTable(!edi40 ? "IDOC_DATA" : inQueue ? "IDOC_DATA_QUEUE" : "IDOC_DATA_REC_40");
		// The _WITH_BINARY_DATA forms carry the segment data as bytes in this system's code page.
		ConvertXToC converter = null;
		if (rows.getMetaData().getType(rows.getMetaData().indexOf("SDATA")) == JCoMetaData.TYPE_BYTE)
			try
			{
				converter = new ConvertXToC(attributes.getPartnerCodepage());
			}
			catch (java.io.UnsupportedEncodingException ex)
			{
				throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "CONVERSION_ERROR", ex.getMessage());
			}
		String queue = inQueue ? text(f.getImportParameterList(), "QNAME") : queueName;

		for (int c = 0; c < control.getNumRows(); c++)
		{
			control.setRow(c);
			// A real system stores each inbound IDoc under a number of its own. This stub keeps
			// the caller's DOCNUM and only records the IDoc.
			String number = control.getString("DOCNUM");
			List<ReceivedSegment> segments = new ArrayList<ReceivedSegment>();
			for (int r = 0; r < rows.getNumRows(); r++)
			{
				rows.setRow(r);
				if (!number.equals(rows.getString("DOCNUM")))
					continue;
				String segmentName = rows.getString("SEGNAM");
				byte[] bytes = converter == null ? null : rows.getByteArray("SDATA");
				String sdata = bytes == null ? rows.getString("SDATA") : new String(converter.ConvertArr(bytes, 0, bytes.length));
				StandinIDocTypes.Segment s = data.segmentByName(segmentName);
				Map<String, String> values = new LinkedHashMap<String, String>();
				if (s != null)
					for (StandinIDocTypes.Field fd : s.fields)
					{
						int end = Math.min(sdata.length(), fd.offset + fd.length);
						values.put(fd.name, fd.offset < end ? sdata.substring(fd.offset, end).replaceFirst("\\s+$", "") : "");
					}
				segments.add(new ReceivedSegment(rows.getString("SEGNUM"), rows.getString("PSGNUM"),
					rows.getString("HLEVEL"), segmentName, s == null ? null : s.type, values));
			}
			ReceivedIDoc idoc = new ReceivedIDoc(number, control.getString("IDOCTYP"), control.getString("CIMTYP"),
				control.getString("MESTYP"), control.getString("MANDT"), name, tid, queue, segments);
			synchronized (received)
			{
				received.add(idoc);
			}
			System.out.println("[stand-in " + systemId + "] received " + idoc);
		}
	}
}
