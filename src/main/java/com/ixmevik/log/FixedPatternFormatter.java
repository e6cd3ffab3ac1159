package com.ixmevik.log;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Formats each entry with a java.text.MessageFormat, either one of the fixed patterns chosen by
 * number or one given as text. The arguments of the format are:
 * {0} the current date (e.g. {0,time,HH:mm:ss}), {1} the level name, {2} the logger name,
 * {3} the message (after getMessage), {4} the thread name.
 * The stack trace of an exception follows on the next lines.
 */
public class FixedPatternFormatter extends Formatter {
    /** The pattern number of a formatter made from a message format text. */
    private static final int PATTERN_CUSTOM = -1;

    /**
     * The fixed patterns by number: 0 "LEVEL logger: message", 1 "HH:mm:ss LEVEL logger: message",
     * 2 "yyyy-MM-dd HH:mm:ss.SSS LEVEL [thread] logger: message".
     */
    private static final String[] PATTERNS = {
        "{1} {2}: {3}",
        "{0,time,HH:mm:ss} {1} {2}: {3}",
        "{0,date,yyyy-MM-dd} {0,time,HH:mm:ss.SSS} {1} [{4}] {2}: {3}"};
    private static final String[] PATTERN_NAMES = {"SHORT", "TIME", "DATETIME"};

    /**
     * The number of the fixed pattern in use, or PATTERN_CUSTOM.
     */
    protected int pattern;

    private final MessageFormat messageFormat;

    /**
     * Uses pattern 2, with date, time and thread.
     */
    public FixedPatternFormatter() {
        this(2);
    }

    /**
     * @param pattern the number of a fixed pattern, 0 to 2
     */
    public FixedPatternFormatter(int pattern) {
        this.messageFormat = new MessageFormat(PATTERNS[pattern]);
        this.pattern = pattern;
    }

    /**
     * @param msgFormat a java.text.MessageFormat pattern over the arguments listed above,
     *                  e.g. "{1}: {3}"
     */
    public FixedPatternFormatter(String msgFormat) {
        this.messageFormat = new MessageFormat(msgFormat);
        this.pattern = PATTERN_CUSTOM;
    }

    /**
     * @return the name of a fixed pattern, or the message format text for PATTERN_CUSTOM.
     */
    public String pattern2String(int pattern) {
        return pattern == PATTERN_CUSTOM ? messageFormat.toPattern() : PATTERN_NAMES[pattern];
    }

    public String format(Logger logger, Level level, String msg, Throwable t) {
        // getMessage is called right here: LineNumberFormatter relies on this call depth.
        Object[] args = {new Date(), level.getName(), logger.getName(), getMessage(msg),
                         Thread.currentThread().getName()};
        String line;
        synchronized (messageFormat) {
            line = messageFormat.format(args);
        }
        return t == null ? line + "\n" : line + "\n" + getThrowableMessage(t, logger);
    }
}
