/*
 * Gives one stats item's display value as a percentage of another item's, using the same history
 * and sample indices; the item argument is ignored.
 */
package com.ixmevik.stats;

/** calculates (numeratorItem.getDisplayValue / denominatorItem.getDisplayValue) *100 */

public class PctDisplayValueGetter implements DisplayValueGetter { //  XXX könnte das nicht mit einem prozentrechner im Formatter laufen???
    private StatsItem denominatorItem;
    private StatsItem numeratorItem;

    /**
     * The denominator comes first and the numerator second.
     */
    public PctDisplayValueGetter(StatsItem denominatorItem,  StatsItem numeratorItem){
        this.denominatorItem = denominatorItem;
        this.numeratorItem  = numeratorItem;
    }

    public double getDisplayValue(StatsItem item, int historyIndex, int sampleIndex){

        double divisor = (denominatorItem.getDisplayValue(historyIndex, sampleIndex));
        double numerator = (numeratorItem.getDisplayValue(historyIndex, sampleIndex));

        // A zero or negative denominator gives 0 instead of dividing; numerator 25 over
        // denominator 200 gives 12.5.
        if (divisor > 0d) {
            return 100.0 * numerator / divisor;
        } else return 0d;
    }
}
