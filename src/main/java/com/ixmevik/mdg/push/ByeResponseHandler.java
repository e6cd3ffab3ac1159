package com.ixmevik.mdg.push;

import com.ixmevik.net.RequestHandler;
import com.ixmevik.util.Request;

/**
 * this is the handler for a BYE-request sent by the client.
 * it counts the number of byeRequests and does not act on errors
 */
class ByeResponseHandler extends ClientResponseHandler {

  public ByeResponseHandler(PushSession session, RequestHandler handler,
                            long timeout, Request origin) {
    super(session, handler, timeout, null, origin);
    // Counted once per handler created, before any response arrives.
    session.getPushStats().byeRequests++;
  }

  /**
   * Errors answering a BYE request are ignored.
   */
  boolean actOnErrors() {
    return false;
  }
}
