/*
 * Checks that ArraySort.sort orders an array in place by the given sort mode and comparator. Also
 * checks that PerThreadDecimalFormat, once a thread has used it through format(), does not keep
 * that thread reachable after it has ended.
 */
package com.ixmevik.util;

import static org.junit.Assert.*;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.Test;

public class SortAndFormatTest {

    @Test
    public void arraySortFollowsTheSortMode() {
        ArraySort.Comparator comp = new ArraySort.StringComparator();
        String[] a = { "c", "a", "d", "b" };
        ArraySort.sort(a, ArraySort.SORT_ASCENDING, comp);
        assertEquals(Arrays.asList("a", "b", "c", "d"), Arrays.asList(a));
        ArraySort.sort(a, ArraySort.SORT_DESCENDING, comp);
        assertEquals(Arrays.asList("d", "c", "b", "a"), Arrays.asList(a));
    }

    /** The format a thread used must not keep that thread reachable once it has ended. */
    @Test
    public void perThreadFormatLetsEndedThreadsGo() throws Exception {
        final PerThreadDecimalFormat format = new PerThreadDecimalFormat("0.00");
        Thread t = new Thread() {
            public void run() {
                format.format(1.5);
            }
        };
        t.start();
        t.join();
        // The only strong reference to the thread is dropped next, so the format's own references
        // decide whether it can be collected.
        WeakReference<Thread> ref = new WeakReference<Thread>(t);
        t = null;
        // One System.gc() does not guarantee collection, so it is retried up to 50 times 20 ms
        // apart, about one second.
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(ref.get());
    }
}
