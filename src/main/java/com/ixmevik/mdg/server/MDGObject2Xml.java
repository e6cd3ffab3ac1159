package com.ixmevik.mdg.server;

import com.ixmevik.mdg.MDGAttributeDefinition;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.util.ArraySort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class writes in XML format an MDGObject to a file.
 * It can also write to a "stream oriented" Writer   
 */
public class MDGObject2Xml {
	/**
	 * The order matters: setVerbosity clamps to this range and OutXmlAttr compares with ">".
	 */
	public static final int VERBOSITY_LOW = 0;
	public static final int VERBOSITY_NORMAL = 1;
	public static final int VERBOSITY_HIGH = 2;
	
	private final String
		lineSeparator = System.getProperty("line.separator"),
		fileSeparator = System.getProperty("file.separator")	
		;
	/**
	 * SimpleDateFormat is not synchronized, so one converter must not write from several threads
	 * at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private File outputDir;
	private BufferedWriter writer;
	private boolean open = false;
	/**
	 * Parameter types (int row, String label) for the reflective getter lookup in OutTypedValue.
	 */
	private Class[] getterArgTypes = { int.class, String.class };
	private int verbosity = VERBOSITY_NORMAL;
	
	private MDGObject2Xml() {
		/*EMPTY*/
	}

	/**
	 * Creates a new MDGObject2Xml. If the argument is a directory, every object
	 * is written to its own file below it. If the argument is an existing file or
	 * ends with ".xml", output goes to that file, otherwise it is sent to stdout.
	 * If the argument file already exists and is not empty it will be deleted and created new.
	 * The write method do not need a filename anymore.
	 * 
	 * @param outputDirName
	 */
	public MDGObject2Xml(String outputDirName) throws IOException {
		this(outputDirName, VERBOSITY_NORMAL);
	}
	
	/**
	 * Creates a new MDGObject2Xml. If the argument is a directory, every object
	 * is written to its own file below it. If the argument is an existing file or
	 * ends with ".xml", output goes to that file, otherwise it is sent to stdout.
	 * If the argument file already exists and is not empty it will be deleted and created new.
	 * The write method do not need a filename anymore.
	 * 
	 * @param outputDirName
	 * @param verbosity one of VERBOSITY_LOW, VERBOSITY_NORMAL, VERBOSITY_HIGH
	 */
	public MDGObject2Xml(String outputDirName, int verbosity) throws IOException {
		// Checked in order: directory, then existing file or ".xml" name, else stdout.
		File file = new File(outputDirName);
		if (file.isDirectory()) {
			outputDir = file;			
		} else {
			if (file.isFile() || file.getAbsolutePath().endsWith(".xml")) {
				// A non-empty existing file is deleted, so the appending FileWriter below starts
				// from an empty file.
				if (file.length() > 0L) {
					file.delete();
				}
				// Opened once and kept open across calls, so every object goes into this one file.
				// Only this path sets open.
				writer = new BufferedWriter( new FileWriter(file.getAbsolutePath(), StandardCharsets.ISO_8859_1, true) );
				open = true;
			} else {
				// open stays false here, and close() on this writer also closes System.out.
				writer = new BufferedWriter( new PrintWriter(System.out) );
			}
		}
		setVerbosity(verbosity);
	}

	/**
	 * <p>
	 * The underlying I/O Writer stream is doubly buffered (once by MDGObject2Xml,
	 * and once by the Writer itself).
	 * </p><p>
	 * Creates a new MDGObject2Xml
	 * </p>
	 * @param writer
	 */
	public MDGObject2Xml(Writer writer) {
		this(writer, VERBOSITY_NORMAL);
	}
	
	/**
	 * <p>
	 * The underlying I/O Writer stream is doubly buffered (once by MDGObject2Xml,
	 * and once by the Writer itself).
	 * </p><p>
	 * Creates a new MDGObject2Xml
	 * </p>
	 * @param writer
	 * @param verbosity one of VERBOSITY_LOW, VERBOSITY_NORMAL, VERBOSITY_HIGH
	 */
	public MDGObject2Xml(Writer writer, int verbosity) {
		// The caller's writer is wrapped and is closed by close(). open stays false.
		this.writer = new BufferedWriter( writer );
		setVerbosity( verbosity );
	}
	
	/**
	 * set the verbosity of the XML output, to be set ether VERBOSITY_LOW, VERBOSITY_NORMAL, VERBOSITY_HIGH 
	 * 
	 * @param verbosity the verbosity to set
	 */
	public void setVerbosity(int verbosity) {
		// Out-of-range values are clamped: -1 becomes LOW, 5 becomes HIGH.
		if (verbosity < VERBOSITY_LOW ) verbosity = VERBOSITY_LOW;
		if (verbosity > VERBOSITY_HIGH ) verbosity = VERBOSITY_HIGH;
		this.verbosity = verbosity;
	}
	
	/**
	 * Return if the underlaying writer stream is open 
	 * @return true is open
	 */
	public boolean isOpen() {
		// Only the file-target constructor sets this, and close() resets it.
		return open;
	}
	
	/**
	 * close the underlaying writer stream
	 */
	public void close() { 
		try {
			// Close failures are reported on stdout, not rethrown.
			writer.close();
			open = false;
		}
		catch (Exception ex) {
			System.out.println("MDGObject2Xml: cannot close underlying writer: "+ex.getMessage());
		}
	}
	
	/**
	 * Writes the given MDGObject to the used OutputStream.
	 * It is buffered automatically; when writing into an output directory,
	 * the file is closed after every use. Threads sharing one converter write one object at a time.
	 * 
	 * @param object
	 * @throws Exception
	 */
	public synchronized void MDGObjectToXml(MDGObject object) throws Exception {
	    boolean closeAfter = false;
		if (outputDir != null) {
			// Directory mode opens a new file per object and replaces the previous writer, which
			// is closed at the end of the call.
			writer = new BufferedWriter(new FileWriter(buildOutputFile(outputDir, object), StandardCharsets.ISO_8859_1));
			closeAfter = true;
		}
		try {
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"+lineSeparator);		
			writer.write("<!-- "+lineSeparator);
			writer.write("Generated by: "+getClass().getName()+lineSeparator);
			writer.write("Generated on: "+dateFormat.format(new Date())+lineSeparator);
			writer.write("This XML document is for demonstration purpose only. "+lineSeparator);
			writer.write("It is not recommended to use it as data feed. "+lineSeparator);
			writer.write("XML attributes: "+lineSeparator);
			writer.write("  type - the MDG type of an attribute"+lineSeparator);
			writer.write("  fg   - the original format name of an attribute"+lineSeparator);
			writer.write("  rfg  - the resolved format name of an attribute"+lineSeparator);
			writer.write("  tval - the type value of an attribute"+lineSeparator);
			writer.write("  rval - the raw value of an attribute"+lineSeparator);
			writer.write("  pat  - the format pattern for an attribute"+lineSeparator);
			writer.write("  rt   - ths resolved MDG type an attribute (useful in case of a 'variant' type)"+lineSeparator);
			writer.write("  t    - the class type of the attribute value"+lineSeparator);
			writer.write("The value of the first child text node of each element is the "+lineSeparator);
			// No separator here, so "-->" follows on the same line.
			writer.write("formatted value of the attribute.");
			writer.write("-->"+lineSeparator);
			// The object is indented by 2, rows by 4 and attributes by 6 spaces.
			OutXmlObject(writer, object, "  ");
			// Needed because of the BufferedWriter. In file and stream mode the writer stays open for
			// later objects.
			writer.flush();
		} finally {
			if (closeAfter) close();
		}
	}

	public void OutXmlObject(Writer writer, MDGObject object, String indent) throws Exception {
    	String[] attrNames = null;
    	String indent2x = indent + "  ", indent3x = indent2x+"  ";
    	OutXmlObjectHeader(writer, object, indent);
    	// On a non-zero status, only the status message is written between header and footer, and
    	// no rows.
    	if (object.getStatusCode() == 0) {
	    	for (int currentRow = 0; currentRow < object.getNumberOfRows(); currentRow++) {
	    		OutXmlRowHeader(writer, object, indent2x, currentRow);
	    		// row 0 and row 1 have their own attribute sets, later rows reuse the one of row 1
	    		if (currentRow < 2) {
	    			attrNames = object.getAttributeNames(currentRow != 0);
	    			// Sorting keeps the attribute elements in name order for every row.
	    			ArraySort.sort(attrNames, new ArraySort.StringComparator());
	    		}
	    		for (int i = 0; i < attrNames.length; i++) {
	    			OutXmlAttr(writer, object, indent3x, currentRow, attrNames[i]);
	    		    writer.write(lineSeparator);
	    		}    		
	    		OutXmlRowFooter(writer, object, indent2x, currentRow);
	    	}
    	} else {
    		writer.write(escapeXml(object.getStatusMessage()));
    	}
    	OutXmlObjectFooter(writer, object, indent);        	
	}
			
    public void OutXmlObjectHeader(Writer writer, MDGObject object, String indent) throws IOException {
    	writer.write(indent +"<MDGObject" + 
    			" name=\"" + escapeXml(object.getName()) + "\"" +
    			" expiry=\"" + object.getExpiresTime() + "\"" +
    			" rows=\"" + object.getNumberOfRows() + "\"" +
    			" version=\"" + object.getVersion() + "\"" + 
    			">"+lineSeparator
    		);    	
    	// CDATA keeps the "&" and "=" characters of the URI from needing XML escaping.
    	writer.write(indent +"<object-uri><![CDATA["+object.getURI()+"]]></object-uri>"+lineSeparator);
    }
    
    public void OutXmlObjectFooter(Writer writer, MDGObject object, String indent) throws IOException {
    	writer.write(indent +"</MDGObject>"+lineSeparator);
    }
            
    public void OutXmlRowHeader(Writer writer, MDGObject object, String indent, int currentRow) throws IOException {
    	writer.write(indent +"<row number=\"" + currentRow + "\">"+lineSeparator);
    }

    public void OutXmlRowFooter(Writer writer, MDGObject object, String indent, int currentRow) throws IOException {
    	writer.write(indent + "</row> "+lineSeparator);
    }

    public void OutXmlAttr(Writer writer, MDGObject object, String indent, int currentRow, String xmlAttributeLabel) throws Exception {
    	MDGAttributeDefinition ad = object.getAttributeDefinition(xmlAttributeLabel);
    	String formatGroup = ad.getFormatGroup();    			
    	writer.write(indent +"<"+xmlAttributeLabel+" type=\""+ad.getTypeName()+"\"");
		if (formatGroup != null) {
			writer.write(" fg=\"" + escapeXml(formatGroup) + "\"");
			// rfg is written only from VERBOSITY_NORMAL up, and only for placeholder groups,
			// resolved per row.
			if ( verbosity > VERBOSITY_LOW && 
						(formatGroup.startsWith("XXX") || formatGroup.equalsIgnoreCase("depends on field")) 
			) {
				writer.write(" rfg=\"" + escapeXml(object.resolveFormatGroup(currentRow, xmlAttributeLabel)) + "\"");
			}
		}
	    // NORMAL adds tval and rval; HIGH also adds t, rt and pat.
	    if ( verbosity > VERBOSITY_LOW ) {
	    	writer.write(" tval=\"");
	    	OutTypedValue(object, currentRow, xmlAttributeLabel, object.resolveType(xmlAttributeLabel), writer);
	    	writer.write("\"");
	    	writer.write(" rval=\"" + escapeXml(object.getRawValue( currentRow, xmlAttributeLabel )) + "\"");
	    }
		if ( verbosity > VERBOSITY_NORMAL ) {
			Object value = object.getValue(currentRow, xmlAttributeLabel);
	    	// t is left out when the value is null.
	    	if (value != null) writer.write(" t=\"" + value.getClass().getName() + "\"");
			writer.write(" rt=\"" + MDGAttributeDefinition.typeId2Name(object.resolveType(xmlAttributeLabel)) + "\"");	
			writer.write(" pat=\"" + escapeXml(object.getFormatPattern( currentRow, xmlAttributeLabel )) + "\"");
		}
	    writer.write(">");
	    // type 7: embedded object, type 101: string array
	    if (ad.getType() == 7) {
	        try {
	            writer.write(lineSeparator);
	            MDGObject subObject = object.getMDGObjectValue(currentRow, xmlAttributeLabel);
	        	if ( subObject != null) {
	        		OutXmlObject(writer, subObject, indent + "  ");
	        	}
            }
            catch (Exception ex) {
	            // Failures are printed and swallowed, so the element is still closed.
	            System.err.println("Error in MDGObject2Xml : "+ex.getMessage()+" :: "+ex.toString());
	            ex.printStackTrace();
            }
	    }
	    else if (ad.getType() == 101) {
	        String[] varstr = object.getStringArray(currentRow, xmlAttributeLabel);
	        if (varstr == null) {
	            writer.write("null");
	        } else {
	            for (int i = 0; i < varstr.length; i++) {
	                // Every entry gets a comma, including the last: {"a","b"} gives "a,b,".
	                writer.write(escapeXml(varstr[i]) + ",");
	            }
	        }
	    }
	    else {
	    	String s = object.getFormattedValue(currentRow, xmlAttributeLabel);
	    	// A null formatted value gives an empty element.
	    	writer.write((s != null)? escapeXml(s): "");
	    }
	    // Only embedded objects close on their own indented line. All others close right after the
	    // value.
	    if (ad.getType() != 7) indent= "";
	    writer.write(indent +"</"+xmlAttributeLabel+">");
    }
            
    public void OutTypedValue(MDGObject object, int currentRow, String xmlAttributeLabel, int rtype, Writer writer) throws Exception {
        Class c = object.getClass();
        Object value = null;
        Method m = null;
        try {
            // The getter name is built from the type, for example type 2 gives "getIntValue",
            // falling back to "getInt". Both take (int row, String label). A NoSuchMethodException
            // from the fallback propagates.
            m = c.getMethod("get"+typeSuffix(rtype)+"Value", getterArgTypes);
        }
        catch (NoSuchMethodException ex) {
        	m = c.getMethod("get"+typeSuffix(rtype), getterArgTypes);
        }
        
        // Boxed for invoke, which unboxes it to the int parameter.
        value = m.invoke(object, new Integer(currentRow), xmlAttributeLabel);

        // String arrays are joined with a trailing comma. Any other result is written as its
        // String.valueOf, so null prints as "null".
        if (value instanceof String[] &&  value != null) {
        	String[] varstr = (String[]) value;
	        for (int i = 0; i < varstr.length; i++) {
	            writer.write(escapeXml(varstr[i]) + ",");
	        }
        } else {
        	writer.write(escapeXml(value));
        }
    }
            
    // Markup characters in names and values; the HTML escapes are valid XML as well.
    private static String escapeXml(Object o) {
    	return MDGObject2Html.escapeHtml(o);
    }

    /**
     * Maps an MDG type id to the name part of the matching getter on MDGObject.
     */
    private String typeSuffix(int typeId) {
    	// Unknown type ids map to "Raw".
    	switch (typeId) {
    		case    1:      return "String";
    		case    2:      return "Int";
    		case    3:      return "Float";
    		case    4:      return "Date";
    		case    9:      return "ZDate";
    		case    5:      return "Time";
    		case    10:     return "ZTime";
    		case    6:      return "DateTime";
    		case    101:    return "StringArray";
            case    8:      return "Boolean";
    		default:        return "Raw";
    	}
    }

    /**
     * Derives the target path from the object URI after its first character, for example
     * "/A/B/C.csv&K=V&L=W&XID=1" gives directory outputDir/A/B/C and file "K#V_L#W". The URI must
     * contain a "/", then ".csv", then "&XID=", or substring throws
     * StringIndexOutOfBoundsException.
     */
    private File buildOutputFile(File outputDir, MDGObject mdgo) throws IOException {
        // "/XCBI/TMK/CODE.csv&XMNEMONIC=IBM US&XFMT=1&XCOUNTRY=US&XID=80971.TMK.151202935";
    	String uri = mdgo.getURI().substring(1); 	
         
        String dirname = (outputDir.getCanonicalPath() +
	            	fileSeparator + uri.substring(0, uri.indexOf("/")) +
            		fileSeparator + uri.substring(uri.indexOf("/") + 1, uri.indexOf(".csv"))
            ),
            filename = uri
		            	.substring(uri.indexOf(".csv") + 5, uri.indexOf("&XID="))
		            	.replace('&', '_').replace('=','#');
        
        new File(dirname).mkdirs();
        
        return new File(dirname, filename);
    }
}
