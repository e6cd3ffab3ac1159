/*
 * Checks which frame class MDGControlCenter.launch ends up with when others cannot be loaded, and
 * that MDGTest run with -cc true ends with status 0 once its frame is closed. launchWithout loads
 * MDGControlCenter again in a class loader of its own, so everything launch touches is resolved
 * through that loader and sees the hidden names as missing. It then checks the frame, reports its
 * class name and closes it reflectively. The second test runs CloseControlCenter through
 * StandIn.run and checks the text that comes back.
 */
package com.ixmevik.mdg.controlcenter;

import static com.ixmevik.mdg.controlcenter.Gui.needDisplay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.StandIn;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The choice of the frame in MDGControlCenter.launch and the end of MDGTest -cc true.
 */
public class MDGControlCenterTest {
  static final String SWING = "com.ixmevik.mdg.controlcenter.swing.ControlCenterSwingFrame";
  static final String AWT = "com.ixmevik.mdg.controlcenter.awt.ControlCenterAWTFrame";

  /** Launches in a class loader of its own that cannot load the hidden classes. */
  static String launchWithout(String... hidden) throws Exception {
    List<URL> urls = new ArrayList<>();
    for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
      urls.add(new File(p).toURI().toURL());
    // The parent is the platform loader, not the application loader, so class-path classes are not
    // found by delegation but defined here, and each lookup they make passes the hidden-name check
    // below.
    try (URLClassLoader l = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (Arrays.asList(hidden).contains(name))
          throw new ClassNotFoundException(name);
        return super.loadClass(name, resolve);
      }
    }) {
      // Reflection is needed because this MDGControlCenter is a different class from the one the
      // test was compiled against; the cast to Window still works since java.awt comes from a
      // loader both share.
      Object f = l.loadClass(MDGControlCenter.class.getName()).getMethod("launch").invoke(null);
      try {
        assertTrue(((Window) f).isShowing());
        return f.getClass().getName();
      } finally {
        // Runs in finally so a failed isShowing check still closes the frame; it is called
        // reflectively because the frame's class belongs to loader l.
        f.getClass().getMethod("close").invoke(f);
      }
    }
  }

  @Test(timeout = 60000)
  public void launchFallsBackToTheAwtFrameAndThenToTheErrorFrame() throws Exception {
    needDisplay();
    // With only the Swing frame hidden the AWT frame is used; with both hidden launch shows the
    // error frame.
    assertEquals(AWT, launchWithout(SWING));
    assertEquals("com.ixmevik.mdg.controlcenter.ControlCenterErrorFrame", launchWithout(SWING, AWT));
  }

  @Test(timeout = 60000)
  public void closingTheFrameOfMdgTestClosesTheSessionAndEndsWithStatus0() throws Exception {
    needDisplay();
    // The arguments go on to MDGTest.main, and CloseControlCenter then sends WINDOW_CLOSING to the
    // frame carrying the MDGTestExiter listener.
    String out = StandIn.run(CloseControlCenter.class.getName(), "-props", StandIn.props().getPath(),
        "-id_application", "82", "-login", "xmltest", "-password", "PASSWORD_PLACEHOLDER", "-log", "INFO",
        "-cc", "true", "general/quote?ID_NOTATION=20735");
    // Both the closed-session log line and the final exit=0 must appear; out is the assertion
    // message so a failure shows the whole run.
    assertTrue(out, out.contains("mdg: MDGSession-1 closed"));
    assertTrue(out, out.endsWith("exit=0"));
  }
}
