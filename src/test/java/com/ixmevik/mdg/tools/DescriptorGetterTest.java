/*
 * Calls DescriptorGetter.getDescriptors with a DescriptorConfig built by config and a Recorder as
 * callback. Recorder.await then waits for finished and returns the calls sorted, for comparison
 * with expected strings. get always closes the session, even when the call or the wait fails. The
 * retry test answers from a JDK HttpServer whose HTTP status is the requested ID_NOTATION, so the
 * number of hits per id shows the retries.
 */
package com.ixmevik.mdg.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * DescriptorGetter keeps the descriptor type of a tool for good, so all tests use one mapping:
 * IND ignored, STO general, the other tools their tool descriptor.
 */
public class DescriptorGetterTest {
  /**
   * XYZ is not among the config's tools.
   */
  static final Instrument[] INSTRUMENTS = {new Instrument("20735", "IND"), new Instrument("161766", "STO"),
      new Instrument("324977", "STO"), new Instrument("1543196", "WAR"), new Instrument("1929749", "CER"),
      new Instrument("1937897", "BON"), new Instrument("150288", "FUN"), new Instrument("1", "XYZ")};
  /**
   * Sorted as strings: "1:XYZ" comes after "1937897" because ':' follows '9' in character order,
   * and before "20735".
   */
  static final List<String> EXPECTED = List.of("150288:FUN=-|/funds/descriptor.csv:150288",
      "1543196:WAR=-|/warrants/descriptor.csv:1543196", "161766:STO=/general/descriptor.csv:161766|-",
      "1929749:CER=-|/certificates/descriptor.csv:1929749", "1937897:BON=-|/bonds/descriptor.csv:1937897",
      "1:XYZ=-|-", "20735:IND=-|-", "324977:STO=/general/descriptor.csv:324977|-");

  /** Records each call as "instrument=general|tool" (a descriptor as path:ID_NOTATION or path:status). */
  static class Recorder implements DescriptorCallback {
    /**
     * Synchronized, because addDescriptor is called on the getter's threads, whose names threads
     * records.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> threads = new ConcurrentHashMap<>();
    final List<String> finished = Collections.synchronizedList(new ArrayList<>());
    final CountDownLatch done = new CountDownLatch(1);

    public void addDescriptor(Instrument i, MDGObject general, MDGObject tool) {
      calls.add(i + "=" + show(general) + "|" + show(tool));
      threads.put(i.getIdNotation(), Thread.currentThread().getName());
    }

    public void finished(Instrument[] instruments) {
      finished.add(instruments.length + " after " + calls.size());
      done.countDown();
    }

    static String show(MDGObject o) {
      // Prints "-" for null; otherwise the URI without its query, then ID_NOTATION when the object
      // is valid or else its status code, for example "/general/descriptor.csv:-2".
      return o == null ? "-" : o.getURI().replaceAll("\\?.*", "") + ":"
          + (o.isValid() ? o.getRawValue(0, "ID_NOTATION") : "" + o.getStatusCode());
    }

    List<String> await(int calls) throws InterruptedException {
      // Waits up to 20 s for finished.
      assertTrue(done.await(20, TimeUnit.SECONDS));
      Thread.sleep(100); // a second finished or late call would show here
      // Exactly one finished call, reporting every instrument after every call, for example "8
      // after 8".
      assertEquals(List.of(calls + " after " + calls), finished);
      List<String> sorted = new ArrayList<>(this.calls);
      Collections.sort(sorted);
      return sorted;
    }
  }

  static DescriptorConfig config(String... settings) {
    DescriptorConfig c = new DescriptorConfig();
    // Every tool starts with its tool descriptor; IND and STO are then overridden.
    for (String tool : c.getIdTools())
      c.setDescriptorValue(tool, DescriptorConfig.TOOL_DESCRIPTOR);
    c.setDescriptorValue("IND", DescriptorConfig.IGNORE_DESCRIPTOR);
    c.setDescriptorValue("STO", DescriptorConfig.GENERAL_DESCRIPTOR);
    c.setDescriptorValue("XYZ", DescriptorConfig.TOOL_DESCRIPTOR); // not a tool: stays ignored
    // Settings are applied last, each split at its first '='.
    for (String s : settings)
      c.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    return c;
  }

  static List<String> get(MDGSession s, Recorder r, Instrument[] instruments, String... settings) throws Exception {
    try {
      DescriptorGetter.getDescriptors(s, config(settings), r, instruments);
      return r.await(instruments.length);
    } finally {
      s.close();
    }
  }

  @Test
  public void fetchesDescriptorsAsConfiguredInThreadsAndChunks() throws Exception {
    Recorder r = new Recorder();
    // 8 / 2 + 1 = 5 threads, limited to 3: instruments 0-1, 2-3 and 4-7 (in two chunks of 2)
    assertEquals(EXPECTED, get(StandIn.session(), r, INSTRUMENTS, "CHUNK_SIZE=2", "NUMBER_THREADS=3"));
    String[] t = new String[INSTRUMENTS.length];
    for (int i = 0; i < t.length; i++)
      t[i] = r.threads.get(INSTRUMENTS[i].getIdNotation());
    // Getter threads are named with the prefix "DESCR-".
    assertTrue(t[0].startsWith("DESCR-") && t[0].equals(t[1]) && t[2].equals(t[3]));
    assertTrue(t[4].equals(t[5]) && t[4].equals(t[6]) && t[4].equals(t[7]));
  }

  @Test
  public void retriesOnlyHttpErrorsOutside4xx() throws Exception {
    Map<String, Integer> hits = new ConcurrentHashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/general/descriptor.csv", ex -> {
      // Takes the ID_NOTATION value from the query, so "ID_NOTATION=503" gives "503".
      String n = ex.getRequestURI().getQuery().replaceAll(".*ID_NOTATION=([^&]*).*", "$1");
      hits.merge(n, 1, Integer::sum);
      byte[] body = "0;OK;0;1;\nID_NOTATION;\n2;\n;\n1;\n".getBytes();
      // The id is the HTTP status, except for id 1, which gets 200.
      ex.sendResponseHeaders(n.equals("1") ? 200 : Integer.parseInt(n), body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try {
      MDGSession s = MDGSession.getInstance(StandIn.config("CPORT_LIST=" + server.getAddress().getPort(),
          "NO_XID_REQUEST=true", "AUTH_ID_NAME=XID", "AUTH_ID_VALUE=abc"));
      // Instruments asking for statuses 503, 404 and 200.
      Instrument[] in = {new Instrument("503", "STO"), new Instrument("404", "STO"), new Instrument("1", "STO")};
      assertEquals(List.of("1:STO=/general/descriptor.csv:1|-", "404:STO=/general/descriptor.csv:-2|-",
          "503:STO=/general/descriptor.csv:-2|-"), get(s, new Recorder(), in, "MAX_RETRIES=3"));
      // 503 is tried 4 times (1 + MAX_RETRIES 3), while 404 is tried once. Both end as status -2.
      assertEquals(Map.of("503", 4, "404", 1, "1", 1), hits);
    } finally {
      server.stop(0);
    }
  }
}
