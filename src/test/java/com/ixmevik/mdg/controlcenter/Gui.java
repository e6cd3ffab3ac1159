package com.ixmevik.mdg.controlcenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Assume;

/**
 * Helpers of the control center tests: the display check, calls on the event thread and the
 * search of components and windows.
 */
public class Gui {

  /** Skips the calling test when no X display is set; .ci/run starts Xvfb and sets DISPLAY. */
  public static void needDisplay() {
    Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
  }

  public static void edt(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
  }

  /** The first component of that class below root (depth first) that matches, or null. */
  public static <T> T find(Class<T> c, Component root, Predicate<T> p) {
    if (c.isInstance(root) && p.test(c.cast(root)))
      return c.cast(root);
    if (root instanceof Container)
      for (Component k : ((Container) root).getComponents()) {
        T t = find(c, k, p);
        if (t != null)
          return t;
      }
    return null;
  }

  public static <T> T find(Class<T> c, Component root) {
    return find(c, root, t -> true);
  }

  /** All components of that class below root, depth first. */
  public static <T> List<T> findAll(Class<T> c, Component root) {
    List<T> all = new ArrayList<>();
    find(c, root, t -> !all.add(t));
    return all;
  }

  /** Waits up to 10 s for the condition. */
  public static void until(BooleanSupplier b, String what) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !b.getAsBoolean(); Thread.sleep(50))
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out: " + what);
  }

  /** The visible frame of that title, waiting up to 10 s for it. */
  public static Frame frame(String title) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f.getTitle().equals(title))
          return f;
    throw new AssertionError("no frame " + title);
  }
}
