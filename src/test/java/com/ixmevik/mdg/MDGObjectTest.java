/*
 * Tests MDGObject against the server that StandIn starts. It covers how a request string becomes a
 * URI with default parameters, how long requests go out as POST and how the ONV answer becomes
 * typed and formatted values. It also covers how cache modes choose between a cached and a fresh
 * object, how duplicates in an array share one fetch, and which status each failure gives. The
 * session opened before the class serves tests with no special settings; tests with other settings
 * open and close their own.
 */
package com.ixmevik.mdg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixmevik.net.HttpError;
import com.ixmevik.net.NetException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of MDGObject: request building, the ONV answer, cache modes, duplicates and error
 * statuses.
 */
public class MDGObjectTest {
  static MDGSession session;

  @BeforeClass
  public static void open() throws Exception {
    // DEFAULT_FLOAT_VALUE=-1 is what an empty float field reads as in onvAnswerIsDecoded.
    session = StandIn.session("DEFAULT_FLOAT_VALUE=-1");
  }

  @AfterClass
  public static void close() {
    session.close();
  }

  /**
   * Builds a session without login. It sets the port, turns off the XID request and sends the
   * given XID as parameter XID with each request, as the URIs below show.
   */
  static MDGSession xidSession(int port, String xid, String... settings) throws Exception {
    String[] s = java.util.Arrays.copyOf(settings, settings.length + 4);
    s[settings.length] = "CPORT_LIST=" + port;
    s[settings.length + 1] = "NO_XID_REQUEST=true";
    s[settings.length + 2] = "AUTH_ID_NAME=XID";
    s[settings.length + 3] = "AUTH_ID_VALUE=" + xid;
    return MDGSession.getInstance(StandIn.config(s));
  }

  @Test
  public void requestsGetDefaultParamsAndSortedQuery() throws Exception {
    MDGConfig cfg = StandIn.config("DEFAULT_BLOCKSIZE=50", "DEFAULT_URL_PARAMS=SOURCE=T");
    // Trace: the path gets a leading '/' and ".csv", then BLOCKSIZE, LANG=de, SOURCE and VERSION=1
    // are added, and all parameters are sorted by name.
    assertEquals("/general/quote_history_list.csv?BLOCKSIZE=50&ID_NOTATION=1&LANG=de&RANGE=1M&SOURCE=T&VERSION=1",
        MDGObject.request(cfg, "general/quote_history_list?RANGE=1M&ID_NOTATION=1").toString());
    // Parameters given in the request win over defaults, an existing ".csv" and '/' are not
    // doubled, and BLOCKSIZE is not added for this path.
    assertEquals("/prices/quote.csv?ID_NOTATION=1&LANG=en&SOURCE=T&VERSION=2",
        MDGObject.request(cfg, "/prices/quote.csv?VERSION=2&LANG=en&ID_NOTATION=1").toString());
    // DONT_TOUCH_REQUESTS keeps the parameters as given and only completes the path.
    assertEquals("/general/quote.csv?ID_NOTATION=1",
        MDGObject.request(StandIn.config("DONT_TOUCH_REQUESTS=true"), "general/quote?ID_NOTATION=1").toString());
    MDGObject o = MDGObject.getInstance(session, "general/quote?ID_NOTATION=20735", MDGSession.BYPASS_CACHE_REQUEST);
    // A fetched object's URI also carries the session's XID, after the sorted parameters.
    assertTrue(o.getURI(), o.getURI().matches("/general/quote\\.csv\\?ID_NOTATION=20735&LANG=de&VERSION=1&XID=82\\.[^&]+"));
  }

  @Test
  public void longRequestsArePostedWithStickyParamsAndHttpErrorsGiveStatusMinus2() throws Exception {
    // A synchronized Vector, since the server thread adds entries while the test thread reads
    // them.
    List<String> heads = new Vector<>();
    try (ServerSocket server = new ServerSocket(0)) {
      // A one-request-per-connection HTTP server: it records the header lines and the body, then
      // answers every request with 404.
      Thread t = new Thread(() -> {
        while (!server.isClosed()) {
          try (Socket c = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            StringBuilder head = new StringBuilder();
            int length = 0;
            for (String l; !(l = in.readLine()).isEmpty(); head.append(l).append('\n'))
              if (l.startsWith("Content-Length: ")) length = Integer.parseInt(l.substring(16));
            char[] body = new char[length];
            // read may return fewer chars than asked, so it loops until the body is complete.
            for (int n = 0; n < length; n += in.read(body, n, length - n));
            heads.add(head + new String(body));
            OutputStream out = c.getOutputStream();
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
            out.flush();
          } catch (Exception e) {
            // next connection
          }
        }
      });
      // Daemon, so the accept loop cannot keep the JVM alive.
      t.setDaemon(true);
      t.start();
      MDGSession s = xidSession(server.getLocalPort(), "abc", "CONTENT_ENCODING=identity", "MAX_GET_REQUEST_LENGTH=100");
      String pad = "P".repeat(1900); // a GET up to 1900 characters at least
      MDGObject o = MDGObject.getInstance(s, "general/quote?ID_NOTATION=1&PAD=" + pad);
      // An HTTP error gives status -2, NET_ERROR, with an HttpError holding the code.
      assertEquals(-2, o.getStatusCode());
      assertEquals("NET_ERROR", o.getStringStatusCode());
      assertEquals(404, ((HttpError) o.getNetException()).getHttpErrorCode());
      String uri = "/general/quote.csv?ID_NOTATION=1&LANG=de&PAD=" + pad + "&VERSION=1&XID=abc";
      // getURI still gives the full GET form, with the XID last.
      assertEquals(uri, o.getURI());
      // With 200 pad characters the test expects a GET, while the 1900-character request above
      // went out as a POST.
      MDGObject.getInstance(s, "general/quote?ID_NOTATION=2&PAD=" + "P".repeat(200));
      String post = null, get = null;
      for (String h : heads.toArray(new String[0])) {
        if (h.startsWith("POST ")) post = h;
        if (h.startsWith("GET /general/quote.csv?ID_NOTATION=2")) get = h;
      }
      assertTrue(heads.toString(), get != null);
      // The POST goes to /internal/objects.csv with only VERSION and the XID in its query. It
      // sends the CONTENT_ENCODING setting as Accept-Encoding and carries the full URI as its
      // body.
      assertTrue(heads.toString(), post.startsWith("POST /internal/objects.csv?VERSION=1&XID=abc HTTP/1.1\n")
          && post.contains("\nAccept-Encoding: identity\n") && post.contains("\nJMDG-Version: 2.2.5\n")
          && post.endsWith("\nContent-Length: " + uri.length() + "\n" + uri));
      // A 64000-character pad is refused without sending: status -2 and a message naming the
      // length.
      o = MDGObject.getInstance(s, "general/quote?ID_NOTATION=1&PAD=" + "P".repeat(64000));
      assertEquals(-2, o.getStatusCode());
      assertTrue(o.getStatusMessage(), o.getStatusMessage().startsWith("Request too long: 640"));
      s.close();
    }
  }

  @Test
  public void onvAnswerIsDecoded() throws Exception {
    // Built directly and fed bytes through decode(), so no network is involved.
    MDGObject o = new MDGObject(session, MDGObject.request(session.getConfig(), "x/y"), "/x/y.csv");
    // The first line holds status code, message, expiry time and version. Then come the attribute
    // names, a line of numbers, a line naming a format per column, and the main row. A second
    // block lists DATE and VOLUME with their two rows.
    o.decode(("0;OK;1234;2;\nNAME;PRICE;BID;CODES;FLAG;\n1;3;3;101;8;\n;PRICE;PRICE;;;\n"
        + " \"a;\"\"b\"\"\" ;;0.87;X,Y;true;\nDATE;VOLUME;\n4;2;\nDATE;VOLUME;\n2024-01-02;1500;\n2024-01-03;;\n")
        .getBytes("ISO-8859-1"));
    assertTrue(o.isValid() && o.hasData());
    assertEquals(3, o.getNumberOfRows());
    assertEquals(1234, o.getExpiresTime());
    assertEquals("2", o.getVersion());
    assertArrayEquals(new String[] {"NAME", "PRICE", "BID", "CODES", "FLAG"}, o.getAttributeNames(false));
    assertArrayEquals(new String[] {"DATE", "VOLUME"}, o.getAttributeNames(true));
    // The quoted field loses the spaces outside its quotes, and its doubled quotes collapse.
    assertEquals("a;\"b\"", o.getRawValue(0, "NAME"));
    assertEquals(Double.valueOf(-1), o.getFloatValue(0, "PRICE"));
    // BID uses the PRICE format named for its column, giving a decimal comma and four places.
    assertEquals("0,8700", o.getFormattedValue(0, "BID"));
    // CODES is split at commas.
    assertArrayEquals(new String[] {"X", "Y"}, o.getStringArray(0, "CODES"));
    assertEquals(Boolean.TRUE, o.getValue(0, "FLAG"));
    assertEquals(Integer.valueOf(1500), o.getValue(1, "VOLUME"));
    // Numbers are grouped with '.' and dates are formatted as dd.MM.yyyy.
    assertEquals("1.500", o.getFormattedValue(1, "VOLUME"));
    assertEquals("03.01.2024", o.getFormattedValue(2, "DATE"));
    // An empty int field gives null, unlike the float default.
    assertNull(o.getIntValue(2, "VOLUME"));
    assertNull(o.getRawValue(1, "NAME"));

    o = new MDGObject(session, o.getRequest(), o.getURI());
    // Status 3 maps to NOT_AUTHENTICATED and leaves the object invalid and without data.
    o.decode("3;not authenticated: unknown XID;0;1;\n".getBytes());
    assertEquals("NOT_AUTHENTICATED", o.getStringStatusCode());
    assertFalse(o.isValid() || o.hasData());
    // Three malformed answers, among them a non-numeric status in "x;"; each must end as
    // DECODE_ERROR with no rows.
    for (String bad : new String[] {"0;OK;0;1;\nA;B;\n1;\n;;\n;;\n", "0;OK;0;1;\nA;\nInt;\n;\n1;\n", "x;\n"}) {
      o = new MDGObject(session, MDGObject.request(session.getConfig(), "x/y"), "/x/y.csv");
      o.decode(bad.getBytes());
      assertEquals(bad, "DECODE_ERROR", o.getStringStatusCode());
      assertEquals(0, o.getNumberOfRows());
    }
  }

  @Test
  public void cacheModes() throws Exception {
    String r = "general/descriptor?WKN=710000";
    MDGObject a = MDGObject.getInstance(session, r, MDGSession.DEFAULT_REQUEST);
    // DEFAULT_REQUEST returns the cached object.
    assertSame(a, MDGObject.getInstance(session, r));
    // READTHROUGH fetches anew and its object replaces the cache entry, so the next default call
    // returns b.
    MDGObject b = MDGObject.getInstance(session, r, MDGSession.READTHROUGH_CACHE_REQUEST);
    assertNotSame(a, b);
    assertSame(b, MDGObject.getInstance(session, r, MDGSession.DEFAULT_REQUEST));
    // BYPASS fetches anew but leaves the cache as it was.
    MDGObject c = MDGObject.getInstance(session, r, MDGSession.BYPASS_CACHE_REQUEST);
    assertNotSame(b, c);
    assertSame(b, MDGObject.getInstance(session, r, MDGSession.DEFAULT_REQUEST));
    // the embedded quote of the descriptor came along
    assertEquals(Integer.valueOf(161766), a.getMDGObjectValue(0, "QUOTE").getIntValue("ID_NOTATION"));
    MDGSession s = StandIn.session("DEFAULT_CACHE_MODE=BYPASS_CACHE_REQUEST");
    // With BYPASS as the session default, even plain calls fetch separately.
    assertNotSame(MDGObject.getInstance(s, r), MDGObject.getInstance(s, r));
    s.close();
  }

  @Test
  public void duplicatesInArraysAreFetchedOnce() throws Exception {
    // The first two requests differ only in form and normalize to the same URI, and the last one
    // repeats the first.
    String[] r = {"general/quote?ID_NOTATION=20735", "/general/quote.csv?VERSION=1&ID_NOTATION=20735",
        "general/quote?ID_NOTATION=161766", "general/quote?ID_NOTATION=20735"};
    // Equal requests share one fetched object.
    MDGObject[] a = MDGObject.getArray(session, r, MDGSession.BYPASS_CACHE_REQUEST);
    assertSame(a[0], a[1]);
    assertSame(a[0], a[3]);
    assertEquals(Integer.valueOf(161766), a[2].getIntValue("ID_NOTATION"));
    // over java.net.URLConnection without gzip this time
    MDGSession s = StandIn.session("COLLECT_DUPLICATES=false", "PROTOCOL_LIST=http_url", "CONTENT_ENCODING=identity");
    a = MDGObject.getArray(s, r, MDGSession.BYPASS_CACHE_REQUEST);
    // COLLECT_DUPLICATES=false gives each entry its own valid object.
    assertTrue(a[0] != a[1] && a[0] != a[3] && a[1].isValid() && a[3].isValid());
    assertEquals(Integer.valueOf(20735), a[3].getIntValue("ID_NOTATION"));
    s.close();
  }

  @Test
  public void errorStatuses() throws Exception {
    // The server answered, so the status is UNKNOWN_OBJECT with its message, and there is no
    // network exception.
    MDGObject o = MDGObject.getInstance(session, "general/nothing?ID_NOTATION=1");
    assertEquals("UNKNOWN_OBJECT", o.getStringStatusCode());
    assertEquals("unknown object general/nothing", o.getStatusMessage());
    assertNull(o.getNetException());
    // An XID the server does not know gives status 3.
    MDGSession s = xidSession(StandIn.port(), "bogus");
    assertEquals(3, MDGObject.getInstance(s, "general/quote?ID_NOTATION=1").getStatusCode());
    s.close();
    // A closed session still returns an object, whose status message reports the closed session.
    assertEquals("Session closed", MDGObject.getInstance(s, "general/quote?ID_NOTATION=1").getStatusMessage());
    int dead;
    // The port is bound and released at once, so nothing listens on it.
    try (ServerSocket free = new ServerSocket(0)) {
      dead = free.getLocalPort();
    }
    s = xidSession(dead, "x");
    o = MDGObject.getInstance(s, "general/quote?ID_NOTATION=1");
    s.close();
    assertEquals(-2, o.getStatusCode());
    // A failed connection gives a plain NetException, not an HttpError.
    assertTrue(o.getNetException() instanceof NetException && !(o.getNetException() instanceof HttpError));
    try {
      StandIn.session("DEFAULT_CACHE_MODE=SOMETIMES");
      fail();
    } catch (MDGConfigException e) {
      // The config error names the setting and its bad value.
      assertEquals("Bad DEFAULT_CACHE_MODE SOMETIMES", e.getLocalMessage());
    }
  }
}
