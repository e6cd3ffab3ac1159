package com.ixmevik.util;

/**
 * Small utility class to make it
 * easier to display time-stamped labels.
 *
 */
public class TimestampedLabel {
    private String name;
    private String time;

    private static FastTimeFormat stampFormat = new FastTimeFormat("HH:mm:ss", 2, 2, ".");

    public TimestampedLabel(String name) {
        this.name = name;
        // The static formatter is shared by all labels, so it is locked during the call. The time
        // is fixed when the label is built.
        synchronized (stampFormat) {
            this.time = stampFormat.getFastTime();
        }
    }

    public String toString() {
        return "[" +name.trim() + "@" + time + "]";
    }
}
