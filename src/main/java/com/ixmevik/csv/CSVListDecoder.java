package com.ixmevik.csv;

import java.util.Vector;

/**
 * Decoder for a list of CSV lines.
 */
public class CSVListDecoder extends CSVDecoder {
	
	/**
	 * Same defaults as the no-argument CSVEncoder.
	 */
	public CSVListDecoder() {
		super(';', '"', " \t", new Character('\n'));
	}
	
	
	public CSVListDecoder(Character endOfLine) {
		super(';', '"', " \t", endOfLine);
	}


	public CSVListDecoder(char aSep, char aQuote, String someWhites, Character someEOOs) {
		super(aSep, aQuote, someWhites, someEOOs);
	}
	
	
	public static Vector decodeList(String aString, char aSep, char aQuote, String someWhites, Character someEOOs) throws IllegalArgumentException {
		return new CSVListDecoder(aSep, aQuote, someWhites, someEOOs).decodeList(aString);
	}
	
	
	public synchronized Vector decodeList(String aString, Character endOfLine) throws IllegalArgumentException {
		// The new end of line stays set for later calls on this decoder.
		this.EOO = endOfLine;
		return decodeList(aString);
	}
	
	
	/**
	 * Decodes every line of the given string.
	 * 
	 * @param aString
	 * @return
	 * @throws IllegalArgumentException
	 */
	public synchronized Vector decodeList(String aString) throws IllegalArgumentException {
		// Decoding holds the decoder's lock, so one list is decoded at a time per instance.
		Vector tmpVec = new Vector();
		position.setValue(0);
		// do-while: even an empty string yields one decoded element.
		do {
			tmpVec.addElement(decodeString(aString, position));
			// step over the line end
			position.increment();
		} while (position.getValue() < aString.length());
		return tmpVec;
	}

}
