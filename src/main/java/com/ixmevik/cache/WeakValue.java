package com.ixmevik.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A value container in the weak values maps.
 */
public class WeakValue extends WeakReference {

    /**
     * The key object.
     *
     * It is also referenced - weakly - by the map entry.
     */
    protected Object key;

    /**
     * Constructs a weak value with the provided referent and reference queue.
     *
     * @param   referent	the referent that is to be weakly reference.
     * @param   key			the key used by the referent.
     * @param   queue		the reference queue that the object will be enqueued onto.
     */
    public WeakValue(Object referent, Object key, ReferenceQueue queue) {
        // Registering with the queue makes this reference available from the queue after the
        // referent is collected. The stored key then tells which entry it belonged to.
        super(referent, queue);
        this.key = key;
    }


    public String toString() {
        // get() returns null once the referent has been collected, so the text then shows null.
        return (new StringBuffer("[[")).append(key).append(":").append(get()).append("]]").toString();
    }
}
