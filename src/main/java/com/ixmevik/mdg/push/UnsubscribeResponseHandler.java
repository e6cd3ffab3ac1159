/*
 * Handles responses to unsubscribe requests, with each handler built counting one request in the
 * session's push statistics.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.net.Connection;
import com.ixmevik.util.Request;

/** Response handler for unsubscribe requests.
 *
 */
class UnsubscribeResponseHandler extends ClientResponseHandler {
  
  public UnsubscribeResponseHandler(PushSession aSession,
				    Connection con,
				    long timeout,
				    Request requestObj) {
    super(aSession, con, timeout, null, requestObj);
    // The count rises in the constructor, before any response arrives.
    aSession.getPushStats().unsubscribeRequests++;
  }
}
