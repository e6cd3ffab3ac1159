package com.ixmevik.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * PerThreadDecimalFormat avoids the race conditions in DecimalFormat.
 * It accepts the same method calls as DecimalFormat, however
 * it makes actual calls to a thread-local DecimalFormat instance.
 *
 */
public class PerThreadDecimalFormat {
    private String pattern;
    private DecimalFormatSymbols symbols;
    /**
     * Keyed weakly by the Thread objects wrapping different threads, so the entry of a thread
     * that has ended goes away with its Thread object.
     * The values stored are DecimalFormat objects for the thread.
     *
     * DO NOT ACCESS THIS HASH DIRECTLY!
     */
    private Map formats;

    public PerThreadDecimalFormat(String pattern) {
        formats = Collections.synchronizedMap(new WeakHashMap());
        this.pattern = pattern;
    }

    public final String format(double number) {
        return currentFormat().format(number);
    }

    /**
     * Only the calling thread's instance is updated now. Other threads' existing instances keep
     * their old symbols, while instances created later use these.
     */
    public final void setDecimalFormatSymbols(DecimalFormatSymbols symbols) {
        this.symbols = symbols;
        currentFormat().setDecimalFormatSymbols(symbols);
    }

    public final String toPattern() {
        return currentFormat().toPattern();
    }

    /**
     * Each thread lazily gets its own DecimalFormat built from the pattern and, if set, the latest
     * symbols. Instances are keyed by Thread and never handed to another thread.
     */
    private DecimalFormat currentFormat() {
        DecimalFormat df = (DecimalFormat)formats.get(Thread.currentThread());
        if (df == null) {
            if (symbols != null) {
                df = new DecimalFormat(pattern, symbols);
            } else {
                df = new DecimalFormat(pattern);
            }
            formats.put(Thread.currentThread(),	df);
        }
        return df;
    }
}
