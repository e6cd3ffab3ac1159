package com.ixmevik.mdg.push;

import com.ixmevik.csv.CSVObject;
import com.ixmevik.csv.CsvLine;
import com.ixmevik.csv.Traits;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.XidCallback;
import com.ixmevik.net.Connection;
import com.ixmevik.net.HttpRequestHandler;
import com.ixmevik.net.HttpResponseHandler;
import com.ixmevik.net.HttpResponseMessage;
import com.ixmevik.net.StreamController;
import com.ixmevik.util.Request;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A session with push subscriptions. It connects to the push side of the object host
 * (/push/connect.csv, which gives the PUSH_CLIENT_ID), reads the updates (/push/updates.csv) on
 * its own thread, in PUSH_MODE "poll" one message per request, in "push" from one response kept
 * open, applies them to the subscribed PushObjects and calls their PushCallbacks. Its states
 * (CONNECTING, ESTABLISHED, DISTURBED, CLOSED) go to the StateCallbacks and into the history.
 * Push requests go over net.Connection (plain HTTP) without asking for compression, so that a
 * pushed response can be read while it arrives.
 * <p>
 * Sessions are made by the static factories; the login ones start them through the
 * SessionLauncher, which may try several PUSH_MODEs (LAUNCHER_MODES).
 */
public class PushSession extends MDGSession implements PushConstants {

  /** pause after a failed updates request before the next one (ms) */
  private static final long RETRY_PAUSE = 1000;

  private PushStats stats = new PushStats();
  private Vector history = new Vector();
  private Vector stateCallbacks = new Vector();
  /** the running subscriptions by PUSH_OBJECT_ID; also the lock of subscribing and updating */
  private Hashtable subscriptions = new Hashtable();
  private Connection connection;
  private boolean push;
  private String clientId;
  private int requestTimeout;
  private volatile boolean closing;
  private volatile StreamController stream;
  private Thread reader;
  private boolean established;

  // the message being read: the text of an incomplete line, its update lines and the number
  // still missing, the server time
  private StringBuffer pending = new StringBuffer();
  private Vector message;
  private int missing;
  private long serverTime;

  /**
   * Logs in (unless configRequest is null), connects the push client and starts reading
   * updates; returns when the first update message has arrived.
   *
   * @throws MDGConfigException if a setting is bad, or the login, the connect or the first
   *         updates request fails or takes longer than PUSH_ESTABLISH_TIMEOUT
   */
  PushSession(PushConfig config, MDGRequest configRequest, XidCallback xidCallback) throws MDGConfigException {
    super(config, configRequest, xidCallback);
    String mode = config.getProperty("PUSH_MODE");
    setState(SessionState.CONNECTING, mode);
    try {
      if (!"poll".equals(mode) && !"push".equals(mode))
        throw new MDGConfigException("Unknown PUSH_MODE " + mode);
      push = mode.equals("push");
      String[] vhosts = config.getStringArray("VHOST_LIST");
      connection = new Connection(config.getStringArray("CHOST_LIST")[0], config.getIntegerArray("CPORT_LIST")[0]
          .intValue(), vhosts != null ? vhosts[0] : null, (Request) config.getValue("HTTP_REQUEST_HEADER"));
      requestTimeout = config.intValue("REQUEST_TIMEOUT");
      int establishTimeout = config.intValue("PUSH_ESTABLISH_TIMEOUT");

      PushRequest connect = new PushRequest("/push/connect");
      connect.setEncodedParam("PUSH_CLIENT_NAME", config.getProperty("PUSH_CLIENT_NAME"));
      connect.setParam("PUSH_MODE", mode);
      connect.setParam("PUSH_SERVER_DELAY", config.getProperty("PUSH_SERVER_DELAY"));
      PushObject answer = new NullResponseHandler(this, connection, establishTimeout, connect, true).send();
      if (!answer.isValid())
        throw new MDGConfigException("Push connect failed: " + answer.getStatusCode() + ":" + answer.getStatusMessage());
      clientId = answer.getRawValue("PUSH_CLIENT_ID");

      reader = new Thread(new Reader(), "PushReader-" + getID());
      reader.setDaemon(true);
      reader.start();
      long end = System.currentTimeMillis() + establishTimeout;
      synchronized (history) {
        for (long wait; !established && (wait = end - System.currentTimeMillis()) > 0;)
          history.wait(wait);
      }
      if (!established)
        throw new MDGConfigException("Push connection not established within " + establishTimeout + " ms");
    } catch (InterruptedException e) {
      close();
      throw new MDGConfigException("Interrupted while connecting");
    } catch (MDGConfigException e) {
      close();
      throw e;
    }
  }

  // ---------------------------------------------------------------- factories

  /**
   * Logs in as customer (LOGIN_CUSTOMER) through the SessionLauncher.
   */
  public static PushSession getPushInstance(PushConfig cfg, String idApplication, String login, String password)
      throws MDGConfigException {
    return SessionLauncher.getPushInstance(cfg, idApplication, login, password);
  }

  /**
   * Takes the authentication from AUTH_ID_NAME and AUTH_ID_VALUE (an XID through the
   * SessionLauncher, with AUTH_ID_EXPIRES in s).
   */
  public static PushSession getPushInstance(PushConfig cfg) throws MDGConfigException {
    String name = cfg.getProperty("AUTH_ID_NAME");
    if (name != null && !name.equals(AUTH_NAME_XID))
      return new PushSession(cfg, null, null);
    Long expires = cfg.getLong("AUTH_ID_EXPIRES");
    return SessionLauncher.getPushInstance(cfg, cfg.getProperty("AUTH_ID_VALUE"),
        expires != null ? expires.longValue() * 1000 : 0, null);
  }

  public static PushSession getUserPushInstanceByLogin(PushConfig cfg, String idApplication, String login,
      String password) throws MDGConfigException {
    return new PushSession(cfg, loginRequest(cfg, idApplication, AUTH_LOGIN_USER, login, password), null);
  }

  public static PushSession getUserPushInstanceByEmail(PushConfig cfg, String idApplication, String email,
      String password) throws MDGConfigException {
    return new PushSession(cfg, loginRequest(cfg, idApplication, "EMAIL", email, password), null);
  }

  public static PushSession getUserPushInstanceByCustomerIdentifier(PushConfig cfg, String idApplication,
      String customerIdentifier, String password) throws MDGConfigException {
    return new PushSession(cfg, loginRequest(cfg, idApplication, "CUSTOMER_IDENTIFIER", customerIdentifier,
        password), null);
  }

  public static PushSession getUserPushInstanceByCustomerIdentifier(PushConfig cfg, String idApplication,
      String customerIdentifier) throws MDGConfigException {
    return getUserPushInstanceByCustomerIdentifier(cfg, idApplication, customerIdentifier, null);
  }

  /**
   * Logs in with the ZID of AUTH_ID_VALUE.
   */
  public static PushSession getUserPushInstanceByZID(PushConfig cfg) throws MDGConfigException {
    MDGRequest request = createMDGConfigRequest(cfg);
    request.setParam("ZID", cfg.getProperty("AUTH_ID_VALUE"));
    request.setParam("PUSH", "1");
    return new PushSession(cfg, request, null);
  }

  private static MDGRequest loginRequest(PushConfig cfg, String idApplication, String loginName, String login,
      String password) {
    MDGRequest request = MDGSession.loginRequest(cfg, idApplication, loginName, login, password);
    request.setParam("PUSH", "1");
    return request;
  }

  // ---------------------------------------------------------------- subscriptions

  public void subscribe(Subscription subscription) {
    subscribe(new Subscription[] { subscription });
  }

  /**
   * Subscribes each request: the answer is the image of the object, given to the callback with
   * the OperationEvent INIT (also when the object is invalid, e.g. unknown; such a subscription
   * does not run).
   */
  public void subscribe(Subscription[] subs) {
    for (int i = 0; i < subs.length && !closing; i++) {
      String id = PushRequest.getNewId();
      PushRequest request = PushObject.subscribeRequest(getConfig(), subs[i].request);
      request.setEncodedParam("PUSH_CLIENT_ID", clientId);
      request.setEncodedParam("PUSH_OBJECT_ID", id);
      request.setParam("TIMESTAMP", "" + System.currentTimeMillis());
      synchronized (subscriptions) {
        subs[i].object = new NullResponseHandler(this, connection, requestTimeout, request, false).send();
        if (subs[i].object.isValid()) {
          subs[i].objectId = id;
          subscriptions.put(id, subs[i]);
          stats.currentNrOfSubscriptions++;
        }
        callback(subs[i]);
      }
    }
  }

  public void unsubscribe(Subscription subscription) {
    unsubscribe(new Subscription[] { subscription });
  }

  public void unsubscribe(Subscription[] subs) {
    for (int i = 0; i < subs.length; i++) {
      synchronized (subscriptions) {
        if (subs[i].objectId == null || subscriptions.remove(subs[i].objectId) == null)
          continue;
        stats.currentNrOfSubscriptions--;
      }
      PushRequest request = new PushRequest("/push/unsubscribe");
      request.setEncodedParam("PUSH_CLIENT_ID", clientId);
      request.setEncodedParam("PUSH_OBJECT_ID", subs[i].objectId);
      subs[i].objectId = null;
      new UnsubscribeResponseHandler(this, connection, requestTimeout, request).send();
    }
  }

  /**
   * The requests of the running subscriptions.
   */
  public String[] getSubscribedObjects() {
    synchronized (subscriptions) {
      String[] requests = new String[subscriptions.size()];
      int i = 0;
      for (Enumeration e = subscriptions.elements(); e.hasMoreElements();)
        requests[i++] = ((Subscription) e.nextElement()).request;
      return requests;
    }
  }

  private void callback(Subscription sub) {
    stats.callbacks++;
    try {
      sub.getCallback().callback(sub.object, sub);
    } catch (RuntimeException e) {
      if (PLOGGER.isErrorEnabled())
        PLOGGER.error(getIDString() + " callback failed for " + sub, e);
    }
  }

  // ---------------------------------------------------------------- states

  /**
   * Registers a callback for the state changes from now on; one registered already stays once.
   */
  public void subscribeState(StateCallback callback) {
    synchronized (history) {
      if (!stateCallbacks.contains(callback))
        stateCallbacks.addElement(callback);
    }
  }

  public void unsubscribeState(StateCallback callback) {
    synchronized (history) {
      stateCallbacks.removeElement(callback);
    }
  }

  /**
   * The SessionStates so far, oldest first.
   */
  public Vector getStateHistory() {
    synchronized (history) {
      return (Vector) history.clone();
    }
  }

  public PushStats getPushStats() {
    return stats;
  }

  /**
   * Enters the state unless the session is in it already, and tells the StateCallbacks.
   */
  void setState(int state, String detail) {
    SessionState s;
    Vector callbacks;
    synchronized (history) {
      if (!history.isEmpty() && ((SessionState) history.lastElement()).state == state)
        return;
      s = new SessionState(state, detail);
      history.addElement(s);
      callbacks = (Vector) stateCallbacks.clone();
    }
    if (PLOGGER.isInfoEnabled())
      PLOGGER.info(getIDString() + " " + s);
    for (int i = 0; i < callbacks.size(); i++)
      ((StateCallback) callbacks.elementAt(i)).callback(this, s);
  }

  /**
   * A request failed; the next update message establishes the session again.
   */
  void disturbed(String reason) {
    if (!closing)
      setState(SessionState.DISTURBED, reason);
  }

  /**
   * The URI of a push request: URI_PREFIX, the request and the authentication.
   */
  String uri(Request request) {
    String prefix = getConfig().getProperty("URI_PREFIX");
    return appendAuth((prefix != null ? prefix : "") + request);
  }

  /**
   * Says BYE to the server, waits until the reading of updates has stopped (at most
   * REQUEST_TIMEOUT ms) and closes the session.
   */
  public void close() {
    synchronized (this) {
      if (closing)
        return;
      closing = true;
    }
    if (clientId != null) {
      PushRequest bye = new PushRequest("/push/bye");
      bye.setEncodedParam("PUSH_CLIENT_ID", clientId);
      new ByeResponseHandler(this, connection, requestTimeout, bye).send();
    }
    if (stream != null)
      stream.close();
    try {
      if (reader != null && reader != Thread.currentThread())
        reader.join(requestTimeout);
    } catch (InterruptedException e) {
      // closed without waiting
    }
    super.close();
    setState(SessionState.CLOSED, null);
  }

  // ---------------------------------------------------------------- updates

  /**
   * Takes a piece of the updates text: complete lines are read, the rest waits for the next
   * piece. An M line starts a message, M;&lt;server time&gt;;&lt;number of update lines&gt;;,
   * which is applied when its U lines are all there. Any other line is the status line of an
   * error answer, e.g. 2;unknown PUSH_CLIENT_ID C9;..., which disturbs the session.
   *
   * @return false if an error answer was read
   */
  boolean read(String piece) {
    synchronized (pending) {
      boolean ok = true;
      pending.append(piece);
      int end = pending.lastIndexOf("\n");
      if (end < 0)
        return ok;
      CSVObject csv;
      try {
        csv = new CSVObject(pending.substring(0, end + 1).getBytes("ISO-8859-1"), Traits.ONV_CSV);
      } catch (java.io.UnsupportedEncodingException e) {
        throw new IllegalStateException(e.getMessage());
      }
      pending.delete(0, end + 1);
      for (int i = 0; i < csv.nrLines(); i++) {
        CsvLine line = csv.lineAt(i);
        String[] t = new String[line.nrTokens()];
        for (int k = 0; k < t.length; k++)
          t[k] = line.tokenAt(k).toString();
        if (t[0].equals("M")) {
          stats.updatePkts++;
          serverTime = Long.parseLong(t[1]);
          missing = Integer.parseInt(t[2]);
          message = new Vector();
        } else if (t[0].equals("U") && message != null) {
          stats.updateLines++;
          message.addElement(t);
          missing--;
        } else {
          message = null;
          ok = false;
          disturbed(t[0] + ":" + (t.length > 1 ? t[1] : ""));
        }
        if (message != null && missing == 0) {
          apply(message);
          message = null;
        }
      }
      return ok;
    }
  }

  /**
   * Applies the update lines of a message to their objects and calls each object's callback
   * once. Lines of objects no longer subscribed are dropped.
   */
  private void apply(Vector lines) {
    established();
    synchronized (subscriptions) {
      LinkedHashMap byObject = new LinkedHashMap();
      for (int i = 0; i < lines.size(); i++) {
        String id = ((String[]) lines.elementAt(i))[1];
        if (!byObject.containsKey(id))
          byObject.put(id, new Vector());
        ((Vector) byObject.get(id)).addElement(lines.elementAt(i));
      }
      for (Iterator it = byObject.keySet().iterator(); it.hasNext();) {
        Object id = it.next();
        Subscription sub = (Subscription) subscriptions.get(id);
        if (sub != null) {
          sub.object.update((Vector) byObject.get(id), serverTime);
          callback(sub);
        }
      }
    }
  }

  /**
   * Updates arrive: the session is (again) established.
   */
  private void established() {
    if (!closing)
      setState(SessionState.ESTABLISHED, (push ? "push" : "poll") + ", client " + clientId);
    synchronized (history) {
      established = true;
      history.notifyAll();
    }
  }

  /**
   * Sends the updates requests until the session closes and reads their answers.
   */
  private class Reader implements Runnable, HttpResponseHandler {
    private String failure;

    public void run() {
      int timeout = requestTimeout + getConfig().intValue("PUSH_SERVER_DELAY");
      while (!closing) {
        PushRequest request = new PushRequest("/push/updates");
        request.setEncodedParam("PUSH_CLIENT_ID", clientId);
        stats.updateRequests++;
        failure = null;
        synchronized (pending) {
          pending.setLength(0);
          message = null;
        }
        if (push)
          connection.get(new Request(uri(request)), this, null, timeout, null);
        else
          connection.sendRequest(new Request(uri(request)), this, null, timeout, null);
        stream = null;
        if (failure != null && !closing) {
          disturbed(failure);
          try {
            Thread.sleep(RETRY_PAUSE);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }

    public void checkError(Exception e, int index, String data) {
    }

    public void handleError(Exception e, int index, String data) {
      failure = e.getMessage();
    }

    public boolean handleResponse(HttpResponseMessage msg, int index, HttpRequestHandler hrh) {
      try {
        if (!read(new String(msg.getBody(), "ISO-8859-1")))
          failure = "error answer";
      } catch (java.io.UnsupportedEncodingException e) {
        throw new IllegalStateException(e.getMessage());
      }
      return true;
    }

    public boolean isBlockingErrorHandler() {
      return true;
    }

    /**
     * The pushed response is open; its first update message establishes the session.
     */
    public void handleStreamController(StreamController streamController) {
      stream = streamController;
    }
  }
}
