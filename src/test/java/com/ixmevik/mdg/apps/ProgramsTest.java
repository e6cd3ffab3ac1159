/*
 * Runs the command-line programs MDGTest, MDGTest2 and Login, each in its own JVM, against the
 * server StandIn starts. It checks their combined stdout and stderr, which end with "exit=" and
 * the exit code. The MDGTest cases cover a request file and request lists with a tail. They also
 * cover XML to a file, to stdout and to a folder, XID and ZID login, repeats, a wrong password and
 * the help texts.
 */
package com.ixmevik.mdg.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.StandIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MDGTest, MDGTest2 and Login run in their own JVMs against the stand-in.
 */
public class ProgramsTest {
  static final String MDGTEST = "com.ixmevik.mdg.apps.MDGTest";
  /**
   * Login options for the user the server knows.
   */
  static final String[] LOGIN = {"-id_application", "82", "-login", "xmltest", "-password", "PASSWORD_PLACEHOLDER"};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static String mdgTest(String... args) throws Exception {
    return StandIn.run(MDGTEST, args);
  }

  /**
   * Counts literal matches of part, as Pattern.quote turns off regex meaning. Limit -1 keeps
   * trailing empty parts, so a match at the end counts too: "aXbX" split at "X" gives 3 parts, so
   * 2 matches.
   */
  static int count(String s, String part) {
    return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  static String[] concat(String[] a, String... b) {
    String[] c = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  @Test(timeout = 60000)
  public void mdgTestSingleModeThreadsFileAndXmlFile() throws Exception {
    File requests = tmp.newFile("req.txt");
    // A "# PREFIX:" line sets the path for lines starting with '?'; blank lines and other '#'
    // lines are skipped.
    Files.writeString(requests.toPath(), "# PREFIX: general/quote\n?ID_NOTATION=20735\n\n# a comment\n"
        + "general/descriptor?WKN=710000\n?ID_NOTATION=999\n");
    File xml = new File(tmp.getRoot(), "out.xml");
    // Three threads in single mode, bypassing the cache, with the XML written to a file.
    String out = mdgTest(concat(LOGIN, "-props", StandIn.props().getPath(), "-coloring", "false", "-mode", "single",
        "-threads", "3", "-cache", "BYPASS_CACHE_REQUEST", "-xml", xml.getPath(), "-xverbosity", "2",
        "-file", requests.getPath()));
    // The first '?' line gets the general/quote prefix.
    assertTrue(out, out.contains("got MDGObject:MDGObject[/general/quote.csv?ID_NOTATION=20735&LANG=de&VERSION=1, rows=1] status: OK:OK"));
    assertTrue(out, out.contains("/general/descriptor.csv?LANG=de&VERSION=1&WKN=710000, rows=1] status: OK:OK"));
    assertTrue(out, out.contains("ID_NOTATION=999&LANG=de&VERSION=1, rows=0] status: UNKNOWN_OBJECT:unknown instrument"));
    // -coloring false leaves out ANSI escapes, and the unknown instrument is reported without a
    // stack trace.
    assertFalse(out, out.contains("\033[") || out.contains("\tat "));
    assertTrue(out, out.endsWith("exit=0"));
    String doc = Files.readString(xml.toPath());
    // the invalid object is not written; the descriptor embeds its quote
    assertEquals(2, count(doc, "<?xml"));
    assertEquals(2, count(doc, "<MDGObject name=\"general/quote\""));
    // In the XML, attributes carry their type, format group and pattern.
    assertTrue(doc, doc.contains("<PRICE type=\"Float\" fg=\"PRICE\" tval=\"") && doc.contains("pat=\"#,##0.00\""));
  }

  /** An XID of the stand-in's user 82/xmltest. */
  public static String xid() throws Exception {
    try (InputStream in = new URL("http://localhost:" + StandIn.port()
        + "/xid/mdg_config.csv?ID_APPLICATION=82&LOGIN_CUSTOMER=xmltest&PASSWORD=PASSWORD_PLACEHOLDER").openStream()) {
      // The XID is the first field of the fifth line of the config answer.
      return new String(in.readAllBytes(), "ISO-8859-1").split("\n")[4].split(";")[0];
    }
  }

  @Test(timeout = 60000)
  public void mdgTestXidRequestsTailXmlToStdout() throws Exception {
    String xid = xid();
    // Each name in -requests gets the -tail, giving two requests. -xml - writes the XML to stdout,
    // and -v 0 hides the "got MDGObject" lines.
    String out = mdgTest("-login_props", StandIn.props().getPath(), "-xid", xid, "-requests",
        "general/quote general/descriptor", "-tail", "?ID_NOTATION=20735", "-xml", "-", "-v", "0",
        "-cache", "READTHROUGH_CACHE_REQUEST");
    assertEquals(out, 2, count(out, "<?xml"));
    // The request URI in the XML sits inside CDATA and ends with the given XID.
    assertTrue(out, out.contains("<MDGObject name=\"general/descriptor\"") && out.contains("&XID=" + xid + "]]>"));
    assertFalse(out, out.contains("got MDGObject"));
    assertTrue(out, out.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void mdgTestTakesAnXidFromLoginPropsAndLogsInWithAZidWhenForced() throws Exception {
    String xid = xid();
    // The xid entry in the login props file is used as the XID.
    String out = mdgTest("-login_props", StandIn.props("xid=" + xid).getPath(), "-xml", "-", "-v", "0",
        "general/quote?ID_NOTATION=20735");
    assertTrue(out, out.contains("&XID=" + xid + "]]>") && out.endsWith("exit=0"));
    // With -zid and -force_config true, the program logs in and reports when the XID expires.
    out = mdgTest("-login_props", StandIn.props().getPath(), "-zid", xid, "-force_config", "true", "-log", "INFO",
        "general/quote?ID_NOTATION=20735");
    assertTrue(out, out.contains(" logged in, XID expires ") && out.contains("status: OK:OK") && out.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void mdgTestProplistXmlFolderAndRepeat() throws Exception {
    File dir = tmp.newFolder("xml");
    // -proplist takes options as space-separated key=value pairs.
    String out = mdgTest("-props", StandIn.props().getPath(), "-proplist", "id_application=82 login=xmltest "
        + "password=PASSWORD_PLACEHOLDER cache=DEFAULT_REQUEST v=0 xverbosity=0 xml=" + dir.getPath(), "-log", "INFO",
        "-repeat", "1:2:true", "general/descriptor?WKN=710000", "prices/status");
    // With -repeat 1:2:true, the test expects three CacheStats lines and two clearing messages.
    assertEquals(out, 3, count(out, "CacheStats: "));
    assertEquals(out, 2, count(out, "Cleared cache and Finished"));
    // In an XML folder, each object goes to a file under its request path, named by its parameters
    // with '=' as '#' and '&' as '_'.
    assertTrue(new File(dir, "general/descriptor/LANG#de_VERSION#1_WKN#710000").length() > 0);
    assertTrue(new File(dir, "prices/status/LANG#de_VERSION#1").length() > 0);
    assertTrue(out, out.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void mdgTestWrongPasswordAndUsage() throws Exception {
    String out = mdgTest("-props", StandIn.props().getPath(), "-id_application", "82", "-login", "xmltest",
        "-password", "wrong", "general/quote?ID_NOTATION=20735");
    // A refused login prints one error line with no stack trace and exits with 1.
    assertTrue(out, out.startsWith("Error: Error while creating MDGSession: Login failed: 4:login refused"));
    assertFalse(out, out.contains("\tat "));
    assertTrue(out, out.endsWith("exit=1"));
    String shortHelp = mdgTest("-h");
    String help = mdgTest("-help");
    assertTrue(shortHelp, shortHelp.contains("Usage: MDGTest") && shortHelp.endsWith("exit=0"));
    // -help adds the connection settings that -h leaves out.
    assertTrue(help, help.contains("-CHOST_LIST") && !shortHelp.contains("-CHOST_LIST") && help.endsWith("exit=0"));
  }

  @Test(timeout = 60000)
  public void mdgTest2PrintsHistoryValues() throws Exception {
    String out = StandIn.run("com.ixmevik.mdg.MDGTest2");
    // The raw VOLUME digits must reappear in the float value, followed by ".0".
    assertTrue(out, out.matches("(?s).*\nOPEN_PRICE: [\\d.]+,\\d\\d\nVOLUME: [\\d.]+\nVOLUME \\(raw\\):   (\\d+)\n"
        + "VOLUME \\(float\\): \\1\\.0\nexit=0"));
  }

  @Test(timeout = 60000)
  public void loginMainCreatesSession() throws Exception {
    String out = StandIn.run("com.ixmevik.mdg.apps.Login");
    // Login prints the class of the session it created.
    assertTrue(out, out.startsWith("created MDGSession:com.ixmevik.mdg.MDGSession\nexit=0"));
  }
}
