package com.ixmevik.csv;

import java.util.Vector;

/**
 * One line of a {@link CsvDocument}: tokens split by the separator of a {@link CsvFormat}.
 * <p>
 * A token is plain or quoted. Whitespace around a token is dropped. A quoted token keeps
 * everything between its quotes, including separators and end-of-line characters, and a
 * doubled quote in it stands for one quote. A plain token keeps any quote after its first byte.
 * With {@link CsvFormat#endsOnSep} the separator before the end of line closes the last token;
 * without it, that separator starts one more, empty token.
 * Bytes are read as ISO-8859-1.
 */
public class CsvLine {

    /** The format the line was parsed with; also used to write it. */
    private final CsvFormat format;

    /** The {@link CsvToken}s of this line. */
    private final Vector tokens = new Vector();

    /** The byte length of the line, without its end-of-line character. */
    private int length;

    /**
     * Parses the line that starts at mark. It ends at the first end-of-line character outside
     * quotes or at the end of the data.
     *
     * @param data    the bytes to parse.
     * @param mark    the index of the line's first byte.
     * @param format  the csv format.
     * @throws CSVParseException if a quote is not closed or is trailed by other characters.
     */
    public CsvLine(byte[] data, int mark, CsvFormat format) {
        this.format = format;
        int pos = mark;
        boolean afterSep = false;
        for (;;) {
            while (pos < data.length && format.isWhitespace(data[pos])) {
                pos++;
            }
            if (pos >= data.length || data[pos] == format.eol) {
                if (afterSep && !format.endsOnSep) {
                    tokens.addElement(newToken("", false));
                }
                break;
            }
            StringBuffer value = new StringBuffer();
            boolean quoted = data[pos] == format.quote;
            if (quoted) {
                for (pos++;; pos++) {
                    if (pos >= data.length) {
                        throw new CSVParseException("Unclosed quote in csv line at byte " + mark);
                    }
                    if (data[pos] == format.quote) {
                        if (pos + 1 < data.length && data[pos + 1] == format.quote) {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    value.append(toChar(data[pos]));
                }
                pos++;
                while (pos < data.length && format.isWhitespace(data[pos])) {
                    pos++;
                }
                if (pos < data.length && data[pos] != format.sep && data[pos] != format.eol) {
                    throw new CSVParseException("Quoted token trailed by invalid characters at byte " + pos);
                }
            } else {
                int end = 0;
                for (; pos < data.length && data[pos] != format.sep && data[pos] != format.eol; pos++) {
                    value.append(toChar(data[pos]));
                    if (!format.isWhitespace(data[pos])) {
                        end = value.length();
                    }
                }
                value.setLength(end);
            }
            tokens.addElement(newToken(value.toString(), quoted));
            afterSep = pos < data.length && data[pos] == format.sep;
            if (!afterSep) {
                break;
            }
            pos++;
        }
        length = pos - mark;
    }

    /** Reads a byte as ISO-8859-1. */
    private static char toChar(byte b) {
        return (char) (b & 0xff);
    }

    /**
     * Makes a token of this line; {@link CSVLine} makes {@link Token}s.
     */
    CsvToken newToken(String value, boolean quoted) {
        return new CsvToken(value, quoted);
    }

    /**
     * Gets the byte length of the line without its end-of-line character: as parsed, or as
     * written by {@link #toString()} once a token was replaced.
     */
    public int length() {
        return length;
    }

    public int nrTokens() {
        return tokens.size();
    }

    /**
     * Gets the 0-based tokenNr'th token, or <code>null</code> past the last one.
     */
    public CsvToken tokenAt(int tokenNr) {
        return tokenNr < tokens.size() ? (CsvToken) tokens.elementAt(tokenNr) : null;
    }

    /**
     * Replaces the 0-based tokenNr'th token.
     */
    public void setTokenAt(CsvToken token, int tokenNr) {
        tokens.setElementAt(token, tokenNr);
        length = toString().length() - 1;
    }

    /**
     * Writes the line in its format, with its end-of-line character.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tokens.size(); i++) {
            if (i > 0) {
                sb.append(toChar(format.sep));
            }
            CsvToken token = (CsvToken) tokens.elementAt(i);
            String v = token.value;
            int n = v.length();
            if (token.quoted || v.indexOf(toChar(format.sep)) >= 0 || v.indexOf(toChar(format.eol)) >= 0
                    || n > 0 && (v.charAt(0) == toChar(format.quote) || format.isWhitespace((byte) v.charAt(0))
                            || format.isWhitespace((byte) v.charAt(n - 1)))) {
                sb.append(toChar(format.quote));
                for (int j = 0; j < n; j++) {
                    if (v.charAt(j) == toChar(format.quote)) {
                        sb.append(toChar(format.quote));
                    }
                    sb.append(v.charAt(j));
                }
                sb.append(toChar(format.quote));
            } else {
                sb.append(v);
            }
        }
        if (format.endsOnSep && tokens.size() > 0) {
            sb.append(toChar(format.sep));
        }
        sb.append(toChar(format.eol));
        return sb.toString();
    }
}
