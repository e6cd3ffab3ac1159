package com.ixmevik.csv;

import java.util.Vector;

/**
 * Pool of reusable CSV decoders.
 */
public class CSVDecoderPool {
	
	/** the pool */
	private Vector decoders;
	
	/** the separator character */
	private char separator;
	
	/** the quote character */
	private char quote;
	
	/** the whites */
	String whites;
	
	/** the end of line */
	Character endOfLine;
	
	
	public CSVDecoderPool(char aSep, char quote, String whites, Character endOfLine) {
		decoders = new Vector();
		this.separator = aSep;
		this.quote = quote;
		this.whites = whites;
		this.endOfLine = endOfLine;
	}
	
	
	/**
	 * Decodes the given string with a pooled decoder.
	 *
	 * @param aString
	 * @return
	 */
	public Vector decodeString(String aString) {
		CSVDecoder dec = null;
		// Decoders are taken from the end of the pool, so the most recently returned one is reused
		// first; while out of the pool it belongs to this call alone.
		synchronized (decoders) {
			int vsize = decoders.size();
			if (vsize > 0) {
				dec = (CSVDecoder) decoders.elementAt(vsize - 1);
				decoders.removeElementAt(vsize - 1);
			}
		}
		// Pool empty: a new decoder with the pool's settings is built.
		if (dec == null) {
			dec = new CSVDecoder(separator, this.quote, this.whites, this.endOfLine);
		}
		Vector newVec = dec.decodeString(aString);
		// A decoder goes back into the pool only when decoding returns without throwing.
		decoders.addElement(dec);
		return newVec;
	}
	
}
