package com.ixmevik.csv;

import java.util.Vector;

/**
 * CSV object class
 */
public class CSVObject {

	/** Stored buffer */
	byte[] buf;

	/** CSV lines */
	Vector lines;
	
	
	public CSVObject() {
		this.lines = new Vector();
	}
	
	
	/**
	 * @param buf Buffer
	 */
	public CSVObject(byte[] buf) {
		this(buf, Traits.ONV_CSV);
	}
	
	
	/**
	 * @param buf Buffer
	 * @param theTraits Traits to be used.
	 */
	public CSVObject(byte buf[], Traits theTraits) {
		CSVLine tmpLine;
		int pos = 0;
		
		this.buf = buf;
		this.lines = new Vector();
		// Lines are parsed back to back; each step skips the line plus one terminator byte, e.g. a
		// 5-byte line at 0 moves pos to 6.
		while (pos < buf.length) {
			tmpLine = new CSVLine(buf, pos, theTraits);
			// Lines without tokens are not stored; one with no tokens and length 0 ends parsing,
			// leaving the remaining bytes unread.
			if (tmpLine.nrTokens() > 0) {
				lines.insertElementAt(tmpLine, lines.size());
			} else {
				if (tmpLine.length() == 0) {
					return;
				}
			}
			pos += tmpLine.length() + 1;
		}
	}

	
	/**
	 * Returns a CSV line at a given position
	 * 
	 * @param pos Position to return.
	 * @return CSV line at the specified position.
	 */
	public final CSVLine lineAt(int pos) {
		// A pos past the end gives null; a negative pos reaches elementAt and throws.
		if (pos < lines.size()) {
			return (CSVLine)(lines.elementAt(pos));
		}
		return null;
	}
	
	
	public final void replaceLineAt(CSVLine aLine, int pos) {
		lines.setElementAt(aLine, pos);
	}
	
	
	/**
	 * Adds the given line to the CSV lines
	 * 
	 * @param aLine Line to be added.
	 */
	public final void addLine(CSVLine aLine) {
		lines.addElement(aLine);
	}
	
	
	/**
	 * Returns the CSV token at a given position in a given CSV line
	 * 
	 * @param line Line position to be used
	 * @param tokenNr Token position to be used !
	 * @return Token at the given position.
	 */
	public final Token tokenAt(int line, int tokenNr) {
		// For a line past the end, lineAt returns null and this throws NullPointerException.
		return lineAt(line).tokenAt(tokenNr);
	}
	
	
	public final void replaceTokenAt(Token aToken, int line, int tokenNr) {
		lineAt(line).setTokenAt(aToken, tokenNr);
	}
	
	
	public final int nrLines() {
		return lines.size();
	}
	

	/**
	 * Returns the java string representation of the CSV object.
	 * 
	 * @return String representation of the object.
	 */
	public String toString() {
		StringBuffer aStringBuffer = new StringBuffer();
		
		for (int i = 0; i < nrLines(); i++) {
			// Lines are appended with nothing between them.
			aStringBuffer.append(lines.elementAt(i).toString());
		}
		
		return aStringBuffer.toString();
	}
	
	
	public final byte[] data() {
		// Returns the stored array itself; null when built with the no-argument constructor.
		return buf;
	}
	
	
	/**
	 * Returns the byte length of the CSV object
	 * 
	 * @return Length of the object.
	 */
	public final int length() {
		// Sums line lengths only, without the terminator byte between lines, so it can be less
		// than data().length.
		int result;
		
		result = 0;
		if (lines != null) {
			for (int pos = 0; pos < lines.size(); pos++) {
				result += lineAt(pos).length();
			}
		}
		
		return result;
	}

}
