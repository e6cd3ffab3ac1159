package com.ixmevik.csv;

/**
 * One token of a {@link CsvLine}: a plain or a quoted value.
 * The value is held without its quotes and with doubled quotes undone.
 *
 * @see CsvFormat
 */
public class CsvToken {

    /** The value, without quoting. */
    final String value;

    /** true if the token is written quoted even where a plain token would do. */
    final boolean quoted;

    /**
     * @param value   the value without quoting; an empty plain value is an empty field.
     * @param quoted  true to write the token quoted, so that "" stays apart from an empty field.
     */
    public CsvToken(String value, boolean quoted) {
        this.value = value;
        this.quoted = quoted;
    }

    /**
     * Gives the value without quoting.
     */
    public String toString() {
        return value;
    }
}
