/*
 * Tests StatsHandler. Items added with an updater sample a public field of this object, named by a
 * string, on each update(). History interval specs such as 1s or 1min are parsed to milliseconds.
 */
package com.ixmevik.stats;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatsHandlerTest {

    /**
     * These are public because each updater gets this object and a field name to read or write.
     */
    public long requests;
    public long memory;

    @Test
    public void countsThroughCountAndMemStateUpdaters() throws Exception {
        StatsHandler h = new StatsHandler(3, new String[] { "1h", "1d" });
        StatsItem req = h.addItem("session", "requests", "requests sent", 1,
                new DecimalValueFormatter("0"), null, new CountUpdater(this, "requests"));
        StatsItem mem = h.addItem("session", "memory", "used memory", 2,
                new DecimalValueFormatter("0"), null, new MemStateUpdater(this, "memory"));
        requests = 5;
        h.update();
        requests = 12;
        h.update();
        // The counts are growth from the field's state when the item was added or init() last ran:
        // 12 - 0 = 12, and after init 13 - 12 = 1.
        assertEquals(12, req.getValue(0, 0));
        assertTrue("two samples of the used memory", memory > 0 && mem.getValue(0, 0) > memory);
        assertEquals("requests\t\t12\t12\n", Stats2String.StatsItem2String(h, req, 0));
        assertSame(mem, h.getItem("session", "memory"));

        h.init();
        requests = 13;
        h.update();
        assertEquals("reset counts from the current state", 1, req.getValue(0, 0));
    }

    @Test
    public void intervallSettingsAndBadOnes() {
        StatsHandler h = new StatsHandler(10, "1s,10s,1min,15min,1h,3h,1d".split(","));
        // For example, 1min is 60000, 15min is 900000 and 3h is 3 * 3600000 = 10800000.
        assertArrayEquals(new long[] { 1000, 10000, 60000, 900000, 3600000, 10800000, 86400000 },
                h.historyIntervalls);
        assertNull(h.getItem("none", "x"));
        // A number with no unit, a unit with no number and an unknown unit are each refused.
        String[] bad = { "10", "s", "5x" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new StatsHandler(10, new String[] { bad[i] });
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
