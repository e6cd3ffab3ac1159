package com.ixmevik.stats;

import java.util.Vector;

/**
 * A named list of {@link StatsItem}s, shown together.
 */
public class StatsGroup extends Vector {

    private static final long serialVersionUID = 1L;

    public String name;

    /** The lowest details level of the group's items; a view with less detail leaves it out. */
    public int minDetailsLevel;

    public StatsGroup(String name, int minDetailsLevel) {
        this.name = name;
        this.minDetailsLevel = minDetailsLevel;
    }
}
