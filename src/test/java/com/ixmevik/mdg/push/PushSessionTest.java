/*
 * Checks PushSession against StandIn. One static fixture is shared by the first two tests:
 * feedUpdates subscribes, closes the session, takes counter baselines and then feeds read a
 * hand-built message in 7-character pieces. Those tests inspect the resulting PushObject, the
 * recorder's calls and the counter differences. The other two tests build their own sessions
 * through session. Recorder keeps object callbacks ("status subscription") and state callbacks in
 * one list, in arrival order.
 */
package com.ixmevik.mdg.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.StandIn;
import com.ixmevik.property.HashPropertyGetter;

import java.net.URL;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of PushSession against the stand-in: updates read in pieces and applied, the
 * filter, the states, the counters and the launcher's mode fallback.
 */
public class PushSessionTest {
  /**
   * Shared by the whole class. Only the first two tests read its calls.
   */
  static Recorder recorder = new Recorder();
  static Subscription list;
  static PushStats stats;
  /**
   * Counter values taken after close and before the fed message. Tests assert only on the
   * differences, so the traffic before that point is excluded.
   */
  static long callbacks, pkts, lines;

  static class Recorder implements PushCallback, StateCallback {
    /**
     * A Vector, whose methods are synchronized, because a test reads the list while the session is
     * still adding to it.
     */
    Vector<String> calls = new Vector<>();

    public void callback(PushObject obj, Subscription sub) {
      calls.add(obj.getStatusCode() + " " + sub);
    }

    public void callback(PushSession session, SessionState state) {
      calls.add(state.toString());
    }
  }

  /**
   * StandIn host entries go in first and the given settings after, each split at its first '='. A
   * setting therefore replaces a host entry with the same key; "PUSH_SERVER_DELAY=200" becomes the
   * key PUSH_SERVER_DELAY with the value 200.
   */
  static PushSession session(String... settings) throws Exception {
    HashPropertyGetter g = new HashPropertyGetter("test");
    for (String s : StandIn.hosts()) g.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    for (String s : settings) g.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    return PushSession.getPushInstance(PushConfig.getPushConfig(g), "82", "xmltest", "PASSWORD_PLACEHOLDER");
  }

  /**
   * Subscribes a list of one row and an unknown object, closes the session (which ends its
   * reading) and feeds it a message split into pieces.
   */
  @BeforeClass
  public static void feedUpdates() throws Exception {
    PushSession s = session();
    list = new Subscription("general/prices/bidask?ID_EXCHANGE=@US", recorder);
    Subscription unknown = new Subscription("prices/price?ID_NOTATION=999", recorder);
    s.subscribe(new Subscription[] {list, unknown});
    // The unknown object gets status 1 and is left out of the subscribed objects checked next.
    assertEquals(1, unknown.object.getStatusCode());
    assertArrayEquals(new String[] {"general/prices/bidask?ID_EXCHANGE=@US"}, s.getSubscribedObjects());
    s.close();
    stats = s.getPushStats();
    callbacks = stats.callbacks;
    pkts = stats.updatePkts;
    lines = stats.updateLines;
    // Only two of the three U lines name list's object id. The quoted "a;b" keeps its semicolon,
    // as row 2's NAME shows.
    String text = "M;1000;3;\nU;" + list.objectId + ";4;1;-1;BID;1.5;ASK;1.6;\nU;other;4;0;-1;AMOUNT;9;\nU;"
        + list.objectId + ";2;2;1;NAME;\"a;b\";BID;2;\nM;2000;0;\n";
    // Math.min cuts the last piece short. The 7-character pieces split lines and the quoted value
    // across reads; the first piece is "M;1000;".
    for (int i = 0; i < text.length(); i += 7) s.read(text.substring(i, Math.min(i + 7, text.length())));
  }

  @Test
  public void updateLinesChangeOnlyTheirAttributesAddRowsAndGiveOneCallbackPerObject() {
    PushObject o = list.object;
    // One callback for list and one for the unknown object at subscribe, then exactly one more for
    // list, even though two of the message's update lines touch it.
    assertEquals("[0 " + list + ", 1 prices/price?ID_NOTATION=999, 0 " + list + "]", recorder.calls.toString());
    assertEquals(3, o.getNumberOfRows());
    // Row 1 keeps the NAME it had from the subscribe while BID and ASK change; row 2 is new.
    assertEquals("1.5;1.6;Gamma Software Inc.;a;b;2", o.getRawValue(1, "BID") + ";" + o.getRawValue(1, "ASK") + ";"
        + o.getRawValue(1, "NAME") + ";" + o.getRawValue(2, "NAME") + ";" + o.getRawValue(2, "BID"));
    String[] debug = o.toDebugString().split("\n");
    assertEquals(o.toDebugString(), 5, debug.length);
    assertTrue(debug[4], debug[4].contains(";a;b;2;"));
    assertNull(o.getOperationEvents());
    assertTrue(o.getUpdateEvents()[0].toString().startsWith("UpdateEvent{1,-1, CHANGE,"));
    assertTrue(o.getUpdateEvents()[1].toString().startsWith("UpdateEvent{2,1, RENEWAL,"));
    assertArrayEquals(new String[] {"BID", "ASK"}, o.getUpdateEvents()[0].getAttributeNames());
    // The single bye comes from the close in feedUpdates.
    assertEquals(1, stats.byeRequests);
    assertEquals(2, stats.updatePkts - pkts);
    assertEquals(3, stats.updateLines - lines);
    assertEquals(1, stats.callbacks - callbacks);
    // The unknown object is not counted as a subscription.
    assertEquals(1, stats.currentNrOfSubscriptions);
  }

  @Test
  public void filterSelectsEventsByTypeMaskRowsAndAttributes() {
    PushObject o = list.object;
    UpdateEvent[] all = o.getUpdateEvents();
    assertArrayEquals(all, o.getUpdateEvents(new SubscriptionFilter()));
    // Type mask 4 selects only the CHANGE event. A mask of 9 (8|1) selects neither event, so at
    // least one of those bits must separate these types.
    assertArrayEquals(new UpdateEvent[] {all[0]}, o.getUpdateEvents(new SubscriptionFilter(4)));
    // Only the RENEWAL event carries NAME.
    assertArrayEquals(new UpdateEvent[] {all[1]}, o.getUpdateEvents(new SubscriptionFilter(new String[] {"NAME"})));
    // Mask 510 sets every bit from 2 to 256. Row 2 then leaves only the RENEWAL event.
    assertArrayEquals(new UpdateEvent[] {all[1]}, o.getUpdateEvents(new SubscriptionFilter(510, null, 2)));
    // An attribute list with one matching name (BID) selects events even though it contains the
    // unknown X.
    assertArrayEquals(all, o.getUpdateEvents(new SubscriptionFilter(510, new String[] {"BID", "X"}, new int[] {1, 2})));
    assertEquals(0, o.getUpdateEvents(new SubscriptionFilter(8 | 1)).length);
  }

  @Test(timeout = 30000)
  public void errorAnswerDisturbsUntilTheNextMessageAndCloseEndsIt() throws Exception {
    PushSession s = session("PUSH_SERVER_DELAY=200");
    Recorder r = new Recorder();
    // Subscribed twice, yet the expected calls show each state only once.
    s.subscribeState(r);
    s.subscribeState(r);
    Subscription sub = new Subscription("prices/status?ID_EXCHANGE=@DE", r);
    s.subscribe(sub);
    // Feeds a status-3 error answer. The session must report DISTURBED, then ESTABLISHED again
    // once the next message arrives.
    s.read("3;not authenticated: expired XID;0;1;\n");
    while (!r.calls.lastElement().startsWith("push session ESTABLISHED")) Thread.sleep(50);
    // The repeated unsubscribe and close add nothing: the counters below expect one unsubscribe
    // request and one bye.
    s.unsubscribe(sub);
    s.unsubscribe(sub);
    s.close();
    s.close();
    String states = "push session DISTURBED: 3:not authenticated: expired XID, push session ESTABLISHED: poll, client C";
    // The "(0 prices.*, )*" groups allow any number of update callbacks before and between the
    // state changes.
    assertTrue(r.calls.toString(), r.calls.toString().matches("\\[0 prices/status\\?ID_EXCHANGE=@DE, (0 prices.*, )*"
        + states + "\\d+, (0 prices.*, )*push session CLOSED\\]"));
    assertTrue(s.getStateHistory().toString(), s.getStateHistory().toString().matches(
        "\\[push session CONNECTING: poll, push session ESTABLISHED: poll, client C\\d+, " + states + "\\d+, push session CLOSED\\]"));
    assertEquals(1, s.getPushStats().unsubscribeRequests);
    assertEquals(0, s.getPushStats().currentNrOfSubscriptions);
    assertEquals(1, s.getPushStats().byeRequests);
  }

  @Test(timeout = 60000)
  public void launcherTriesTheNextModeAfterAFailureAndFailsWhenAllFail() throws Exception {
    // The history expected below begins with CONNECTING in push mode, so the stream mode is passed
    // over.
    PushSession s = session("LAUNCHER_MODES=stream,push");
    // the server forgets the client: the error answers on its stream disturb it, none establishes it
    PushRequest bye = new PushRequest("/push/bye");
    // The client id is the text after the last space of the newest state, for example "C12" from
    // "..., client C12".
    bye.setEncodedParam("PUSH_CLIENT_ID", s.getStateHistory().lastElement().toString().replaceAll(".* ", ""));
    // Sends the bye straight to StandIn over HTTP, bypassing the session.
    new URL("http://localhost:" + StandIn.port() + s.uri(bye)).openStream().close();
    // Gives the error answers 2.5 s. The history must then show DISTURBED without a new
    // ESTABLISHED.
    Thread.sleep(2500);
    s.close();
    assertTrue(s.getStateHistory().toString(), s.getStateHistory().toString().matches(
        "\\[push session CONNECTING: push, push session ESTABLISHED: push, client C\\d+, "
        + "push session DISTURBED: 2:unknown PUSH_CLIENT_ID C\\d+, push session CLOSED\\]"));
    try {
      // With only the stream mode, every mode fails, and the launcher reports its last exception.
      session("LAUNCHER_MODES=stream");
      fail();
    } catch (MDGConfigException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Launcher failed with last exception")
          && e.getMessage().contains("Unknown PUSH_MODE stream"));
    }
    try {
      // A delay value that is not a number is rejected with the setting itself as the message.
      session("PUSH_SERVER_DELAY=soon");
      fail();
    } catch (MDGConfigException e) {
      assertEquals("PUSH_SERVER_DELAY=soon", e.getMessage().trim());
    }
  }
}
