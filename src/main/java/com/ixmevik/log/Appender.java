package com.ixmevik.log;

/**
 * Destination of log messages. A logger hands every message it accepts to each of its appenders,
 * and the appender formats and writes it.
 */
public interface Appender {
    /**
     * Formats and writes one message.
     * @param logger the logger the message was logged on
     * @param level the level of the message
     * @param message the message text, may be null
     * @param t the exception logged with the message, may be null
     */
    public void append(Logger logger, Level level, String message, Throwable t);

    public Formatter getFormatter();

    /**
     * @return false if the formatter was null and the current one is kept.
     */
    public boolean setFormatter(Formatter formatter);
}
