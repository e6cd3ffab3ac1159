package com.ixmevik.log;

import java.util.StringTokenizer;

/**
 * Subclass of FixedPatternFormatter that displays the line numbers where the log
 * messages originate
 */
public class LineNumberFormatter extends FixedPatternFormatter
{
    /**
     * Default constructor
     */
    public LineNumberFormatter() {
    }

    /**
     * Constructor
     * @param pattern integer indicating message pattern
     * @see FixedPatternFormatter#pattern
     */
    public LineNumberFormatter(int pattern) {
        super(pattern);
    }

    /**
     * Constructor
     * @param msgFormat String message format that should be used to format
     *                  the log message
     */
    public LineNumberFormatter(String msgFormat) {
        super(msgFormat);
    }

    /**
     * Implementation that prefixes the message with the (string
     * representation of the) location where the log message originates
     * @param msg String message to be processed
     * @return String formatted message
     */
    public String getMessage(String msg) {
        String stackTrace = Tracer.getStackTrace(
            new java.lang.Exception()
            );
        
        StringTokenizer tokens = new StringTokenizer(stackTrace, "\n");
        String prevToken = null;
        int stackLevel = 0;
        // Counted from the first line of the trace text; any wrapper added to or removed from the
        // call path between the caller and this method shifts which frame lands here.
        int levelToRetrieve = 8;
        
        // skip the leading lines of the stack trace that belong to the
        // logging machinery; the line at levelToRetrieve is the caller's
        while (tokens.hasMoreTokens()) {
            // With fewer than nine lines the last line is used; with none, prevToken stays null.
            prevToken = tokens.nextToken();
            if (stackLevel == levelToRetrieve) {
                break;
            } else {
                stackLevel++;
            }
        }
        
        String lineNo = prevToken;
        int atIndex;
        // Example: "\tat com.x.Foo.bar(Foo.java:42)" becomes "Foo.java:42"; "\tat
        // com.x.Foo.bar(Unknown Source)" keeps "com.x.Foo.bar(Unknown Source)" because only "at"
        // and the one character after it are dropped.
        if (lineNo != null && (atIndex = lineNo.indexOf("at")) > -1) {
            int braceIndex = -1;
            //reduce to everything from opening brace and beyond
            if ((braceIndex = lineNo.indexOf("(")) > -1
                && lineNo.indexOf("ource", braceIndex) == -1
                )
            {
                // Drops the closing parenthesis by assuming it is the last character of the line.
                lineNo = lineNo.substring(braceIndex+1, lineNo.length()-1);
            } else {
                //remove everything up to `at' and beyond
                lineNo = lineNo.substring(atIndex + 3);
            }
        }
        
        // A null lineNo is appended as the text "null".
        return (new StringBuffer())
            .append(lineNo)
            .append(" ")
            .append(msg)
            .toString();
    }

    /**
     * Return string representation of this object
     * @return String string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LineNumberFormatter");
        sb.append("@").append(this.hashCode());
        sb.append("[");
        sb.append(pattern2String(this.pattern));
        sb.append("]");
        return sb.toString();
    }
}
