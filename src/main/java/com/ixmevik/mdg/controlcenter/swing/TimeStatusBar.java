/*
 * Shows the current date and time in a read-only field on the status bar. A CCThread, built with
 * this bar and 1000 ms, calls back threadCall to refresh the text, and destroy hands shutdown to
 * that thread.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.controlcenter.CCThread;
import com.ixmevik.mdg.controlcenter.CCThreadable;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

public class TimeStatusBar extends StatusBar implements CCThreadable
{
  protected JTextField time = new JTextField (20);
  protected CCThread updater;

  public TimeStatusBar()
  {
    ControlCenterSwingFrame.setEnvironment(time);
    time.setEditable (false);
    time.setBackground (BACKGROUND);

    ControlCenterFrame.constrain(this, time,
                                 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST,
                                 0.0, 0.0, 1, 1, 1, 1);

    // The updater is created and started in the constructor, so each bar owns its own thread until
    // destroy is called.
    updater = new CCThread(this, 1000L);
    updater.start();
  }

  public void threadCall (CCThread o)
  {
    // Only callbacks from this bar's own updater change the text. The pattern gives 19 characters,
    // which fits the 20-column field.
    if (o == updater)
      time.setText ((new SimpleDateFormat ("yyyy-MM-dd/HH:mm:ss")).format (new Date (System.currentTimeMillis())));
  }

  public void destroy()
  {
    updater.destroy();
  }

}
