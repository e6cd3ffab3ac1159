package com.ixmevik.mdg.push;

import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.net.NetException;
import com.ixmevik.util.Request;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A subscribed object: its image as answered to the subscribe request, kept up to date by the
 * update lines of the session. During a callback it holds the events of that update: the
 * OperationEvent INIT in the first callback after the subscribe, then the UpdateEvents of the
 * update lines. Attributes that were not updated keep their values.
 */
public class PushObject extends MDGObject {

  private MDGSession session;
  /** current raw values by attribute name, per row */
  private Hashtable[] values = new Hashtable[0];
  private UpdateEvent[] updateEvents = new UpdateEvent[0];
  private OperationEvent[] operationEvents;
  private long creationTime = System.currentTimeMillis();
  private long lastUpdateTime;
  private long numberOfUpdates;
  private long minUpdateInterval = -1;
  private long tickDuration;

  PushObject(MDGSession session, MDGRequest request, String uri) {
    super(session, request, uri);
    this.session = session;
  }

  /**
   * The request of an object with the default parameters of the config (see MDGObject) and a
   * PUSH_RID.
   */
  static PushRequest subscribeRequest(MDGConfig cfg, String text) {
    return new PushRequest(request(cfg, text).toString());
  }

  /**
   * Takes the answer to the request as the image of the object.
   */
  synchronized void image(byte[] body) {
    decode(body);
    values = new Hashtable[super.getNumberOfRows()];
    for (int row = 0; row < values.length; row++) {
      values[row] = new Hashtable();
      String[] names = getAttributeNames(row > 0);
      for (int i = 0; i < names.length; i++)
        values[row].put(names[i], super.getRawValue(row, names[i]));
    }
    operationEvents = new OperationEvent[] { new OperationEvent(Event.INIT, values.length) };
  }

  void error(NetException e) {
    setError(e);
    operationEvents = new OperationEvent[] { new OperationEvent(Event.INIT, 0) };
  }

  /**
   * Applies the update lines of one message,
   * U;&lt;PUSH_OBJECT_ID&gt;;&lt;type&gt;;&lt;row&gt;;&lt;prev row&gt;;&lt;attr&gt;;&lt;value&gt;;..., as
   * UpdateEvents. A row past the end adds rows.
   *
   * @param serverTime the time the server sent the message (ms)
   */
  synchronized void update(Vector lines, long serverTime) {
    long now = System.currentTimeMillis();
    updateEvents = new UpdateEvent[lines.size()];
    operationEvents = null;
    for (int i = 0; i < updateEvents.length; i++) {
      String[] t = (String[]) lines.elementAt(i);
      int row = Integer.parseInt(t[3]);
      if (row >= values.length) {
        Hashtable[] grown = new Hashtable[row + 1];
        System.arraycopy(values, 0, grown, 0, values.length);
        for (int r = values.length; r <= row; r++)
          grown[r] = new Hashtable();
        values = grown;
      }
      Vector names = new Vector();
      for (int k = 5; k + 1 < t.length; k += 2) {
        values[row].put(t[k], t[k + 1]);
        names.addElement(t[k]);
      }
      updateEvents[i] = new UpdateEvent(Integer.parseInt(t[2]));
      updateEvents[i].setRow(row);
      updateEvents[i].setPrevRow(Integer.parseInt(t[4]));
      updateEvents[i].setAttributes(names);
    }
    if (lastUpdateTime > 0 && (minUpdateInterval < 0 || now - lastUpdateTime < minUpdateInterval))
      minUpdateInterval = now - lastUpdateTime;
    lastUpdateTime = now;
    numberOfUpdates++;
    tickDuration = now - serverTime;
  }

  public synchronized String getRawValue(int row, String attr) {
    return row >= 0 && row < values.length ? (String) values[row].get(attr) : null;
  }

  public synchronized int getNumberOfRows() {
    return values.length;
  }

  /**
   * The UpdateEvents of the current callback (none in the first one).
   */
  public synchronized UpdateEvent[] getUpdateEvents() {
    return updateEvents;
  }

  /**
   * The UpdateEvents of the current callback that pass the filter: their type is in its mask,
   * their row among its rows and, if it names attributes, one of them was updated.
   */
  public synchronized UpdateEvent[] getUpdateEvents(SubscriptionFilter filter) {
    Vector passed = new Vector();
    Hashtable attrs = filter.getAttributesHash();
    for (int i = 0; i < updateEvents.length; i++) {
      UpdateEvent e = updateEvents[i];
      boolean pass = (filter.getType() & e.getType()) != 0;
      int[] rows = filter.getRows();
      if (pass && rows != null) {
        pass = false;
        for (int r = 0; r < rows.length; r++)
          pass |= rows[r] == e.getRow();
      }
      if (pass && attrs != null) {
        String[] names = e.getAttributeNames();
        pass = false;
        for (int k = 0; names != null && k < names.length; k++)
          pass |= attrs.containsKey(names[k]);
      }
      if (pass)
        passed.addElement(e);
    }
    UpdateEvent[] result = new UpdateEvent[passed.size()];
    passed.copyInto(result);
    return result;
  }

  /**
   * The OperationEvents of the current callback, or null if there are none.
   */
  public synchronized OperationEvent[] getOperationEvents() {
    return operationEvents;
  }

  public MDGSession getMDGSession() {
    return session;
  }

  /**
   * Embedded objects are not pushed, so a callback is never for one.
   */
  public boolean invokedForInnerObject() {
    return false;
  }

  /**
   * The update lines carry the server time in clear, not encrypted.
   */
  public boolean hasCryptedReceivedTime() {
    return false;
  }

  /**
   * ms from the server's sending to the receipt of the last update (includes the clock
   * difference).
   */
  public synchronized long getTickDuration() {
    return tickDuration;
  }

  public synchronized long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public synchronized long getNumberOfUpdates() {
    return numberOfUpdates;
  }

  /**
   * The shortest time between two updates in ms, -1 before the second one.
   */
  public synchronized long getMinUpdateInterval() {
    return minUpdateInterval;
  }

  /**
   * When the object was made for its subscribe request.
   */
  public long getCreationTime() {
    return creationTime;
  }

  /**
   * The values as CSV: the attribute names of the head and of the list, each before its first row,
   * then the values of every row.
   */
  public synchronized String toDebugString() {
    StringBuffer sb = new StringBuffer();
    for (int row = 0; row < values.length; row++) {
      String[] names = getAttributeNames(row > 0);
      for (int pass = row < 2 ? 0 : 1; pass < 2; pass++) {
        for (int i = 0; i < names.length; i++)
          sb.append(pass == 0 ? names[i] : getRawValue(row, names[i])).append(';');
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  /**
   * @return e.g. PushObject[/prices/price.csv?ID_NOTATION=20735&amp;LANG=de&amp;VERSION=1, rows=1]
   */
  public String toString() {
    Request request = new Request(getRequest());
    String[] bound = { "PUSH_RID", "PUSH_CLIENT_ID", "PUSH_OBJECT_ID", "TIMESTAMP" };
    for (int i = 0; i < bound.length; i++)
      request.removeParam(bound[i]);
    return "PushObject[" + request + ", rows=" + getNumberOfRows() + "]";
  }
}
