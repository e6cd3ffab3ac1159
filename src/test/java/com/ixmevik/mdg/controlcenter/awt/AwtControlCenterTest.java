/*
 * Drives ControlCenterAWTFrame and its cards by sending action and item events straight to the
 * components on the event thread through Gui.edt, instead of real mouse clicks. press finds a
 * Button by its label and fires ACTION_PERFORMED at it. title builds the frame title expected once
 * a session key is chosen. Each test closes what it opened in finally, so no window outlives it.
 */
package com.ixmevik.mdg.controlcenter.awt;

import static com.ixmevik.mdg.controlcenter.Gui.edt;
import static com.ixmevik.mdg.controlcenter.Gui.find;
import static com.ixmevik.mdg.controlcenter.Gui.needDisplay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.log.Level;
import com.ixmevik.log.Log;
import com.ixmevik.log.Logger;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.stats.StatsHandler;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

/**
 * The AWT frame of the control center and its cards, on a session of the stand-in.
 */
public class AwtControlCenterTest {

  static void press(Component root, String label) throws Exception {
    // find returns null when no button has that label; the dispatch then throws
    // NullPointerException on the event thread, and invokeAndWait rethrows it as
    // InvocationTargetException.
    Button b = find(Button.class, root, x -> label.equals(x.getLabel()));
    edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
  }

  static String title(Object sessionKey) {
    // The key is a session ID string as it appears in the Choice; the cast lets getID be called on
    // the map value.
    return "Control-Center | selected: session(" + ((MDGSession) MDGSession.getSessions().get(sessionKey)).getID() + ")";
  }

  @Test(timeout = 30000)
  public void awtFrameCardsFollowTheChosenSession() throws Exception {
    needDisplay();
    MDGSession session = StandIn.session();
    ControlCenterAWTFrame f = new ControlCenterAWTFrame();
    edt(() -> {
      f.init();
      f.launch();
    });
    try {
      // Only the first six names are compared, so further children do not break the test.
      assertEquals("Sessions|System|Logging|Config|Statistics|Objects",
          String.join("|", f.childNames.subList(0, 6)));
      assertEquals("Control-Center | selected: NONE", f.getTitle());
      SessionComponent sessions = (SessionComponent) f.children.get("Sessions");
      Choice choice = find(Choice.class, sessions);
      // a Choice fires nothing when its preselected entry is picked again: "refresh" hands it on
      press(sessions, "refresh");
      assertEquals(title(choice.getSelectedItem()), f.getTitle());
      // Builds the event the Choice would send, with the session's ID string as the item, and
      // hands it to the listener directly.
      edt(() -> sessions.itemStateChanged(
          new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, session.getIDString(), ItemEvent.SELECTED)));
      assertEquals(title(session.getIDString()), f.getTitle());

      String system = find(TextArea.class, (Component) f.children.get("System")).getText();
      // Each row is the key padded by getTabbedText to 40 characters, then "| " and the value; the
      // KEY/VALUE header comes first.
      assertTrue(system.startsWith(ControlCenterFrame.getTabbedText("KEY", 40) + "| VALUE"));
      assertTrue(system.contains(ControlCenterFrame.getTabbedText("java.version", 40) + "| " + System.getProperty("java.version")));
      assertTrue(find(TextArea.class, (Component) f.children.get("Config")).getText()
          .contains(ControlCenterFrame.getTabbedText("CHOST_LIST", 40) + "| localhost"));
      String stats = ((StatisticsComponent) f.children.get("Statistics")).outputArea.getText();
      // Statistics rows pad their first column to 20; a fresh session must still show 0 requests.
      assertTrue(stats, stats.startsWith(ControlCenterFrame.getTabbedText("MDG", 20) + "| Depth   | 1s")
        && stats.contains(ControlCenterFrame.getTabbedText("requests", 20) + "| 0"));

      LoggingComponent logging = (LoggingComponent) f.children.get("Logging");
      Log.error("a line for the logging card");
      assertTrue(logging.logArea.getText(), logging.logArea.getText().contains("ERROR root: a line for the logging card\n"));
      // the chosen entry sets the root level: Level 8 is TRACE2, Level 2 is WARN
      Level before = Logger.getRoot().getLevel();
      // Only the last entry decides the level, so after the three events the root must be WARN.
      for (String entry : new String[] {"Level 8", "Level 8", "Level 2"})
        edt(() -> logging.itemStateChanged(new ItemEvent(logging.levelChoice, ItemEvent.ITEM_STATE_CHANGED, entry, ItemEvent.SELECTED)));
      assertEquals(Level.WARN, Logger.getRoot().getLevel());
      // Puts the root level back so later tests log as before.
      Logger.getRoot().setLevel(before);

      RequestComponent request = find(RequestComponent.class, f);
      find(TextField.class, request).setText("general/quote?ID_NOTATION=20735");
      press(request, "get");
      assertTrue(find(TextArea.class, request).getText().contains("<MDGObject name=\"general/quote\""));

    } finally {
      edt(f::close);
    }
    assertFalse(f.isDisplayable());
  }

  @Test(timeout = 30000)
  public void awtStatisticsClearWithoutHandlerAndRenderWithoutGroup() throws Exception {
    needDisplay();
    // Built on its own with no frame and no handler set.
    StatisticsComponent stats = new StatisticsComponent();
    try {
      press(stats, "Clear");
      assertEquals("No StatsHandler available.", stats.outputArea.getText());
      // A handler with no groups added makes Refresh render an empty text.
      stats.handler = new StatsHandler(3, new String[] {"1s"});
      press(stats, "Refresh");
      assertEquals("", stats.outputArea.getText());
    } finally {
      stats.close();
    }
  }

  @Test(timeout = 30000)
  public void awtSessionRefreshKeepsTheChosenSession() throws Exception {
    needDisplay();
    // Two sessions make sure the Choice has at least two entries, so index 1 exists.
    MDGSession a = StandIn.session(), b = StandIn.session();
    SessionComponent sessions = new SessionComponent(null);
    try {
      Choice choice = find(Choice.class, sessions);
      // Index 1 is not the first entry, so a refresh that fell back to the first entry would
      // change the selection.
      edt(() -> choice.select(1));
      String chosen = choice.getSelectedItem();
      // what the ten-second refresh thread runs
      edt(sessions::refresh);
      assertEquals(chosen, choice.getSelectedItem());
    } finally {
      // The component and both sessions are closed even when the assertion fails.
      sessions.close();
      a.close();
      b.close();
    }
  }
}
