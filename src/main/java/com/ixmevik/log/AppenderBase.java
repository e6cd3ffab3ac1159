package com.ixmevik.log;

/**
 * Base of the appenders. It keeps the formatter and splits a setup string into the part for the
 * appender and the part for its formatter.
 */
public abstract class AppenderBase implements Appender {
    /**
     * Separates the appender part of a setup string from its formatter part.
     */
    static final char FORMATTER_SEPARATOR = '|';

    protected Formatter formatter;

    /**
     * The appender part of the string given to init, e.g. a file name or "host:port".
     */
    protected String appenderSetup;

    /**
     * The formatter part of the string given to init, "FormatterClass[:argument]", or null if
     * there is none.
     */
    protected String formatterSetup;

    /**
     * Splits initString at the first '|': "app.log|FixedPatternFormatter:{1} {3}" gives
     * appenderSetup "app.log" and formatterSetup "FixedPatternFormatter:{1} {3}". Without a '|'
     * the whole string is appenderSetup and formatterSetup is null.
     */
    protected void init(String initString) {
        int i = initString.indexOf(FORMATTER_SEPARATOR);
        if (i < 0) {
            appenderSetup = initString;
            formatterSetup = null;
        } else {
            appenderSetup = initString.substring(0, i);
            formatterSetup = initString.substring(i + 1);
        }
    }

    /**
     * @return the formatter set, or a FixedPatternFormatter with its default pattern if none was.
     */
    public Formatter getFormatter() {
        if (formatter == null)
            formatter = new FixedPatternFormatter();
        return formatter;
    }

    public boolean setFormatter(Formatter formatter) {
        if (formatter == null)
            return false;
        this.formatter = formatter;
        return true;
    }

    /**
     * Creates the formatter from a formatter setup "FormatterClass[:argument]" (see Setup) and
     * sets it.
     * @throws com.ixmevik.exceptions.NestedParseException if the formatter cannot be created.
     */
    public boolean setFormatter(String formatterSetup) {
        return setFormatter((Formatter) Setup.create(formatterSetup, Formatter.class));
    }
}
