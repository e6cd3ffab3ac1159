package com.ixmevik.cache;

/**
 * A cache element that is also a node of the doubly linked list kept by
 * {@link CacheElementList}.
 *
 * @see CacheElementList
 */
public class LinkedCacheElement extends CacheElement {

    /** The next (younger) element in the list, or null at the end. */
    LinkedCacheElement next;

    /** The previous (older) element in the list, or null at the start. */
    LinkedCacheElement prev;

    public LinkedCacheElement(String key, Object item, int size, long expires) {
        super(key, item, size, expires);
    }
}
