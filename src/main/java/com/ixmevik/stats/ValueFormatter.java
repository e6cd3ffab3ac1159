package com.ixmevik.stats;

/**
 * Turns a display value of a {@link StatsItem} into text.
 */
public interface ValueFormatter {

    String format(double value);
}
