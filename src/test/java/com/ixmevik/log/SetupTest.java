/*
 * Tests the log Setup. A -LOG value holds a level list, then ';'-separated appender specs, each
 * optionally followed by '|', a formatter and its pattern. Setup builds the appenders, hands the
 * first one to the root logger and sets the levels. The tests write through every appender and
 * formatter, then read back files, a zip, a UDP packet and a buffer. Setup changes static logger
 * state that all tests share, so reset() restores the ERROR level and a WriterAppender and
 * disables PerThreadAppender after each test. Bad specs must throw NestedParseException and leave
 * the earlier state in place.
 */
package com.ixmevik.log;

import static org.junit.Assert.*;

import com.ixmevik.exceptions.NestedParseException;
import com.ixmevik.exceptions.NestedRuntimeException;
import com.ixmevik.property.ArgvPropertyGetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Feeds the spec as the -LOG option, as a command line would.
     */
    private static void setup(String log) {
        Setup.propertySetup(new ArgvPropertyGetter(new String[] {"-LOG", log}, "-"));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "ISO-8859-1");
    }

    @After
    public void reset() {
        Setup.levelSetup("ERROR");
        Logger.getRoot().setAppender(new WriterAppender());
        PerThreadAppender.disable();
    }

    @Test
    public void logTestHelpPrintsOptionsAndExits0() throws Exception {
        // LogTest -h ends its JVM, so it runs in a child process whose exit code can be checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "com.ixmevik.log.LogTest", "-h").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("-LOG String"));
    }

    @Test
    public void logTestLogsWarningThroughConfiguredAppender() throws Exception {
        String f = new File(tmp.getRoot(), "t.log").getPath();
        // In FixedPatternFormatter, {1} is the level, {2} the logger name and {3} the message. The
        // logger "test" is set to WARN while root stays at ERROR.
        LogTest.main(new String[] {"-LOG", "ERROR,test=WARN;FileAppender:" + f + "|FixedPatternFormatter:{1} {2}: {3}"});
        assertTrue(read("t.log").startsWith("WARN test: a test log message\njava.lang.Exception: test exception\n\tat "));
        assertFalse(Logger.getRoot().isWarnEnabled());
    }

    @Test
    public void setupReachesEveryAppenderAndFormatter() throws Exception {
        String d = tmp.getRoot().getPath() + "/";
        StringBufferAppender perThread = new StringBufferAppender(1000);
        PerThreadAppender.enable(perThread);
        // Binds a free local port. The 5 s timeout makes a lost packet fail the test instead of
        // blocking it.
        try (DatagramSocket udp = new DatagramSocket(0)) {
            udp.setSoTimeout(5000);
            setup("INFO;ZipFileAppender:" + d + "z.log|LineSplittingFormatter:{3}"
                + ";FileAppender:" + d + "f.log|PatternDrivenFormatter:#L([I: L])#M( *)"
                + ";RollingFileAppender:" + d + "r_:COUNTVAR_TWODIGIT:.log:CONDITION_SIZE=100000|LineJoiningFormatter:{3}"
                + ";UDPAppender:localhost:" + udp.getLocalPort() + "|LineNumberFormatter:{3}"
                + ";PerThreadAppender");
            // The line number is taken on the same source line as the call, so it equals the
            // number the LineNumberFormatter writes.
            Log.info("hello\nworld"); int line = new Throwable().getStackTrace()[0].getLineNumber();
            // DEBUG is below INFO, so none of the outputs checked below carries this message.
            Log.debug("not logged at INFO");
            DatagramPacket p = new DatagramPacket(new byte[500], 500);
            udp.receive(p);
            assertEquals("SetupTest.java:" + line + " hello\nworld\n", new String(p.getData(), 0, p.getLength()));
        }
        assertEquals("[INFO: root] hello\nworld\n", read("f.log"));
        // LineJoiningFormatter writes the message's newline as backslash and n, and
        // COUNTVAR_TWODIGIT names the first file r_01.log.
        assertEquals("hello\\nworld\n", read("r_01.log"));
        // PerThreadAppender copies the record into the buffer enabled for this thread, with the
        // thread's name in brackets.
        assertTrue(perThread.getContent().endsWith(" INFO [" + Thread.currentThread().getName() + "] root: hello\nworld\n"));
        ((ZipFileAppender) Logger.getRoot().getAppender()).close();
        // Reading needs a finished archive, hence the close of the root's ZipFileAppender just
        // before. Its one entry is named after the full log path.
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(new File(d + "z.log.zip").toPath()))) {
            assertEquals(d + "z.log", z.getNextEntry().getName());
            assertEquals("hello\nworld\n", new String(z.readAllBytes()));
        }
    }

    @Test
    public void formattersFollowTheirPattern() {
        Logger root = Logger.getRoot();
        // The first output line holds 20 characters, header included, then "\r\n"; the rest of the
        // message follows on the next line.
        assertEquals("INFO root: 012345678\r\n9abcdef\n",
            new LineSplittingFormatter("{1} {2}: {3}").format(root, Level.INFO, "0123456789abcdef", null));
        assertEquals("[INFO] m\n", new PatternDrivenFormatter("#L([L])#M( *)").format(root, Level.INFO, "m", null));
        PatternDrivenFormatter f = new PatternDrivenFormatter();
        // applyPattern sets the pattern of a formatter built without one.
        f.applyPattern("#M(*)");
        assertEquals("m\n", f.format(root, Level.INFO, "m", null));
    }

    @Test
    public void fileAppendersKeepEarlierMessages() throws Exception {
        String d = tmp.getRoot().getPath() + "/";
        // A size condition of 5 with two messages; the test expects three entries in the folder
        // afterwards.
        RollingFileAppender r = new RollingFileAppender(d + "r_:COUNTVAR_DATE:.log:CONDITION_SIZE=5|FixedPatternFormatter:{3}");
        r.append(Logger.getRoot(), Level.INFO, "first", null);
        r.append(Logger.getRoot(), Level.INFO, "second", null);
        r.close();
        assertEquals(3, tmp.getRoot().list().length);
        for (int i = 0; i < 2; i++) {
            // Two separate JVMs append to the same zip file in turn.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "com.ixmevik.log.LogTest", "-LOG", "ERROR,test=WARN;ZipFileAppender:" + d + "z.log|FixedPatternFormatter:{3}").start();
            assertEquals(0, p.waitFor());
        }
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(new File(d + "z.log.zip").toPath()))) {
            z.getNextEntry();
            // Both runs' messages end up in the one entry. Splitting with limit -1 makes the part
            // count one more than the number of matches.
            assertEquals(2, new String(z.readAllBytes()).split("a test log message\n", -1).length - 1);
            assertNull(z.getNextEntry());
        }
    }

    @Test
    public void namedLoggersReachRootAppendersAtTheirOwnLevel() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // System.err is swapped only during setup, yet the output checked below is written
            // later. So the WriterAppender keeps the stream that was System.err when it was built.
            System.setErr(new PrintStream(out, true));
            setup("WARN,named=INFO;StringBufferAppender:1000|FixedPatternFormatter:{1}/{2}/{3};WriterAppender");
        } finally {
            System.setErr(err);
        }
        Logger.getLogger("named").info("m");
        // "other" has no level of its own and takes root's WARN, so its INFO is dropped.
        Logger.getLogger("other").info("dropped");
        assertEquals("INFO/named/m\n", ((StringBufferAppender) Logger.getRoot().getAppender()).getContent());
        assertTrue(out.toString(), out.toString().matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]{12} INFO \\[.+\\] named: m\n"));
    }

    @Test
    public void levelRules() {
        Setup.levelSetup("ERROR, a=DEBUG");
        Logger a = Logger.getLogger("a"), b = Logger.getLogger("b");
        assertTrue(a.isDebugEnabled());
        assertFalse(a.isTraceEnabled());
        assertSame(Level.ERROR, b.getLevel());
        assertFalse(Logger.getRoot().isWarnEnabled());
        // A numeric level sets INFO and replaces the earlier a=DEBUG. INFO2 lies below INFO, so it
        // stays off.
        Setup.levelSetup("4");
        assertSame(Level.INFO, a.getLevel());
        assertFalse(a.isInfo2Enabled());
        Setup.levelSetup("OFF");
        assertFalse(b.isErrorEnabled());
        // Each numeric level from 0 up to TRACE2 maps back to the same Level through its name.
        for (int i = 0; i <= Level.TRACE2.intValue(); i++)
            assertSame(Level.getLevel("" + i), Level.getLevel(Level.getLevel("" + i).toString()));
        try {
            Setup.levelSetup("LOUD");
            fail();
        } catch (NestedParseException expected) {
        }
    }

    @Test
    public void badSetupThrowsAndKeepsLogging() {
        Appender before = Logger.getRoot().getAppender();
        // The specs have an unknown appender, an unknown formatter, a non-numeric
        // StringBufferAppender argument and an unknown level.
        String[] bad = {"INFO;NoSuchAppender", "INFO;FileAppender:" + tmp.getRoot() + "/x.log|NoSuchFormatter",
                        "INFO;StringBufferAppender:many", "LOUD;WriterAppender"};
        for (int i = 0; i < bad.length; i++) {
            try {
                setup(bad[i]);
                fail(bad[i]);
            } catch (NestedParseException expected) {
            }
        }
        try {
            setup("INFO;UDPAppender:localhost");
            fail();
        } catch (NestedParseException e) {
            // UDPAppender without a port fails while being built, and that failure is the nested
            // cause.
            assertTrue(e.getNestedThrowable() instanceof NestedRuntimeException);
        }
        // The failed setups change nothing. Root keeps its appender and the ERROR level from
        // reset(), though most specs asked for INFO.
        assertSame(before, Logger.getRoot().getAppender());
        assertFalse(Logger.getRoot().isInfoEnabled());
    }
}
