package com.ixmevik.csv;

/**
 *
 * The specification of the separator, quote, end of line characters and whitespace characters
 * that will be used to parse a csv-formatted entity.
 *
 *
 */
public class CsvFormat {
    
    /**
     * A {@link CsvFormat} which uses ';' as separator, '"' aas quote, '\n' as end-of-line and ' ' or '\t' for
     * whitespace.
     */
    public static final CsvFormat ONV_CSV = new CsvFormat(';','"','\n',' ','\t');
    
    /**
     * Token separator in internal representation
     * An array of tokens for a given line are separated by this separator within an array of bytes.
     */
    public final byte sep;
    
    /**
     * Quote character that marks a string as clear text.
     * It is an illegal character in a plain token.
     */
    public final byte quote;
    
    /**
     * End of line character
     * It is an illegal character in a plain token.
     */
    public final byte eol;
    
    /**
     * Whitespace character1
     */
    public final byte ws1;
    
    /**
     * Whitespace character2
     */
    public final byte ws2;
    
    /**
     * Mark that we have a separator before following EOL ?
     */
    public final boolean    endsOnSep;
    
    
    /**
     * Constructs a format.
     *
     * @param separator		the character to use as a token separator. E.g'.,' or ';'.
     * @param quote			the character to use as a token quotation marker. E.g., '"'.
     * @param eol			the character to use as a line terminator. E.g., '\n' or '\r'.
     * @param ws1 the first whitespace character.
     * @param ws2 the 2nd whitespace character.
     * @param endsOnSep
     */
    public CsvFormat(char separator, char quote, char eol, char ws1, char ws2, boolean endsOnSep) {
        this.sep = (byte)separator;
        this.quote = (byte)quote;
        this.eol = (byte)eol;
        this.ws1 = (byte)ws1;
        this.ws2 = (byte)ws2;
        this.endsOnSep = endsOnSep;
    }
    
    /**
     * Constructs a format and flag every end-of-line with with a separator.
     *
     * @param separator		the character to use as a token separator. E.g'.,' or ';'.
     * @param quote			the character to use as a token quotation marker. E.g., '"'.
     * @param eol			the character to use as a line terminator. E.g., '\n' or '\r'.
     * @param ws1 the first whitespace character.
     * @param ws2 the 2nd whitespace character.
     */
    public CsvFormat(char separator, char quote, char eol, char ws1, char ws2) {
        // The shorter form always sets endsOnSep to true.
        this(separator, quote, eol, ws1, ws2, true);
    }

    /**
     * Tells whether the supplied byte is whitespace, per the format.
     *
     * @param val   the value to test.
     * @return  true if whitespace (either {@link #ws1} or {@link #ws2}).
     */
    final boolean isWhitespace(byte val) {
        // Both sides are bytes narrowed in the same way, so the comparison matches the data bytes
        // the format was built for.
        return val==ws1 || val==ws2;
    }
}
