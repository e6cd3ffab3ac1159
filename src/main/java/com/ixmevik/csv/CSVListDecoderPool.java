package com.ixmevik.csv;

import java.util.Vector;

/**
 * Pool of reusable CSV list decoders.
 */
public class CSVListDecoderPool {
	
	/** the pool */
	private Vector decoders;
	
	/** the separator */
	private char separator;
	
	/** The quote */
	private char quote;
	
	/** The whitespaces */
	String whites;
	
	/** the end of line character */
	Character EOO;
	
	
	public CSVListDecoderPool(char aSep, char quote, String whites, Character endOfLine) {
		decoders = new Vector();
		this.separator = aSep;
		this.quote = quote;
		this.whites = whites;
		this.EOO = endOfLine;
	}

	
	/**
	 * Decodes the given string with a pooled list decoder.
	 *
	 * @param aString
	 * @return
	 */
	public Vector decode(String aString) {
		CSVListDecoder dec = null;
		// Only the take from the pool is locked; while out of the pool a decoder belongs to this
		// call alone.
		synchronized (decoders) {
			int vsize = decoders.size();
			if (vsize > 0) {
				dec = (CSVListDecoder) decoders.elementAt(vsize - 1);
				decoders.removeElementAt(vsize - 1);
			}
		}
		// Pool empty: a new list decoder with the pool's settings is built.
		if (dec == null) {
			dec = new CSVListDecoder(this.separator, this.quote, this.whites, this.EOO);
		}
		Vector newVec = dec.decodeList(aString);
		// A decoder goes back into the pool only when decodeList returns without throwing.
		decoders.addElement(dec);
		return newVec;
	}

}
