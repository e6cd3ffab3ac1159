package com.ixmevik.stats;

/**
 * Derives the displayed value of a {@link StatsItem} sample, e.g. a quotient or a percentage.
 */
public interface DisplayValueGetter {

    /**
     * @param item the item whose value is shown
     * @param historyIndex index of the history intervall
     * @param sampleIndex index of the sample in that history (0 is the current one)
     */
    double getDisplayValue(StatsItem item, int historyIndex, int sampleIndex);
}
