/*
 * Shows a statistics handler's groups as a text table in an AWT panel, with choices for group,
 * resolution, depth and auto-refresh, plus Clear and Refresh buttons. The handler stays null until
 * refreshSession supplies one. That call fills the group, resolution and depth choices and
 * redraws; close drops the handler and destroys both threads. Every choice change sets
 * refreshInterval, resolutionLevel or depthLevel and then rebuilds the text through renderStats.
 * Callbacks from the two CCThreads arrive in threadCall: clockThread, started in the constructor,
 * redraws the time panel, and refreshThread, started only once an interval is chosen, rebuilds the
 * table.
 */
package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCThread;
import com.ixmevik.mdg.controlcenter.CCThreadable;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.stats.StatsGroup;
import com.ixmevik.stats.StatsHandler;
import com.ixmevik.stats.StatsItem;

import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A stats component.
 *
 */
public class StatisticsComponent
extends
  Panel
implements
  CCComponent,
  CCThreadable,
  ActionListener,
  ItemListener
{
  TextArea outputArea;
  TextArea timeArea;
  Choice
    refreshChoice,
    resolutionChoice,
    depthChoice,
    groupChoice;
  Button
    clearButton,
    refreshButton;
  /** The current depth-level (number of value rows shown per item). */
  private int depthLevel;
  /** Current detail-level (min details level that must fall
   *  in this resolution for a stats-group).
   */
  private int resolutionLevel;
  /** The refresh interval  of the display in
   *  milliseconds. Off if <code>-1</code>.
   */
  private long refreshInterval;

  /**
   * Null until refreshSession sets it and again after close; renderStats and updateClock copy it
   * into a local before use.
   */
  StatsHandler handler;
  /**
   * Replaced by restartRefreshThread on each interval change, so threadCall must compare against
   * the current field.
   */
  CCThread refreshThread;
  /**
   * Ticks every 1000 ms from construction until close.
   */
  CCThread clockThread;

  public StatisticsComponent()
  {
    ControlCenterFrame.setEnvironment(this);

    outputArea = new TextAreaAppender();
    outputArea.setEditable(false);
    ControlCenterFrame.setEnvironment(outputArea);
    outputArea.setFont(ControlCenterFrame.MONO_FONT);

    Panel controlPanel = new Panel();
    ControlCenterFrame.setEnvironment(controlPanel);
    controlPanel.setLayout(new FlowLayout());

    Panel timePanel = new Panel();
    ControlCenterFrame.setEnvironment(timePanel);
    timePanel.setLayout(new FlowLayout());

    groupChoice = new Choice();
    ControlCenterFrame.setEnvironment(groupChoice);
    controlPanel.add(groupChoice);

    timeArea = new TextArea("", 2, 40, TextArea.SCROLLBARS_NONE);
    ControlCenterFrame.setEnvironment(timeArea);
    timeArea.setFont(ControlCenterFrame.MONO_FONT);
    timeArea.setEditable(false);
    // The handler is still null here, so only the "Now" line is written.
    updateClock();
    timePanel.add(timeArea);

    refreshChoice = new Choice();
    ControlCenterFrame.setEnvironment(refreshChoice);
    refreshChoice.add("Refresh");
    refreshChoice.add("-------");
    refreshChoice.add("Off");
    refreshChoice.add("10s");
    refreshChoice.add("1min");
    controlPanel.add(refreshChoice);
    // Auto-refresh starts off; refreshThread is not started until a positive interval is chosen.
    refreshInterval = -1;

    resolutionChoice = new Choice();
    ControlCenterFrame.setEnvironment(resolutionChoice);
    // With no handler yet, populateResolutions returns at once and this choice stays empty until
    // refreshSession.
    populateResolutions();
    controlPanel.add(resolutionChoice);
    // Default shows groups whose minDetailsLevel is at most 3.
    resolutionLevel = 3;

    depthChoice = new Choice();
    ControlCenterFrame.setEnvironment(depthChoice);
    // Also left empty for now, for the same reason as the resolution choice.
    populateDepths();
    controlPanel.add(depthChoice);
    // Default shows three value rows per item.
    depthLevel = 3;

    clearButton = new Button("Clear");
    ControlCenterFrame.setEnvironment(clearButton);
    controlPanel.add(clearButton);

    refreshButton = new Button("Refresh");
    ControlCenterFrame.setEnvironment(refreshButton);
    controlPanel.add(refreshButton);

    //
    // layout
    //
    setLayout(new GridBagLayout());
    ControlCenterFrame.constrain(
      this,
      controlPanel,
      0,0,1,1,
      GridBagConstraints.NONE,
      GridBagConstraints.WEST,
      1.0,0.0,
      1,1,1,1
    );
    ControlCenterFrame.constrain(
      this,
      outputArea,
      0,1,1,1,
      GridBagConstraints.BOTH,
      GridBagConstraints.CENTER,
      1.0,1.0,
      1,1,1,1
    );
    ControlCenterFrame.constrain(
      this,
      timePanel,
      0,2,1,1,
      GridBagConstraints.NONE,
      GridBagConstraints.EAST,
      1.0,0.0,
      1,1,1,1
    );
    // add listeners
    refreshChoice.addItemListener(this);
    groupChoice.addItemListener(this);
    resolutionChoice.addItemListener(this);
    depthChoice.addItemListener(this);
    clearButton.addActionListener(this);
    refreshButton.addActionListener(this);

    // Created but not started, so restartRefreshThread and close always have an instance to
    // destroy.
    refreshThread = new CCThread(this, 1000);
    clockThread = new CCThread(this, 1000);
    clockThread.start();

    // With no handler this writes "No StatsHandler available."
    refreshDisplay();
  }

  private void populateResolutions()
  {
    if(handler == null)
    {
      return;
    }
    resolutionChoice.removeAll();
    resolutionChoice.add("Resolution");
    resolutionChoice.add("----------");
    // One entry per level from 0 to maxDetails inclusive, placed after two label rows so that
    // index minus 2 gives the level.
    for(int i = 0; i <= handler.maxDetails; i++)
    {
      resolutionChoice.add(""+i);
    }
  }

  private void populateDepths()
  {
    if(handler == null)
    {
      return;
    }
    depthChoice.removeAll();
    depthChoice.add("Depth");
    depthChoice.add("-----");
    // Numeric entries 0..historyLength sit at indices 2..historyLength+2. The named entries that
    // follow also map to index minus 2; with historyLength 3, "Max" at index 6 gives depthLevel 4.
    for(int i = 0; i <= handler.historyLength; i++)
    {
      depthChoice.add(""+i);
    }
    depthChoice.add("Max");
    depthChoice.add("Min");
    depthChoice.add("TMax");
    depthChoice.add("TMin");
    depthChoice.add("Total");
  }

  private void populateGroups()
  {
    groupChoice.removeAll();
    StatsGroup group = null;
    // No null check, so this may only run after a handler is set, as refreshSession ensures.
    for(int i = 0; i < handler.statsGroups.size(); i++)
    {
      group = (StatsGroup)handler.statsGroups.elementAt(i);
      groupChoice.addItem(group.name);
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    if(e.getSource() == refreshChoice)
    {
      // Indices 0 and 1 are the label and separator rows, so picking them changes nothing; the
      // display is still redrawn below.
      if(refreshChoice.getSelectedIndex() > 1)
      {
        if(((String)e.getItem()).equals("Off"))
        {
          refreshInterval = -1;
        }
        else if(((String)e.getItem()).equals("10s"))
        {
          refreshInterval = 10 * 1000;
        }
        else if(((String)e.getItem()).equals("1min"))
        {
          refreshInterval = 60 * 1000;
        }
        restartRefreshThread();
      }
    }
    else if(e.getSource() == resolutionChoice)
    {
      if(resolutionChoice.getSelectedIndex() > 1)
      {
        // Index 2 ("0") gives level 0, index 5 ("3") gives level 3.
        resolutionLevel = resolutionChoice.getSelectedIndex() - 2;
      }
    }
    else if(e.getSource() == depthChoice)
    {
      if(depthChoice.getSelectedIndex() > 1)
      {
        depthLevel = depthChoice.getSelectedIndex() - 2;
      }
    }
    // Reached for every item change, including a new group selection, which has no branch of its
    // own.
    refreshDisplay();
  }

  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == clearButton)
    {
      // Re-initialising the handler resets its data before the redraw; with no handler only the
      // redraw runs.
      if(handler != null) handler.init();
      refreshDisplay();
    }
    else if(e.getSource() == refreshButton)
    {
      renderStats(true);
    }
  }

  private void refreshDisplay()
  {
    renderStats(false);
  }

  /**
   * Builds the whole table for the selected group and replaces the output text. Group names are
   * padded to 20 columns and every other column to 10. A group whose minDetailsLevel exceeds
   * resolutionLevel gets only a one-line message, and without a group of the selected name the
   * text stays empty.
   */
  private void renderStats(boolean refreshOnly)
  {
    // Read once: close and refreshSession may replace the field while a tick renders.
    StatsHandler handler = this.handler;
    StringBuffer buf = new StringBuffer();
    if(handler != null)
    {
      StatsGroup group = null;
      StatsItem item = null;
      String selGroup = groupChoice.getSelectedItem();
      for(int i = 0; i < handler.statsGroups.size(); i++)
      {
        // Matches the first group whose name equals the selected item; no selection leaves group
        // null.
        if(((StatsGroup)handler.statsGroups.elementAt(i)).name.equals(selGroup))
        {
          group = (StatsGroup)handler.statsGroups.elementAt(i);
          break;
        }
      }
      if(group != null && group.minDetailsLevel <= resolutionLevel)
      {
        buf.append(ControlCenterFrame.getTabbedText(group.name, 20));
        buf.append(ControlCenterFrame.getTabbedText("| Depth", 10));
        for(int i = 0; i < handler.historyIntervallStrings.length; i++)
        {
          buf.append(ControlCenterFrame.getTabbedText("| "+handler.historyIntervallStrings[i], 10));
        }
        buf.append(ControlCenterFrame.LS);
        buf.append(ControlCenterFrame.getTabbedRow("-", 20));
        // The extra column covers the "| Depth" header so the dashes span every header cell.
        for(int i = 0; i < handler.historyIntervallStrings.length+1; i++)
        {
          buf.append(ControlCenterFrame.getTabbedRow("-", 10));
        }
        for(int i = 0; i < group.size(); i++)
        {
          item = (StatsItem)group.elementAt(i);
          // Each item takes depthLevel rows, and only the first carries the item name; 2 items at
          // depth 3 give 6 rows, and depth 0 shows headers only.
          for(int j = 0; j < depthLevel; j++)
          {
            // Each row starts with a line separator rather than ending with one, so the first row
            // starts on a new line after the dash row.
            buf.append(ControlCenterFrame.LS);
            if(j == 0)
            {
              buf.append(ControlCenterFrame.getTabbedText(item.name, 20));
            }
            else
            {
              buf.append(ControlCenterFrame.getTabbedText(" ", 20));
            }
            buf.append(ControlCenterFrame.getTabbedText("| "+handler.what2Name(j), 10));
            for(int k = 0; k < handler.historyIntervalls.length; k++)
            {
              buf.append(ControlCenterFrame.getTabbedText(
                "| "+item.getFormattedValue(k, j), 10)
              );
            }
          }
        }
        buf.append(ControlCenterFrame.LS);
        buf.append(ControlCenterFrame.LS);
      }
      else if(group != null)
      {
        buf.append(
          "The minimum resolution of the stats-goup '"+group.name+
          "' is "+group.minDetailsLevel
        );
      }
    }
    else
    {
      buf.append("No StatsHandler available.");
    }
    
    outputArea.setText(buf.toString());
  }

  private void updateClock()
  {
    StatsHandler handler = this.handler;
    StringBuffer buf = new StringBuffer();

    if(handler != null)
    {
      // Only shown once a handler exists; the time comes from its lastInit field.
      buf.append(
        "Running Since: " +
        (new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss").format(new Date(handler.lastInit))) +
        ControlCenterFrame.LS
      );
    }
    buf.append(
      "Now: " +
      (new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss").format(new Date(System.currentTimeMillis())))
    );
    timeArea.setText(buf.toString());
  }

  /**
   * After configuration has changes, the thread must be restarted.
   */
  private void restartRefreshThread()
  {
    // A negative interval means off: a running thread is stopped and none is created.
    if(refreshInterval < 0)
    {
      if(refreshThread.isAlive()) refreshThread.destroy();
    }
    else
    {
      // The old thread is destroyed before the field is replaced, so only the new interval keeps
      // firing.
      refreshThread.destroy();
      refreshThread = new CCThread(this, refreshInterval);
      refreshThread.start();
    }
  }

  public void threadCall(CCThread caller)
  {
    if(caller == refreshThread)
    {
      renderStats(true);
    }
    else if(caller == clockThread)
    {
      updateClock();
    }
  }

  //--------------------------------------------------------implements
  //--------------------------------------------------------implements
  //--------------------------------------------------------implements

  public void refreshSession(MDGSession session)
  {
    if(session == null)
    {
      return;
    }
    // Assigned before the null check, so a session without a handler also clears the previous
    // handler while the old choices and text stay.
    handler = session.getStatsHandler();
    if(handler == null)
    {
      if(Log.isWarnEnabled())
      {
        Log.warn("No StatsHandler available - cannot refresh session.");
      }
      return;
    }
    // Groups are filled before the redraw because renderStats looks the group up by the selected
    // choice item; resolutionLevel and depthLevel keep their earlier values.
    populateGroups();
    populateResolutions();
    populateDepths();
    refreshDisplay();
  }

  public void close()
  {
    // Cleared first so a tick that runs during shutdown renders "No StatsHandler available."
    // instead of stale data.
    handler = null;
    refreshThread.destroy();
    clockThread.destroy();
  }

  public String toString()
  {
    return "StatisticsComponent[awt]";
  }
}
