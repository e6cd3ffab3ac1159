package com.ixmevik.mdg.push;

import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.net.HttpRequestHandler;
import com.ixmevik.net.HttpResponseHandler;
import com.ixmevik.net.HttpResponseMessage;
import com.ixmevik.net.NetException;
import com.ixmevik.net.RequestHandler;
import com.ixmevik.net.StreamController;
import com.ixmevik.util.Request;

/**
 * Handler of a request of a push session (an MDGRequest, normally a PushRequest): send() sends
 * it and gives the answer as a PushObject. A failure (a network error or a status other than 0)
 * disturbs the session if the handler acts on errors, which subclasses decide.
 */
class ClientResponseHandler implements HttpResponseHandler, PushConstants {

  private PushSession session;
  private RequestHandler handler;
  private long timeout;
  private String body;
  private Request origin;
  private PushObject answer;

  /**
   * @param timeout the timeout of the request in ms
   * @param body the POST body, or null for GET
   * @param origin the request, without URI_PREFIX and authentication
   */
  ClientResponseHandler(PushSession session, RequestHandler handler, long timeout, String body, Request origin) {
    this.session = session;
    this.handler = handler;
    this.timeout = timeout;
    this.body = body;
    this.origin = origin;
  }

  /**
   * Sends the request and returns when it is answered or has failed.
   *
   * @return the answer; its status tells whether the request succeeded
   */
  PushObject send() {
    String uri = session.uri(origin);
    answer = new PushObject(session, (MDGRequest) origin, uri);
    handler.sendRequest(new Request(uri), this, body, timeout, uri);
    if (!answer.isValid()) {
      if (PLOGGER.isInfoEnabled())
        PLOGGER.info(uri + ": " + answer.getStatusCode() + ":" + answer.getStatusMessage());
      if (actOnErrors())
        session.disturbed(answer.getStatusMessage());
    }
    return answer;
  }

  /**
   * @return true if a failure disturbs the session
   */
  boolean actOnErrors() {
    return true;
  }

  public void checkError(Exception e, int index, String data) {
  }

  public void handleError(Exception e, int index, String data) {
    answer.error(e instanceof NetException ? (NetException) e : new NetException(data, e));
  }

  public boolean handleResponse(HttpResponseMessage msg, int index, HttpRequestHandler hrh) {
    answer.image(msg.getBody());
    return true;
  }

  public boolean isBlockingErrorHandler() {
    return true;
  }

  public void handleStreamController(StreamController streamController) {
  }
}
