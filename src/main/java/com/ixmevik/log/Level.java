package com.ixmevik.log;

import com.ixmevik.exceptions.NestedParseException;

/**
 * The log levels, from OFF (0) to TRACE2 (8). A logger at level n accepts every message whose
 * level value is at most n, so a higher level means more output.
 */
public final class Level {
    private static final Level OFF = new Level(0, "OFF");
    public static final Level ERROR = new Level(1, "ERROR");
    public static final Level WARN = new Level(2, "WARN");
    public static final Level ACCT = new Level(3, "ACCT");
    public static final Level INFO = new Level(4, "INFO");
    public static final Level INFO2 = new Level(5, "INFO2");
    public static final Level DEBUG = new Level(6, "DEBUG");
    public static final Level TRACE = new Level(7, "TRACE");
    public static final Level TRACE2 = new Level(8, "TRACE2");

    /**
     * Indexed by the level value.
     */
    private static final Level[] LEVELS = {OFF, ERROR, WARN, ACCT, INFO, INFO2, DEBUG, TRACE, TRACE2};

    private final int value;
    private final String name;

    private Level(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Returns the level for a name ("INFO") or for its decimal value ("4").
     * @throws NestedParseException for any other text.
     */
    public static Level getLevel(String level) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].name.equals(level) || String.valueOf(i).equals(level))
                return LEVELS[i];
        }
        throw new NestedParseException("Unknown log level: " + level);
    }

    public int intValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, which getLevel accepts back.
     */
    public String toString() {
        return name;
    }
}
