/*
 * Drives the Swing and AWT push components of the control center over PushSessions from StandIn
 * and one pull MDGSession. Widgets are found through the Gui helpers by type and predicate, and UI
 * actions run on the event thread through edt. until is given a condition and a description of
 * what is awaited. Tests that open windows call needDisplay first, and each test closes its
 * PushSession at its end, most of them in finally blocks that also dispose their frames.
 */
package com.ixmevik.mdg.push.controlcenter;

import static com.ixmevik.mdg.controlcenter.Gui.edt;
import static com.ixmevik.mdg.controlcenter.Gui.find;
import static com.ixmevik.mdg.controlcenter.Gui.findAll;
import static com.ixmevik.mdg.controlcenter.Gui.frame;
import static com.ixmevik.mdg.controlcenter.Gui.needDisplay;
import static com.ixmevik.mdg.controlcenter.Gui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;
import com.ixmevik.mdg.controlcenter.awt.RequestComponent;
import com.ixmevik.mdg.push.PushConfig;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.Subscription;
import com.ixmevik.mdg.push.controlcenter.swing.PushObjectComponent;
import com.ixmevik.mdg.push.controlcenter.swing.PushObjectFrame;
import com.ixmevik.mdg.push.controlcenter.swing.PushStateComponent;
import com.ixmevik.property.HashPropertyGetter;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The push tabs and cards of the control center, on push sessions of the stand-in.
 */
public class PushControlCenterTest {
  static final String PRICE = "prices/price?ID_NOTATION=20735";

  /**
   * Each StandIn host entry is split at its first '=' into a config key and value.
   */
  static PushSession session() throws Exception {
    HashPropertyGetter g = new HashPropertyGetter("test");
    for (String s : StandIn.hosts())
      g.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    return PushSession.getPushInstance(PushConfig.getPushConfig(g), "82", "xmltest", "PASSWORD_PLACEHOLDER");
  }

  static boolean subscribed(PushSession s, String request) {
    // Checks whether the request string is among the session's current subscriptions.
    return Arrays.asList(s.getSubscribedObjects()).contains(request);
  }

  /**
   * AWT Button has no doClick, so the action event is dispatched to the button on the event
   * thread.
   */
  static void press(Component root, String label) throws Exception {
    Button b = find(Button.class, root, x -> label.equals(x.getLabel()));
    edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
  }

  /**
   * Flattens the table row by row into "value;value;...", so two snapshots can be compared as
   * strings. A null cell becomes "null".
   */
  static String cells(JTable t) {
    StringBuilder b = new StringBuilder();
    for (int r = 0; r < t.getRowCount(); r++)
      for (int c = 0; c < t.getColumnCount(); c++)
        b.append(t.getValueAt(r, c)).append(';');
    return b.toString();
  }

  @Test(timeout = 60000)
  public void swingObjectsListTheSubscriptionsAndThePushFrameFollowsTheUpdates() throws Exception {
    needDisplay();
    MDGSession pull = StandIn.session();
    PushSession s = session();
    Subscription mine = new Subscription(PRICE, (o, sub) -> { });
    s.subscribe(mine);
    PushObjectComponent objects = new PushObjectComponent();
    edt(() -> objects.refreshSession(pull));
    java.util.List<JButton> push = findAll(JButton.class, objects);
    push.removeIf(b -> !b.getText().equals("push"));
    // Before any push session is shown, the subscribed box is the only non-editable combo box with
    // no items.
    JComboBox subscribedBox = find(JComboBox.class, objects, b -> !b.isEditable() && b.getItemCount() == 0);
    // With a pull session, both the push button and the subscribed box's container stay hidden.
    assertFalse(push.get(0).isVisible() || subscribedBox.getParent().isVisible());
    edt(() -> objects.refreshSession(s));
    // Showing the push session fills the box with its subscribed request.
    assertEquals(PRICE, subscribedBox.getItemAt(0));
    assertTrue(push.get(0).isVisible() && subscribedBox.getParent().isVisible());
    // Dropped before the frame opens, so the subscription checked later belongs to the frame.
    s.unsubscribe(mine);

    // The second "push" button opens a window, which frame(PRICE) then looks up.
    edt(push.get(1)::doClick);
    Frame f = frame(PRICE);
    try {
      JTable table = find(JTable.class, f);
      JTextField status = find(JTextField.class, f);
      until(() -> table.getRowCount() > 0 && status.getText().startsWith("Last Update: "), "the first table");
      assertEquals(8, table.getColumnCount());
      String first = cells(table);
      // Waits until the table's contents differ from the first snapshot, which proves a pushed
      // update reached it.
      until(() -> !cells(table).equals(first), "an update");
      assertTrue(status.getText(), status.getText().matches("Last Update: .* / #Updates: \\d+ / .* / Last Init: .*"));
      assertTrue(Arrays.toString(s.getSubscribedObjects()), subscribed(s, PRICE));
      // Closing the window through WINDOW_CLOSING must unsubscribe PRICE, as checked next.
      edt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
      assertFalse(subscribed(s, PRICE));
    } finally {
      f.dispose();
      s.close();
    }
  }

  @Test(timeout = 30000)
  public void swingSessionStatesShowTheHistoryAndEachNewStateOnce() throws Exception {
    PushSession s = session();
    PushStateComponent states = new PushStateComponent();
    states.refreshSession(s);
    JTextArea area = find(JTextArea.class, states);
    String history = area.getText();
    // The history shows one line per state, each with a prefix before ": ".
    assertTrue(history, history.matches("[^\\n]*: push session CONNECTING: poll\n[^\\n]*: push session ESTABLISHED: poll, client \\w+\n"));
    s.close();
    // Waits for the text to grow. The appended part must then be exactly one CLOSED line, so no
    // earlier state is written again.
    until(() -> area.getText().length() > history.length(), "the closed state");
    assertTrue(area.getText().substring(history.length()).matches("[^\\n]*: push session CLOSED\n"));
  }

  @Test(timeout = 60000)
  public void awtObjectsSubscribeReportTheUpdatesAndUnsubscribeAndSessionStateShowsTheStates() throws Exception {
    needDisplay();
    MDGSession pull = StandIn.session();
    PushSession s = session();
    try {
      com.ixmevik.mdg.push.controlcenter.awt.PushObjectComponent objects = new com.ixmevik.mdg.push.controlcenter.awt.PushObjectComponent();
      edt(() -> objects.refreshSession(s));
      // The label names the session id and marks it as a push session.
      assertEquals("Session: session(" + s.getID() + ") (Push-Session)", find(Label.class, objects).getText());
      find(TextField.class, objects).setText(PRICE);
      // The subscribe button takes its request from the text field.
      press(objects, "subscribe");
      List list = find(List.class, objects);
      assertEquals(PRICE, list.getItem(0));
      TextArea out = find(TextArea.class, objects);
      // Updates are written into the text area as event printouts.
      until(() -> out.getText().contains("UpdateEvent CHANGE: \n  Row: 0  PrevRow: -1\n  PRICE: "), "an update");
      assertTrue(out.getText().contains(", PushObject[/prices/price.csv?ID_NOTATION=20735"));
      // Selects the first item, because the unsubscribe button acts on the selection.
      list.select(0);
      press(objects, "unsubscribe selected");
      assertEquals(0, list.getItemCount());
      assertFalse(subscribed(s, PRICE));
      // Switching to the pull session relabels the component and shows the request component.
      edt(() -> objects.refreshSession(pull));
      assertTrue(find(Label.class, objects).getText().endsWith("(Pull-Session)"));
      assertTrue(find(RequestComponent.class, objects).isVisible());

      com.ixmevik.mdg.push.controlcenter.awt.PushStateComponent states = new com.ixmevik.mdg.push.controlcenter.awt.PushStateComponent();
      states.refreshSession(s);
      assertTrue(find(TextArea.class, states).getText().contains(": push session ESTABLISHED: poll"));
    } finally {
      s.close();
    }
  }

  @Test(timeout = 30000)
  public void swingPushFrameInTypedModeShowsANullValueAsNull() throws Exception {
    needDisplay();
    PushSession s = session();
    // the empty QUALITY has no typed value
    PushObjectFrame f = new PushObjectFrame(s, PRICE + "&QUALITY=", 2);
    try {
      JTable table = find(JTable.class, f);
      until(() -> table.getRowCount() > 0, "the first table");
      // A null value appears between separators, because cells appends "null" for it.
      assertTrue(cells(table), cells(table).contains(";null;"));
    } finally {
      f.dispose();
      s.close();
    }
  }
}
