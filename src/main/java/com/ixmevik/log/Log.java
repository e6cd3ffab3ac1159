package com.ixmevik.log;

/**
 * Log.java
 * Class that provides interface to the <code>Logger</code> class.
 */
public class Log{
    /**
     * Fetched once when the class loads; every call below goes to this same instance.
     */
    private static Logger rootLogger;

    static {
        rootLogger = Logger.getRoot();
    }

    /**
     * Only static members exist, so no instances are ever made.
     */
    private Log() {
    }

    /* Level checking routines */

    /**
     * <code>true</code> if the root level logger accepts error messages
     * @return boolean <code>true</code> if error messages are accepted
     */
    public static final boolean isErrorEnabled() {
        // These checks reflect only the root logger's settings, which lets callers skip building a
        // costly message that would be dropped.
        return rootLogger.isErrorEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts warning messages
     * @return boolean <code>true</code> if warning messages are accepted
     */
    public static final boolean isWarnEnabled() {
        return rootLogger.isWarnEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts accounting messages
     * @return boolean <code>true</code> if accounting messages are accepted
     */
    public static final boolean isAcctEnabled() {
        return rootLogger.isAcctEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts informational
     * messages
     * @return boolean <code>true</code> if information messages are accepted
     */
    public static final boolean isInfoEnabled() {
        return rootLogger.isInfoEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts secondary informational
     * messages
     * @return boolean <code>true</code> if information2 messages are accepted
     */
    public static final boolean isInfo2Enabled() {
        return rootLogger.isInfo2Enabled();
    }

    /**
     * <code>true</code> if the root level logger accepts debug messages
     * @return boolean <code>true</code> if debug messages are accepted
     */
    public static final boolean isDebugEnabled() {
        return rootLogger.isDebugEnabled();
    }

    /**
     * <code>true</code> if the <code>Logger</code> has assertions enabled
     * @return boolean <code>true</code> if assert messages are accepted
     */
    public static final boolean isAssertEnabled() {
        // Assertion state is read from Logger itself, not from the root logger instance.
        return Logger.isAssertEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts trace messages
     * @return boolean <code>true</code> if trace messages are accepted
     */
    public static final boolean isTraceEnabled() {
        return rootLogger.isTraceEnabled();
    }

    /**
     * <code>true</code> if the root level logger accepts secondary trace
     * messages
     * @return boolean <code>true</code> if trace2 messages are accepted
     */
    public static final boolean isTrace2Enabled() {
        return rootLogger.isTrace2Enabled();
    }

    /* Logging routines */

    /**
     * Sends this (error) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     */
    public static final void error(String msg) {
        // The one-argument forms pass a null exception; the same holds for every level below.
        error(msg, null);
    }

    /**
     * Sends this (error) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void error(String msg, Throwable exception) {
        // Every logging call is handed straight to the root logger, so its level and formatter
        // decide what is written.
        rootLogger.error(msg, exception);
    }

    /**
     * Sends this (warning) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     */
    public static final void warn(String msg) {
        warn(msg, null);
    }

    /**
     * Sends this (warning) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void warn(String msg, Throwable exception) {
        rootLogger.warn(msg, exception);
    }

    /**
     * Sends this message to the <code>Log</code>; this routine is meant
     * for accounting messages
     * @param msg String message being logged
     */
    public static final void acct(String msg) {
        acct(msg, null);
    }

    /**
     * Sends this message to the <code>Log</code>; this routine is meant
     * for accounting messages and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void acct(String msg, Throwable exception) {
        rootLogger.acct(msg, exception);
    }

    /**
     * Sends this (informational) message to the <code>Log</code>
     * @param msg String message being logged
     */
    public static final void info(String msg) {
        info(msg, null);
    }

    /**
     * Sends this (informational) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void info(String msg, Throwable exception) {
        rootLogger.info(msg, exception);
    }

    /**
     * Sends this (secondary informational) message to the <code>Log</code>
     * @param msg String message being logged
     */
    public static final void info2(String msg) {
        info2(msg, null);
    }

    /**
     * Sends this (secondary informational) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void info2(String msg, Throwable exception) {
        rootLogger.info2(msg, exception);
    }

    /**
     * Sends this (debug) message to the <code>Log</code>
     * @param msg String message being logged
     */
    public static final void debug(String msg) {
        debug(msg, null);
    }

    /**
     * Sends this (debug) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void debug(String msg,Throwable exception) {
        rootLogger.debug(msg, exception);
    }

    /**
     * Sends this (trace) message to the <code>Log</code>
     * @param msg String message being logged
     */
    public static final void trace(String msg) {
        trace(msg, null);
    }

    /**
     * Sends this (trace) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void trace(String msg,Throwable exception) {
        rootLogger.trace(msg, exception);
    }

    /**
     * Sends this (second level trace) message to the <code>Log</code>
     * @param msg String message being logged
     */
    public static final void trace2(String msg) {
        trace2(msg, null);
    }

    /**
     * Sends this (second level trace) message to the <code>Log</code> and writes
     * any exceptions
     * @param msg String message being logged
     * @param exception exception that may need to be logged
     */
    public static final void trace2(String msg, Throwable exception) {
        rootLogger.trace2(msg, exception);
    }

    /**
     * Asserts that this /test/ is true
     * @param test boolean <code>false</code> if the assert failed
     * @param msg String message describing the assert
     */
    public static final void ASSERT(boolean test, String msg) {
        // A false test marks a failed assertion; the message describes it.
        rootLogger.ASSERT(test, msg);
    }
}
