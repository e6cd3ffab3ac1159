package com.ixmevik.mdg;

import com.ixmevik.property.HashPropertyGetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the MDG stand-in (stubs/MdgStandIn.java) once for all tests, on a free port, with its
 * clock 5 s ahead and quotes expiring after 1 s; gives configs, sessions and program runs
 * pointed at it.
 */
public class StandIn {
  static final long CLOCK_OFFSET = 5000;
  private static int port;

  public static synchronized int port() throws Exception {
    if (port == 0) {
      try (ServerSocket s = new ServerSocket(0)) {
        port = s.getLocalPort();
      }
      Process p = new ProcessBuilder(java(), "-Dclock.offset=" + CLOCK_OFFSET, "-Dexpires.quote=1",
          "stubs/MdgStandIn.java", "" + port).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
      for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
        try (Socket s = new Socket("localhost", port)) {
          break;
        } catch (Exception e) {
          if (System.currentTimeMillis() > end || !p.isAlive()) throw new IllegalStateException("stand-in did not start");
        }
      }
    }
    return port;
  }

  /** The host settings, as KEY=value. */
  public static String[] hosts() throws Exception {
    return new String[] {"CHOST_LIST=localhost", "CPORT_LIST=" + port(), "PROTOCOL_LIST=http",
        "XID_HOST=localhost", "XID_PORT=" + port(), "XID_PROTOCOL=http_url"};
  }

  /** A props file with the host settings and the given KEY=value lines. */
  public static File props(String... extra) throws Exception {
    File f = File.createTempFile("mdg", ".prop");
    f.deleteOnExit();
    try (FileWriter w = new FileWriter(f)) {
      for (String l : concat(hosts(), extra)) w.write(l + "\n");
    }
    return f;
  }

  public static MDGConfig config(String... settings) throws Exception {
    HashPropertyGetter g = new HashPropertyGetter("test");
    for (String s : concat(hosts(), settings)) g.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    return MDGConfig.getMDGConfig(g);
  }

  /** A session of the stand-in's user 82/xmltest. */
  public static MDGSession session(String... settings) throws Exception {
    return MDGSession.getInstance(config(settings), "82", "xmltest", "PASSWORD_PLACEHOLDER");
  }

  /**
   * Runs a program in its own JVM with the host settings as system properties.
   *
   * @return its output (stdout and stderr), then "exit=" and its exit code
   */
  public static String run(String mainClass, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(java(), "-cp", System.getProperty("java.class.path")));
    for (String h : hosts()) cmd.add("-D" + h);
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      in.transferTo(out);
    }
    return out + "exit=" + p.waitFor();
  }

  private static String java() {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }

  private static String[] concat(String[] a, String[] b) {
    String[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
}
