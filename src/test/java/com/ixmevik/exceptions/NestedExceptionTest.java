/*
 * Checks that each of the three nested exception types prints its own message joined to the
 * cause's message, and still prints the standard "Caused by" section for the cause.
 */
package com.ixmevik.exceptions;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class NestedExceptionTest {

    /** A printed stack trace shows the message chain and the nested cause. */
    @Test
    public void stackTraceShowsMessageAndCause() {
        IOException cause = new IOException("disk full");
        Throwable[] all = { new NestedRuntimeException("cannot write", cause),
                new NestedException("cannot write", cause), new NestedParseException("cannot write", cause) };
        for (Throwable t : all) {
            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));
            String trace = out.toString();
            // The message, three spaces, "DUE TO:" and then the cause's message, with no space
            // after the colon.
            assertTrue(trace, trace.startsWith(t.getClass().getName() + ": cannot write   DUE TO:disk full"));
            assertTrue(trace, trace.contains("Caused by: java.io.IOException: disk full"));
        }
    }
}
