package com.ixmevik.stats;

/**
 * Gets new raw data for a {@link StatsItem} from its source.
 */
public interface Updater {

    /**
     * Takes the starting state of the source; called when the item is reset.
     */
    void init();

    /**
     * Gets the value to add to the item: the change since the last call, or the current value of
     * a state.
     */
    long update();
}
