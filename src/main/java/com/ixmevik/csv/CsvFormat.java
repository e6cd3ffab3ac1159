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
     * A {@link CsvFormat} which uses ';' as separator, '"' as quote, '\n' as end-of-line and ' ' or '\t' for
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
    public final byte whitespace1;
    
    /**
     * Whitespace character2
     */
    public final byte whitespace2;
    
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
     * @param whitespace1 the first whitespace character.
     * @param whitespace2 the 2nd whitespace character.
     * @param endsOnSep
     */
    public CsvFormat(char separator, char quote, char eol, char whitespace1, char whitespace2, boolean endsOnSep) {
        this.sep = (byte)separator;
        this.quote = (byte)quote;
        this.eol = (byte)eol;
        this.whitespace1 = (byte)whitespace1;
        this.whitespace2 = (byte)whitespace2;
        this.endsOnSep = endsOnSep;
    }
    
    /**
     * Constructs a format and flag every end-of-line with a separator.
     *
     * @param separator		the character to use as a token separator. E.g'.,' or ';'.
     * @param quote			the character to use as a token quotation marker. E.g., '"'.
     * @param eol			the character to use as a line terminator. E.g., '\n' or '\r'.
     * @param whitespace1 the first whitespace character.
     * @param whitespace2 the 2nd whitespace character.
     */
    public CsvFormat(char separator, char quote, char eol, char whitespace1, char whitespace2) {
        // The shorter form always sets endsOnSep to true.
        this(separator, quote, eol, whitespace1, whitespace2, true);
    }

    /**
     * Tells whether the supplied byte is whitespace, per the format.
     *
     * @param val   the value to test.
     * @return  true if whitespace (either {@link #whitespace1} or {@link #whitespace2}).
     */
    final boolean isWhitespace(byte val) {
        // Both sides are bytes narrowed in the same way, so the comparison matches the data bytes
        // the format was built for.
        return val==whitespace1 || val==whitespace2;
    }
}
