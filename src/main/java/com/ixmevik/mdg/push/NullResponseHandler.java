package com.ixmevik.mdg.push;

import com.ixmevik.net.RequestHandler;
import com.ixmevik.util.Request;

/**
 * this is a simple Response-Handler that only decides whether to act on errors
 */
public class NullResponseHandler extends ClientResponseHandler {

  /**
   * Fixed at construction; this is the handler's only behavior beyond the base class.
   */
  boolean handleErrors = false;
 
  public NullResponseHandler(PushSession session,RequestHandler handler,
                           long timeout, Request req, boolean handleErrors) {
    super(session, handler, timeout, null, req);
    this.handleErrors = handleErrors;
  }

  boolean actOnErrors() {
    return handleErrors;
  }
}
