package com.ixmevik.log;

/**
 * Turns a log message into the text an appender writes.
 */
public abstract class Formatter {

    /**
     * @return the complete text of one log entry, ending with a line feed.
     */
    public abstract String format(Logger logger, Level level, String msg, Throwable t);

    /**
     * Hook for subclasses that change the message text; this one returns it unchanged.
     */
    public String getMessage(String msg) {
        return msg;
    }

    /**
     * @return the text written for an exception: its stack trace.
     */
    public String getThrowableMessage(Throwable t, Logger logger) {
        return Tracer.getStackTrace(t);
    }
}
