package com.ixmevik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Keeps a separate SimpleDateFormat per thread, so that one instance can format and parse
 * from several threads at once.
 */
public class SynchronizedSimpleDateFormat {
    private String pattern;

    /**
     * SimpleDateFormat units keyed by Thread, one per thread.
     */
    private Hashtable formatsByThread = new Hashtable();

    public SynchronizedSimpleDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public final String format(Date date) {
        return threadFormat().format(date);
    }

    public final Date parse(String text) throws ParseException {
        return threadFormat().parse(text);
    }

    /**
     * Drops the formats of all threads. A later call creates a new one for its thread.
     */
    public final void close() {
        formatsByThread.clear();
    }

    private SimpleDateFormat threadFormat() {
        SimpleDateFormat sdf = (SimpleDateFormat) formatsByThread.get(Thread.currentThread());
        if (sdf == null) {
            sdf = new SimpleDateFormat(pattern);
            formatsByThread.put(Thread.currentThread(), sdf);
        }
        return sdf;
    }
}
