package com.ixmevik.log;

/**
 * FixedPatternFormatter subclass that splits up the log message depending on
 * the maximum column. If the message exceeds the maximum, the extra text
 * bleeds into the next line.
 * @see com.ixmevik.log.FixedPatternFormatter
 */
public class LineSplittingFormatter extends FixedPatternFormatter
{
    /**
     * Default line length
     */
    public static final int DEFAULT_NUMBER_CHARS = 20;

    /**
     * Maximum allowable characters / line. If set to 0 or less, then
     * this formatter is a nop.
     */
    private int chunkSize;

    /**
     * Default constructor
     */
    public LineSplittingFormatter() {
        chunkSize = DEFAULT_NUMBER_CHARS;
    }
    
    /**
     * Constructor
     * @param pattern integer indicates message pattern
     * @param chunkSize int describes the maximum column length
     */
    public LineSplittingFormatter(int pattern, int chunkSize) {
        super(pattern);
        // Any value of 0 or less disables splitting.
        this.chunkSize = chunkSize;
    }

    /**
     * Constructor
     * @param msgFormat String message format that is used
     */
    public LineSplittingFormatter(String msgFormat) {
        super(msgFormat);
        chunkSize = DEFAULT_NUMBER_CHARS;
    }

    /**
     * Final implementation that ensures that the /format/ method of
     * the FixedPatternFormatter has been called before splitting the
     * message into several lines if needed.
     * @param logger <code>com.ixmevik.log.Logger</code> that is
     *               associated with this message
     * @param level Level log level for this message
     * @param msg String message that needs to be displayed (optional)
     * @param exception <code>Throwable</code> exception (optional)
     * @return String formatted log message
     */
    public final String format(Logger logger, Level level, String msg,
        Throwable exception)
    {
        // Splitting runs on the fully formatted line, so the pattern prefix counts towards the
        // column width.
        return split(super.format(logger, level, msg, exception));
    }

    /*
     * Helper methods
     */

    /**
     * Performs the actual splitting of a log string into multiple
     * lines.
     * @param logString String log message that may or may not need
     *                  splitting
     * @return String split log string, if a split was performed.
     */
    public String split(String logString) {
        //if the chunkSize is less than 1, nothing's done
        if ((chunkSize <= 0)
            || (logString == null)
            || (logString.length() <= chunkSize))
        {
            // A string no longer than chunkSize, a null string, or a chunkSize of 0 or less is
            // returned unchanged.
            return logString;
        }

        //add a \r\n after every chunk of size chunkSize
        StringBuffer sb = new StringBuffer(logString);
        // characters already inserted shift later positions in the buffer
        int inserted = 0;
        // Positions come from the original string; inserted shifts them past earlier breaks.
        // Example with chunkSize 4: "abcdefghij" gives "abcd\r\nefgh\r\nij", and an 8-character
        // string gets no trailing break.
        for (int index = chunkSize; index < logString.length();
            index += chunkSize)
        {
            // Existing line breaks are counted as ordinary characters and may be split apart.
            sb.insert(index + inserted, "\r\n");
            inserted += 2;
        }
        return sb.toString();
    }


    /**
     * Return string representation of this object
     * @return String string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LineSplittingFormatter");
        sb.append("@").append(this.hashCode());
        sb.append("[");
        sb.append(pattern2String(this.pattern));
        sb.append("]");
        return sb.toString();
    }
}
