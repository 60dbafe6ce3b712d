package com.sap.conn.idoc.rt.util;

import com.sap.conn.idoc.rt.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base class of the about programs: collects titled sections of name/value entries and shows
 * them in a window, or as plain text on standard output when no display is available.
 */
public class AboutDialog
{
	// -------------------------
	// attributes
	// -------------------------

	private final String m_title;

	private final List<Section> m_sections = new ArrayList<Section>();

	// -------------------------
	// construction
	// -------------------------

	/**
	 * Creates an about dialog. No window is created here, so this works in a headless
	 * environment, too.
	 *
	 * @param title title of the dialog
	 */
	protected AboutDialog(String title)
	{
		this.m_title = title;
	}

	// -------------------------
	// operations
	// -------------------------

	/**
	 * Adds a section; sections are shown in the order they were added.
	 *
	 * @param section the section to add
	 */
	protected void addSection(Section section)
	{
		this.m_sections.add(section);
	}

	/**
	 * Returns the canonical path of the jar or directory that contains this class.
	 *
	 * @return path of the own archive or null if it could not be retrieved
	 */
	protected String getOwnFilePath()
	{
		return getFilePathToClass(this.getClass());
	}

	/**
	 * Returns the canonical path of the jar or directory that contains the given class.
	 *
	 * @param cls class to locate
	 * @return path or null if it could not be retrieved
	 */
	protected static String getFilePathToClass(Class<?> cls)
	{
		return Trace.getFilePathToClass(cls);
	}

	/**
	 * Shows the sections in a window titled with the dialog title, or prints them to standard
	 * output if the environment is headless.
	 *
	 * @param args the command line arguments (not evaluated)
	 */
	public void show(String[] args)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.out.print(toText());
			System.out.flush();
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				createWindow().setVisible(true);
			}
		});
	}

	private JFrame createWindow()
	{
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for (Section section : this.m_sections)
		{
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createTitledBorder(section.m_title));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 4, 2, 4);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			for (int i = 0; i < section.m_names.size(); i++)
			{
				gbc.gridy = i;
				gbc.gridx = 0;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				panel.add(new JLabel(section.m_names.get(i) + ":"), gbc);
				// a read-only text area keeps multi-line values such as stack traces readable;
				// tabs are expanded as the preferred width of a text area does not count them fully
				JTextArea value = new JTextArea(String.valueOf(section.m_values.get(i)).replace("\t", "    "));
				value.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
				value.setEditable(false);
				value.setFocusable(false);
				value.setOpaque(false);
				gbc.gridx = 1;
				gbc.weightx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				panel.add(value, gbc);
			}
			content.add(panel);
		}
		JFrame frame = new JFrame(this.m_title);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(content), BorderLayout.CENTER);
		frame.pack();
		frame.setSize(Math.min(frame.getWidth(), 900), Math.min(frame.getHeight(), 700));
		frame.setLocationRelativeTo(null);
		return frame;
	}

	/**
	 * Returns the title and the sections as plain text, one entry per line; following lines of a
	 * multi-line value are indented below its first line.
	 */
	private String toText()
	{
		String lineSeparator = System.getProperty("line.separator");
		int width = 0;
		for (Section section : this.m_sections)
		{
			for (String name : section.m_names)
			{
				width = Math.max(width, name.length());
			}
		}
		StringBuilder indent = new StringBuilder("\t");
		for (int i = 0; i < width + 3; i++)
		{
			indent.append(' ');
		}
		StringBuilder sb = new StringBuilder(1024);
		sb.append(this.m_title).append(lineSeparator).append(lineSeparator);
		for (Section section : this.m_sections)
		{
			sb.append(section.m_title).append(':').append(lineSeparator);
			for (int i = 0; i < section.m_names.size(); i++)
			{
				String name = section.m_names.get(i);
				sb.append('\t').append(name);
				for (int j = name.length(); j < width; j++)
				{
					sb.append(' ');
				}
				sb.append(" : ");
				String[] lines = String.valueOf(section.m_values.get(i)).split("\r?\n");
				for (int j = 0; j < lines.length; j++)
				{
					if (j > 0)
					{
						sb.append(indent);
					}
					sb.append(lines[j]).append(lineSeparator);
				}
			}
			sb.append(lineSeparator);
		}
		return sb.toString();
	}

	/**
	 * A titled group of name/value entries.
	 */
	public static class Section
	{
		private final String m_title;

		private final List<String> m_names = new ArrayList<String>();

		private final List<String> m_values = new ArrayList<String>();

		/**
		 * Creates an empty section.
		 *
		 * @param title title of the section
		 */
		public Section(String title)
		{
			this.m_title = title;
		}

		/**
		 * Adds an entry; entries are shown in the order they were added.
		 *
		 * @param name name of the entry
		 * @param value value of the entry, may span several lines
		 */
		public void addEntry(String name, String value)
		{
			this.m_names.add(name);
			this.m_values.add(value);
		}
	}
}
