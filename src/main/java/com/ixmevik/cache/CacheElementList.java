/*
 * Keeps a doubly linked FIFO of LinkedCacheElement nodes, oldest at first. It updates the owning
 * Cache's element count, byte size and remove counter as nodes join and leave. appendElement
 * relies on Cache.isFull to evict from the head before adding at the tail.
 */
package com.ixmevik.cache;

import com.ixmevik.log.Log;

public class CacheElementList {
    private Cache cache;

    private LinkedCacheElement first;

    private LinkedCacheElement last;

    public CacheElementList(Cache cache) {
        this.cache = cache;
    }

    /**
     * el must be a node of this list: the counters are lowered whatever its links were, and its
     * links are cleared afterwards.
     */
    public final void removeElement(LinkedCacheElement el) {
        if (el == first && el == last) {
            first = last = null;
        } else if (el == first) {
            if (el.next != null) {
                el.next.prev = null;
            }
            first = el.next;
        } else if (el == last) {
            if (el.prev != null) {
                el.prev.next = null;
            }
            last = el.prev;
        } else {
            LinkedCacheElement p = el.prev;
            LinkedCacheElement n = el.next;

            p.next = el.next;
            n.prev = el.prev;
        }

        el.prev = null;
        el.next = null;

        cache.currentSize -= el.getSize();
        cache.nrRemoves++;
        cache.currentElements--;
    }

    /**
     * Evicts at most one element, the head, before appending, and returns it, or null when the
     * cache wasn't full.
     */
    public final LinkedCacheElement appendElement(LinkedCacheElement el) {
        LinkedCacheElement ret = null;

        // check if we have overflow
        if (cache.isFull()) {
            ret = removeFirstElement();
        }

        if (last != null) {
            last.next = el;
            el.next = null;
            el.prev = last;

            last = el;
        } else {
            last = first = el;
            el.prev = el.next = null;
        }
        cache.currentElements++;
        cache.currentSize += el.getSize();
        return ret;
    }

    public final LinkedCacheElement removeFirstElement() {
        LinkedCacheElement ret = first;
        // An empty list must have both ends null; the assertion only runs when Log assertions are
        // on.
        if (first == null && Log.isAssertEnabled()) {
            Log.ASSERT(last == null, "Lost first element");
        }

        if (first != null) {
            if (first.next != null)
                first.next.prev = null;
            first = first.next;
            if (first == null)
                last = null;

            cache.currentElements--;
            cache.currentSize -= ret.getSize();
            cache.nrRemoves++;
        }

        if (ret != null) {
            ret.prev = null;
            ret.next = null;
        }
        return ret;
    }

    public final void clear() {
        // Every held element is counted as removed; the nodes are dropped by losing the two ends,
        // not unlinked one by one.
        cache.nrRemoves += cache.currentElements;
        first = last = null;
        cache.currentElements = cache.currentSize = 0;
    }

    /**
     * Counts by walking the links, apart from cache.currentElements, so the two can be compared.
     */
    public final long getRealLength() {
        if (first == null)
            return 0;
        long cnt = 1;
        LinkedCacheElement el = first;
        while (el.next != null) {
            el = el.next;
            cnt++;
        }
        return cnt;
    }

}
