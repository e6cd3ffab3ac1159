package com.ixmevik.csv;

/**
 * Class to hold configuration such as
 * the field separator char,
 * the quote char character,
 * etc.
 */
public class Traits {
	/** The field separator character. */
	public final byte sep;

	/** The quoting character. */
	public final byte quote;

	/** The end of line character. */
	public final byte eol;

	/** The standard white space (blank). */
	public final byte whitespace1;

	/** The alternative white space (tab). */
	public final byte whitespace2;

	/**
	 * true: a field separator is assumed before the end of line.
	 */
	public final boolean endsOnSep;

	/** Creates a new instance of the Traits attributes. */
	public Traits(char separator, char quote, char eol, char whitespace1, char whitespace2,
			boolean endsOnSep) {
		// Each char is narrowed to its low 8 bits, because input is matched byte by byte;
		// characters above 0xFF do not keep their value.
		this.sep = (byte) separator;
		this.quote = (byte) quote;
		this.eol = (byte) eol;
		this.whitespace1 = (byte) whitespace1;
		this.whitespace2 = (byte) whitespace2;
		this.endsOnSep = endsOnSep;
	}

	/** Creates a new instance of the Traits attributes with a default endsOnSep=true. */
	public Traits(char separator, char quote, char eol, char whitespace1, char whitespace2) {
		// Delegates with endsOnSep set to true.
		this(separator, quote, eol, whitespace1, whitespace2, true);
	}

	
	/** 
	 * Predefined Traits for ONV.CSV files.
	 */
    public final static Traits ONV_CSV = new Traits(';', '"', '\n', ' ', '\t');


    /**
     * Only the two configured characters count as whitespace.
     */
    final boolean isWhitespace(byte c) {
        return c == whitespace1 || c == whitespace2;
    }


} // class Traits
