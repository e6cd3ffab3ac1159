package com.ixmevik.stats;

import java.lang.reflect.Field;

/**
 * Reports the current value of a public numeric field of an object, e.g. a size or a count of
 * open connections.
 *
 * @see CountUpdater
 */
public class StateUpdater implements Updater {

    /** The field that is read. */
    protected Field field;

    /** The object the field belongs to. */
    protected Object obj;

    /**
     * @param obj the object to read
     * @param fieldName the name of a public numeric field of obj
     * @throws NoSuchFieldException if obj has no such public field
     */
    public StateUpdater(Object obj, String fieldName) throws NoSuchFieldException {
        this.obj = obj;
        this.field = obj.getClass().getField(fieldName);
    }

    public void init() {
    }

    public long update() {
        return StatsHandler.getLong(field, obj);
    }
}
