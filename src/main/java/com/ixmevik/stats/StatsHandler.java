package com.ixmevik.stats;

import com.ixmevik.log.Log;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Holds the {@link StatsGroup}s of {@link StatsItem}s and the history settings they share.
 * <p>
 * Every item keeps one history per intervall, each of historyLength samples. The owner calls
 * {@link #update()} regularly (at least once per shortest intervall) to collect new data.
 */
public class StatsHandler {

    /** The {@link StatsGroup}s, in the order of their first item. */
    public Vector statsGroups = new Vector();

    /** The history intervalls in ms. */
    public long[] historyIntervalls;

    /** The history intervalls as given, e.g. "1s", "10s", "1min". */
    public String[] historyIntervallStrings;

    /** The number of samples per history. */
    public long historyLength;

    /** Time of the last reset in ms. */
    public long lastInit;

    /** The highest details level of all items. */
    public int maxDetails;

    /** Shows the raw values of an item. */
    private static final DisplayValueGetter VALUE_GETTER = new DisplayValueGetter() {
        public double getDisplayValue(StatsItem item, int historyIndex, int sampleIndex) {
            return item.getValue(historyIndex, sampleIndex);
        }
    };

    /**
     * @param historyLength the number of samples per history, at least 2
     * @param historyIntervallStrings the intervalls, each a number with the unit s, min, h or d
     * @throws IllegalArgumentException if an intervall has no such form
     */
    public StatsHandler(long historyLength, String[] historyIntervallStrings) {
        this.historyLength = historyLength;
        this.historyIntervallStrings = historyIntervallStrings;
        historyIntervalls = new long[historyIntervallStrings.length];
        for (int i = 0; i < historyIntervalls.length; i++) {
            String s = historyIntervallStrings[i].trim();
            int u = 0;
            while (u < s.length() && Character.isDigit(s.charAt(u))) {
                u++;
            }
            String unit = s.substring(u);
            long factor = unit.equals("s") ? 1000L : unit.equals("min") ? 60000L
                    : unit.equals("h") ? 3600000L : unit.equals("d") ? 86400000L : 0L;
            if (u == 0 || factor == 0) {
                throw new IllegalArgumentException("Invalid stats intervall: " + s);
            }
            historyIntervalls[i] = Long.parseLong(s.substring(0, u)) * factor;
        }
        lastInit = System.currentTimeMillis();
    }

    /**
     * Adds an item, and its group if that is new.
     *
     * @param group the name of the group
     * @param abbreviation the short name of the item
     * @param help help text for the item
     * @param detailsLevel the details level of the item
     * @param formatter formats the display values
     * @param displayValueGetter derives the display values; null shows the raw values
     * @param updater gets new raw data
     * @return the new item
     */
    public synchronized StatsItem addItem(String group, String abbreviation, String help, int detailsLevel,
            ValueFormatter formatter, DisplayValueGetter displayValueGetter, Updater updater) {
        StatsItem item = new StatsItem(group, abbreviation, help, detailsLevel, formatter,
                displayValueGetter != null ? displayValueGetter : VALUE_GETTER, updater, this);
        StatsGroup sg = getGroup(group);
        if (sg == null) {
            sg = new StatsGroup(group, detailsLevel);
            statsGroups.addElement(sg);
        } else if (detailsLevel < sg.minDetailsLevel) {
            sg.minDetailsLevel = detailsLevel;
        }
        sg.addElement(item);
        if (detailsLevel > maxDetails) {
            maxDetails = detailsLevel;
        }
        return item;
    }

    private StatsGroup getGroup(String group) {
        for (int i = 0; i < statsGroups.size(); i++) {
            StatsGroup sg = (StatsGroup) statsGroups.elementAt(i);
            if (sg.name.equals(group)) {
                return sg;
            }
        }
        return null;
    }

    /**
     * @return the item, or null if there is none of that name in the group
     */
    public synchronized StatsItem getItem(String group, String name) {
        StatsGroup sg = getGroup(group);
        if (sg != null) {
            for (int i = 0; i < sg.size(); i++) {
                StatsItem item = (StatsItem) sg.elementAt(i);
                if (item.name.equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Collects new data for every item.
     */
    public synchronized void update() {
        for (int i = 0; i < statsGroups.size(); i++) {
            StatsGroup sg = (StatsGroup) statsGroups.elementAt(i);
            for (int j = 0; j < sg.size(); j++) {
                ((StatsItem) sg.elementAt(j)).update();
            }
        }
    }

    /**
     * Resets every item with all its history.
     */
    public synchronized void init() {
        lastInit = System.currentTimeMillis();
        for (int i = 0; i < statsGroups.size(); i++) {
            StatsGroup sg = (StatsGroup) statsGroups.elementAt(i);
            for (int j = 0; j < sg.size(); j++) {
                ((StatsItem) sg.elementAt(j)).init();
            }
        }
    }

    /**
     * Names a sample index as {@link StatsItem#getDisplayValue(int, int)} reads it: "0" to
     * historyLength-1, then Max, Min, TMax, TMin and Total.
     */
    public String what2Name(int sampleIndex) {
        if (sampleIndex < historyLength) {
            return "" + sampleIndex;
        }
        switch ((int) (sampleIndex - historyLength)) {
            case 0: return "Max";
            case 1: return "Min";
            case 2: return "TMax";
            case 3: return "TMin";
            case 4: return "Total";
            default: return "" + sampleIndex;
        }
    }

    public static String getFullItemName(String group, String abbreviation) {
        return group + "." + abbreviation;
    }

    /**
     * Reads a numeric field. A field that cannot be read gives 0.
     */
    public static long getLong(Field field, Object obj) {
        try {
            return ((Number) field.get(obj)).longValue();
        } catch (Exception e) {
            if (Log.isInfoEnabled())
                Log.info("cannot read stats field " + field.getName(), e);
            return 0;
        }
    }
}
