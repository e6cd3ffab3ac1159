package com.ixmevik.util;

/**
 * The <code>WorkInfo</code> class is used to provide encapsulated and 
 * pre-formatted information about what kind of work was carried out, and when.
 */

public class WorkInfo {
    private String name;
    private String timestamp;
    private static FastTimeFormat timeFormat =
        new FastTimeFormat("HH:mm:ss", 2, 2, ".");

    public    WorkInfo(String name) {
        this.name = name;
        // The single static FastTimeFormat serves every instance, so access to it is locked. The
        // timestamp is fixed at construction.
        synchronized (timeFormat) {
            timestamp = timeFormat.getFastTime();
        }
    }

    public String toString() {
        // The name is trimmed here, and a null name throws at this point.
        return "[" + name.trim() + "@" + timestamp + "]";
    }
}
