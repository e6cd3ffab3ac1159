package com.ixmevik.mdg.server;

import com.ixmevik.mdg.MDGAttributeDefinition;
import com.ixmevik.mdg.MDGObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Converts MDGObject into HTML Page. Every MDGObject is received as a result of specific
 * request.
 * <p>Output looks different depending on the value of format, which can be
 * set to 0 - raw values, 1 - formatted and 2 - converted into java objects.
 * 
 */
public class MDGObject2Html {
	public static final int FORMAT_RAW = 0;
	public static final int FORMAT_FORMATTED = 1;
	public static final int FORMAT_TYPE_CONVERTED = 2;
	static private final String LS = System.getProperty("line.separator");
	static private final String FILE_SEPARATOR = System.getProperty("file.separator");
	private BufferedWriter writer;
	private int format;
	private boolean useQuotes;

	private File outputDirectory;

/**
 * default constructor
 */
	public MDGObject2Html() {}

/**
 * Constructor. Creates MDGObject2Html and associates it
 * with the specified output stream.
 *
 * @param   out         The <code>Writer</code> to associate converter with
 * @param   format      format of data from MDGObject. Can be {@link #FORMAT_RAW},
 * {@link #FORMAT_FORMATTED} or {@link #FORMAT_TYPE_CONVERTED}
 * @param   useQuotes   if <code>true</code>, attributes of type 7 are printed as their
 * nested QUOTE object unless raw format is selected.
 * @exception   Exception if initialization fails.
 */
	public MDGObject2Html(Writer out, int format, boolean useQuotes) throws Exception {
		init(out, format, useQuotes);
	}

/**
 * Constructor. Creates MDGObject2Html and associates it
 * with the specified path.
 * If the path is a directory, a separate file is created below it for every converted object.
 * If the path is an existing file or ends with <code>.xml</code>, output goes to that file;
 * an existing non-empty file is replaced. Otherwise the default <code>
 * System.out</code> stream is used.
 *
 * @param   pathToFile    pathname of the <code>File</code> to associate converter 
 * with. Can either file pathname or directory pathname.
 * @param   format      format of data from MDGObject. Can be {@link #FORMAT_RAW},
 * {@link #FORMAT_FORMATTED} or {@link #FORMAT_TYPE_CONVERTED}.
 * @param   useQuotes   if <code>true</code>, attributes of type 7 are printed as their
 * nested QUOTE object unless raw format is selected.
 * @exception   Exception if the output file cannot be opened.
 */
	public MDGObject2Html(String pathToFile, int format, boolean useQuotes)
		throws Exception {
		File f = new File(pathToFile);
		if (f.isDirectory()) {
			outputDirectory = f;
		} else if (f.isFile() || f.getAbsolutePath().endsWith(".xml")) {
			if (f.length() > 0l)
				f.delete();
			init(new FileWriter(f.getAbsolutePath(), true), format, useQuotes);
		} else {
			init(new PrintWriter(System.out), format, useQuotes);
		}
	}

/**
 * Initializes MDGObject2Html converter, associating it with
 * the specified output stream.
 *
 * @param   out         The <code>Writer</code> to associate converter with.
 * @param   format      format of data from MDGObject. Can be {@link #FORMAT_RAW},
 * {@link #FORMAT_FORMATTED} or {@link #FORMAT_TYPE_CONVERTED}.
 * @param   useQuotes   if <code>true</code>, attributes of type 7 are printed as their
 * nested QUOTE object unless raw format is selected.
 * @exception   Exception if initialization fails.
 */
	public final synchronized void init(Writer out, int format, boolean useQuotes)
		throws Exception {
		writer = new BufferedWriter(out);
		this.format = format;
		this.useQuotes = useQuotes;
	}

/**
 * Closes the stream, associated with converter.
 */
	public synchronized void close() {
		try {
			if (writer != null)
				writer.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

/**
 * Creates hierarchical file structure, depending on class of request to MDGObject.
 *
 * @param   directory    The <code>File</code> associated with directory to save output.
 * @param   obj   <code>MDGObject</code> to create file structure for.
 * @exception   Exception if the canonical path of the directory cannot be determined.
 */
	private final File outputFile(File directory, MDGObject obj) throws Exception {
		String s = obj.getURI().substring(1);
		String dirString =
			directory.getCanonicalPath()
				+ FILE_SEPARATOR
				+ s.substring(0, s.indexOf("/"))
				+ FILE_SEPARATOR
				+ s.substring(s.indexOf("/") + 1, s.indexOf(".csv"));
		String nameString =
			s.substring(s.indexOf(".csv") + 5, s.indexOf("&XID="))
				.replace('&', '_')
				.replace('=', '#');
		File dir = new File(dirString);
		dir.mkdirs();
		return new File(dir, nameString);
	}

/**
 * Writes the given MDGObject as a complete HTML page to the stream
 * associated with the converter, or to a new file below the output
 * directory if one was given.
 *
 * @param   obj	MDGObject to be converted.
 * @exception   Exception   Exception in case when any problem occured
 * during conversion.
 */
	public final synchronized void MDGObjectToHtml(MDGObject obj)
		throws Exception {
		boolean newFile = false;
		if (outputDirectory != null) {
			writer = new BufferedWriter(new FileWriter(outputFile(outputDirectory, obj)));
			newFile = true;
		}

		try {
			writer.write(
				"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\""
					+ "\"http://www.w3.org/TR/html4/loose.dtd\">"
					+ LS);
			writer.write(
				"<html>"
					+ LS
					+ "<head>"
					+ LS
					+ "<title>HTML representation of "
					+ escapeHtml(obj.getName())
					+ "</title>"
					+ LS
					+ "</head>"
					+ LS);
			writer.write("<body>" + LS);
			OutHtmlObject(writer, obj, "  ");
			writer.write("</body>" + LS + "</html>");
			writer.flush();
		} finally {
			if (newFile)
				close(); // closes writer object
		}
	}

/**
 * Writes the header and attribute tables of the given MDGObject,
 * or its status code and message if the status is not 0.
 *
 * @param   out     Writer associated with HTML output file
 * @param	obj		MDGObject, to be printed ot stream.
 * @param   indent  indentation written before the tables
 * @exception   Exception   Exception in case when any problem occured
 * during conversion.
 */
	public final synchronized void OutHtmlObject(Writer out, MDGObject obj, String indent)
		throws Exception {
		writeObjectHeader(out, obj, indent);
		if (obj.getStatusCode() == 0) {
			out.write(indent + "<table border=\"1\">" + LS);
			writeAttributeTable(out, obj, indent, false);
			out.write(indent + "</table>" + "<br>" + LS + indent +"<table border=\"1\">");
			writeAttributeTable(out, obj, indent, true);
			out.write(indent + "</table>" + LS);
		} else
			out.write(obj.getStatusCode() + ":" + escapeHtml(obj.getStatusMessage()));
	}

	static String escapeHtml(Object o) {
		String v = String.valueOf(o);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private final void writeAttributeTable(
		Writer out,
		MDGObject obj,
		String indent,
		boolean rowMode)
		throws Exception {
		String[] names = obj.getAttributeNames(rowMode);
		out.write(indent + "<tr>" + LS + indent);
		for (int i = 0; i < names.length; i++) {
			out.write("<td>" + names[i] + "</td>");
		}
		out.write("</tr>" + LS);

		for (int row = (rowMode) ? 1 : 0;
			row < ((rowMode) ? obj.getNumberOfRows() : 1);
			row++) {
			out.write(indent + "<tr>" + LS + indent);
			for (int i = 0; i < names.length; i++) {
				out.write("<td>");

				writeValue(out, obj, names[i], row);
				out.write("</td>");
			}
			out.write(LS + indent + "</tr>" + LS);
		}
	}

	private final void writeValue(
		Writer out,
		MDGObject obj,
		String name,
		int row)
		throws Exception {
		MDGAttributeDefinition def = obj.getAttributeDefinition(name);
		Object value = null;
		String s = "";
		if (def.getType() == 7) {
			if (useQuotes && format != FORMAT_RAW) {
				value = obj.getMDGObjectValue(row, name);
			} else {
				value = obj.getRawValue(row, name);
			}
		} else
			if (def.getType() == 101) {
				value = obj.getValue(row, name);
			} else
				switch (format) {
					case FORMAT_FORMATTED :
						value = obj.getFormattedValue(row, name);
						break;
					case FORMAT_TYPE_CONVERTED :
						value = obj.getValue(row, name);
						break;
					default :
						value = obj.getRawValue(row, name);
				}
		if (value instanceof String[]) {
			String[] sList = (String[]) value;
			for (int i = 0; i < sList.length; i++) {
				s += sList[i] + ",";
			}
      if (s.length() > 0)
        s = s.substring(0, s.length()-1);
  	}
		else {
			if (value instanceof MDGObject){
			  OutHtmlObject(out, (MDGObject) value, "  ");
				return;
			} else {
				s = (value!=null) ? value.toString() : ""; 
			}
		}
		out.write(escapeHtml(s));
	}

	private final void writeObjectHeader(Writer out, MDGObject obj, String indent) throws IOException {
		out.write(
			indent
			+ "<table border=\"0\">"
			+ "<tr>"
			+ "<td nowrap>"
			+"<b>Request:</b>"
			+escapeHtml(obj.getRequest())
			+"</td>"
			+"<td nowrap>"
			+"<b>Status:</b>"
			+escapeHtml(obj.getStatusMessage())
			+"</td>"
			+"<td nowrap>"
			+"<b>Expires at:</b>"
			+new Date(obj.getExpiresTime())
			+"</td>"
			+"<td nowrap>"
			+"<b>Rows:</b>"
			+obj.getNumberOfRows()
			+"</td>"
			+"<td nowrap>"
			+"<b>Amount:</b>"
			+obj.getIntValue("AMOUNT")
			+"</td>"
			+"<td nowrap>"
			+"<b>Version:</b>"
			+obj.getVersion()
			+"</td>"
			+"</tr>"
			+"</table>"
			+LS
		);
	}
}
