package com.ixmevik.islog;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogTest {
    @Test
    public void logWritesThroughItsHandlerAboveItsLevelOnly() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Log log = Log.getLog("islog.test");
        try {
            System.setOut(new PrintStream(buf, true));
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
}
