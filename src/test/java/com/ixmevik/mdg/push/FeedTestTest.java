package com.ixmevik.mdg.push;

import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * FeedTest (which never ends) runs in its own JVM against the stand-in until it has printed the
 * first dot of its push feed (20 updates, one per stand-in tick).
 */
public class FeedTestTest {

  @Test(timeout = 60000)
  public void feedTestReadsInstrumentsDescriptorsAndThePushFeed() throws Exception {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
        + File.separator + "java", "-cp", System.getProperty("java.class.path")));
    for (String h : StandIn.hosts()) cmd.add("-D" + h);
    cmd.add("com.ixmevik.mdg.push.FeedTest");
    Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    Thread reader = new Thread(() -> {
      try (InputStream in = p.getInputStream()) {
        for (int b; (b = in.read()) >= 0;) buf.write(b);
      } catch (Exception e) {
        // the process was stopped
      }
    });
    reader.setDaemon(true);
    reader.start();
    try {
      for (long end = System.currentTimeMillis() + 40000; !buf.toString().contains(".") && p.isAlive()
          && System.currentTimeMillis() < end;) Thread.sleep(100);
    } finally {
      p.destroy();
    }
    String out = buf.toString();
    String head = "creating session for ID_CUST=000\nreceiving instrument list\nreceived 7 instruments\n"
        + "20735:IND\n161766:STO\n324977:STO\n1543196:WAR\n1929749:CER\n1937897:BON\n150288:FUN\n"
        + "requesting descriptor-objects\n";
    // every tool is set to its tool descriptor, so each instrument prints a T; all updates are valid
    assertTrue(out, out.startsWith(head) && out.substring(head.length()).replace(".", "").equals("TTTTTTT******7******")
        && out.endsWith("."));
  }
}
