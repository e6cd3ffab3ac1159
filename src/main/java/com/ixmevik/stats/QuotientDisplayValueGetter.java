/*
 * Divides the item's raw value by another item's display value at the same indices.
 */
package com.ixmevik.stats;

/** calculates (item.getValue / divisorItem.getDisplayValue) */

public class QuotientDisplayValueGetter implements DisplayValueGetter {
    private StatsItem divisorItem;

    public QuotientDisplayValueGetter(StatsItem divisorItem){
        // The divisor item is checked once here, and the field is set nowhere else.
        if (divisorItem == null) throw new RuntimeException("QuotientDisplayValueGetter<init>: divisor is null");
        this.divisorItem = divisorItem;
    }

    public double getDisplayValue(StatsItem item, int historyIndex, int sampleIndex){
        double divisor = (divisorItem.getDisplayValue(historyIndex, sampleIndex));
        // A zero divisor gives 0; a negative divisor still divides.
        if (divisor != 0d) {
            return item.getValue(historyIndex, sampleIndex) / divisor ;
        } else return 0d;
    }
}
