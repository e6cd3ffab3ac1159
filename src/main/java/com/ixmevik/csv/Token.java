package com.ixmevik.csv;

/**
 * One token of a {@link CSVLine}; the {@link CSVObject} twin of {@link CsvToken}.
 */
public class Token extends CsvToken {

    public Token(String value, boolean quoted) {
        super(value, quoted);
    }
}
