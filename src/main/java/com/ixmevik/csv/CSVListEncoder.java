/*
 * Encodes a Vector of row Vectors into CSV text, one line per row, by running each row through the
 * inherited encodeLine and joining the results. The static encodeList builds a fresh encoder from
 * the given settings and records it in lastListEncoder before encoding.
 */
package com.ixmevik.csv;

import com.ixmevik.net.NetException;

import java.util.Vector;

/**
 * Encoder for a list of CSV lines.
 */
public class CSVListEncoder extends CSVEncoder {
	
	/** The last list encoder */
	private static CSVListEncoder lastListEncoder;
	
	
	public CSVListEncoder() {
	}
	
	
	public CSVListEncoder(Character endOfLine) {
		super(';', '"', " \t", endOfLine);
	}
	
	
	public CSVListEncoder(char aSep, char aQuote, String someWhites, Character someEOOs) {
		super(aSep, aQuote, someWhites, someEOOs);
	}
	
	
	public static String encodeList(Vector someAttributes, char aSep, char aQuote, String someWhites, Character someEOOs) throws NetException {
		CSVListEncoder encoder = lastListEncoder = new CSVListEncoder(aSep, aQuote, someWhites, someEOOs);
		return encoder.encodeList(someAttributes);
	}
	
	
	/**
	 * Encodes each element vector as one line.
	 * 
	 * @param someSubAttrs
	 * @return
	 * @throws NetException
	 */
	public String encodeList(Vector someSubAttrs) throws NetException {
		Vector anAttr;
		String result = "";
		if (someSubAttrs == null) {
			throw new NetException("No data to encode !!");
		}
		for (int pointer = 0; pointer < someSubAttrs.size(); pointer++) {
			try {
				anAttr = (Vector) someSubAttrs.elementAt(pointer);
			} catch (ClassCastException cce) {
				throw new NetException("Can not encode list. Element No. " + pointer + " is not a valid element !!\n" +
					"Needed : java.util.Vector\tGet : " + someSubAttrs.elementAt(pointer).getClass());
			}
			// Each line ends with a hard-coded newline whatever EOO holds; EOO only decides which
			// attributes encodeLine quotes. A null row passes the cast above and makes encodeLine
			// throw NetException.
			result += this.encodeLine(anAttr) + "\n";
		}
		return result;
	}
	
	
	public void set_EOO(Character newEOO) {
		this.EOO = newEOO;
	}
}
