package com.ixmevik.csv;

import java.util.Vector;

/**
 * A csv document is an ordered collection of lines, separated by whatever eol separator.
 *
 *
 * @see CsvLine
 */
public class CsvDocument {

    byte[] data;
    // The lines are {@link CsvLine} instances.
    Vector lines = new Vector();
    
    public CsvDocument() {
        super();
    }
    
    /**
     * Creates a CsvDocument from an array of bytes.
     * 
     * @param data  The array of bytes to parse.
     * @param format    The csv format.
     */
    public CsvDocument(byte[] data, CsvFormat format) {
        super();
    	this.data = data;
        CsvLine line;
        // Each step skips the line plus one byte, taken as its end-of-line character. For example,
        // a line of length 5 at mark 0 moves the next mark to 6.
        for (int mark = 0; mark < data.length; mark += line.length() + 1) {
            line = new CsvLine(data, mark, format);
            // Lines without tokens are skipped, but a zero-length line stops parsing, and any data
            // after it is not read.
            if (line.nrTokens() > 0) {
                // Inserting at the current size appends the line.
                lines.insertElementAt(line, lines.size());
            } else if (line.length() == 0) {
                return;
            }
        }
    }

    /**
     * Gets the 0-based lineNr'th line.
     * 
     * @param lineNr    The 0-based line index.
     * @return  The <code>lineNr</code>'th line or <code>null</code>. 
     */
    public final CsvLine lineAt(int lineNr) {
        // Only indexes at or past the end give null; a negative index makes the Vector throw.
        return (lineNr < lines.size() ? (CsvLine)lines.elementAt(lineNr) : null);
    }
    
    public final void addLine(CsvLine line) {
        lines.addElement(line);
    }

    /**
     * Gets the 0-based colNr'th token in the 0-based lineNr'th line.
     * 
     * @param lineNr    The 0-based line index.
     * @param colNr    The 0-based column index.
     * @return  The token at the specified coordinates or <code>null</code> .
     */
    public final CsvToken tokenAt(int lineNr, int colNr) {
        // A line index past the end makes lineAt return null, so this throws a
        // NullPointerException.
        return lineAt(lineNr).tokenAt(colNr);
    }

    /**
     * Replaces the token at the specified position.
     * 
     * @param token     The new token.
     * @param lineNr    The 0-based line index.
     * @param colNr     The 0-based column index.
     */
    public final void replaceTokenAt(CsvToken token, int lineNr, int colNr) {
        lineAt(lineNr).setTokenAt(token, colNr);
    }


    /**
     * Gets the number of lines in this document.
     */
    public final int nrLines() {
        return lines.size();
    }
    
    /**
     * Provides a String representation.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int ii=0; ii<nrLines(); ii++) {
            sb.append(((CsvLine)lines.elementAt(ii)).toString());
        }
        return sb.toString();
    }

    /**
     * Gets the required buffer size for this document.
     */
    public final int length() {
        // The total is only the sum of each line's length as CsvLine reports it.
        int result = 0;
        if (lines!=null) {
            for (int ii=0; ii<lines.size(); ii++) {
                result += lineAt(ii).length();
            }
        }
        return result;
   	}
}
