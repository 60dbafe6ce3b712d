/*
 * Stand-in (not the real connector, nor a real business system): the IDoc type definitions, the
 * EDIDO table, the partner profiles and the function modules' metadata of the stand-in
 * business system, read from its data file standin-business-system.txt (made-up stand-in data).
 */
package com.sap.conn.jco.rt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

final class StandinIDocTypes
{
	static final String RESOURCE = "/standin-business-system.txt";

	static final class Field
	{
		String name, dataType, dataElement, domain, checkTable, description;
		int length, offset;
		boolean isoCode;
		final List<String[]> values = new ArrayList<String[]>(); // low, high, description
	}

	static final class Segment
	{
		String type, definition, parentType, description;
		boolean mandatory, qualified;
		long minOccurrence, maxOccurrence;
		final List<Field> fields = new ArrayList<Field>();

		int length()
		{
			return fields.isEmpty() ? 0 : fields.get(fields.size() - 1).offset + fields.get(fields.size() - 1).length;
		}
	}

	static final class IDocType
	{
		String name, basicType, description; // basicType set for extensions only
		final List<Segment> segments = new ArrayList<Segment>();
	}

	/** A segment at its place in the syntax tree of a type (with extension), numbered in pre-order. */
	static final class Node
	{
		Segment segment;
		int number, parentNumber, level;
		boolean isParent;
		String parentType;
	}

	final Map<String, IDocType> basicTypes = new LinkedHashMap<String, IDocType>();
	final Map<String, IDocType> extensions = new LinkedHashMap<String, IDocType>();
	final Map<String, Segment> segments = new LinkedHashMap<String, Segment>();
	final List<String[]> edidoColumns = new ArrayList<String[]>(); // name, length
	final List<String[]> edidoRows = new ArrayList<String[]>();    // compound, basic, extension, description
	final List<String[]> partners = new ArrayList<String[]>();     // 12 values as in the data file
	final List<JCoFunctionTemplate> functions = new ArrayList<JCoFunctionTemplate>();
	final List<JCoRecordMetaData> rowTypes = new ArrayList<JCoRecordMetaData>();  // of the functions' tables

	static StandinIDocTypes load() throws IOException
	{
		InputStream in = StandinIDocTypes.class.getResourceAsStream(RESOURCE);
		if (in == null)
			throw new IOException("Data file " + RESOURCE + " of the stand-in business system not found");
		StandinIDocTypes data = new StandinIDocTypes();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try
		{
			IDocType type = null;
			Segment segment = null;
			Field field = null;
			JCoFunctionTemplate function = null;
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null)
			{
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] w = line.split("\\s+");
				try
				{
					switch (w[0])
					{
						case "IDOCTYPE":
							type = new IDocType();
							type.name = w[1];
							type.description = rest(line, 2);
							data.basicTypes.put(type.name, type);
							break;
						case "EXTENSION":
							type = new IDocType();
							type.name = w[1];
							type.basicType = w[2];
							type.description = rest(line, 3);
							data.extensions.put(type.name, type);
							break;
						case "SEGMENT":
							segment = new Segment();
							segment.type = w[1];
							segment.definition = w[2];
							segment.parentType = dash(w[3]);
							segment.mandatory = "X".equals(w[4]);
							segment.minOccurrence = Long.parseLong(w[5]);
							segment.maxOccurrence = Long.parseLong(w[6]);
							segment.qualified = "X".equals(w[7]);
							segment.description = rest(line, 8);
							// after a FUNCTION line a segment is a row type only
							if (type != null)
								type.segments.add(segment);
							data.segments.put(segment.type, segment);
							break;
						case "FIELD":
							field = new Field();
							field.name = w[1];
							field.dataType = w[2];
							field.length = Integer.parseInt(w[3]);
							field.dataElement = dash(w[4]);
							field.domain = dash(w[5]);
							field.isoCode = "X".equals(w[6]);
							field.checkTable = dash(w[7]);
							field.description = rest(line, 8);
							field.offset = segment.length();
							segment.fields.add(field);
							break;
						case "VALUE":
							field.values.add(new String[] { w[1], dash(w[2]), rest(line, 3) });
							break;
						case "TABLE":
							for (int i = 2; i < w.length; i++)
								data.edidoColumns.add(w[i].split(":"));
							break;
						case "EDIDO":
							data.edidoRows.add(new String[] { w[1], w[2], dash(w[3]), rest(line, 4) });
							break;
						case "PARTNER":
							String[] p = new String[12];
							for (int i = 0; i < 12; i++)
								p[i] = dash(w[i + 1]);
							data.partners.add(p);
							break;
						case "FUNCTION":
							function = JCo.createFunctionTemplate(w[1], JCo.createListMetaData("IMPORT"),
								JCo.createListMetaData("EXPORT"), null, JCo.createListMetaData("TABLES"), null);
							data.functions.add(function);
							type = null;
							break;
						case "PARAMETER":
							data.addParameter(function, w[1], w[2], w[3], w[4], rest(line, 5));
							break;
						default:
							throw new IOException("unknown line kind " + w[0]);
					}
				}
				catch (RuntimeException ex)
				{
					throw new IOException(RESOURCE + " line " + lineNumber + ": " + ex, ex);
				}
			}
		}
		finally
		{
			reader.close();
		}
		return data;
	}

	/** Adds a parameter to the function's list; a table's row type is the segment's definition. */
	private void addParameter(JCoFunctionTemplate function, String list, String name, String type, String length,
		String description)
	{
		if ("TABLES".equals(list))
		{
			Segment s = segments.get(type);
			JCoRecordMetaData row = JCo.createRecordMetaData(s.definition, s.fields.size());
			for (Field fd : s.fields)
				row.add(fd.name, jcoType(fd.dataType), fd.length, fd.offset, 2 * fd.length, 2 * fd.offset, 0,
					fd.description, null, null);
			row.setRecordLength(s.length(), 2 * s.length());
			row.lock();
			rowTypes.add(row);
			function.getTableParameterList().add(name, JCoMetaData.TYPE_TABLE, s.length(), 2 * s.length(), 0, null,
				description, 0, s.definition, null);
			return;
		}
		int n = Integer.parseInt(length);
		boolean in = "IMPORT".equals(list);
		(in ? function.getImportParameterList() : function.getExportParameterList()).add(name,
			jcoType(type), n, 2 * n, 0, null, description, in ? 2 : 4, null, null);
	}

	/** NUMC, DATS and TIMS keep their type in function metadata; any other is characters. */
	private static int jcoType(String dataType)
	{
		return "NUMC".equals(dataType) ? JCoMetaData.TYPE_NUM : "DATS".equals(dataType) ? JCoMetaData.TYPE_DATE
			: "TIMS".equals(dataType) ? JCoMetaData.TYPE_TIME : JCoMetaData.TYPE_CHAR;
	}

	private static String dash(String s)
	{
		return "-".equals(s) ? "" : s;
	}

	/** The words of the line from the given word on, as written. */
	private static String rest(String line, int word)
	{
		String s = line;
		for (int i = 0; i < word && s.length() > 0; i++)
			s = s.replaceFirst("^\\S+\\s*", "");
		return s;
	}

	/** The segment with this type or definition name, or null. */
	Segment segmentByName(String name)
	{
		Segment s = segments.get(name);
		if (s == null)
			for (Segment candidate : segments.values())
				if (candidate.definition.equals(name))
					return candidate;
		return s;
	}

	/** The syntax tree of the basic type with the (possibly empty) extension, in pre-order. */
	List<Node> syntax(String basicType, String extension)
	{
		Map<String, List<Segment>> children = new LinkedHashMap<String, List<Segment>>();
		List<Segment> all = new ArrayList<Segment>(basicTypes.get(basicType).segments);
		if (extension != null && extension.length() > 0)
			all.addAll(extensions.get(extension).segments);
		for (Segment s : all)
		{
			List<Segment> list = children.get(s.parentType);
			if (list == null)
				children.put(s.parentType, list = new ArrayList<Segment>());
			list.add(s);
		}
		List<Node> nodes = new ArrayList<Node>();
		addNodes(nodes, children, "", 0, 1);
		return nodes;
	}

	private static void addNodes(List<Node> nodes, Map<String, List<Segment>> children, String parentType,
		int parentNumber, int level)
	{
		List<Segment> list = children.get(parentType);
		if (list == null)
			return;
		for (Segment s : list)
		{
			Node n = new Node();
			n.segment = s;
			n.number = nodes.size() + 1;
			n.parentNumber = parentNumber;
			n.parentType = parentType;
			n.level = level;
			n.isParent = children.containsKey(s.type);
			nodes.add(n);
			addNodes(nodes, children, s.type, n.number, level + 1);
		}
	}

	/** The compound type of a basic type with extension from EDIDO, or "". */
	String compoundType(String basicType, String extension)
	{
		for (String[] row : edidoRows)
			if (row[1].equals(basicType) && row[2].equals(extension == null ? "" : extension))
				return row[0];
		return "";
	}
}
