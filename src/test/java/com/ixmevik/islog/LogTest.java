/*
 * Tests for the islog Log. A log call goes through its handler to System.out, here only at ERROR,
 * with the source class, reason and stack trace. Concurrent logging from several Log instances
 * must not use the static shared date format at the same time. Both tests swap System.out and
 * restore it in finally.
 */
package com.ixmevik.islog;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LogTest {
    @Test
    public void logWritesThroughItsHandlerAboveItsLevelOnly() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Log log = Log.getLog("islog.test");
        try {
            System.setOut(new PrintStream(buf, true));
            // WARNING is below this log's threshold, so "dropped" must not appear; the pattern
            // below matches a single ERROR record.
            log.log(LogHandler.WARNING, null, "dropped", null);
            log.log(LogHandler.ERROR, this, "boom", new IllegalStateException("why"));
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s, s.matches("(?s)\\[\\d\\d/\\d\\d [\\d:]{8} - .+\\]\\[com.ixmevik.islog.LogTest\\] ERROR: boom\n"
            + "    reason: java.lang.IllegalStateException: why\njava.lang.IllegalStateException: why\n"
            + "\tat com.ixmevik.islog.LogTest.logWritesThroughItsHandlerAboveItsLevelOnly\\(LogTest.java:\\d+\\)\n.*"));
    }

    @Test
    public void threadsLoggingErrorsTakeTurnsWithTheSharedDateFormat() throws Exception {
        // inside counts the threads currently in format(); most keeps the largest value that count
        // ever reached.
        AtomicInteger inside = new AtomicInteger(), most = new AtomicInteger();
        PrintStream out = System.out;
        Thread[] threads = new Thread[3];
        try {
            Log.dateFormat = new SimpleDateFormat("dd/MM HH:mm:ss") {
                public StringBuffer format(Date d, StringBuffer sb, FieldPosition p) {
                    most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                    // Yielding inside format() widens the window in which a second thread could
                    // enter.
                    Thread.yield();
                    StringBuffer r = super.format(d, sb, p);
                    inside.decrementAndGet();
                    return r;
                }
            };
            System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
            for (int i = 0; i < threads.length; i++) {
                Log log = Log.getLog("islog.thread" + i);
                // Each thread uses its own Log, so the static dateFormat is what they have in
                // common.
                threads[i] = new Thread(() -> {
                    for (int n = 0; n < 2000; n++)
                        log.log(LogHandler.ERROR, null, "m", null);
                });
                threads[i].start();
            }
            for (Thread t : threads)
                t.join();
        } finally {
            System.setOut(out);
            Log.dateFormat = new SimpleDateFormat("dd/MM HH:mm:ss");
        }
        // A peak of 1 means no two threads ever formatted a date at once.
        assertEquals(1, most.get());
    }
}
