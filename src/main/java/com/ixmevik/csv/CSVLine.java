package com.ixmevik.csv;

/**
 * One line of a {@link CSVObject}; the {@link Traits} twin of {@link CsvLine}.
 */
public class CSVLine extends CsvLine {

    /**
     * Parses the line that starts at pos.
     *
     * @param buf     the bytes to parse.
     * @param pos     the index of the line's first byte.
     * @param traits  the characters to parse with.
     * @throws CSVParseException if a quote is not closed or is trailed by other characters.
     */
    public CSVLine(byte[] buf, int pos, Traits traits) {
        super(buf, pos, new CsvFormat((char) traits.sep, (char) traits.quote, (char) traits.eol,
                (char) traits.whitespace1, (char) traits.whitespace2, traits.endsOnSep));
    }

    CsvToken newToken(String value, boolean quoted) {
        return new Token(value, quoted);
    }

    public Token tokenAt(int tokenNr) {
        return (Token) super.tokenAt(tokenNr);
    }

    public void setTokenAt(Token token, int tokenNr) {
        super.setTokenAt(token, tokenNr);
    }
}
