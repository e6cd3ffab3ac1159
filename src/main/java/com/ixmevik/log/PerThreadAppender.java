package com.ixmevik.log;

import java.util.Hashtable;

/**
 * The PerThreadAppender provides the possibility to set separate output streams for the various
 * threads in a multithreaded application.
 */
public class PerThreadAppender extends AppenderBase {
    
    /**Stores the appenders associated to the various threads. 
     */
    private static Hashtable appendersByThread = new Hashtable<>();
    
    /**
     * Constructs a PerThreadAppender.
     */
    public PerThreadAppender() {
    }
    
    /**
     * Constructs a PerThreadAppender, with the name ignored.
     */
    public PerThreadAppender(String name) {
        this();
    }
    
    /* (non-Javadoc)
     * @see com.ixmevik.log.Appender#append(com.ixmevik.log.Logger, com.ixmevik.log.Level, java.lang.String, java.lang.Throwable)
     */
    public void append(Logger logger, Level level, String msg, Throwable ex) {
        // The table is static, so every instance forwards to the same per-thread appender. A
        // thread with nothing registered has its messages silently dropped.
        Appender a = (Appender) appendersByThread.get(Thread.currentThread());
        if (a != null)
            a.append(logger, level, msg, ex);
    }

    /**
     * Registers the specified appender as an appender for the current thread.
     * @param appender The appender that should be responsible for logging messages issued by this thread.
     */
    public static final void enable(Appender appender) {
        enable(Thread.currentThread(), appender);
    }
    
    /**
     * Registers the specified appender as an appender for the given thread.
     * @param th The thread whose messages should be logged by <code>appender</code>
     * @param ap The appender that should be responsible for logging messages issued by <code>th</code>.
     */
    public static final void enable(Thread th, Appender ap) {
        synchronized (appendersByThread) {
            // Replaces any earlier appender for the thread. Hashtable rejects a null thread or
            // appender with NullPointerException. The entry keeps the Thread reachable until
            // disable removes it.
            appendersByThread.put(th, ap);
        }
    }
    
    /**
     * Disables the appender of the given thread.
     */
    public static final void disable(Thread th) {
        synchronized (appendersByThread) {
            // Removing a thread that was never registered does nothing.
            appendersByThread.remove(th);
        }
        
    }
    
    /**
     * Disables the appender set to the current thread.
     */
    public static final void disable() {
        disable(Thread.currentThread());
    }

    /**
     * Creates a <code>String</code> representation of this instance.
     */
    public String toString() {
        // Lists the registrations of all threads, not just the current one.
        return "PerThreadAppender " + appendersByThread;
    }
    
}
