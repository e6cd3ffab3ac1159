package com.ixmevik.csv;

import com.ixmevik.net.NetException;

import java.util.Vector;

/**
 * CSV encoder class
 */
public class CSVEncoder {
	
	/** The separator to use */
	private char separator = ';';
	
	/** The quote to use */
	private char quote = '"';
	
	/** The space to use */
	private String whites = " \t";
	
	/** The end of line to use */
	protected Character EOO = new Character('\n');
	
	/** The last encoder used */
	private static CSVEncoder lastEncoder;
	
	
	/**
	 * Keeps the field defaults: ';' separator, '"' quote, " \t" whites and '\n' end of line.
	 */
	public CSVEncoder() {
	}


	public CSVEncoder(char aSep) {
		this(aSep, '"', "", null);
	}


	public CSVEncoder(char aSep, char aQuote) {
		this(aSep, aQuote, "", null);
	}


	public CSVEncoder(char aSep, char aQuote, String someWhite) {
		this(aSep, aQuote, someWhite, null);
	}


	/**
	 * A null whites string becomes "", so no character counts as white; EOO may stay null, which
	 * turns off the leading end-of-line check in encodeLine.
	 */
	public CSVEncoder(char aSep, char aQuote, String someWhite, Character EOO) {
		if (someWhite == null) {
			someWhite = "";
		}
		this.separator = aSep;
		this.quote = aQuote;
		this.whites = someWhite;
		this.EOO = EOO;
	}

	
	/**
	 * Encode the given Vector entry into a csv line.<br>
	 * <b>Example :</b> <tt> " some text ";767.687;199821;2.45; </tt>
	 * 
	 * @param someAttributes
	 * @param aSep
	 * @param aQuote
	 * @param someWhite
	 * @param EOO
	 * @return
	 * @throws NetException
	 */
	public static String encodeLine(Vector someAttributes, char aSep, char aQuote, String someWhite, Character EOO) throws NetException {
		// The static field keeps the encoder of the most recent static call.
		CSVEncoder encoder = lastEncoder = new CSVEncoder(aSep, aQuote, someWhite, EOO);
		return encoder.encodeLine(someAttributes);
	}
	
	
	/**
	 * Encode the given Vector entry into a csv line.<br>
	 * <b>Example :</b> <tt> " some text ";767.687;199821;2.45; </tt>
	 * 
	 * @param someAttributes
	 * @param aSep
	 * @param aQuote
	 * @param someWhite
	 * @return
	 * @throws NetException
	 */
	public static String encodeLine(Vector someAttributes, char aSep, char aQuote, String someWhite) throws NetException {
		CSVEncoder encoder = lastEncoder = new CSVEncoder(aSep, aQuote, someWhite, null);
		return encoder.encodeLine(someAttributes);
	}

		
	/**
	 * Encodes a vector of element to a csv line.
	 * 
	 * @param someAttrs
	 * @return
	 * @throws NetException
	 */
	public String encodeLine(Vector someAttrs) throws NetException {
		// Every field, quoted or not, ends with a separator, so the line has a trailing one; e.g.
		// ["a", null, "b c"] with ';' and whites " \t" gives "a;;b c;". An empty Vector gives "".
		String aLine = "";
		String anAttr;
		if (someAttrs == null) {
			throw new NetException("No data to encode !!");
		}
		for (int pointer = 0; pointer < someAttrs.size(); pointer++) {
			anAttr = "";
			// A null element becomes an empty field, while "" is written quoted as "";, so the two
			// stay distinguishable.
			if (someAttrs.elementAt(pointer) == null) {
				aLine += separator;
				continue;
			}
			// Elements must be Strings; anything else raises NetException with its index.
			try {
				anAttr = (String) someAttrs.elementAt(pointer);
			} catch (ClassCastException cce) {
				throw new NetException("Can not encode. Attribute No. : " + pointer + " is not a valid string.");
			}
			// The empty-string test must come first, since the charAt(0) calls after it would
			// throw on "".
			if (anAttr.equals("") || anAttr.indexOf(separator) > -1 || (EOO != null && anAttr.indexOf(EOO.charValue()) > -1)) {
				// attribute contains separator or end of line, so quote it !
				aLine += quote(anAttr);
			} else {
				// not empty and doesn't contain separator
				if (anAttr.charAt(0) == quote) {
					// it is quoted already, so requote its content
					if (anAttr.length() > 1 && anAttr.charAt(anAttr.length() - 1) == quote) {
						// First and last characters are dropped as enclosing quotes, then the rest
						// is requoted; e.g. "ab" in quotes encodes to "ab" in quotes plus ';'.
						aLine += quote(anAttr.substring(1, anAttr.length() - 1));
					} else {
						// A lone quote character is doubled and wrapped, giving four quotes and
						// the separator; a text without its closing quote is quoted whole.
						aLine += quote(anAttr);
					}
				} else {
					// this must be the last case !
					if (whites != null && (whites.indexOf(anAttr.charAt(0)) > -1 || whites.indexOf(anAttr.charAt(anAttr.length() - 1)) > -1)) {
						// must be quoted !
						aLine += quote(anAttr);
					} else {
						aLine += anAttr + this.separator;
					}
				}
			}
		}
		return aLine;
	}
	

	/**
	 * Appends the given vector to the given csv string.
	 * 
	 * @param someAttrs
	 * @param aLine
	 * @return
	 * @throws NetException
	 */
	public String appendAttributes(Vector someAttrs, String aLine) throws NetException {
		if (aLine == null) {
			throw new NetException("Can not append to line, because line does not exists.");
		} else {
			// aLine must not be empty, or charAt throws. The separator is added only if missing,
			// so the old last field and the first new one stay apart.
			if (aLine.charAt(aLine.length() - 1) != separator) {
				aLine += separator;
			}
		}
		return aLine + encodeLine(someAttrs);
	}
	
	
	/**
	 * Quotes the given string and put a separator at the end of the string.
	 * 
	 * @param aString
	 * @return
	 */
	private final String quote(String aString) {
		int quotePos;
		if (aString.length() > 0) {
			quotePos = aString.indexOf(this.quote);
			while (quotePos > -1) {
				// Quote found, so double it and go on !!
				aString = 
					aString.substring(0, quotePos) + 
					this.quote + 
					aString.substring(quotePos,aString.length());
				// Skip both the original and the inserted quote; resuming at quotePos + 1 would
				// find the same quote again forever. E.g. a"b becomes "a""b"; with ';'.
				quotePos = aString.indexOf(this.quote, quotePos + 2);
			}
		}
		// must come here, because quotes have to be doubled !
		return this.quote + aString + this.quote + this.separator;
	}


	/**
	 * Sets all data for the encoder
	 * 
	 * @param aSep
	 * @param aQuote
	 * @param someWhite
	 * @param newEOO
	 */
	public void set_All(char aSep, char aQuote, String someWhite, Character newEOO) {
		if (someWhite == null) {
			someWhite = "";
		}
		this.separator = aSep;
		this.quote = aQuote;
		this.whites = someWhite;
		this.EOO = newEOO;
	}
	
	
	/**
	 * Sets the separator
	 * 
	 * @param aSep
	 */
	public void set_attrSep(char aSep) {
		this.separator = aSep;
	}

	
	/**
	 * Sets the quote
	 * 
	 * @param aQuote
	 */
	public void set_Quote(char aQuote) {
		this.quote = aQuote;
	}
	
	
	/**
	 * Sets the whites.
	 * 
	 * @param someWhite
	 */
	public void set_Whites(String someWhite) {
		// A null whites string is stored as "", as in set_All and the constructor.
		this.whites = someWhite;
		if (this.whites == null) {
			this.whites = "";
		}
	}
	
}
