/*
 * Exercises several cache implementations through the Cache API: items are inserted with a size
 * and an absolute expiry time, then read back, counted and reported. Each test sets limits with
 * setLimits(size, elements) before inserting, then checks which entries survive, the tracked
 * currentSize and nrForcedRemoves, and the text of statsLine and statsReport.
 */
package com.ixmevik.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {

    /**
     * Taken once, so every expiry in a test is relative to the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void statsReportSizeElementsAndHitsAgainstTheLimits() {
        Cache c = new LRUCache();
        c.setLimits(10240, 4);
        c.insertItem("a", "A", 3000, now + 60000);
        c.insertItem("b", "B", 3000, now + 60000);
        assertEquals("A", c.getItem("a"));
        assertNull(c.getItem("x"));
        // Two inserts use 6000 of 10240 bytes and 2 of 4 elements; one hit in two requests gives
        // hits:50%.
        assertEquals("size:5kB(50%) elements:2(50%) hits:50%", c.statsLine());
        assertEquals("Size:5kByte (50%) Elements:2 (50%) Requests:2 Hits:1 (50%) Inserts:2 Removes:0 Forced:0",
                c.statsReport());
    }

    /** LRU caches drop the least recently used, expiry caches the soonest expiring: b in both. */
    @Test
    public void limitedCachesKeepOneEntryPerKeyAndDropTheRightOne() {
        Cache[] caches = { new LRUCache(), new SoftLRUCache(), new TreeMapCache(), new SortedCache() };
        for (int i = 0; i < caches.length; i++) {
            Cache c = caches[i];
            String name = c.getClass().getSimpleName();
            c.setLimits(-1, 2);
            c.insertItem("a", "A1", 10, now + 100000);
            c.insertItem("a", "A2", 20, now + 300000);
            c.insertItem("b", "B", 10, now + 200000);
            assertEquals(name, "A2", c.getItem("a"));
            c.insertItem("c", "C", 10, now + 400000);
            // b is the least recently used entry, since a was just read, and it also expires
            // before a, so each kind of cache drops it.
            assertNull(name, c.getItem("b"));
            assertEquals(name, "A2", c.getItem("a"));
            assertEquals(name, "C", c.getItem("c"));
            assertEquals(name, 2, c.size());
            // A2's 20 plus C's 10; the replaced A1 and the dropped b no longer count.
            assertEquals(name, 30, c.currentSize);
            assertEquals(name, 1, c.nrForcedRemoves);
        }
    }

    /** SoftLRUCache walks its keys to sweep expired entries and to clear entries by key part. */
    @Test
    public void softCacheRemovesExpiredAndClearsKeys() {
        SoftLRUCache c = new SoftLRUCache();
        c.setLimits(-1, 10);
        c.insertItem("a1", "A1", 1, now + 60000);
        c.insertItem("a2", "A2", 1, now + 60000);
        c.insertItem("b", "B", 1, now + 60000);
        c.setItemExpires("a1", now - 1);
        c.removeExpired();
        assertEquals(2, c.size());
        c.setItemExpires("a2", now - 1);
        c.clearKeys("a");
        assertEquals(1, c.size());
        assertEquals("B", c.getItem("b"));
    }

    @Test
    public void limitsAndExpiry() {
        LRUCache lru = new LRUCache();
        lru.insertItem("a", "A", 10, now + 60000);
        assertNull("limits 0 store nothing", lru.getItem("a"));
        lru.setLimits(500, -1);
        // A size limit of 500 is expected to read back as 1024.
        assertEquals(1024, lru.maxSize);
        lru.insertItem("a", "A", 600, now + 60000);
        lru.insertItem("b", "B", 600, now + 60000);
        lru.insertItem("c", "C", 600, now + 60000);
        // 1024 bytes hold only two items of 600, so the oldest goes and 1200 remains.
        assertNull("size limit drops the oldest", lru.getItem("a"));
        assertEquals(1200, lru.currentSize);
        // The expiry is already past, so the item is not returned.
        lru.insertItem("old", "O", 1, now - 1);
        assertNull(lru.getItem("old"));

        HashCache hash = new HashCache();
        hash.setLimits(-1, 1);
        hash.insertItem("a", "A", 1, now + 60000);
        hash.insertItem("b", "B", 1, now + 60000);
        assertEquals("HashCache has no limits", 2, hash.size());

        NoOpCache noop = new NoOpCache();
        noop.insertItem("a", "A", 1, now + 60000);
        assertNull(noop.getItem("a"));
        assertEquals("size:0kB elements:0 hits:0%", noop.statsLine());
    }
}
