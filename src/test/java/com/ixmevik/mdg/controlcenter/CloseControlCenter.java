package com.ixmevik.mdg.controlcenter;

import com.ixmevik.mdg.apps.MDGTest;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Runs MDGTest with the given arguments, then closes its control center frame the way the close
 * button of the window does; exits with 2 if no such frame shows within 30 s.
 */
public class CloseControlCenter {
  public static void main(String[] args) throws Exception {
    MDGTest.main(args);
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50))
      for (Frame f : Frame.getFrames())
        for (WindowListener l : f.getWindowListeners())
          if (l.getClass().getSimpleName().equals("MDGTestExiter")) {
            EventQueue.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
            return;
          }
    System.exit(2);
  }
}
