/*
 * Runs the push command-line programs through StandIn.run and checks their captured output, which
 * ends with an "exit=" line. Programs that log in by user and password go through run, which puts
 * the shared LOGIN arguments before the program's own, and count tallies regex matches in the
 * output. PushTest2 instead runs on a daemon thread, with System.out sent to a buffer and the
 * StandIn host settings copied into system properties. A finally block restores both and closes
 * every PushSession still registered.
 */
package com.ixmevik.mdg.push;

import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;
import com.ixmevik.mdg.apps.ProgramsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PushTest, Consors and PushSessionLogin run in their own JVMs against the stand-in, PushTest2
 * (which never ends) on a thread here.
 */
public class PushProgramsTest {
  /**
   * Shared login and session arguments. The close_after of 3000 comes before the expected "push
   * session CLOSED" line, and the ACCT log level yields the statistics and "received" lines the
   * tests count.
   */
  static final List<String> LOGIN = List.of("-id_application", "82", "-login", "xmltest", "-password",
      "PASSWORD_PLACEHOLDER", "-interval", "1000", "-close_after", "3000", "-log", "ACCT");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Copies LOGIN into a new list on each call, so the constant is never changed and LOGIN always
   * comes first. For example, run("Consors", "-PUSH_MODE", "push", request) passes the twelve
   * LOGIN strings followed by those three.
   */
  static String run(String program, String... args) throws Exception {
    List<String> all = new ArrayList<>(LOGIN);
    all.addAll(Arrays.asList(args));
    return StandIn.run("com.ixmevik.mdg.apps." + program, all.toArray(new String[0]));
  }

  /**
   * Each find resumes after the previous match, so matches are counted without overlap: "aa" in
   * "aaaa" counts 2.
   */
  static int count(String s, String regex) {
    int n = 0;
    for (Matcher m = Pattern.compile(regex).matcher(s); m.find();) n++;
    return n;
  }

  @Test(timeout = 60000)
  public void pushTestPollsPrintsEventsDataStatusObjectsAndStatistics() throws Exception {
    String out = run("PushTest", "-v", "3", "-coloring", "false", "-status", "true",
        "general/prices/bidask?ID_EXCHANGE=@US");
    String obj = "PushObject[/general/prices/bidask.csv?ID_EXCHANGE=@US&LANG=de&VERSION=1, rows=2]";
    // The first update must print the INIT operation with 2 rows, then the result with its header
    // rows. The object's path is shown with LANG=de and VERSION=1 added to the requested query.
    assertTrue(out, out.contains("*** updated ") && out.contains(", " + obj + " ***\nOperationEvent{INIT,2}\n"
        + "UpdateEvents: #0\n---- result ----\nAMOUNT;ID_EXCHANGE;ID_CONTRIBUTOR;QUALITY;\n1;@US;;RLT;\n"
        + "ID_NOTATION;NAME;BID;ASK;DATETIME_PRICE;\n20722;Gamma Software Inc.;"));
    // The status object is in the output because of "-status true".
    assertTrue(out, out.contains("PushObject[/prices/status.csv?ID_EXCHANGE=@US&LANG=de&VERSION=1, rows=1]"));
    // More than two CHANGE events on row 1 show that polling keeps delivering new BID values.
    assertTrue(out, count(out, "UpdateEvent CHANGE: \n  Row: 1  PrevRow: -1\n  BID: [\\d.]+\n") > 2);
    // Each statistics line must report two subscriptions, the requested object and the status
    // object, and at least two such lines must appear.
    assertTrue(out, count(out, "ACCT .* subscriptions:2 callbackInvocations:\\d+ updateMessages:\\d+ "
        + "objectUpdates:\\d+ pollRequests:\\d+\n") >= 2);
    assertTrue(out, out.contains("received ") && out.contains(" updates for general/prices/bidask?ID_EXCHANGE=@US"));
    // The colour reset sequence comes just before the end, even with "-coloring false".
    assertTrue(out, out.endsWith("push session CLOSED\033[0m\nexit=0"));
    // The help run gets no LOGIN arguments and must still exit with 0.
    String help = StandIn.run("com.ixmevik.mdg.apps.PushTest", "-help");
    assertTrue(help, help.contains("Usage: PushTest") && help.contains("-PUSH_MODE") && help.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void consorsReadsPushedUpdatesAndLogsTheirCounts() throws Exception {
    String out = run("Consors", "-PUSH_MODE", "push", "prices/price?ID_NOTATION=20735");
    // Counts lines of a price, a 13-digit millisecond time and the same time as a date, in
    // multiline mode. More than three such lines are needed.
    assertTrue(out, count(out, "(?m)^[\\d.]+     \\d{13}     \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d$") > 3);
    // The [1-9] keeps zero counts from matching, so at least two log lines must report real
    // updates.
    assertTrue(out, count(out, "ACCT .* received [1-9]\\d* updates for prices/price\\?ID_NOTATION=20735\n") >= 2);
    assertTrue(out, out.contains("push session CLOSED") && out.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void consorsAndPushTestLogInWithAZidWhenForced() throws Exception {
    for (String program : new String[] {"Consors", "PushTest"}) {
      // Logs in by zid instead of the LOGIN arguments, with INFO logging so the "logged in" line
      // is printed.
      String out = StandIn.run("com.ixmevik.mdg.apps." + program, "-zid", ProgramsTest.xid(), "-force_config", "true",
          "-log", "INFO", "-close_after", "1000", "prices/price?ID_NOTATION=20735");
      assertTrue(out, out.contains(" logged in, XID expires ") && out.endsWith("exit=0"));
    }
  }

  @Test(timeout = 60000)
  public void pushSessionLoginCreatesAPushSession() throws Exception {
    String out = StandIn.run("com.ixmevik.mdg.apps.PushSessionLogin");
    assertTrue(out, out.equals("created MDGSession:com.ixmevik.mdg.push.PushSession\nexit=0"));
  }

  @Test(timeout = 60000)
  public void pushTest2SubscribesABatchFromItsFileAndCountsCallbacks() throws Exception {
    File requests = tmp.newFile("requests.txt");
    // A PREFIX line, two ids separated by an empty line, and one full request path. The expected
    // "received 3 requests" shows the empty line is not counted.
    Files.writeString(requests.toPath(), "# PREFIX: prices/price?ID_NOTATION=\n20735\n\n161766\n"
        + "/general/prices/bidask.csv?ID_EXCHANGE=@DE&ID_CUST=82&PUSH_CLIENT_ID=C1&PUSH_OBJECT_ID=A&PUSH_RID=B\n");
    String[] hosts = StandIn.hosts();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(buf, true));
    try {
      // Each host entry has the form "key=value" and is split at its first '='. The keys are
      // cleared again in finally.
      for (String h : hosts) System.setProperty(h.substring(0, h.indexOf('=')), h.substring(h.indexOf('=') + 1));
      // A static field, so the value stays set for the rest of this JVM.
      PushTest2.callback_interval = 500;
      Thread t = new Thread(() -> PushTest2.main(new String[] {"-log", "ERROR", requests.getPath()}));
      // Daemon, because PushTest2.main never returns and would otherwise keep the JVM alive.
      t.setDaemon(true);
      t.start();
      // Polls every 100 ms for up to 20 s. If it times out, the loop just ends and the assertions
      // below fail with the buffer as the message.
      for (long end = System.currentTimeMillis() + 20000; !buf.toString().contains(" callbacks\n")
          && System.currentTimeMillis() < end;) Thread.sleep(100);
    } finally {
      System.setOut(stdout);
      for (String h : hosts) System.clearProperty(h.substring(0, h.indexOf('=')));
      // Copies the session map's values into an array first, then closes each PushSession,
      // including the one PushTest2 created.
      for (Object s : MDGSession.getSessions().values().toArray()) if (s instanceof PushSession) ((PushSession) s).close();
    }
    String out = buf.toString();
    assertTrue(out, out.startsWith("creating session for ID_CUST=82\nreceived 3 requests\n...subscribed 3 elements in "));
    // The backreference \1 requires the first and third counts to match around a zero, for example
    // "received 6/0/6 callbacks".
    assertTrue(out, out.matches("(?s).* ms\nsleeping for \\d+ ms\n\\.+\n received (\\d+)/0/\\1 callbacks\n.*"));
  }
}
