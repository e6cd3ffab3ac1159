package com.ixmevik.log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named logger. Every named logger hangs below the root logger: a logger without a level of its
 * own follows the root's level, and each message it accepts goes to its own appenders and then
 * to those of the root. The root starts at level ERROR with one WriterAppender to System.err.
 */
public class Logger {
    /**
     * The logging system's own logger, for problems inside appenders and for setup messages
     * (see Setup.enableLogLog). It is not below the root and writes to System.err.
     */
    public static final Logger log = new Logger("LogLog", null, Level.ERROR);

    private static final Logger root = new Logger("root", null, Level.ERROR);

    /**
     * The named loggers created so far, by name; the root is not in it.
     */
    private static final Hashtable loggers = new Hashtable();

    private final String name;
    private final Logger parent;
    /**
     * Null for a named logger that follows the root's level.
     */
    private Level level;
    /**
     * Replaced as a whole on every change, so logging threads never see a half-changed list.
     */
    private Appender[] appenders;

    private Logger(String name, Logger parent, Level level) {
        this.name = name;
        this.parent = parent;
        this.level = level;
        this.appenders = parent == null ? new Appender[] {new WriterAppender()} : new Appender[0];
    }

    public static Logger getRoot() {
        return root;
    }

    /**
     * Returns the logger of that name, creating it on first use. The name "root" gives the root.
     */
    public static Logger getLogger(String name) {
        if (root.name.equals(name))
            return root;
        synchronized (loggers) {
            Logger l = (Logger) loggers.get(name);
            if (l == null) {
                l = new Logger(name, root, null);
                loggers.put(name, l);
            }
            return l;
        }
    }

    /**
     * @return the names of all named loggers created so far (not the root).
     */
    public static Enumeration getAllNames() {
        return loggers.keys();
    }

    /**
     * Assertions are on when the JVM enables Java assertions for this class (-ea).
     */
    public static boolean isAssertEnabled() {
        return Logger.class.desiredAssertionStatus();
    }

    public String getName() {
        return name;
    }

    /**
     * @return the own level, or the root's level for a logger without one.
     */
    public Level getLevel() {
        Level l = level;
        return l != null ? l : parent.getLevel();
    }

    /**
     * Sets the own level; null lets a named logger follow the root again.
     */
    public void setLevel(Level level) {
        this.level = level;
    }

    public synchronized void addAppender(Appender appender) {
        Appender[] a = new Appender[appenders.length + 1];
        System.arraycopy(appenders, 0, a, 0, appenders.length);
        a[appenders.length] = appender;
        appenders = a;
    }

    /**
     * Replaces all appenders of this logger by the given one.
     */
    public synchronized void setAppender(Appender appender) {
        appenders = new Appender[] {appender};
    }

    /**
     * @return the first appender, or null if there is none.
     */
    public Appender getAppender() {
        Appender[] a = appenders;
        return a.length > 0 ? a[0] : null;
    }

    private boolean isEnabled(Level l) {
        return getLevel().intValue() >= l.intValue();
    }

    public boolean isErrorEnabled() { return isEnabled(Level.ERROR); }
    public boolean isWarnEnabled() { return isEnabled(Level.WARN); }
    public boolean isAcctEnabled() { return isEnabled(Level.ACCT); }
    public boolean isInfoEnabled() { return isEnabled(Level.INFO); }
    public boolean isInfo2Enabled() { return isEnabled(Level.INFO2); }
    public boolean isDebugEnabled() { return isEnabled(Level.DEBUG); }
    public boolean isTraceEnabled() { return isEnabled(Level.TRACE); }
    public boolean isTrace2Enabled() { return isEnabled(Level.TRACE2); }

    /*
     * Each two-argument method calls callAppenders itself: LineNumberFormatter counts the stack
     * frames from the formatter up to the caller of the Log facade, so no frame may be added here.
     */

    public void error(String msg, Throwable t) {
        if (isEnabled(Level.ERROR)) callAppenders(Level.ERROR, msg, t);
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable t) {
        if (isEnabled(Level.WARN)) callAppenders(Level.WARN, msg, t);
    }

    public void acct(String msg) {
        acct(msg, null);
    }

    public void acct(String msg, Throwable t) {
        if (isEnabled(Level.ACCT)) callAppenders(Level.ACCT, msg, t);
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable t) {
        if (isEnabled(Level.INFO)) callAppenders(Level.INFO, msg, t);
    }

    public void info2(String msg, Throwable t) {
        if (isEnabled(Level.INFO2)) callAppenders(Level.INFO2, msg, t);
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable t) {
        if (isEnabled(Level.DEBUG)) callAppenders(Level.DEBUG, msg, t);
    }

    public void trace(String msg) {
        trace(msg, null);
    }

    public void trace(String msg, Throwable t) {
        if (isEnabled(Level.TRACE)) callAppenders(Level.TRACE, msg, t);
    }

    public void trace2(String msg, Throwable t) {
        if (isEnabled(Level.TRACE2)) callAppenders(Level.TRACE2, msg, t);
    }

    /**
     * Logs msg as an ERROR when assertions are enabled and test is false.
     */
    public void ASSERT(boolean test, String msg) {
        if (!test && isAssertEnabled() && isEnabled(Level.ERROR))
            callAppenders(Level.ERROR, "ASSERT failed: " + msg, null);
    }

    /**
     * Hands the message to the appenders of this logger and then to those of the root.
     */
    private void callAppenders(Level level, String msg, Throwable t) {
        for (Logger l = this; l != null; l = l.parent) {
            Appender[] a = l.appenders;
            for (int i = 0; i < a.length; i++)
                a[i].append(this, level, msg, t);
        }
    }
}
