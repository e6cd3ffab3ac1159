/*
 * Pairs an unchanging key, item and byte size with an absolute expiry in milliseconds; only the
 * expiry can change, through setExpires, which returns the new value and is open to subclasses and
 * this package.
 */
package com.ixmevik.cache;

public class CacheElement {
    private Object item;

    private int size;

    private long expires;

    private String key;

    public CacheElement(String key, Object item, int size, long expires) {
        this.item = item;
        this.size = size;
        this.expires = expires;
        this.key = key;
    }

    public final int getSize() {
        return size;
    }

    public final Object getItem() {
        return item;
    }

    public final long getExpires() {
        return expires;
    }

    public final String getKey() {
        return key;
    }

    protected long setExpires(long expires) {
        this.expires = expires;
        return expires;
    }
}
