package com.ixmevik.log;

/**
 * <code>FixedPatternFormatter</code> subclass that joins line separators in the
 * message to an escaped form e.g. will replace CRLF & LF to the literal
 * text \r\n & \n respectively
 */
public class LineJoiningFormatter extends FixedPatternFormatter
{
    /**
     * Default constructor
     */
    public LineJoiningFormatter() {
    }

    /**
     * Constructor
     * @param pattern integer indicating message pattern
     * @see FixedPatternFormatter#pattern
     */
    public LineJoiningFormatter(int pattern) {
        super(pattern);
    }

    /**
     * Constructor
     * @param msgFormat String message format that should be used to format
     *                  the log message
     */
    public LineJoiningFormatter(String msgFormat) {
        super(msgFormat);
    }

    /**
     * Implementation that replaces the line feeds in the message
     * @param msg String message text
     * @return String formatted message text
     */
    public String getMessage(String msg) {
        // Null and empty messages come back unchanged, so the result may be null.
        if (msg == null || msg.length() == 0) {
            return msg;
        }

        // Example: "a\r\nb\nc" becomes the single line a\r\nb\nc with literal backslash escapes; a
        // lone CR not followed by LF is copied unchanged.
        StringBuffer buff = new StringBuffer();
        int index = 0, nextIndex;
        int strLen  = msg.length();
        
        while (index < strLen) {
            nextIndex = msg.indexOf("\n", index);
            int crlfIndex = msg.indexOf("\r\n", index);
            // A CR is always one position before its own LF, so a CRLF wins over that LF; if no LF
            // remains, no CRLF can remain either and both indexes are -1.
            if ((crlfIndex > -1 && crlfIndex < nextIndex) || nextIndex == -1) {
                nextIndex = crlfIndex;
            }

            if (nextIndex >= strLen) {
                break;
            } else if (nextIndex > 0 && index < strLen) {
                // found LF/CRLF -- join it to string ...
                buff.append(sliceText(msg, index, nextIndex));
            } else if (nextIndex < 0 && index < strLen) {
                // no LF/CRLF -- join remainder of text & break
                buff.append(sliceText(msg, index, strLen));
                // Text after the last separator is copied here and ends the loop.
                break;
            } else if (index > strLen) {
                // index offset is past end -- break
                break;
            }

            // add CR if found otherwise just LF
            if (msg.charAt(nextIndex) == '\r') {
                // Writes the escaped pair once and steps past both CR and LF, so the LF is not
                // escaped a second time.
                buff.append("\\r\\n");
                // advance the offset past the LF
                index = crlfIndex + 2;
            } else {    // just a line feed
                buff.append("\\n");
                // advance the offset past the LF
                index = nextIndex + 1;
            }
        }

        // A message ending in a separator leaves index equal to strLen, so nothing follows the
        // final escape.
        return buff.toString();
    }

    /**
     * Slices off the portion of the text from startIndex to endIndex
     * @param text String text that needs slicing
     * @param startIndex int specifies start index (inclusive)
     * @param endIndex int specifies end index (exclusive)
     * @return Sliced String
     */
    private String sliceText(String text, int startIndex, int endIndex) {
        return text.substring(startIndex, endIndex);
    }

    /**
     * Return string representation of this object
     * @return String string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LineJoiningFormatter");
        sb.append("@").append(this.hashCode());
        sb.append("[");
        sb.append(pattern2String(this.pattern));
        sb.append("]");
        return sb.toString();
    }
}
